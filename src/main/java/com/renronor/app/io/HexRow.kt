package com.renronor.app.io

import com.renronor.app.util.asciiOf
import com.renronor.app.util.formatByte

/** hex 视图的一行数据：持有原始字节，并可组装 hex / ASCII 显示字符串。 */
data class HexRow(
    val index: Int,        // 行号（从 0 起）
    val offset: Long,      // 该行起始文件偏移（hex 地址）
    val bytes: ByteArray,  // 有效长度由 count 决定，其余忽略
    val count: Int,
) {
    /** "67 47 38 39 61 ..." */
    fun hexString(): String = buildString(count * 3) {
        for (i in 0 until count) {
            // Only the first count bytes are read; a space precedes each byte but the first, so
            // the output has no trailing space.
            if (i > 0) append(' ')
            append(formatByte(bytes[i]))
        }
    }

    /** 每个字节转换为一个可显示字符。 */
    fun asciiString(): String = buildString(count) {
        for (i in 0 until count) append(asciiOf(bytes[i]))
    }
}
