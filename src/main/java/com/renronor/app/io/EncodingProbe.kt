/*
 * Reads at most the first 64 KiB of a DocumentSource once and turns it into one EncodingInfo
 * holding a charset, a byte-order mark and a binary flag. probe drives it: detectBom examines the
 * leading bytes, looksBinary scans the whole sample, and the charset comes from the configured
 * name, then a resolved BOM charset, then strict UTF-8 validation with ISO-8859-1 as the last
 * resort. The object keeps no state between calls.
 */
package com.renronor.app.io

import java.nio.charset.Charset
import kotlin.math.min

/**
 * Detects BOM, guesses encoding, and decides whether a source looks binary.
 *
 * Priority: user-configured → BOM → UTF-8 strict → ISO-8859-1 fallback.
 */
object EncodingProbe {

    /**
     * bomLength is 0 and bomBytes is empty when no mark was recognised, which tells callers how
     * many leading bytes to skip.
     */
    data class EncodingInfo(
        val charset: Charset,
        val label: String,
        val bomLength: Int,
        val bomBytes: ByteArray,
        val isBinary: Boolean
    )

    private const val SAMPLE = 65536 // read up to this many bytes for detection

    fun probe(source: DocumentSource, configured: String): EncodingInfo {
        // The read length is clamped to the source size, so a 100-byte file asks for exactly 100
        // bytes.
        val sample = source.readBytes(0, min(SAMPLE.toLong(), source.size).toInt())
        if (sample.isEmpty()) {
            // An empty source is reported as UTF-8 text with no BOM, whatever name was configured.
            return EncodingInfo(Charsets.UTF_8, "UTF-8", 0, byteArrayOf(), false)
        }
        val (bomLen, bomBytes, bomCharset, bomLabel) = detectBom(sample)

        // Binary heuristic over the whole sample, BOM included. A UTF-16 BOM marks text whose
        // ASCII characters each carry a zero byte, so the heuristic does not apply there.
        val isBinary = bomLabel?.startsWith("UTF-16") != true && looksBinary(sample)

        var charset: Charset?
        var label: String?

        if (configured != "auto") {
            // An unknown or unsupported name yields null here instead of throwing, which sends
            // control into the fallback below.
            charset = runCatching { Charset.forName(configured) }.getOrNull()
            label = charset?.name()
            if (charset == null) {
                // fall through to BOM/auto
                charset = bomCharset ?: Charset.forName("UTF-8")
                label = bomLabel ?: charset.name()
            }
        } else if (bomCharset != null) {
            // bomCharset is null when a UTF-16 mark was seen but the runtime could not supply that
            // charset, and then control drops to the validation branch.
            charset = bomCharset
            label = bomLabel ?: charset.name()
        } else {
            // No BOM — try strict UTF-8 first.
            val afterBom = if (bomLen > 0) sample.copyOfRange(bomLen, sample.size) else sample
            // A byte such as FF, which no branch accepts as a lead byte, makes the sample fail
            // validation. ISO-8859-1 is used in that case because it maps every byte value to a
            // character.
            charset = if (isValidUtf8(afterBom)) Charsets.UTF_8 else Charsets.ISO_8859_1
            label = charset.name()
        }

        return EncodingInfo(charset, label ?: "", bomLen, bomBytes, isBinary)
    }

    // ---- BOM detection ----

    private data class Bom(val length: Int, val bytes: ByteArray, val charset: Charset?, val label: String?)

    /**
     * The three-byte UTF-8 mark is checked before the two-byte UTF-16 marks. If nothing matches,
     * the result is a zero-length Bom with null charset and label.
     */
    private fun detectBom(b: ByteArray): Bom {
        if (b.size >= 3 && b[0] == 0xEF.toByte() && b[1] == 0xBB.toByte() && b[2] == 0xBF.toByte()) {
            return Bom(3, byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()), Charsets.UTF_8, "UTF-8")
        }
        if (b.size >= 2 && b[0] == 0xFF.toByte() && b[1] == 0xFE.toByte()) {
            // The label and length are kept even when the runtime cannot provide the charset.
            val cs = runCatching { Charset.forName("UTF-16LE") }.getOrNull()
            return Bom(2, byteArrayOf(0xFF.toByte(), 0xFE.toByte()), cs, "UTF-16LE")
        }
        if (b.size >= 2 && b[0] == 0xFE.toByte() && b[1] == 0xFF.toByte()) {
            val cs = runCatching { Charset.forName("UTF-16BE") }.getOrNull()
            return Bom(2, byteArrayOf(0xFE.toByte(), 0xFF.toByte()), cs, "UTF-16BE")
        }
        return Bom(0, byteArrayOf(), null, null)
    }

    // ---- Binary heuristic ----

    private fun looksBinary(bytes: ByteArray): Boolean {
        if (bytes.isEmpty()) return false
        var nul = 0; var control = 0
        for (b in bytes) {
            // Masking gives 0..255, because Kotlin bytes are signed.
            val v = b.toInt() and 0xFF
            // A NUL counts in both tallies. Tab, LF, VT, FF and CR (09 to 0D) and every byte from
            // 80 upward count in neither.
            if (v == 0) nul++
            if (v < 0x09 || (v in 0x0E..0x1F) || v == 0x7F) control++
        }
        // The sample is binary when NULs make up more than 1% or control bytes more than 10% of
        // it. For a 1000-byte sample that means 11 NULs or 101 control bytes.
        if (nul.toDouble() / bytes.size > 0.01) return true
        if (control.toDouble() / bytes.size > 0.10) return true
        return false
    }

    // ---- Strict UTF-8 validation ----

    private fun isValidUtf8(bytes: ByteArray): Boolean {
        var i = 0
        while (i < bytes.size) {
            val b = bytes[i].toInt() and 0xFF
            val need: Int
            // need is the number of continuation bytes. C0, C1 and F5 to FF are rejected as lead
            // bytes.
            if (b < 0x80) { need = 0 }
            else if (b in 0xC2..0xDF) { need = 1 }
            else if (b in 0xE0..0xEF) { need = 2 }
            else if (b in 0xF0..0xF4) { need = 3 }
            else return false
            if (need == 0) { i++; continue }
            if (i + need >= bytes.size) return true // truncated at end of sample — tolerate
            // Every byte that follows the lead byte must lie in 80 to BF.
            for (k in 1..need) {
                val c = bytes[i + k].toInt() and 0xFF
                if (c !in 0x80..0xBF) return false
            }
            i += need + 1
        }
        return true
    }
}
