/*
 * replaceAll is replaceChunks with one chunk over the whole source, so every rewrite runs through
 * one path: sort the chunks, stream the gaps between them from the DocumentSource and each chunk's
 * bytes into a temp file, sync it, then put it in place of the original. Cancellation is checked
 * before each block read and again before the swap.
 */
package com.renronor.app.io

import android.content.Context
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * 整文件重写：先把新内容流式写入临时文件，再一次性替换原文件。
 * 真实文件：临时文件放在同目录后改名覆盖；content Uri：临时文件在 cacheDir，再经 resolver 写回。
 * 任何失败都返回 false，原文件不动，临时文件删除。
 */
object FileRewriter {
    private const val BLOCK = 256 * 1024

    /** 把 [start, end) 的字节换成 [data]。 */
    data class Chunk(val start: Long, val end: Long, val data: ByteArray)

    /** 用 [bytes] 替换整个文件内容。 */
    suspend fun replaceAll(context: Context, src: DocumentSource, bytes: ByteArray, progress: (Float) -> Unit): Boolean =
        replaceChunks(context, src, listOf(Chunk(0, src.size, bytes)), progress)

    /** 按 [chunks]（互不重叠）替换各段字节；[progress] 报告 0..1，可随协程取消。 */
    suspend fun replaceChunks(context: Context, src: DocumentSource, chunks: List<Chunk>, progress: (Float) -> Unit): Boolean {
        val file = src.file
        var tmp: File? = null
        return try {
            val out = File.createTempFile(".rewrite", ".tmp", file?.parentFile ?: context.cacheDir).also { tmp = it }
            val sorted = chunks.sortedBy { it.start }
            // Expected output length: source size plus each chunk's growth, e.g. 1000 bytes with
            // [10,20) replaced by 4 bytes gives 994; at least 1 so progress never divides by zero.
            val total = maxOf(1L, src.size + sorted.sumOf { it.data.size - (it.end - it.start) })
            var done = 0L
            FileOutputStream(out).use { os ->
                val buf = ByteArray(BLOCK)
                suspend fun copy(from: Long, to: Long) {
                    var pos = from
                    while (pos < to) {
                        currentCoroutineContext().ensureActive()
                        val n = src.readInto(pos, buf, 0, minOf(BLOCK.toLong(), to - pos).toInt())
                        // A short read means the source ended before to; throwing stops a
                        // truncated copy from being put in place.
                        if (n <= 0) throw IOException("short read")
                        os.write(buf, 0, n)
                        pos += n
                        done += n
                        progress(done.toFloat() / total)
                    }
                }
                var pos = 0L
                for (c in sorted) {
                    copy(pos, c.start)
                    os.write(c.data)
                    done += c.data.size
                    progress(done.toFloat() / total)
                    pos = c.end
                }
                copy(pos, src.size)
                // Flushes the temp file to disk before it replaces the original.
                os.fd.sync()
            }
            currentCoroutineContext().ensureActive()
            if (file != null) {
                // renameTo's boolean becomes the result, so a failed rename reports false.
                out.renameTo(file)
            } else {
                val os = context.contentResolver.openOutputStream(src.uri, "wt") ?: return false
                os.use { FileInputStream(out).use { input -> input.copyTo(it, BLOCK) } }
                true
            }
        } catch (e: Exception) {
            false
        } finally {
            tmp?.delete()
        }
    }
}
