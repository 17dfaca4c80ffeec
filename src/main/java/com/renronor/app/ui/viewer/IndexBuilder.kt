package com.renronor.app.ui.viewer

import android.os.SystemClock
import android.view.View
import com.renronor.app.io.LineIndex
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext

/**
 * Runs [LineIndex.build] for the viewer. Progress arrives on an IO thread and reaches the screen
 * at most every 100 ms; the final state is applied once the build returns.
 */
internal suspend fun buildIndex(index: LineIndex, activity: ViewerActivity) {
    val job = currentCoroutineContext()[Job]
    index.build { _, lines ->
        val now = SystemClock.uptimeMillis()
        if (now - activity.lastUiTick < 100) return@build
        activity.lastUiTick = now
        activity.runOnUiThread {
            // A report posted before a rebind cancelled this build must not reach the new adapter.
            if (job?.isActive == false) return@runOnUiThread
            activity.textAdapter?.lineCount = lines
            activity.binding.progressBar.progress = (index.progress * 100).toInt()
            activity.updateStatus()
            activity.maybeApplyPendingScroll()
        }
    }
    // lifecycleScope resumes here on the main thread.
    activity.textAdapter?.lineCount = index.indexedLines
    activity.binding.progressBar.visibility = View.GONE
    activity.updateStatus()
    activity.maybeApplyPendingScroll()
}
