/*
 * Sets the app-wide night mode from the saved theme when the process starts, before any activity
 * is created.
 */
package com.renronor.app

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.renronor.app.data.Prefs

/** 全局 Application：进程启动时按用户设置应用日/夜间主题。 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setDefaultNightMode(Prefs(this).nightMode)
    }
}
