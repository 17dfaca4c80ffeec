package com.renronor.app.data

import com.renronor.app.ui.main.FileItem

/** 一次扫描的结果：文本文件与图片文件分组。 */
data class ScanResult(
    val texts: List<FileItem> = emptyList(),
    val images: List<FileItem> = emptyList()
)
