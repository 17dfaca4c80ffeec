/*
 * Drives ViewerActivity and EditorActivity under Robolectric through the text, hex and image
 * modes. It covers reading, navigation, search, copying, byte writes, whole-file and page editing,
 * and image zoom and playlists. Test files are written to the app cache directory. Most text files
 * come from lines, whose fixed 8-byte lines make line n start at offset 8n and fall on hex row n,
 * so line numbers, offsets and rows can be checked against each other. Each test starts the
 * activity with an intent and waits for the line index through indexed. It then acts via views,
 * popup menu positions and dialogs, and checks rows, the status line, toasts, the clipboard and
 * the file on disk.
 */
package com.renronor.app.ui.viewer

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronor.app.R
import com.renronor.app.clickPopupItem
import com.renronor.app.data.Prefs
import com.renronor.app.latestDialog
import com.renronor.app.ui.editor.EditorActivity
import com.renronor.app.waitFor
import java.io.File
import java.io.FileNotFoundException
import java.nio.charset.Charset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast

/** Gives only read access, as a provider of a read-only document does. */
open class ReadOnlyProvider : ContentProvider() {
    /**
     * Any mode other than read throws FileNotFoundException, the way a provider reports that the
     * access cannot be given. The other members are inert stubs.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (mode != "r") throw FileNotFoundException(mode)
        return ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
    }
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ViewerActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val prefs = Prefs(ctx)

    private fun file(name: String, bytes: ByteArray) = File(ctx.cacheDir, name).apply { writeBytes(bytes) }
    /** Lines of 8 bytes ("line007\n"), so line n starts at offset 8n, on hex row n. */
    private fun lines(n: Int = 300, p: String = "line", cs: Charset = Charsets.UTF_8) =
        (0 until n).joinToString("") { p + "%03d\n".format(it) }.toByteArray(cs)
    private fun start(i: Intent): ViewerActivity = Robolectric.buildActivity(ViewerActivity::class.java, i).setup().get()
    private fun view(f: File) = start(Intent(Intent.ACTION_VIEW, Uri.fromFile(f), ctx, ViewerActivity::class.java))

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
    private fun Activity.rv(id: Int) = v<RecyclerView>(id)
    /**
     * Null while the position is not laid out, so callers poll for it.
     */
    private fun Activity.row(rv: Int, pos: Int): View? = rv(rv).layoutManager!!.findViewByPosition(pos)
    /**
     * Gives an empty string when the row or its text is missing, so waitFor can compare without
     * null checks.
     */
    private fun Activity.cell(rv: Int, pos: Int, id: Int) = row(rv, pos)?.v<TextView>(id)?.text?.toString().orEmpty()
    private fun Activity.line(pos: Int) = cell(R.id.recyclerText, pos, R.id.tvCode)
    private fun Activity.hex(pos: Int) = cell(R.id.recyclerHex, pos, R.id.tvBytes)
    private fun Activity.status() = v<TextView>(R.id.tvStatus).text.toString()
    private fun Activity.click(id: Int) { v<View>(id).performClick(); idle() }
    private fun Activity.menu(item: Int) { click(R.id.btnMore); clickPopupItem(item) }
    /**
     * Puts position pos at the top and waits until its row is laid out.
     */
    private fun Activity.scroll(rv: Int, pos: Int) {
        (rv(rv).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, 0)
        waitFor { row(rv, pos) != null }
    }
    private fun Activity.indexed(total: Int) = waitFor { status().contains(" / $total · ") && !status().contains("索引") && line(0).isNotEmpty() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    /**
     * Toasts are reset first, so an earlier toast with the same text cannot satisfy the wait.
     */
    private fun expectToast(text: String, act: () -> Unit) { ShadowToast.reset(); act(); waitFor { toast() == text } }
    private fun dialogInput(id: Int, text: String, d: AlertDialog = latestDialog()) {
        d.findViewById<EditText>(id)!!.setText(text)
        // The main looper is idled so the click's work runs before this returns.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
    }
    private fun clip() = ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
    /**
     * Sends one event with a pointer per x, all at y 100, with ids counting up from 0. down is the
     * gesture's start time and t is this event's time.
     */
    private fun touch(v: View, down: Long, t: Long, act: Int, vararg xs: Float) {
        val pp = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it } }
        val pc = Array(xs.size) { i -> MotionEvent.PointerCoords().apply { x = xs[i]; y = 100f } }
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, act, xs.size, pp, pc, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }
    private fun png(name: String) = File(ctx.cacheDir, name).apply {
        // A real 40×20 PNG, so image mode can decode it and report its size.
        outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Job 1: lines with the set encoding, number column and font size; the index finishes in the status line. */
    @Test
    fun textView() {
        prefs.encoding = "GBK"; prefs.showLineNumbers = false; prefs.fontSize = 16
        // Each GBK line is 8 bytes as well: two two-byte chars, three digits and a newline.
        val a = view(file("gbk.txt", lines(p = "中文", cs = Charset.forName("GBK"))))
        // 300 lines that each end in a newline give 301 lines, the last one empty.
        a.indexed(301)
        assertTrue(a.status().startsWith("GBK · 行 1 / 301"))
        assertEquals("中文000", a.line(0))
        val num = a.row(R.id.recyclerText, 0)!!.v<TextView>(R.id.tvLineNumber)
        assertEquals(View.GONE, num.visibility)
        // 16 sp converted with the display metrics, the size the code view must use.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, a.resources.displayMetrics)
        assertEquals(px, a.row(R.id.recyclerText, 0)!!.v<TextView>(R.id.tvCode).textSize, 0.01f)
        a.scroll(R.id.recyclerText, 250)
        waitFor { a.line(250) == "中文250" }
    }

    /** Job 2: a binary file opens in hex; the default-mode setting; switching keeps the position. */
    @Test
    fun hexView() {
        // Forty bytes 0..39 are taken as binary, so the hex view shows without any setting.
        val b = view(file("a.bin", ByteArray(40) { it.toByte() }))
        assertEquals(View.VISIBLE, b.rv(R.id.recyclerHex).visibility)
        waitFor { b.hex(0).isNotEmpty() }
        assertEquals("00000008", b.cell(R.id.recyclerHex, 1, R.id.tvOffset))
        assertEquals("08 09 0A 0B 0C 0D 0E 0F", b.hex(1))
        // Bytes 8..15 are not printable and show as dots.
        assertEquals("........", b.cell(R.id.recyclerHex, 1, R.id.tvAscii))
        assertEquals("0x00000000 · 8 / 40 字节 · 40 B", b.status())

        prefs.defaultMode = "hex"
        val a = view(file("t.txt", lines()))
        assertEquals(View.VISIBLE, a.rv(R.id.recyclerHex).visibility)
        a.scroll(R.id.recyclerHex, 100)
        a.click(R.id.btnText)
        waitFor { a.line(100) == "line100" }
        a.scroll(R.id.recyclerText, 200)
        a.click(R.id.btnHex)
        waitFor { a.hex(200) == "6C 69 6E 65 32 30 30 0A" }
    }

    /** Job 3: a tapped line shows its offset and size, and copies its text. */
    @Test
    fun lineDetail() {
        val a = view(file("t.txt", lines()))
        a.indexed(301)
        // Row 2 starts at 16, shown as 0x00000010. Its 8 bytes include the newline, which the
        // copied text leaves out.
        a.row(R.id.recyclerText, 2)!!.performClick()
        waitFor { runCatching { latestDialog().findViewById<TextView>(R.id.tvMeta) }.getOrNull() != null }
        val d = latestDialog()
        assertEquals("偏移 0x00000010 · 8 字节", d.findViewById<TextView>(R.id.tvMeta)!!.text.toString())
        assertEquals("line002", d.findViewById<TextView>(R.id.tvContent)!!.text.toString())
        expectToast("已复制该行") { d.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        assertEquals("line002", clip())
    }

    /** Job 4: the byte editor refuses a wrong count, writes good bytes to disk and both views; long-press copies. */
    @Test
    fun hexEdit() {
        val f = file("t.txt", "ABCDEFGHIJ".toByteArray())
        val a = view(f)
        a.indexed(1)
        a.click(R.id.btnHex)
        waitFor { a.hex(0).isNotEmpty() }
        a.row(R.id.recyclerHex, 0)!!.performClick(); idle()
        val d = latestDialog()
        val et = d.findViewById<EditText>(R.id.etHex)!!
        assertEquals("41 42 43 44 45 46 47 48", et.text.toString())
        // Two bytes for an 8-byte row are refused with an error on the field, and nothing is
        // written.
        dialogInput(R.id.etHex, "61 62", d)
        assertEquals("需要 8 个十六进制字节", et.error.toString())
        assertEquals("ABCDEFGHIJ", f.readText())
        // The same dialog is reused for the second try. Eight bytes replace the first row on disk
        // and leave IJ.
        expectToast("已写入 8 字节") { dialogInput(R.id.etHex, "61 62 63 64 65 66 67 68", d) }
        assertEquals("abcdefghIJ", f.readText())
        waitFor { a.cell(R.id.recyclerHex, 0, R.id.tvAscii) == "abcdefgh" }
        expectToast("已复制该行") { a.row(R.id.recyclerHex, 0)!!.performLongClick() }
        // The copied row is the offset, the hex bytes and the ASCII, separated by two spaces.
        assertEquals("00000000  61 62 63 64 65 66 67 68  abcdefgh", clip())
        a.click(R.id.btnText)
        waitFor { a.line(0) == "abcdefghIJ" }
    }

    /** Job 4/8: a source opened read-only refuses the byte editor and the edit item. */
    @Test
    fun readOnlyRefused() {
        Robolectric.setupContentProvider(ReadOnlyProvider::class.java, "ro")
        val f = file("t.txt", "ABCDEFGHIJ".toByteArray())
        // Opened through ReadOnlyProvider, so the source cannot be opened writable.
        val a = start(ViewerActivity.intent(ctx, Uri.parse("content://ro" + f.path)))
        a.indexed(1)
        // Menu position 3 is edit; here it is refused with a toast instead of opening an editor.
        expectToast("该文件为只读，无法编辑") { a.menu(3) }
        a.click(R.id.btnHex)
        waitFor { a.hex(0).isNotEmpty() }
        expectToast("该文件为只读，无法写入") { a.row(R.id.recyclerHex, 0)!!.performClick() }
        assertEquals("ABCDEFGHIJ", f.readText())
    }

    /** Job 5: go to a line or an offset (0x or decimal); bad, unindexed and past-the-end input toast. */
    @Test
    fun goTo() {
        val a = view(file("t.txt", lines()))
        a.indexed(301)
        // Line input is 1-based: 250 lands on position 249, which is also highlighted.
        a.menu(1); dialogInput(R.id.etInput, "250")
        waitFor { a.line(249) == "line249" }
        val hl = ContextCompat.getColor(ctx, R.color.highlight_line)
        assertEquals(hl, (a.row(R.id.recyclerText, 249)!!.background as ColorDrawable).color)
        expectToast("请输入有效行号") { a.menu(1); dialogInput(R.id.etInput, "0") }
        expectToast("该行尚未建立索引（索引 100%）") { a.menu(1); dialogInput(R.id.etInput, "302") }
        a.click(R.id.btnHex)
        // In hex mode the input is a byte offset: 0x800 is 2048, which is row 256, and decimal 80
        // is row 10.
        a.menu(1); dialogInput(R.id.etInput, "0x800")
        waitFor { a.hex(256) == "6C 69 6E 65 32 35 36 0A" }
        a.menu(1); dialogInput(R.id.etInput, "80")
        waitFor { a.hex(10) == "6C 69 6E 65 30 31 30 0A" }
        expectToast("偏移格式无效") { a.menu(1); dialogInput(R.id.etInput, "zz") }
        // 2400 is the file length, 300 × 8, so an offset equal to the length is refused.
        expectToast("偏移超出文件末尾") { a.menu(1); dialogInput(R.id.etInput, "2400") }
    }

    /** Job 6: search in the file's encoding from the current line, or hex bytes; misses and empty input toast. */
    @Test
    fun search() {
        prefs.encoding = "GBK"
        val a = view(file("gbk.txt", lines(p = "中文", cs = Charset.forName("GBK"))))
        a.indexed(301)
        a.scroll(R.id.recyclerText, 150)
        expectToast("找到于偏移 0x000004B0") { a.click(R.id.btnSearch); dialogInput(R.id.etInput, "中文1") }
        waitFor { a.line(150) == "中文150" }
        val hl = ContextCompat.getColor(ctx, R.color.highlight_line)
        assertEquals(hl, (a.row(R.id.recyclerText, 150)!!.background as ColorDrawable).color)
        // No three-digit number from 000 to 299 starts with 9, so this text occurs nowhere in the
        // file.
        expectToast("未找到「中文9」") { a.click(R.id.btnSearch); dialogInput(R.id.etInput, "中文9") }
        expectToast("请输入搜索内容") { a.click(R.id.btnSearch); dialogInput(R.id.etInput, "") }
        a.click(R.id.btnHex)
        expectToast("找到于偏移 0x00000644") { a.click(R.id.btnSearch); dialogInput(R.id.etInput, "32 30 30 0A") }
        waitFor { a.hex(200).isNotEmpty() }
    }

    /** Job 7: copy the current page, file info, reload after the file changed. */
    @Test
    fun pageCopyInfoReload() {
        val f = file("t.txt", lines())
        val a = view(f)
        a.indexed(301)
        expectToast("已复制当前页") { a.menu(2) }
        assertEquals((0 until 128).joinToString("\n") { "line%03d".format(it) }, clip())
        a.menu(4)
        val info = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(info, info.contains("编码：UTF-8\n类型：文本\n行数：301\n可写：是"))
        // The file is rewritten with 10 lines behind the viewer's back. Reload, menu position 5,
        // must index it anew as 11 lines.
        f.writeBytes(lines(10))
        a.menu(5)
        a.indexed(11)
    }

    /** Job 8: the full editor saves in the file's encoding with one BOM, and the viewer reloads; a set encoding keeps one BOM. */
    @Test
    fun editor() {
        val f = file("bom.txt", "\uFEFFold\n".toByteArray())
        val v = view(f)
        v.indexed(2)
        v.menu(3)
        val req = shadowOf(v).nextStartedActivityForResult
        val e = Robolectric.buildActivity(EditorActivity::class.java, req.intent).setup().get()
        val et = e.v<EditText>(R.id.etContent)
        // The editor shows the text without the BOM.
        waitFor { et.text.toString() == "old\n" }
        et.setText("新\n")
        assertTrue(e.v<TextView>(R.id.tvSubtitle).text.endsWith(" · 已修改"))
        e.click(R.id.btnSave)
        waitFor { e.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(e).resultCode)
        assertEquals("\uFEFF新\n", f.readText())
        // 7 bytes: 3 for the BOM, 3 for 新 in UTF-8 and 1 for the newline, so exactly one BOM is
        // written.
        assertEquals(7L, f.length())
        // Hands the editor's OK result back to the viewer, which must reload and show the new
        // first line.
        shadowOf(v).receiveResult(req.intent, Activity.RESULT_OK, null)
        waitFor { v.line(0) == "新" }

        // With GBK set, a file that starts with a UTF-8 BOM is still read and saved as UTF-8 with
        // one BOM.
        prefs.encoding = "GBK"
        val g = file("g.txt", "\uFEFFab\n".toByteArray())
        val e2 = Robolectric.buildActivity(EditorActivity::class.java, EditorActivity.intent(ctx, Uri.fromFile(g))).setup().get()
        val et2 = e2.v<EditText>(R.id.etContent)
        // The field becomes enabled once the text has loaded.
        waitFor { et2.isEnabled }
        assertEquals("ab\n", et2.text.toString())
        et2.setText("xy\n")
        e2.click(R.id.btnSave)
        waitFor { e2.isFinishing }
        assertEquals("\uFEFFxy\n", g.readText())
    }

    /** Job 8: the editor asks before discarding, refuses a file over the limit, and closes on a file it cannot open. */
    @Test
    fun editorBackAndLimit() {
        val f = file("t.txt", "abc\n".toByteArray())
        val e = Robolectric.buildActivity(EditorActivity::class.java, EditorActivity.intent(ctx, Uri.fromFile(f))).setup().get()
        val et = e.v<EditText>(R.id.etContent)
        waitFor { et.text.toString() == "abc\n" }
        et.setText("x")
        // Back with unsaved changes asks first. Only the positive button leaves, and the file
        // keeps its old text.
        e.click(R.id.btnBack)
        assertFalse(e.isFinishing)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertTrue(e.isFinishing)
        assertEquals("abc\n", f.readText())

        // The 4-byte file is over the 3-byte limit, so the editor closes with a toast.
        prefs.editLimitBytes = 3
        val big = Robolectric.buildActivity(EditorActivity::class.java, EditorActivity.intent(ctx, Uri.fromFile(f))).setup().get()
        waitFor { big.isFinishing }
        assertEquals("文件超过全量编辑上限，请使用分段编辑或十六进制写入", toast())

        val gone = File(ctx.cacheDir, "gone.txt")
        val none = Robolectric.buildActivity(EditorActivity::class.java, EditorActivity.intent(ctx, Uri.fromFile(gone))).setup().get()
        waitFor { none.isFinishing }
        assertEquals("无法打开文件：文件不存在：${gone.path}", toast())
    }

    /** Job 8: over the limit, the page editor rewrites the current page and the viewer reloads there; page 0 keeps one BOM. */
    @Test
    fun pageEditor() {
        // 256 bytes is below the 2400-byte file, so edit opens the page editor instead of the full
        // editor.
        prefs.editLimitBytes = 256
        val f = file("t.txt", lines())
        val a = view(f)
        a.indexed(301)
        a.scroll(R.id.recyclerText, 200)
        a.menu(3)
        waitFor { runCatching { latestDialog().findViewById<EditText>(R.id.etContent) }.getOrNull() != null }
        val d = latestDialog()
        val old = f.readText()
        assertEquals(old.substring(1024, 2048), d.findViewById<EditText>(R.id.etContent)!!.text.toString())
        expectToast("已保存") { dialogInput(R.id.etContent, "X\n", d) }
        assertEquals(old.substring(0, 1024) + "X\n" + old.substring(2048), f.readText())
        waitFor { a.line(128) == "X" }

        prefs.encoding = "GBK"
        prefs.editLimitBytes = 3
        // On page 0 of a BOM file, the dialog shows the text without the BOM, and the save keeps
        // one BOM before the new text.
        val g = file("g.txt", "\uFEFFab\ncd\n".toByteArray())
        val b = view(g)
        b.indexed(3)
        b.menu(3)
        waitFor { runCatching { latestDialog().findViewById<EditText>(R.id.etContent) }.getOrNull() != null }
        val d2 = latestDialog()
        assertEquals("ab\ncd\n", d2.findViewById<EditText>(R.id.etContent)!!.text.toString())
        expectToast("已保存") { dialogInput(R.id.etContent, "xy\n", d2) }
        assertEquals("\uFEFFxy\n", g.readText())
    }

    /** Job 9: an image opens in image mode; fit, actual size and double-tap zoom show in the status line. */
    @Test
    fun image() {
        val a = view(png("p.png"))
        assertEquals(View.VISIBLE, a.v<View>(R.id.imagePanel).visibility)
        waitFor { a.status().startsWith("图片 · 40×20 · ") }
        // The zoom percent is the first number followed by % in the status line.
        val pct = { Regex("(\\d+)%").find(a.status())!!.groupValues[1].toInt() }
        val fit = pct()
        a.menu(7); assertEquals(100, pct())
        a.menu(6); assertEquals(fit, pct())
        val iv = a.v<View>(R.id.imageView)
        val t = SystemClock.uptimeMillis()
        // Two down/up pairs 50 ms apart at the same x make a double tap, which must double the fit
        // zoom to within one point.
        for ((dt, act) in listOf(0L to 0, 50L to 1, 100L to 0, 150L to 1)) touch(iv, t, t + dt, act, 100f)
        assertEquals(fit * 2.0, pct().toDouble(), 1.0)
        a.menu(6)
        for ((i, act) in listOf(0, 261, 2, 2, 2, 262, 1).withIndex())
            // For every action other than 0 and 1, two pointers are sent, moving 30 px apart on
            // each side per step. Their spread grows from 250 to 490 px, and the zoom must end
            // above 1.3 × fit.
            touch(iv, t + 1000, t + 1000 + i * 20, act, *(if (act == 0 || act == 1) floatArrayOf(100f) else floatArrayOf(100f - i * 30, 290f + i * 30)))
        assertTrue(pct() > fit * 1.3)
    }

    /** Job 9: an undecodable image toasts; a playlist steps by arrows and swipes and stops at the ends. */
    @Test
    fun badImageAndPlaylist() {
        // Makes Robolectric's bitmap decoder fail on data that is not a real image.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val bad = file("bad.png", ByteArray(64) { 7 })
        expectToast("无法解码该图片") { view(bad) }
        val list = (1..3).map { Uri.fromFile(png("p$it.png")) to "p$it.png" }
        val a = start(ViewerActivity.intentWithPlaylist(ctx, list, 0))
        waitFor { a.status().endsWith("1/3") }
        assertFalse(a.v<View>(R.id.btnPrev).isEnabled)
        a.click(R.id.btnNext)
        waitFor { a.status().endsWith("2/3") && a.status().contains("×") }
        val iv = a.v<View>(R.id.imageView)
        val t = SystemClock.uptimeMillis()
        // A drag from x 250 to 60 over 30 ms moves from image 2 to image 3.
        for ((i, x) in listOf(250f, 200f, 130f, 60f).withIndex()) touch(iv, t, t + i * 10, if (i == 0) 0 else if (i == 3) 1 else 2, x)
        waitFor { a.status().endsWith("3/3") && a.status().contains("×") }
        a.click(R.id.btnNext)
        // Next on the last image changes nothing, and the button stays disabled.
        assertTrue(a.status().endsWith("3/3"))
        assertFalse(a.v<View>(R.id.btnNext).isEnabled)
    }

    /** Job 10: no Uri, or a missing file, toasts and closes the screen. */
    @Test
    fun nothingToOpen() {
        // An intent with no data at all.
        expectToast("没有可打开的文件") { assertTrue(start(Intent(ctx, ViewerActivity::class.java)).isFinishing) }
        val gone = File(ctx.cacheDir, "gone.txt")
        expectToast("无法打开文件：文件不存在：${gone.path}") { assertTrue(view(gone).isFinishing) }
    }
}
