package com.renronor.app.ui

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.renronor.app.R

/**
 * Base activity for all screens: applies the status/navigation bar
 * color and switches the bar icons between light/dark by night mode.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, once the window exists.
        applySystemBars()
    }

    protected fun applySystemBars() {
        // Only the night bits of uiMode are compared.
        val night = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        window.statusBarColor = ContextCompat.getColor(this, R.color.bg)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.bg)
        WindowCompat.getInsetsController(window, window.decorView)?.apply {
            // A light appearance gives dark icons, used only outside night mode.
            isAppearanceLightStatusBars = !night
            isAppearanceLightNavigationBars = !night
        }
    }
}
