/*
 * Shows one fragment at a time in R.id.container, chosen by a tab index. Each nav item calls
 * select, which stores currentTab, recolors the nav through updateNav and paint, and replaces the
 * fragment. The index is saved in the instance state and read back in onCreate. A back callback
 * returns any other tab to the file list. openDocument hands a document on to the viewer screen.
 */
package com.renronor.app.ui.main

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.renronor.app.R
import com.renronor.app.databinding.ActivityMainBinding
import com.renronor.app.ui.BaseActivity
import com.renronor.app.ui.settings.SettingsFragment
import com.renronor.app.ui.viewer.ViewerActivity

/**
 * 主页面：
 *  - 底部 4 标签：文件列表 / 最近浏览 / 收藏 / 设置
 *  - MainActivity 负责：
 *    * 标签切换
 *    * 系统返回键行为（最近/收藏/设置 → 文件列表）
 */
class MainActivity : BaseActivity() {

    companion object {
        private const val TAB_FILES = 0
        private const val TAB_RECENT = 1
        private const val TAB_FAVORITE = 2
        private const val TAB_SETTINGS = 3
        /**
         * Bundle key under which onSaveInstanceState stores currentTab.
         */
        private const val KEY_TAB = "tab"
    }

    private lateinit var binding: ActivityMainBinding
    /**
     * Must match the fragment in the container, because select and the back callback both decide
     * by it.
     */
    private var currentTab = TAB_FILES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.navFiles.setOnClickListener { select(TAB_FILES) }
        binding.navRecent.setOnClickListener { select(TAB_RECENT) }
        binding.navFav.setOnClickListener { select(TAB_FAVORITE) }
        binding.navSettings.setOnClickListener { select(TAB_SETTINGS) }

        // Rotating while on favorites saves 2, so restored is 2; a fresh start with no bundle
        // gives TAB_FILES.
        val restored = savedInstanceState?.getInt(KEY_TAB, TAB_FILES) ?: TAB_FILES
        // After recreation the fragment manager re-adds the old fragment itself. Calling select
        // then would replace it with a new instance and lose its state, because currentTab still
        // starts at TAB_FILES. So this branch only syncs the index and repaints.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            select(restored)
        } else {
            currentTab = restored
            updateNav()
        }

        onBackPressedDispatcher.addCallback(this) {
            if (currentTab != TAB_FILES) {
                select(TAB_FILES)
            } else {
                // Disabling first lets the dispatcher skip this callback and fall through to the
                // default back handling instead of calling it again.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                // Since Android 12 back only moves a root screen to the background, so the callback
                // must work again when the user returns.
                isEnabled = true
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_TAB, currentTab)
        super.onSaveInstanceState(outState)
    }

    private fun select(tab: Int) {
        // Reselecting the active tab only repaints and keeps the fragment. The null check covers
        // the first call, where currentTab already equals TAB_FILES but nothing is shown yet.
        if (currentTab == tab && supportFragmentManager.findFragmentById(R.id.container) != null) {
            updateNav(); return
        }
        currentTab = tab
        updateNav()
        // Any unknown index falls back to the file list.
        val fragment: Fragment = when (tab) {
            TAB_RECENT -> FileListFragment.newInstance(FileListFragment.Mode.RECENT)
            TAB_FAVORITE -> FileListFragment.newInstance(FileListFragment.Mode.FAVORITE)
            TAB_SETTINGS -> SettingsFragment()
            else -> FileListFragment.newInstance(FileListFragment.Mode.FILES)
        }
        // Not added to the back stack, so back between tabs is handled only by the callback in
        // onCreate.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    private fun updateNav() {
        val active = ContextCompat.getColor(this, R.color.primary)
        val inactive = ContextCompat.getColor(this, R.color.text_secondary)
        paint(binding.iconFiles, binding.labelFiles, currentTab == TAB_FILES, active, inactive)
        paint(binding.iconRecent, binding.labelRecent, currentTab == TAB_RECENT, active, inactive)
        paint(binding.iconFav, binding.labelFav, currentTab == TAB_FAVORITE, active, inactive)
        paint(binding.iconSettings, binding.labelSettings, currentTab == TAB_SETTINGS, active, inactive)
    }

    /**
     * The active item gets the primary color and a bold label; the others get the secondary text
     * color and a normal label.
     */
    private fun paint(icon: ImageView, label: TextView, active: Boolean, activeColor: Int, inactiveColor: Int) {
        val color = if (active) activeColor else inactiveColor
        icon.imageTintList = ColorStateList.valueOf(color)
        label.setTextColor(color)
        label.typeface = if (active) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    /** 跳转查看器打开指定文档 */
    fun openDocument(uri: Uri, name: String) {
        // Builds the intent with ViewerActivity.intent and starts the viewer on top of this
        // activity.
        startActivity(ViewerActivity.intent(this, uri, name))
    }
}
