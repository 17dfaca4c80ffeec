package com.renronor.app.io

import java.nio.charset.Charset
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/**
 * LRU cache of text pages (linesPerPage lines each), loaded on a small
 * thread pool. A line whose page is not cached yet returns null from
 * [peek]; once its page arrives, [onPageLoaded] is called. Lines are capped
 * at maxCharsPerLine characters and a page at maxBytesPerPage bytes.
 */
class TextPageCache(
    private val src: DocumentSource,
    private val index: LineIndex,
    private val charset: Charset,
    private val bomLength: Int,
    val linesPerPage: Int = 128,
    private val maxBytesPerPage: Int = 512 * 1024,
    private val maxCharsPerLine: Int = 1200,
) {
    /**
     * Access-ordered map, so peek also refreshes a page; inserting a 33rd page evicts the least
     * recently used, keeping at most 32.
     */
    private val cache = object : LinkedHashMap<Int, Array<String>>(24, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, Array<String>>?) = size > 32
    }
    /**
     * Pages being loaded, guarded by the cache lock, so repeated requests start no second load.
     */
    private val pending = HashSet<Int>()
    private val executor = Executors.newFixedThreadPool(2, object : ThreadFactory {
        private var n = 0
        override fun newThread(r: Runnable): Thread =
            Thread(r, "text-page-${n++}").apply { isDaemon = true }
    })

    /** Called when a page has been loaded (off the main thread!). */
    @Volatile var onPageLoaded: ((firstLine: Int, count: Int) -> Unit)? = null

    fun peek(line: Int): String? {
        val page = line / linesPerPage
        synchronized(cache) {
            val a = cache[page] ?: return null
            return a.getOrNull(line % linesPerPage)
        }
    }

    /** Requests line — if its page is not there yet, it is prefetched. */
    fun request(line: Int) {
        val page = line / linesPerPage
        synchronized(cache) {
            if (page in cache || page in pending) return
            // Nothing is marked pending here, so a later request retries once indexing reaches
            // this page.
            if (page * linesPerPage >= index.indexedLines) return   // not even indexed yet
            pending.add(page)
        }
        executor.execute {
            // A failed or empty load is not cached and leaves pending, so the page can be
            // requested again.
            val arr = runCatching { load(page) }.getOrNull()
            synchronized(cache) {
                pending.remove(page)
                if (arr != null && arr.isNotEmpty()) cache[page] = arr
            }
            // Runs on a worker thread, outside the lock.
            if (arr != null && arr.isNotEmpty()) onPageLoaded?.invoke(page * linesPerPage, arr.size)
        }
    }

    /** Drops all cached pages. */
    fun clear() { synchronized(cache) { cache.clear() } }

    fun shutdown() {
        executor.shutdownNow()
        synchronized(cache) { cache.clear(); pending.clear() }
    }

    /** Reads and decodes the lines of one page; null if the page is not indexed yet. */
    private fun load(page: Int): Array<String>? {
        val first = page * linesPerPage
        if (first >= index.indexedLines) return null
        val startOff = index.lineStart(first)
        if (startOff >= src.size) return emptyArray()
        // Read up to `linesPerPage` lines AND up to `maxBytesPerPage`.
        var pos = startOff
        var lines = 0
        var capHit = false
        val chunk = ByteArray(16 * 1024)
        // A negative cap counts as 0, so the loop reads nothing.
        val byteCap = maxOf(0L, maxBytesPerPage.toLong())
        var buf = ByteArray(0)
        // The cap is only checked before each chunk, so a page can exceed it by up to one chunk
        // less a byte.
        while (pos < src.size && lines < linesPerPage && buf.size.toLong() < byteCap) {
            val canRead = minOf(chunk.size.toLong(), src.size - pos).toInt()
            val read = src.readInto(pos, chunk, 0, canRead)
            if (read <= 0) break
            // Find newline — break at line limit.
            var endIn = read
            // endIn includes the linesPerPage-th newline, so no byte of the next page is kept.
            for (i in 0 until read) {
                if (chunk[i] == NEWLINE) {
                    lines++
                    if (lines == linesPerPage) { endIn = i + 1; break }
                }
            }
            val newBuf = ByteArray(buf.size + endIn)
            System.arraycopy(buf, 0, newBuf, 0, buf.size)
            System.arraycopy(chunk, 0, newBuf, buf.size, endIn)
            buf = newBuf
            pos += endIn
            // The page was cut by the byte cap before all its lines were read.
            if (lines < linesPerPage && buf.size.toLong() >= byteCap) capHit = true
        }
        // BOM only at the beginning of the file (first line 0).
        val skipBom = if (first == 0 && bomLength > 0 && buf.size >= bomLength) bomLength else 0
        val text = if (skipBom > 0) String(buf, skipBom, buf.size - skipBom, charset)
                   else String(buf, charset)
        // Missing lines become "…" if the byte cap was hit, otherwise empty;
        // a trailing '\r' (Windows line end) is cut.
        val parts = text.split('\n')
        // Always linesPerPage entries; lines past the end of the file read as "" rather than null.
        val out = Array(linesPerPage) { i ->
            val raw = parts.getOrNull(i)
            if (raw == null) {
                if (capHit) "…" else ""
            } else {
                var s = if (raw.endsWith("\r")) raw.substring(0, raw.length - 1) else raw
                // With the default 1200, a 1500-char line becomes its first 1200 chars plus " …",
                // 1202 chars.
                if (s.length > maxCharsPerLine) s = s.substring(0, maxCharsPerLine) + " …"
                s
            }
        }
        return out
    }

    companion object {
        private const val NEWLINE: Byte = '\n'.code.toByte()
    }
}
