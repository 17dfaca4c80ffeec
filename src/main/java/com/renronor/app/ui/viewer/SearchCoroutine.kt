/*
 * Searches the source for a byte pattern from an offset and mirrors progress into the activity's
 * bar. It then hides the bar and either jumps to the match or shows the raw query as not found.
 */
package com.renronor.app.ui.viewer

import android.view.View
import com.renronor.app.io.DocumentSource
import com.renronor.app.io.SearchEngine
import com.renronor.app.util.formatOffset
import java.util.concurrent.CancellationException

internal suspend fun ViewerActivity.runSearch(
    src: DocumentSource,
    needle: ByteArray,
    from: Long,
    raw: String
) {
    val hit = try {
        SearchEngine.find(src, needle, from) { p ->
            runOnUiThread { if (!isFinishing) binding.progressBar.progress = (p * 100).toInt() }
        }
    } catch (e: CancellationException) { throw e }
    // A finishing or destroyed activity skips every UI update after the search.
    if (isFinishing || isDestroyed) return
    binding.progressBar.visibility = View.GONE
    // A negative result means there was no match.
    if (hit >= 0) {
        jumpToOffset(hit)
        toast("找到于偏移 0x${formatOffset(hit)}")
    } else toast("未找到「$raw」")
}
