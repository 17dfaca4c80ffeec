package com.renronor.app.ui.main

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileAdapterTest {

    private fun item(n: String, fav: Boolean = false) = FileItem(Uri.parse("file:///d/$n"), n, 1, 1, fav, false)

    /** Selection follows the uri across new instances, drops unlisted keys and clears on leaving selection mode. */
    @Test
    fun selectionByUri() {
        val a = FileAdapter({}, {}, {})
        a.setSelectionMode(true)
        a.submit(listOf(item("a"), item("b"), item("c")))
        a.toggleSelection(item("a"))
        a.toggleSelection(item("b"))
        a.toggleSelection(item("b"))
        a.submit(listOf(item("c"), item("a", fav = true)))
        assertEquals(listOf(item("a", fav = true)), a.selectedItems())
        a.selectAll()
        a.submit(listOf(item("c")))
        assertEquals(1, a.selectedCount())
        a.setSelectionMode(false)
        assertEquals(0, a.selectedCount())
    }

    /** Kinds come from the last extension, case-insensitively; no or unknown extension is OTHER. */
    @Test
    fun kindOfExtension() {
        assertEquals(FileKind.IMAGE, kindOf("A.PNG"))
        assertEquals(FileKind.LOG, kindOf("x.log"))
        assertEquals(FileKind.DOC, kindOf("x.tar.md"))
        assertEquals(FileKind.BIN, kindOf("a.TAR.GZ"))
        assertEquals(FileKind.OTHER, kindOf("Makefile"))
        assertEquals(FileKind.OTHER, kindOf("x.docx"))
    }
}
