/*
 * Tests the file I/O layer on real temporary files: DocumentSource reads and writes, encoding
 * detection, the incremental LineIndex, the text and hex page caches, chunked rewrites and byte
 * search. Most tests wrap a temp file in a DocumentSource and hand it to the component under test,
 * so the assertions check the very bytes they wrote. Cancellation is tested by launching the work
 * in a coroutine whose progress callback cancels its own job. Asynchronous page loads are awaited
 * with waitFor before peeking.
 */
package com.renronor.app.io

import android.net.Uri
import android.os.ParcelFileDescriptor
import com.renronor.app.ui.viewer.ReadOnlyProvider
import com.renronor.app.waitFor
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Gives the access asked for, as a provider of a writable document does. */
class ReadWriteProvider : ReadOnlyProvider() {
    /**
     * The parent refuses any mode but r. This override opens the file at the uri's path in
     * whatever mode is asked for, so a content uri can be opened writable.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.parseMode(mode))
}

@RunWith(RobolectricTestRunner::class)
class IoTest {
    @get:Rule val tmp = TemporaryFolder()
    private val ctx get() = RuntimeEnvironment.getApplication()

    private fun file(b: ByteArray) = tmp.newFile().apply { writeBytes(b) }
    private fun src(b: ByteArray, rw: Boolean = false) = DocumentSource.fromFile(file(b), rw)
    /**
     * toByte keeps the low eight bits, so values above 127, such as 0xEF, can be given as ints.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    /** Reads clamp at the end; writes only overwrite inside a writable file or document; a missing file throws. */
    @Test
    fun sourceBounds() {
        val ro = src("0123456789".toByteArray())
        // Five bytes asked for at offset 8 of ten return only the two that exist, and a read at
        // the end returns none.
        assertEquals("89", String(ro.readBytes(8, 5)))
        assertEquals(0, ro.readBytes(10, 1).size)
        val buf = ByteArray(5)
        // Bytes 7..9 go into buf from index 1. The count is 3, not the 4 asked for, and the other
        // slots stay zero.
        assertEquals(3, ro.readInto(7, buf, 1, 4))
        assertArrayEquals(bytes(0, '7'.code, '8'.code, '9'.code, 0), buf)
        assertFalse(ro.writable || ro.writeAt(0, byteArrayOf(1)))
        val rw = DocumentSource.fromFile(ro.file!!, true)
        assertTrue(rw.writeAt(8, "ab".toByteArray()))
        // Writes never grow the file. Two bytes at 9 would end at 11, past the length of 10, and a
        // negative offset is refused.
        assertFalse(rw.writeAt(9, "ab".toByteArray()) || rw.writeAt(-1, "a".toByteArray()))
        assertEquals("01234567ab", ro.file!!.readText())
        ro.close(); rw.close()
        // Authority rw plus the absolute path makes a uri whose path is the file's own path.
        Robolectric.setupContentProvider(ReadWriteProvider::class.java, "rw")
        DocumentSource.open(ctx, Uri.parse("content://rw" + ro.file!!.path), true).use {
            assertTrue(it.writable && it.writeAt(0, "xy".toByteArray()))
            assertEquals("xy234567ab", String(it.readBytes(0, 10)))
        }
        assertEquals("xy234567ab", ro.file!!.readText())
        assertThrows(IOException::class.java) {
            DocumentSource.open(ctx, Uri.fromFile(File(tmp.root, "missing.txt")), false)
        }
    }

    /** BOMs with their bytes, strict UTF-8, fallback, the configured charset, binary. */
    @Test
    fun encodingProbe() {
        fun probe(b: ByteArray, cfg: String = "auto") = src(b).use { EncodingProbe.probe(it, cfg) }
        for ((bom, cs) in listOf(bytes(0xEF, 0xBB, 0xBF) to "UTF-8", bytes(0xFF, 0xFE) to "UTF-16LE", bytes(0xFE, 0xFF) to "UTF-16BE")) {
            val e = probe(bom + "hi".toByteArray(Charset.forName(cs)))
            assertEquals(cs, e.charset.name())
            assertEquals(bom.size, e.bomLength)
            assertArrayEquals(bom, e.bomBytes)
            assertFalse(e.isBinary)
        }
        val gbk = "中文abc".toByteArray(Charset.forName("GBK"))
        assertEquals(Charsets.UTF_8, probe("héllo".toByteArray()).charset)
        // GBK bytes are not valid UTF-8, so auto falls back to ISO-8859-1. Naming GBK decodes them
        // correctly, and an unknown charset name gives UTF-8.
        assertEquals(Charsets.ISO_8859_1, probe(gbk).charset)
        assertEquals("中文abc", String(gbk, probe(gbk, "GBK").charset))
        assertEquals(Charsets.UTF_8, probe(gbk, "no-such").charset)
        // Tab, CR and LF still count as text. The next sample, which holds zero bytes, must count
        // as binary.
        assertFalse(probe("a\tb\r\n".toByteArray()).isBinary)
        assertTrue(probe(bytes(0x89, 0x50, 0x4E, 0x47, 0, 0, 0, 0x0D)).isBinary)
    }

    /** Line starts and offsets across several 16-byte blocks, and a build cancelled after its first block. */
    @Test
    fun lineIndex() {
        // "line0\n".."line9": line n starts at 6n; a newline ends block 2 exactly.
        val s = src((0..9).joinToString("\n") { "line$it" }.toByteArray())
        // Block size 16 splits the 59-byte file into blocks of 16, 16, 16 and 11 bytes.
        val part = LineIndex(s, 16)
        runBlocking { launch { val me = coroutineContext.job; part.build { _, _ -> me.cancel() } }.join() }
        assertFalse(part.isComplete)
        // Bytes 0..15 hold newlines at 5 and 11, so three lines start in this block, at 0, 6 and
        // 12.
        assertEquals(16L, part.indexedBytes)
        assertEquals(3, part.indexedLines)
        assertEquals(12L, part.lineStart(2))
        // lineStart at indexedLines gives 59, the file length, even while the index is partial.
        assertEquals(59L, part.lineStart(3))
        assertEquals(2, part.lineOfOffset(15))
        assertNull(part.lineOfOffset(17))

        val idx = LineIndex(s, 16)
        val reports = mutableListOf<Pair<Long, Int>>()
        runBlocking { idx.build { b, l -> reports += b to l } }
        // Reports carry running totals. The last block, bytes 48..58, adds only the line starting
        // at 54.
        assertEquals(listOf(16L to 3, 32L to 6, 48L to 9, 59L to 10), reports)
        assertTrue(idx.isComplete)
        // lineStart(10) is 59, the file length, which is why minOf caps 6 × 10 = 60.
        assertEquals((0..10).map { minOf(6L * it, 59L) }, (0..10).map { idx.lineStart(it) })
        assertEquals((0..58).map { it / 6 }, (0..58).map { idx.lineOfOffset(it.toLong()) })
    }

    /** Pages of 3 lines: BOM skipped on page 0, CR cut, long line cut with " …", empty lines past the end. */
    @Test
    fun textPages() {
        val text = "a\r\nb\nlong123456\nd\né\nf\ng"
        val s = src(bytes(0xEF, 0xBB, 0xBF) + text.toByteArray())
        val enc = EncodingProbe.probe(s, "auto")
        val idx = LineIndex(s)
        runBlocking { idx.build { _, _ -> } }
        val cache = TextPageCache(s, idx, enc.charset, enc.bomLength, linesPerPage = 3, maxCharsPerLine = 5)
        val loaded = mutableSetOf<Pair<Int, Int>>()
        // The callback gets each page's first line and line count. The set is locked because it is
        // polled while loads are still pending.
        cache.onPageLoaded = { first, n -> synchronized(loaded) { loaded += first to n } }
        assertNull(cache.peek(0))
        listOf(0, 4, 8).forEach { cache.request(it) }
        waitFor { synchronized(loaded) { loaded.size == 3 } }
        assertEquals(setOf(0 to 3, 3 to 3, 6 to 3), loaded)
        // Page 2 holds g and two lines past the end. Those read as empty strings, and the page
        // still reports 3 lines.
        assertEquals(listOf("a", "b", "long1 …", "d", "é", "f", "g", "", ""), (0..8).map { cache.peek(it) })
        cache.shutdown()
    }

    /** Rows of 8 with a short last row; a row invalidated after a write reloads the new bytes. */
    @Test
    fun hexPages() {
        val s = src("ABCDEFGHIJKLMNOPQRST".toByteArray(), rw = true)
        val cache = HexPageCache(s)
        assertEquals(3L, cache.totalRows)
        cache.request(0)
        waitFor { cache.peek(0) != null }
        assertEquals("41 42 43 44 45 46 47 48", cache.peek(0)!!.hexString())
        // Row 2 is cached although only row 0 was requested, so one request loads more than one
        // row.
        val last = cache.peek(2)!!
        assertEquals(16L to "QRST", last.offset to last.asciiString())
        assertNull(cache.peek(3))
        // Changes bytes 17 and 18 on disk. The cached row keeps its old bytes until invalidateRow
        // drops it.
        assertTrue(s.writeAt(17, "xy".toByteArray()))
        cache.invalidateRow(2)
        assertNull(cache.peek(2))
        cache.request(2)
        waitFor { cache.peek(2) != null }
        assertEquals("51 78 79 54", cache.peek(2)!!.hexString())
        cache.shutdown()
    }

    /** Chunks (given out of order) grow and shrink the file in the middle; progress ends at 1. */
    @Test
    fun rewriteChunks() {
        val s = src("0123456789".toByteArray())
        var last = 0f
        // Chunks are [start, end) ranges. 7..9 drops two bytes and 2..3 swaps one byte for three,
        // giving 01 + abc + 3456 + 9.
        val chunks = listOf(FileRewriter.Chunk(7, 9, ByteArray(0)), FileRewriter.Chunk(2, 3, "abc".toByteArray()))
        assertTrue(runBlocking { FileRewriter.replaceChunks(ctx, s, chunks) { last = it } })
        assertEquals("01abc34569", s.file!!.readText())
        assertEquals(1f, last)
    }

    /** A rewrite that fails (chunk past the end) or is cancelled leaves the original and no temp file. */
    @Test
    fun rewriteFailureKeepsOriginal() {
        val s = src("0123456789".toByteArray())
        val past = listOf(FileRewriter.Chunk(20, 21, "x".toByteArray()))
        assertFalse(runBlocking { FileRewriter.replaceChunks(ctx, s, past) {} })
        var ok: Boolean? = null
        runBlocking {
            launch {
                val me = coroutineContext.job
                // Cancels its own job at the first progress report, so the rewrite stops and
                // returns false.
                ok = FileRewriter.replaceChunks(ctx, s, listOf(FileRewriter.Chunk(2, 3, "abc".toByteArray()))) { me.cancel() }
            }.join()
        }
        assertEquals(false, ok)
        assertEquals("0123456789", s.file!!.readText())
        // Only the original is left in the folder, so no temporary copy stays behind.
        assertEquals(listOf(s.file!!.name), tmp.root.list()!!.toList())
    }

    /** A match across the 1 MiB read boundary, one at the very end found from past the first, -1 when absent. */
    @Test
    fun search() {
        val block = 1 shl 20
        val data = ByteArray(block + 100)
        val n = "needle".toByteArray()
        // At block - 3 the six needle bytes straddle the 1 MiB boundary, three on each side. The
        // second copy ends exactly at the end of the data.
        n.copyInto(data, block - 3)
        n.copyInto(data, block + 94)
        src(data).use { s ->
            runBlocking {
                assertEquals(block - 3L, SearchEngine.find(s, n, 0) {})
                // Starting at block - 2, one byte past the first match's start, skips that match
                // and finds the second.
                assertEquals(block + 94L, SearchEngine.find(s, n, block - 2L) {})
                assertEquals(-1L, SearchEngine.find(s, "needlf".toByteArray(), 0) {})
            }
        }
    }
}
