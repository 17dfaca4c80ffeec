/*
 * Reads `take` bytes from the range's first offset and ignores `range.second`.
 */
package com.renronor.app.ui.viewer

import com.renronor.app.io.DocumentSource

suspend fun readLineBytes(src: DocumentSource, range: Pair<Long, Long>, take: Int): ByteArray =
    src.readBytes(range.first, take)
