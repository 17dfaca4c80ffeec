@file:JvmName("FileAdapterKt")

package com.renronor.app.ui.main

fun kindOf(name: String): FileKind {
    // Matching is case-insensitive and uses only the last extension, so "a.TAR.GZ" is BIN. A name
    // without a dot gives "" and maps to OTHER.
    val ext = name.substringAfterLast('.', "").lowercase()
    return when (ext) {
        "png", "jpg", "jpeg", "webp", "heic", "heif", "gif", "bmp", "svg", "ico", "avif" -> FileKind.IMAGE
        "log" -> FileKind.LOG
        "zip", "jar", "apk", "bin", "dat", "db", "so", "pdf", "tar", "gz", "7z" -> FileKind.BIN
        "txt", "json", "xml", "yml", "yaml", "md", "sql", "ini", "conf", "properties", "kt", "java", "py",
        "js", "ts", "html", "htm", "css", "sh", "bat", "csv", "gradle", "c", "cpp", "h", "toml", "log4j" -> FileKind.DOC
        else -> FileKind.OTHER
    }
}
