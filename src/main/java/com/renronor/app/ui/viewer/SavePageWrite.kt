/*
 * Swaps the bytes from pstart to pend for `data` by passing one chunk to
 * FileRewriter.replaceChunks. Progress is sent to the bar on the UI thread as a truncated
 * percentage, so 0.427 shows as 42.
 */
package com.renronor.app.ui.viewer

import android.widget.ProgressBar
import com.renronor.app.io.DocumentSource
import com.renronor.app.io.FileRewriter

internal suspend fun ViewerActivity.replacePageChunk(
    src: DocumentSource, pstart: Long, pend: Long,
    data: ByteArray, progress: ProgressBar
): Boolean = FileRewriter.replaceChunks(
    applicationContext, src,
    listOf(FileRewriter.Chunk(pstart, pend, data)),
    { p -> runOnUiThread { progress.progress = (p * 100).toInt() } }
)
