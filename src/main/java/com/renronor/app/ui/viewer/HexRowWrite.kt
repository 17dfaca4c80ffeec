/*
 * Writes the edited bytes of one hex row into the source off the main thread, flushes them, then
 * reads them back to confirm the write took. On success it refreshes the cached and displayed hex
 * and text views and closes the dialog.
 */
package com.renronor.app.ui.viewer

import androidx.appcompat.app.AlertDialog
import com.renronor.app.io.DocumentSource
import com.renronor.app.io.HexRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewerActivity.writeHexRow(
    row: HexRow,
    dialog: AlertDialog,
    parsed: ByteArray,
    src: DocumentSource
) {
    val ok = withContext(Dispatchers.IO) {
        src.writeAt(row.offset, parsed)
        src.flush()
        // 回读核对
        val back = src.readBytes(row.offset, parsed.size)
        // A short or mismatched read-back counts as failure, which leaves the dialog open.
        back.size == parsed.size && back.contentEquals(parsed)
    }
    if (ok) {
        // Only this row is dropped from the hex cache, but the whole text cache is cleared and
        // every text line is redrawn.
        hexCache?.invalidateRow(row.index)
        textCache?.clear()
        hexAdapter?.notifyItemChanged(row.index)
        textAdapter?.let { it.notifyItemRangeChanged(0, it.lineCount) }
        dialog.dismiss()
        toast("已写入 ${parsed.size} 字节")
    } else {
        toast("写入失败：目标可能不支持随机写入")
    }
}
