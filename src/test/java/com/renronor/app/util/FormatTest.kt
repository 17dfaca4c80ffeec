package com.renronor.app.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FormatTest {

    /** Hex input for byte edit and search: read back what toHexString gives; null when not whole bytes. */
    @Test
    fun hexBytes() {
        val all = ByteArray(256) { it.toByte() }
        assertEquals("7B 0A FF", toHexString(byteArrayOf(0x7B, 0x0A, -1)))
        assertArrayEquals(all, parseHexBytes(toHexString(all)))
        assertArrayEquals(byteArrayOf(0x7B, 0x0A, -1), parseHexBytes("  7b0A \n ff "))
        for (bad in listOf("", "  ", "7B0", "7 B", "7G", "0x7B")) assertNull(bad, parseHexBytes(bad))
    }

    /** Units of sizes, offset padding and the ASCII column's printable range. */
    @Test
    fun viewFormats() {
        assertEquals(
            listOf("0 B", "1023 B", "1 KB", "1.5 KB", "1 MB", "3 GB", "1024 GB"),
            listOf(0L, 1023L, 1024L, 1536L, 1L shl 20, 3L shl 30, 1L shl 40).map { formatSize(it) }
        )
        assertEquals("00000ABC", formatOffset(0xABC))
        assertEquals("100000000", formatOffset(1L shl 32))
        assertEquals(". ~..A", listOf(0x1F, 0x20, 0x7E, 0x7F, 0x80, 0x41).map { asciiOf(it.toByte()) }.joinToString(""))
    }
}
