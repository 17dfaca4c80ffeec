/*
 * Drives MainActivity end to end under Robolectric over a temporary folder. It covers tab
 * switching and back handling, empty texts, choosing a folder, the type switch, name search,
 * opening texts and images, import, favourites and multi-select removal. Each test seeds files or
 * DocStore records, points Prefs at a folder and starts the activity through start. It then acts
 * through views, popup menus and dialogs. Prefs and DocStore are built on the same application as
 * the activity, so a test can both seed state and read back what the screen saved.
 */
package com.renronor.app.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronor.app.R
import com.renronor.app.clickPopupItem
import com.renronor.app.data.DocStore
import com.renronor.app.data.Prefs
import com.renronor.app.latestDialog
import com.renronor.app.ui.settings.SettingsFragment
import com.renronor.app.ui.viewer.ViewerActivity
import com.renronor.app.waitFor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule val tmp = TemporaryFolder()
    private val ctx = RuntimeEnvironment.getApplication()
    private val prefs = Prefs(ctx)
    private val store = DocStore(ctx)
    /**
     * Set by start. After recreate, act returns the new instance from the same controller.
     */
    private lateinit var ac: ActivityController<MainActivity>
    private val act get() = ac.get()

    /**
     * Writes one byte and sets the modified time. openImage relies on that time to list new.jpg
     * before old.png.
     */
    private fun file(name: String, time: Long = 1000) = File(tmp.root, name).apply { writeText("x"); setLastModified(time) }
    private fun uri(name: String) = Uri.fromFile(File(tmp.root, name))

    /** Starts the app on [folder] and waits for its first scan. */
    private fun start(folder: File = tmp.root) {
        // The folder is stored before the activity is built, so the first scan already lists it.
        prefs.txtFolder = folder.path
        ac = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A hidden progress view marks the end of the first scan.
        waitFor { v<View>(R.id.progress).visibility == View.GONE }
    }

    private fun <T : View> v(id: Int): T = act.findViewById<T>(id)!!
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun click(id: Int) = v<View>(id).performClick()
    private fun row(i: Int): View = v<RecyclerView>(R.id.recycler).getChildAt(i)
    /**
     * Names of the rows currently laid out, in screen order.
     */
    private fun rows() = v<RecyclerView>(R.id.recycler).let { r ->
        (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(R.id.tvName)!!.text.toString() }
    }
    /**
     * Opens the overflow popup and taps the item with the given id.
     */
    private fun menu(id: Int) { click(R.id.btnMore); clickPopupItem(id) }
    private fun tab(id: Int) { click(id); waitFor { true } }
    private fun ok() { latestDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); waitFor { true } }

    /**
     * Intent has no value equality, so this compares the component and the extras, each turned
     * into a map by key. By default it takes the next started activity, which Robolectric removes
     * from its queue.
     */
    private fun assertOpened(expected: Intent, started: Intent = shadowOf(act).nextStartedActivity) {
        assertEquals(expected.component, started.component)
        val e = expected.extras!!; val s = started.extras!!
        assertEquals(e.keySet().associateWith { e.get(it) }, s.keySet().associateWith { s.get(it) })
    }

    /** Each tab shows its screen; back returns to Files, and on Files leaves; the tab survives recreation. */
    @Test
    fun tabsAndBack() {
        start()
        assertEquals("文件", text(R.id.tvTitle))
        tab(R.id.navRecent)
        assertEquals("最近打开", text(R.id.tvTitle))
        tab(R.id.navSettings)
        assertTrue(act.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)
        tab(R.id.navFav)
        // Recreation happens on Favorites, so the title checked afterwards shows the tab was
        // restored.
        ac.recreate()
        waitFor { true }
        assertEquals("我的收藏", text(R.id.tvTitle))
        // The first back goes from Favorites to Files. Only the second, pressed on Files, finishes
        // the activity.
        act.onBackPressed(); waitFor { true }
        assertEquals("文件", text(R.id.tvTitle))
        assertFalse(act.isFinishing)
        act.onBackPressed()
        assertTrue(act.isFinishing)
    }

    /** Back still leads to Files when the screen comes back after leaving (Android 12+ only moves a launcher root back). */
    @Test
    fun backAfterReturning() {
        start()
        act.onBackPressed()
        // Clears the finishing flag set by the first back, as when the screen is shown again.
        shadowOf(act).resetIsFinishing()
        tab(R.id.navRecent)
        act.onBackPressed(); waitFor { true }
        assertEquals("文件", text(R.id.tvTitle))
    }

    /** Each list shows its own empty text. */
    @Test
    fun emptyStates() {
        start()
        assertEquals("这里没有文本文件", text(R.id.tvEmpty))
        tab(R.id.navRecent)
        assertEquals("最近没有打开过文件", text(R.id.tvEmpty))
        tab(R.id.navFav)
        assertEquals("还没有收藏的文件", text(R.id.tvEmpty))
        assertEquals(View.VISIBLE, v<View>(R.id.tvEmpty).visibility)
    }

    /** The chosen folder is saved and listed, recursively; refresh picks up a new file. */
    @Test
    fun chooseFolderAndRefresh() {
        val other = tmp.newFolder("other")
        File(other, "sub").mkdir()
        File(other, "sub/a.txt").writeText("x")
        // Starts on an empty folder, so every row after the switch comes from the chosen folder.
        start(tmp.newFolder("empty"))
        menu(R.id.action_folder)
        val input = latestDialog().findViewById<EditText>(R.id.etInput)!!
        // The dialog opens with the current folder already filled in.
        assertEquals(prefs.txtFolder, input.text.toString())
        input.setText(other.path)
        ok()
        assertEquals(other.path, prefs.txtFolder)
        // a.txt sits in other/sub, so the listing goes into subfolders.
        waitFor { rows() == listOf("a.txt") }
        File(other, "b.txt").apply { writeText("x"); setLastModified(1000) }
        menu(R.id.action_refresh)
        // Sorted because only which files appear is checked, not their order.
        waitFor { rows().sorted() == listOf("a.txt", "b.txt") }
    }

    /** The type switch shows images or texts and is remembered. */
    @Test
    fun typeSwitch() {
        // One text and one image; the type switch decides which of them is listed.
        file("a.txt"); file("p.png")
        start()
        waitFor { rows() == listOf("a.txt") }
        click(R.id.btnTypeImage)
        waitFor { rows() == listOf("p.png") }
        assertEquals("图片", text(R.id.tvGroup))
        assertEquals(Prefs.TYPE_IMAGE, prefs.listType)
        // After recreation the image type is still chosen, read back from Prefs.listType.
        ac.recreate()
        waitFor { rows() == listOf("p.png") }
        click(R.id.btnTypeTxt)
        waitFor { rows() == listOf("a.txt") }
    }

    /** The search box filters by name, and says so when nothing matches. */
    @Test
    fun search() {
        file("alpha.txt"); file("beta.txt")
        start()
        waitFor { rows().size == 2 }
        // Upper-case ALP still matches alpha.txt, so the filter ignores case.
        v<EditText>(R.id.etSearch).setText("ALP")
        waitFor { rows() == listOf("alpha.txt") }
        v<EditText>(R.id.etSearch).setText("zzz")
        waitFor { rows().isEmpty() }
        assertEquals("没有匹配的文件", text(R.id.tvEmpty))
    }

    /** Tapping a text records it and opens it in the viewer. */
    @Test
    fun openText() {
        file("a.txt")
        start()
        waitFor { rows().size == 1 }
        row(0).performClick()
        // The recent entry stores the uri string, and it is already written by the time the click
        // returns.
        assertEquals(uri("a.txt").toString(), store.recents().single().uri)
        assertOpened(ViewerActivity.intent(act, uri("a.txt"), "a.txt"))
    }

    /** Tapping an image opens the shown images as a playlist at its place. */
    @Test
    fun openImage() {
        // new.jpg is newer, so it is listed first and old.png is row 1.
        file("old.png", 1000); file("new.jpg", 2000)
        prefs.listType = Prefs.TYPE_IMAGE
        start()
        waitFor { rows() == listOf("new.jpg", "old.png") }
        row(1).performClick()
        // The playlist holds every shown image in list order, with index 1 for the tapped one.
        assertOpened(ViewerActivity.intentWithPlaylist(act,
            listOf(uri("new.jpg") to "new.jpg", uri("old.png") to "old.png"), 1))
    }

    /** Import opens the system picker; the picked file is recorded and opened. */
    @Test
    fun import() {
        start()
        menu(R.id.action_import)
        val req = shadowOf(act).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, req.intent.action)
        // x.txt is never created on disk; the picked uri alone is recorded and opened under the
        // name x.txt.
        val picked = uri("x.txt")
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitFor { true }
        assertEquals(listOf("x.txt"), store.recents().map { it.name })
        assertOpened(ViewerActivity.intent(act, picked, "x.txt"))
    }

    /** Long-press toggles the favourite and its star. */
    @Test
    fun favoriteToggle() {
        file("a.txt")
        start()
        waitFor { rows().size == 1 }
        // Reads the star's visibility on the current first row each time it is called.
        val star = { row(0).findViewById<View>(R.id.ivStar)!!.visibility }
        assertEquals(View.GONE, star())
        row(0).performLongClick()
        waitFor { star() == View.VISIBLE }
        assertTrue(store.isFavorite(uri("a.txt").toString()))
        row(0).performLongClick()
        waitFor { star() == View.GONE }
        assertFalse(store.isFavorite(uri("a.txt").toString()))
    }

    /** Multi-select removes the chosen recent after confirming; a favourite stays in Favorites. */
    @Test
    fun removeFromRecent() {
        // Two recents, with a.txt also a favourite, are recorded before start so the Recent tab
        // lists both.
        store.record("file:///d/a.txt", "a.txt", 1)
        store.record("file:///d/b.txt", "b.txt", 1)
        store.toggleFavorite("file:///d/a.txt", "a.txt", 1)
        start()
        tab(R.id.navRecent)
        waitFor { rows().size == 2 }
        menu(R.id.action_multi_select)
        assertEquals(View.VISIBLE, v<View>(R.id.selectionBar).visibility)
        assertEquals("未选择", text(R.id.tvSelectionCount))
        // The row is looked up by name because the test does not fix the order of the two entries.
        row(rows().indexOf("a.txt")).performClick()
        assertEquals("已选择 1 项", text(R.id.tvSelectionCount))
        click(R.id.btnDeleteSelected)
        ok()
        waitFor { rows() == listOf("b.txt") }
        assertEquals("已移除 1 项", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("b.txt"), store.recents().map { it.name })
        // Removing an entry from recents leaves its favourite entry in place.
        assertEquals(listOf("a.txt"), store.favorites().map { it.name })
        assertEquals(View.GONE, v<View>(R.id.selectionBar).visibility)
    }

    /** Multi-select in Favorites unstars the chosen. */
    @Test
    fun unstarInFavorites() {
        store.toggleFavorite("file:///d/a.txt", "a.txt", 1)
        start()
        tab(R.id.navFav)
        waitFor { rows().size == 1 }
        menu(R.id.action_multi_select)
        click(R.id.btnSelectAll)
        // No dialog is confirmed here, yet the list empties, so removal from Favorites needs no
        // OK.
        click(R.id.btnDeleteSelected)
        waitFor { rows().isEmpty() }
        assertFalse(store.isFavorite("file:///d/a.txt"))
        assertEquals("还没有收藏的文件", text(R.id.tvEmpty))
    }
}
