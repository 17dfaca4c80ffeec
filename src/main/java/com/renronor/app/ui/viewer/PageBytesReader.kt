/*
 * Reads the bytes from start up to end, with the length narrowed to Int.
 */
package com.renronor.app.ui.viewer

import com.renronor.app.io.DocumentSource

suspend fun readPageBytes(src: DocumentSource, start: Long, end: Long): ByteArray =
    src.readBytes(start, (end - start).toInt())
