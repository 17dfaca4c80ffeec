/*
 * Walks a folder tree depth-first, putting DOC and LOG files in a text list and images in an image
 * list, starring each whose file Uri string is in favorites, and returns both lists newest first
 * in a ScanResult.
 */
package com.renronor.app.data

import android.net.Uri
import com.renronor.app.ui.main.FileItem
import com.renronor.app.ui.main.FileKind
import com.renronor.app.ui.main.kindOf
import java.io.File

/** 递归扫描目录，收集文本与图片文件。 */
object FileScanner {

    fun isImage(name: String): Boolean = kindOf(name) == FileKind.IMAGE

    /**
     * 递归遍历 [root]，跳过隐藏项与无法读取的目录；两组各按修改时间从新到旧。
     * [onProgress] 不时报告已见文件数。
     */
    fun scan(root: File, favorites: Set<String>, onProgress: (Int) -> Unit = {}): ScanResult {
        val texts = ArrayList<FileItem>()
        val images = ArrayList<FileItem>()
        var seen = 0
        fun walk(dir: File) {
            for (f in dir.listFiles() ?: return) {
                if (f.name.startsWith('.')) continue
                if (f.isDirectory) { walk(f); continue }
                // Counts every visible file, kinds dropped below included, so 120 files report 50,
                // 100 and then 120 from the call after the walk.
                if (++seen % 50 == 0) onProgress(seen)
                val list = when (kindOf(f.name)) {
                    FileKind.DOC, FileKind.LOG -> texts
                    FileKind.IMAGE -> images
                    else -> continue
                }
                val uri = Uri.fromFile(f)
                list += FileItem(uri, f.name, f.length(), f.lastModified(), uri.toString() in favorites, false)
            }
        }
        walk(root)
        onProgress(seen)
        return ScanResult(texts.sortedByDescending { it.time }, images.sortedByDescending { it.time })
    }
}
