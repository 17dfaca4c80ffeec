/*
 * Checks Prefs on the Robolectric application: the font size default and its clamping, and how a
 * stored theme name turns into an AppCompat night mode and a display label.
 */
package com.renronor.app.data

import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {

    private val prefs = Prefs(RuntimeEnvironment.getApplication())

    /** Font size defaults to 12 and is clamped to 10..20. */
    @Test
    fun fontSizeClamped() {
        assertEquals(12, prefs.fontSize)
        // 25 is above the range and reads back as 20; 3 is below it and reads back as 10.
        prefs.fontSize = 25
        assertEquals(20, prefs.fontSize)
        prefs.fontSize = 3
        assertEquals(10, prefs.fontSize)
    }

    /** Each theme maps to its night mode and label; an unknown one follows the system. */
    @Test
    fun themeMapsToNightMode() {
        for ((theme, mode, label) in listOf(
            Triple("light", AppCompatDelegate.MODE_NIGHT_NO, "浅色"),
            Triple("dark", AppCompatDelegate.MODE_NIGHT_YES, "深色"),
            Triple("system", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, "跟随系统"),
            Triple("bogus", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, "跟随系统"),
        )) {
            prefs.theme = theme
            // The theme name is the failure message, so a broken entry names itself.
            assertEquals(theme, mode, prefs.nightMode)
            assertEquals(theme, label, prefs.getThemeLabel())
        }
    }
}
