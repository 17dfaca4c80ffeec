/*
 * Opens MainActivity on its settings tab and works each settings row through its dialog. It checks
 * both the value shown on screen and what Prefs stored, and checks them again after the activity
 * is recreated.
 */
package com.renronor.app.ui.settings

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import com.renronor.app.R
import com.renronor.app.data.Prefs
import com.renronor.app.latestDialog
import com.renronor.app.ui.main.MainActivity
import com.renronor.app.util.formatSize
import com.renronor.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    /**
     * Built on the same application as the activity, so values written by the screen can be read
     * back here.
     */
    private val prefs = Prefs(RuntimeEnvironment.getApplication())
    private lateinit var ac: ActivityController<MainActivity>

    private fun <T : View> v(id: Int): T = ac.get().findViewById<T>(id)!!
    private fun text(id: Int) = v<TextView>(id).text.toString()

    /** Taps [row] and picks item [which] of its single-choice dialog. */
    private fun choose(row: Int, which: Int) {
        v<View>(row).performClick()
        // Passing null for the view still fires the list's item listener at position which.
        latestDialog().listView.performItemClick(null, which, which.toLong())
        waitFor { true }
    }

    private fun open() {
        ac = Robolectric.buildActivity(MainActivity::class.java).setup()
        v<View>(R.id.navSettings).performClick()
        waitFor { true }
    }

    /** Each row saves its choice and shows it, still after the screen is rebuilt; the theme applies its night mode. */
    @Test
    fun rowsSaveAndShow() {
        prefs.theme = "light"
        // The default night mode is matched to the light theme before the screen opens.
        AppCompatDelegate.setDefaultNightMode(prefs.nightMode)
        open()
        // Light to system on a light configuration keeps the night mode, so nothing recreates the screen.
        choose(R.id.rowTheme, 2)
        assertEquals("跟随系统", text(R.id.tvThemeValue))
        // Dialog positions map to values: mode 1 is hex, encoding 2 is GBK, font size 4 is 16sp
        // and editor limit 2 is 1 MiB.
        choose(R.id.rowDefaultMode, 1)
        assertEquals("十六进制", text(R.id.tvModeValue))
        choose(R.id.rowEncoding, 2)
        assertEquals("GBK", text(R.id.tvEncodingValue))
        choose(R.id.rowFontSize, 4)
        assertEquals("16sp", text(R.id.tvFontSizeValue))
        choose(R.id.rowEditorLimit, 2)
        assertEquals(formatSize(1024L * 1024), text(R.id.tvEditorLimitValue))
        // The switch starts on, so one tap turns line numbers off.
        v<View>(R.id.swLineNumbers).performClick()
        assertEquals(listOf("hex", "GBK", 16, 1024L * 1024, false),
            listOf(prefs.defaultMode, prefs.encoding, prefs.fontSize, prefs.editLimitBytes, prefs.showLineNumbers))
        choose(R.id.rowTheme, 1)
        // Choosing dark applies MODE_NIGHT_YES at once, not only on the next start.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("dark", prefs.theme)
        ac.recreate()
        waitFor { true }
        assertEquals(listOf("深色", "十六进制", "GBK", "16sp", formatSize(1024L * 1024)),
            listOf(R.id.tvThemeValue, R.id.tvModeValue, R.id.tvEncodingValue, R.id.tvFontSizeValue, R.id.tvEditorLimitValue).map(::text))
        // The switch also shows the saved value after recreation.
        assertFalse(v<SwitchCompat>(R.id.swLineNumbers).isChecked)
    }

    /** About shows the app's description. */
    @Test
    fun about() {
        open()
        v<View>(R.id.rowAbout).performClick()
        // The dialog's message view holds exactly the about_message string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about_message),
            latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
