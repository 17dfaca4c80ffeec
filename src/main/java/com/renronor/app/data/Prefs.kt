/*
 * Wraps one private SharedPreferences file in typed properties. Each property reads with its own
 * default and writes through apply(), so the in-memory value a getter sees changes at once. Only
 * fontSize is clamped: its setter stores a value within 10..20 (25 stores 20, 5 stores 10), while
 * its getter returns whatever is stored and defaults to 12. editLimitBytes defaults to 512 × 1024
 * = 524288 bytes. theme drives both nightMode and getThemeLabel, and both treat any value other
 * than light or dark as following the system.
 */
package com.renronor.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate

/**
 * 全局偏好设置（基于 SharedPreferences）。
 *
 * 涵盖主题、默认打开模式、文本显示（编码/行号/字号/可编辑大小上限）、
 * 文本目录与列表类型。
 */
class Prefs(context: Context) {

    /**
     * The application context keeps a Prefs built from an Activity from holding that Activity.
     */
    private val sp: SharedPreferences =
        context.applicationContext.getSharedPreferences("file_viewer_prefs", Context.MODE_PRIVATE)

    /** 主题：system / light / dark。 */
    var theme: String
        get() = sp.getString(KEY_THEME, THEME_SYSTEM) ?: THEME_SYSTEM
        set(value) = sp.edit().putString(KEY_THEME, value).apply()

    /** 默认打开模式，默认为 text。 */
    var defaultMode: String
        get() = sp.getString(KEY_MODE, "text") ?: "text"
        set(value) = sp.edit().putString(KEY_MODE, value).apply()

    /** 文本编码，默认为 auto。 */
    var encoding: String
        get() = sp.getString(KEY_ENCODING, "auto") ?: "auto"
        set(value) = sp.edit().putString(KEY_ENCODING, value).apply()

    /** 是否显示行号。 */
    var showLineNumbers: Boolean
        get() = sp.getBoolean(KEY_LINE_NUMBERS, true)
        set(value) = sp.edit().putBoolean(KEY_LINE_NUMBERS, value).apply()

    /** 文本字号，写入时限制在 10..20。 */
    var fontSize: Int
        get() = sp.getInt(KEY_FONT_SIZE, 12)
        set(value) = sp.edit().putInt(KEY_FONT_SIZE, value.coerceIn(10, 20)).apply()

    /** 可编辑的最大文件大小（字节）。 */
    var editLimitBytes: Long
        get() = sp.getLong(KEY_EDIT_LIMIT, 512L * 1024L)
        set(value) = sp.edit().putLong(KEY_EDIT_LIMIT, value).apply()

    /** 文本目录，默认为空。 */
    var txtFolder: String
        get() = sp.getString(KEY_TXT_FOLDER, "") ?: ""
        set(value) = sp.edit().putString(KEY_TXT_FOLDER, value).apply()

    /** 列表类型：txt / image。 */
    var listType: String
        get() = sp.getString(KEY_LIST_TYPE, TYPE_TXT) ?: TYPE_TXT
        set(value) = sp.edit().putString(KEY_LIST_TYPE, value).apply()

    /** 当前主题对应的 AppCompatDelegate 夜间模式常量。 */
    val nightMode: Int
        get() = when (theme) {
            THEME_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            THEME_DARK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }

    /** 主题的中文标签。 */
    fun getThemeLabel(): String = when (theme) {
        THEME_LIGHT -> "浅色"
        THEME_DARK -> "深色"
        else -> "跟随系统"
    }

    companion object {
        /**
         * These are the theme values stored under KEY_THEME, and nightMode and getThemeLabel
         * compare against these exact strings.
         */
        const val THEME_SYSTEM = "system"
        const val THEME_LIGHT = "light"
        const val THEME_DARK = "dark"
        /**
         * These are the values listType is meant to hold, and it defaults to TYPE_TXT.
         */
        const val TYPE_TXT = "txt"
        const val TYPE_IMAGE = "image"

        /**
         * These strings name the stored entries, so renaming one leaves previously saved values
         * unread and that setting falls back to its default.
         */
        const val KEY_THEME = "theme"
        const val KEY_MODE = "default_mode"
        const val KEY_ENCODING = "encoding"
        const val KEY_LINE_NUMBERS = "line_numbers"
        const val KEY_FONT_SIZE = "font_size"
        const val KEY_EDIT_LIMIT = "edit_limit"
        const val KEY_TXT_FOLDER = "txt_folder"
        const val KEY_LIST_TYPE = "list_type"
    }
}
