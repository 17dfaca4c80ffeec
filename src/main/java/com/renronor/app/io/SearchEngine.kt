/*
 * Searches a DocumentSource from an offset in 1 MiB blocks, testing each start position of the
 * buffer with matchAt and returning the first hit's file offset.
 */
package com.renronor.app.io

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** 在文档中按字节查找。 */
object SearchEngine {
    private const val BLOCK = 1 shl 20

    /**
     * 从 [from] 向文件尾查找 [needle]，返回命中偏移，未找到为 -1。
     * 在 IO 线程分块读取，跨块的匹配也能找到；支持协程取消，[progress] 报告 0..1。
     */
    suspend fun find(src: DocumentSource, needle: ByteArray, from: Long, progress: (Float) -> Unit): Long =
        withContext(Dispatchers.IO) {
            // The last needle.size - 1 bytes of a block are carried to the front of the next one.
            val buf = ByteArray(BLOCK + needle.size - 1)
            var carry = 0
            var pos = from
            while (pos < src.size) {
                ensureActive()
                val n = src.readInto(pos, buf, carry, BLOCK)
                if (n <= 0) break
                val len = carry + n
                for (i in 0..len - needle.size) {
                    // Buffer index to file offset: with pos 100, carry 3 and a hit at i 1, the
                    // match starts at 98.
                    if (matchAt(buf, i, needle)) return@withContext pos - carry + i
                }
                pos += n
                progress((pos - from).toFloat() / (src.size - from))
                // Keeps needle.size - 1 tail bytes, fewer if the buffer holds less, since a longer
                // match would already have been found.
                carry = minOf(needle.size - 1, len)
                System.arraycopy(buf, len - carry, buf, 0, carry)
            }
            -1L
        }

    private fun matchAt(buf: ByteArray, i: Int, needle: ByteArray): Boolean {
        for (k in needle.indices) if (buf[i + k] != needle[k]) return false
        return true
    }
}
