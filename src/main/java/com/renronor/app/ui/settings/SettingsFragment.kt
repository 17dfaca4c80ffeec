/*
 * Shows the stored preferences as rows on a settings screen and lets the user change each one
 * through a single-choice dialog. onViewCreated creates Prefs, fills every row through bindValues
 * and wires each row to its chooser; onResume runs bindValues again. Each chooser keeps parallel
 * label and key arrays, so the tapped index picks both the stored value and the label. The chooser
 * writes the key to Prefs and sets its own row label at once, and the view binding is only valid
 * between onCreateView and onDestroyView.
 */
package com.renronor.app.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.renronor.app.R
import com.renronor.app.data.Prefs
import com.renronor.app.databinding.FragmentSettingsBinding
import com.renronor.app.ui.fileViewerDialog
import com.renronor.app.util.formatSize

class SettingsFragment : Fragment() {

    /**
     * Holds the binding only while the view exists; onDestroyView sets it back to null so the
     * fragment stops referencing a destroyed view tree.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws NullPointerException through !! if read before onCreateView or after onDestroyView,
     * so dialog callbacks must fire while the view is alive.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onViewCreated; bindValues and every chooser read it, so none of them may run
     * earlier.
     */
    private lateinit var prefs: Prefs

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must be assigned before bindValues, which reads every preference.
        prefs = Prefs(requireContext())
        bindValues()
        binding.rowTheme.setOnClickListener { chooseTheme() }
        binding.rowDefaultMode.setOnClickListener { chooseMode() }
        binding.rowEncoding.setOnClickListener { chooseEncoding() }
        binding.rowFontSize.setOnClickListener { chooseFontSize() }
        binding.rowEditorLimit.setOnClickListener { chooseEditLimit() }
        binding.rowAbout.setOnClickListener { showAbout() }
        binding.swLineNumbers.thumbTintList = ContextCompat.getColorStateList(requireContext(), R.color.switch_thumb)
        binding.swLineNumbers.trackTintList = ContextCompat.getColorStateList(requireContext(), R.color.switch_track)
        // Each toggle writes straight to prefs; when bindValues later sets isChecked from prefs,
        // the stored value stays the same.
        binding.swLineNumbers.setOnCheckedChangeListener { _, checked ->
            prefs.showLineNumbers = checked
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads every value again, so each row matches what Prefs holds whenever the fragment
        // comes back to the foreground.
        bindValues()
    }

    private fun bindValues() {
        binding.tvThemeValue.text = prefs.getThemeLabel()
        // Any stored mode other than "hex", including an unknown one, is labelled as text mode.
        binding.tvModeValue.text = if (prefs.defaultMode == "hex")
            getString(R.string.mode_hex) else getString(R.string.mode_text)
        binding.tvEncodingValue.text =
            if (prefs.encoding == "auto") getString(R.string.encoding_auto) else prefs.encoding
        // For example, a stored size of 14 shows as "14sp".
        binding.tvFontSizeValue.text = "${prefs.fontSize}sp"
        binding.tvEditorLimitValue.text = formatSize(prefs.editLimitBytes)
        binding.swLineNumbers.isChecked = prefs.showLineNumbers
    }

    private fun chooseTheme() {
        val items = arrayOf(getString(R.string.theme_light), getString(R.string.theme_dark),
            getString(R.string.theme_system))
        val keys = arrayOf(Prefs.THEME_LIGHT, Prefs.THEME_DARK, Prefs.THEME_SYSTEM)
        // indexOf gives -1 for a stored theme missing from keys, and coerceAtLeast(0) then
        // preselects the first entry, light.
        val checked = keys.indexOf(prefs.theme).coerceAtLeast(0)
        fileViewerDialog(requireContext())
            .setTitle(R.string.set_theme)
            .setSingleChoiceItems(items, checked) { dlg, which ->
                prefs.theme = keys[which]
                // Sets the label here because AppCompat recreates the started activities only
                // when the night mode really changes.
                binding.tvThemeValue.text = items[which]
                // Applies the new night mode immediately.
                AppCompatDelegate.setDefaultNightMode(prefs.nightMode)
                dlg.dismiss()
            }.show()
    }

    private fun chooseMode() {
        val items = arrayOf(getString(R.string.mode_text), getString(R.string.mode_hex))
        // items and keys line up by index, so the same which selects both the label and the stored
        // key.
        val keys = arrayOf("text", "hex")
        val checked = keys.indexOf(prefs.defaultMode).coerceAtLeast(0)
        fileViewerDialog(requireContext())
            .setTitle(R.string.set_default_mode)
            .setSingleChoiceItems(items, checked) { dlg, which ->
                prefs.defaultMode = keys[which]
                binding.tvModeValue.text = items[which]
                dlg.dismiss()
            }.show()
    }

    private fun chooseEncoding() {
        val items = arrayOf(getString(R.string.encoding_auto), "UTF-8", "GBK", "UTF-16LE")
        val keys = arrayOf("auto", "UTF-8", "GBK", "UTF-16LE")
        // An encoding missing from keys preselects "auto" at index 0, while bindValues still shows
        // the raw stored name.
        val checked = keys.indexOf(prefs.encoding).coerceAtLeast(0)
        fileViewerDialog(requireContext())
            .setTitle(R.string.set_encoding)
            .setSingleChoiceItems(items, checked) { dlg, which ->
                prefs.encoding = keys[which]
                binding.tvEncodingValue.text = items[which]
                dlg.dismiss()
            }.show()
    }

    private fun chooseFontSize() {
        // A stored size missing from this list, such as 15, preselects index 0, which is 11sp.
        val sizes = intArrayOf(11, 12, 13, 14, 16, 18)
        val items = sizes.map { "${it}sp" }.toTypedArray()
        val checked = sizes.indexOf(prefs.fontSize).coerceAtLeast(0)
        fileViewerDialog(requireContext())
            .setTitle(R.string.set_font_size)
            .setSingleChoiceItems(items, checked) { dlg, which ->
                prefs.fontSize = sizes[which]
                binding.tvFontSizeValue.text = items[which]
                dlg.dismiss()
            }.show()
    }

    private fun chooseEditLimit() {
        // The limits run from 256 KiB to 2 MiB, so 512L * 1024 is 524288 bytes; the Long literals
        // keep each product a Long.
        val values = longArrayOf(256L * 1024, 512L * 1024, 1024L * 1024, 2048L * 1024)
        val items = values.map { formatSize(it) }.toTypedArray()
        // Unknown limits fall back to the second entry
        val checked = values.indexOf(prefs.editLimitBytes).let { if (it < 0) 1 else it }
        fileViewerDialog(requireContext())
            .setTitle(R.string.set_editor_limit)
            .setSingleChoiceItems(items, checked) { dlg, which ->
                prefs.editLimitBytes = values[which]
                binding.tvEditorLimitValue.text = items[which]
                dlg.dismiss()
            }.show()
    }

    private fun showAbout() {
        fileViewerDialog(requireContext())
            .setTitle(getString(R.string.set_about) + " " + getString(R.string.set_version))
            .setMessage(R.string.about_message)
            .setPositiveButton(R.string.action_close, null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so that it matches the lifetime of the view.
        _binding = null
    }
}
