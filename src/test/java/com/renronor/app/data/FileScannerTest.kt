package com.renronor.app.data

import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileScannerTest {

    @get:Rule val tmp = TemporaryFolder()

    /** Walks sub-folders, skips hidden entries and other kinds, splits texts and images newest first, stars favourites. */
    @Test
    fun scanSplitsAndSorts() {
        val root = tmp.root
        fun make(path: String, time: Long) = File(root, path).apply { parentFile!!.mkdirs(); writeText("x"); setLastModified(time) }
        make("old.txt", 1000)
        val log = make("sub/deep/new.log", 3000)
        make("mid.md", 2000)
        make(".hidden.txt", 4000)
        make(".git/c.txt", 4000)
        make("a.bin", 4000)
        make("noext", 4000)
        make("p.png", 1000)
        make("sub/q.JPG", 2000)
        val r = FileScanner.scan(root, setOf(Uri.fromFile(log).toString()))
        assertEquals(listOf("new.log", "mid.md", "old.txt"), r.texts.map { it.name })
        assertEquals(listOf(true, false, false), r.texts.map { it.favorite })
        assertEquals(listOf("q.JPG", "p.png"), r.images.map { it.name })
    }
}
