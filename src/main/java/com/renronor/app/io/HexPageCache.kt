/*
 * Splits a DocumentSource into pages of rowsPerPage rows, each row holding up to bytesPerRow
 * bytes, and keeps at most 32 built pages in access order. peek reads a row without blocking.
 * request starts loading the row's page on a worker thread. When the load finishes, onPageLoaded
 * reports the page's first row from that worker thread so the caller can peek again. The cache map
 * and the pending set are both guarded by the cache's monitor.
 */
package com.renronor.app.io

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlin.math.min

/**
 * LRU cache for [HexRow]s backed by a [DocumentSource].
 * Loads pages asynchronously on a private two-thread executor.
 */
class HexPageCache(
    private val src: DocumentSource,
    val bytesPerRow: Int = 8,
    val rowsPerPage: Int = 256
) {

    /** totalRows = ceil(size / bytesPerRow). */
    val totalRows: Long
        get() = (src.size + bytesPerRow - 1L) / bytesPerRow

    /**
     * Access order makes every get, including peek, move a page to the tail. removeEldestEntry
     * then drops the least recently used page when a 33rd page is inserted.
     */
    private val cache = object : LinkedHashMap<Int, Array<HexRow?>>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, Array<HexRow?>>?): Boolean =
            size > 32
    }
    /**
     * This holds the pages that are queued or loading, so repeated requests for the same page
     * submit only one task.
     */
    private val pending = HashSet<Int>()
    /**
     * The threads are daemons, so they do not keep the JVM from exiting.
     */
    private val executor = Executors.newFixedThreadPool(2, object : ThreadFactory {
        private var counter = 0
        override fun newThread(r: Runnable): Thread {
            val t = Thread(r, "hex-page-${counter++}")
            t.isDaemon = true
            return t
        }
    })

    /**
     * It is volatile so that a listener set on one thread is seen by the worker threads that
     * invoke it.
     */
    @Volatile
    var onPageLoaded: ((Int, Int) -> Unit)? = null

    fun peek(row: Int): HexRow? {
        // With rowsPerPage 256, row 600 falls in page 2, slot 88. The result is null if that page
        // is not cached.
        val p = row / rowsPerPage
        synchronized(cache) { return cache[p]?.getOrNull(row % rowsPerPage) }
    }

    fun request(row: Int) {
        val p = row / rowsPerPage
        synchronized(cache) {
            // A cached or pending page returns at once, before the bounds check.
            if (cache.containsKey(p) || pending.contains(p)) return
            if (row < 0 || row >= totalRows) return
            pending.add(p)
        }
        executor.execute {
            // A load that fails or comes back null still clears pending, so a later request
            // retries that page.
            val arr = runCatching { load(p) }.getOrNull()
            synchronized(cache) {
                pending.remove(p)
                if (arr != null) cache[p] = arr
            }
            // The callback runs outside the lock. Its count is arr.size, which is always
            // rowsPerPage, null slots included.
            if (arr != null) {
                val firstRow = p * rowsPerPage
                onPageLoaded?.invoke(firstRow, arr.size)
            }
        }
    }

    /**
     * This evicts the whole page that holds the row, and the next request reloads all of its rows.
     */
    fun invalidateRow(row: Int) {
        val p = row / rowsPerPage
        synchronized(cache) { cache.remove(p) }
    }

    fun clear() {
        synchronized(cache) { cache.clear() }
    }

    /**
     * After shutdownNow, request hands its tasks to a stopped executor, which rejects them.
     */
    fun shutdown() {
        executor.shutdownNow()
        synchronized(cache) {
            cache.clear()
            pending.clear()
        }
    }

    private fun load(page: Int): Array<HexRow?>? {
        val firstRow = page * rowsPerPage
        if (firstRow >= totalRows) return null
        val offset = firstRow.toLong() * bytesPerRow
        // For a 2060-byte source with 8-byte rows and 256-row pages, page 1 starts at offset 2048
        // and want is 12.
        val want = min(rowsPerPage.toLong() * bytesPerRow, src.size - offset).toInt()
        val bytes = src.readBytes(offset, want)
        if (bytes.isEmpty()) return null
        val arr = arrayOfNulls<HexRow>(rowsPerPage)
        for (i in 0 until rowsPerPage) {
            val rowOffset = i.toLong() * bytesPerRow
            if (rowOffset >= bytes.size) {
                arr[i] = null
                continue
            }
            // Continuing that example, row 1 of the page gets only 4 bytes, and rows 2 onward stay
            // null.
            val end = min(bytesPerRow.toLong(), bytes.size - rowOffset).toInt()
            val rowBytes = bytes.copyOfRange(rowOffset.toInt(), rowOffset.toInt() + end)
            arr[i] = HexRow(firstRow + i, offset + rowOffset, rowBytes, end)
        }
        return arr
    }
}
