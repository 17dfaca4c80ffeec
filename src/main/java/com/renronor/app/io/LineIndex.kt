/*
 * Maps line numbers to byte offsets and back for a DocumentSource by counting newline bytes in
 * fixed-size blocks. build scans in order on the IO dispatcher and appends cumulative counts to
 * prefix under lock. lineStart and lineOfOffset can run at the same time and answer from whatever
 * blocks are already indexed. lineStart binary-searches prefix and then rescans one block, while
 * lineOfOffset finds its block by division and counts up to the offset.
 */
package com.renronor.app.io

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * 换行块索引。文件按 [blockSize] 字节一块，记录每块起点的换行数前缀和，
 * 让 `按行号 → 文件偏移` 在 O(log 块数 + 单块扫描) 内完成，而不必全文件扫描。
 *
 * **增量、可中途使用**：[build] 协程扫描过程中可随时 [lineStart] —— 已扫描的
 * 块用块索引定位，超出已扫范围的行返回文件大小。所以大文件打开后
 * [isComplete] 尚为 false 时，前部已能立刻跳转。
 *
 * 定义：第 n + 1 块起点的前缀和减第 n 块起点的前缀和 = 该块内的换行数。
 * 所以 `lineStart(line)` 先二分找到含第 `line` 个换行的那一块，再块内线性扫一次。
 */
class LineIndex(private val src: DocumentSource, private val blockSize: Int = 262_144) {
    /**
     * Volatile so readers can check completion without taking the lock; only build sets it.
     */
    @Volatile var isComplete = false
        private set

    // 块起点的累积换行数。blocks 块对应 prefix 有效索引 0..blocks。
    // 与 scanned 一起由 lock 保护；newlines/scanned 都只增不减。
    private var prefix = LongArray(64)
    /**
     * Count of fully scanned blocks. Block i always starts at i * blockSize, and prefix[blocks]
     * equals newlines.
     */
    private var blocks = 0
    private var newlines = 0L
    private var scanned = 0L

    private val lock = Any()

    val indexedLines: Int
        get() = synchronized(lock) { if (scanned <= 0) 0 else (newlines + 1).coerceAtMost(Int.MAX_VALUE.toLong()).toInt() }
    val indexedBytes: Long get() = synchronized(lock) { scanned }
    /**
     * An empty source reports full progress.
     */
    val progress: Float get() = if (src.size > 0) (indexedBytes.toFloat() / src.size).coerceIn(0f, 1f) else 1f

    /**
     * 后台增量扫描。每扫完一块通过 [onProgress] 报告 `(已扫字节, 已索引行数)`。
     * 支持协程取消。
     */
    suspend fun build(onProgress: (Long, Int) -> Unit) = withContext(Dispatchers.IO) {
        if (isComplete) return@withContext
        val buf = ByteArray(blockSize)
        var pos = 0L
        while (pos < src.size) {
            ensureActive()
            val request = minOf(blockSize.toLong(), src.size - pos).toInt()
            val n = src.readInto(pos, buf, 0, request)
            if (n <= 0) break
            var nl = 0L
            for (i in 0 until n) if (buf[i] == NEWLINE) nl++
            synchronized(lock) {
                // Writing prefix[blocks + 1] needs capacity blocks + 2.
                ensureCapacity(blocks + 2)
                prefix[blocks + 1] = prefix[blocks] + nl
                blocks++
                newlines += nl
                scanned = pos + n
            }
            pos += n
            // The callback runs outside the lock, on the IO dispatcher.
            onProgress(pos, indexedLines)
            if (n < request) break // 读到 EOF
        }
        synchronized(lock) {
            scanned = src.size
            isComplete = true
        }
    }

    /**
     * 查询 [line] 行起始偏移（0-based）。
     * 返回值 >= 文件大小（`src.size`）表示该行不存在于已扫范围。
     */
    fun lineStart(line: Int): Long {
        if (line <= 0) return 0L
        // 1. 用块索引定位出"第 line 个换行所在块"和"块内需要数到第几个换行"。
        val loc: Locator = synchronized(lock) {
            if (blocks == 0) return 0L          // 一块都没扫完：从头
            if (line.toLong() > prefix[blocks]) {
                // 查询超出已扫范围：返回 size 表示该行未知/不存在
                return src.size
            }
            // 二分找 i，使 prefix[i] <= line-1 < prefix[i+1]
            var lo = 0
            var hi = blocks - 1
            while (lo < hi) {
                val mid = (lo + hi + 1) ushr 1
                if (prefix[mid] < line) lo = mid else hi = mid - 1
            }
            Locator(lo, line - prefix[lo])   // 在 lo 号块内找第 need=line-prefix[lo] 个换行的下一字节
        }
        // 2. 块内线性扫描：最多读一块（blockSize）找第 loc.need 个换行
        val blockStart = loc.block.toLong() * blockSize
        // The last block may be shorter than blockSize.
        val len = minOf(blockSize.toLong(), src.size - blockStart).toInt()
        if (len <= 0) return blockStart
        val bytes = src.readBytes(blockStart, len)
        var seen = 0L
        for (i in bytes.indices) {
            if (bytes[i] == NEWLINE) {
                seen++
                if (seen == loc.need) return blockStart + i + 1
            }
        }
        // 块内换行数和块索引不一致（理论上不会发生），返回文件末尾兜底
        return src.size
    }

    /**
     * 给定文件偏移，返回该偏移落在第几行（0-based）。
     * 扫描未完成时：若 [offset] 在已扫范围则正常查；否则无法定位，返回 null。
     */
    fun lineOfOffset(offset: Long): Int? {
        return synchronized(lock) {
            if (blocks == 0) return 0
            // Offsets past the scanned region are unknown until the scan finishes.
            if (offset > scanned && !isComplete) return null // 未扫到该区域
            val block = (offset / blockSize).toInt().coerceIn(0, blocks - 1)
            val blockStart = block.toLong() * blockSize
            val within = (offset - blockStart).toInt().coerceIn(0, blockSize)
            var line = prefix[block]
            if (within <= 0) return line.toInt()
            // Counts only newlines before offset, so an offset right after a newline belongs to
            // the next line. The read happens while holding the lock.
            val bytes = src.readBytes(blockStart, within)
            for (b in bytes) if (b == NEWLINE) line++
            return line.toInt()
        }
    }

    private fun ensureCapacity(required: Int) {
        if (prefix.size >= required) return
        var n = prefix.size
        // Capacity doubles from 64 and never shrinks.
        while (n < required) n *= 2
        prefix = prefix.copyOf(n)
    }

    private data class Locator(val block: Int, val need: Long)

    private companion object {
        const val NEWLINE: Byte = 0x0A
    }
}
