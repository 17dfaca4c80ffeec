/*
 * Gives a line's start and end byte offsets. A line at or after the last indexed one ends at the
 * source size.
 */
package com.renronor.app.ui.viewer

import com.renronor.app.io.DocumentSource
import com.renronor.app.io.LineIndex

suspend fun lineRange(index: LineIndex, line: Int, src: DocumentSource): Pair<Long, Long> {
    val start = index.lineStart(line)
    val end = if (line + 1 < index.indexedLines) index.lineStart(line + 1) else src.size
    return start to end
}
