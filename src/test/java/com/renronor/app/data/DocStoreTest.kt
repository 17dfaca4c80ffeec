package com.renronor.app.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DocStoreTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val store = DocStore(ctx)

    /** Stores entries (uri, openedAt, favorite) as the store keeps them, with fixed times. */
    private fun seed(vararg e: Triple<String, Long, Boolean>) {
        val arr = JSONArray()
        e.forEach { (u, t, f) -> arr.put(JSONObject().put("uri", u).put("name", u).put("openedAt", t).put("favorite", f)) }
        ctx.getSharedPreferences("file_viewer_docs", Context.MODE_PRIVATE).edit().putString("docs", arr.toString()).commit()
    }

    /** Reopening moves a file to the top without a second entry; a blank name and the star stay. */
    @Test
    fun recordKeepsOneEntryNewestFirst() {
        seed(Triple("a", 100L, true), Triple("b", 200L, false))
        store.record("a", "", 5)
        assertEquals(listOf("a", "b"), store.recents().map { it.uri })
        val a = store.all().single { it.uri == "a" }
        assertEquals("a", a.name)
        assertTrue(a.favorite)
    }

    /** Only the newest 120 are kept; the oldest goes, a favourite stays. */
    @Test
    fun recordCapsAt120() {
        seed(Triple("fav", 0L, true), *Array(120) { Triple("u$it", it + 1L, false) })
        store.record("new", "new", 1)
        val uris = store.all().map { it.uri }
        assertEquals(121, uris.size)
        assertEquals("new", uris.first())
        assertTrue("u0" !in uris)
        assertEquals(listOf("fav"), store.favorites().map { it.uri })
    }

    /** Clearing recents drops plain entries but keeps favourites in Favorites. */
    @Test
    fun clearRecentsKeepsFavorites() {
        seed(Triple("a", 100L, true), Triple("b", 200L, false), Triple("c", 300L, false))
        store.clearRecents(listOf("a", "b"))
        assertEquals(listOf("c"), store.recents().map { it.uri })
        assertEquals(listOf("a"), store.favorites().map { it.uri })
        assertEquals(2, store.all().size)
    }
}
