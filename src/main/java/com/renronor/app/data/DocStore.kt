/*
 * Keeps one JSON array of entries, keyed by URI, in a private SharedPreferences string, and serves
 * recents and favorites as two views of that same list. Each mutator loads the whole list through
 * all(), edits it, and writes it back through persist() inside a synchronized block, so
 * read-modify-write cycles on one instance don't interleave. An entry with openedAt 0 is hidden
 * from recents but is kept while it is a favorite.
 */
package com.renronor.app.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * 最近文件 + 收藏 的本地持久化存储（JSON 保存在 SharedPreferences 中）。
 *
 * - 最近：由 [record] 记录，按打开时间降序展示。
 * - 收藏：通过 [setFavorite] / [toggleFavorite] 标记，按 favorite = true 过滤展示。
 * - 两者都以文件 URI 作为唯一键，同一文件最多存在一条记录。
 */
class DocStore(context: Context) {

    /**
     * openedAt is epoch milliseconds, and 0 marks a favorite that clearRecents removed from
     * recents.
     */
    data class Entry(
        val uri: String,
        val name: String,
        val size: Long,
        val openedAt: Long,
        val favorite: Boolean
    )

    private val sp =
        context.applicationContext.getSharedPreferences("file_viewer_docs", Context.MODE_PRIVATE)

    @Synchronized
    fun all(): MutableList<Entry> {
        /**
         * If nothing is stored yet, or the stored text fails to parse, the result is an empty list
         * rather than an exception.
         */
        val raw = sp.getString(KEY_DOCS, null) ?: return mutableListOf()
        return try {
            val arr = JSONArray(raw)
            val list = mutableListOf<Entry>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                list.add(
                    Entry(
                        uri = o.optString("uri"),
                        name = o.optString("name"),
                        size = o.optLong("size"),
                        openedAt = o.optLong("openedAt"),
                        favorite = o.optBoolean("favorite")
                    )
                )
            }
            list
        } catch (_: Throwable) {
            mutableListOf()
        }
    }

    @Synchronized
    fun record(uri: String, name: String, size: Long) {
        val list = all()
        val idx = list.indexOfFirst { it.uri == uri }
        val now = System.currentTimeMillis()
        if (idx >= 0) {
            val old = list[idx]
            // A blank incoming name keeps the previous one. The size is overwritten and openedAt
            // is bumped, which also brings an entry cleared to 0 back into recents.
            list[idx] = old.copy(name = name.ifBlank { old.name }, size = size, openedAt = now)
        } else {
            list.add(Entry(uri, name, size, now, false))
        }
        // Only the newest 120 by openedAt are kept, plus any older favorite (one with openedAt 0
        // sorts last), so trimming never drops a favorite.
        persist(list.sortedByDescending { it.openedAt }.filterIndexed { i, e -> i < MAX_ENTRIES || e.favorite })
    }

    @Synchronized
    fun setFavorite(uri: String, name: String, size: Long, favorite: Boolean) {
        val list = all()
        val idx = list.indexOfFirst { it.uri == uri }
        if (idx >= 0) {
            val e = list[idx]
            list[idx] = e.copy(name = name.ifBlank { e.name }, size = size, favorite = favorite)
        } else if (favorite) {
            // Unfavoriting a URI that has no entry adds nothing. A new favorite gets the current
            // time, so it also shows in recents.
            list.add(Entry(uri, name, size, System.currentTimeMillis(), true))
        }
        persist(list)
    }

    /** 反转文件的收藏状态，并返回新的收藏状态。 */
    @Synchronized
    fun toggleFavorite(uri: String, name: String, size: Long): Boolean {
        // The read and the write happen under the same lock, and the nested setFavorite call
        // re-enters it, so no other synchronized call can come between them. An unknown URI counts
        // as not favorite, so the first toggle returns true.
        val cur = all().find { it.uri == uri }?.favorite == true
        setFavorite(uri, name, size, !cur)
        return !cur
    }

    fun isFavorite(uri: String): Boolean = all().any { it.uri == uri && it.favorite }

    @Synchronized
    fun remove(uri: String) {
        persist(all().filterNot { it.uri == uri })
    }

    @Synchronized
    fun clearRecents(uris: Collection<String>) {
        if (uris.isEmpty()) return
        val targets = uris.toSet()
        val kept = all().mapNotNull { e ->
            when {
                e.uri !in targets -> e
                // A favorite is kept with openedAt set to 0, so recents() drops it because it
                // needs openedAt > 0, while favorites() still lists it and sorts it last.
                e.favorite -> e.copy(openedAt = 0L)
                else -> null
            }
        }
        persist(kept)
    }

    /** 最近记录：按打开时间倒序，最多 [limit] 条。 */
    fun recents(limit: Int = 50): List<Entry> =
        all().filter { it.openedAt > 0 }.sortedByDescending { it.openedAt }.take(limit)

    fun favorites(): List<Entry> = all().filter { it.favorite }.sortedByDescending { it.openedAt }

    private fun persist(list: List<Entry>) {
        val arr = JSONArray()
        list.forEach { e ->
            arr.put(JSONObject().apply {
                put("uri", e.uri)
                put("name", e.name)
                put("size", e.size)
                put("openedAt", e.openedAt)
                put("favorite", e.favorite)
            })
        }
        // apply() updates the in-memory value at once and writes to disk in the background, so the
        // next all() already sees this list.
        sp.edit().putString(KEY_DOCS, arr.toString()).apply()
    }

    companion object {
        private const val KEY_DOCS = "docs"
        /**
         * Only record() trims to this cap, and setFavorite, remove and clearRecents persist
         * without trimming.
         */
        private const val MAX_ENTRIES = 120
    }
}
