/*
 * Opens a document URI in a full-text editor. onCreate reads the URI extra and starts load, which
 * on the IO dispatcher opens a DocumentSource, probes its encoding, rejects sources over the size
 * limit and decodes the bytes that follow the BOM. Back on the main thread it fills the charset,
 * bom and size fields, enables the editor and adds a watcher that sets dirty on the first edit.
 * save re-encodes the text, puts the stored BOM in front and passes the bytes to
 * FileRewriter.replaceAll. handleBack asks before discarding unsaved edits, and onDestroy closes
 * any source that was stored.
 */
package com.renronor.app.ui.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.renronor.app.R
import com.renronor.app.data.Prefs
import com.renronor.app.databinding.ActivityEditorBinding
import com.renronor.app.databinding.DialogProgressBinding
import com.renronor.app.io.DocumentSource
import com.renronor.app.io.EncodingProbe
import com.renronor.app.io.FileRewriter
import com.renronor.app.ui.BaseActivity
import com.renronor.app.ui.fileViewerDialog
import com.renronor.app.util.formatSize
import java.nio.charset.Charset
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 轻量文本编辑器：
 * 加载 URI 指向的文件（自动检测编码、去 BOM），显示行号条，支持编辑后保存。
 */
class EditorActivity : BaseActivity() {

    companion object {
        private const val EXTRA_URI = "extra_uri"
        private const val EXTRA_NAME = "extra_name"
        /**
         * Hard ceiling of 4,194,304 bytes; load uses the smaller of this and the user's
         * preference, so a larger preference cannot raise it.
         */
        private const val MAX_EDIT_BYTES = 4 * 1024 * 1024L

        /**
         * The URI travels as a string extra and is parsed back in onCreate; a null name makes the
         * title fall back to a default.
         */
        fun intent(context: Context, uri: Uri, name: String? = null): Intent =
            Intent(context, EditorActivity::class.java)
                .putExtra(EXTRA_URI, uri.toString())
                .putExtra(EXTRA_NAME, name)
    }

    private lateinit var binding: ActivityEditorBinding
    private lateinit var prefs: Prefs

    /**
     * Assigned inside the IO block as soon as the source opens, and again after loading; save does
     * nothing while it is null.
     */
    private var source: DocumentSource? = null
    private var charset: Charset = Charsets.UTF_8
    private var encodingLabel: String = "UTF-8"
    /**
     * Empty when the probe reports no BOM; otherwise holds the exact bytes that save writes before
     * the encoded text.
     */
    private var bom: ByteArray = ByteArray(0)
    private var size: Long = 0
    private var original: String = ""
    /**
     * Becomes true on the first text change after loading and is cleared only by a successful
     * save; it decides whether back and save simply finish.
     */
    private var dirty = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)
        binding = ActivityEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val uriText = intent.getStringExtra(EXTRA_URI)
        val name = intent.getStringExtra(EXTRA_NAME) ?: "未命名"
        // Without a URI there is nothing to load, so the activity closes before any UI is wired
        // up.
        if (uriText == null) {
            finish()
            return
        }

        binding.tvTitle.text = name
        binding.btnBack.setOnClickListener { handleBack() }
        binding.btnSave.setOnClickListener { save() }

        // Sends the system back gesture through the same unsaved-changes check as the toolbar
        // button.
        onBackPressedDispatcher.addCallback(this) { handleBack() }

        val uri = Uri.parse(uriText)
        load(uri)
    }

    private fun load(uri: Uri) {
        binding.progressBar.visibility = View.VISIBLE
        binding.etContent.isEnabled = false
        binding.btnSave.isEnabled = false

        lifecycleScope.launch {
            val loaded = try { withContext(Dispatchers.IO) {
                val src = DocumentSource.open(this@EditorActivity, uri, true)
                // Stored at once, so onDestroy closes it even if loading stops after this line.
                source = src
                val info = EncodingProbe.probe(src, prefs.encoding)
                // A preference of 10 MiB gives a limit of 4 MiB; a preference of 1 MiB stays 1
                // MiB.
                val limit = minOf(prefs.editLimitBytes, MAX_EDIT_BYTES)
                if (src.size > limit) {
                    // A rejected source is closed here at once; the later close in onDestroy is
                    // harmless.
                    src.close()
                    return@withContext null
                }
                // The limit check above keeps size at most 4,194,304, so toInt cannot overflow.
                val data = src.readBytes(0, src.size.toInt())
                // Leave out the BOM bytes, whatever charset is set, so the text shown has no BOM;
                // save() writes the detected BOM bytes back, and keeping them here would add a
                // second BOM. 输出时我们会自行附回 BOM 字节
                val text = String(data, info.bomLength, data.size - info.bomLength, info.charset)
                Loaded(src, info, text)
            } } catch (e: CancellationException) {
                // Rethrown so that cancelling lifecycleScope when the activity is destroyed is not
                // reported as an open failure.
                throw e
            } catch (e: Exception) {
                // An unreadable file (deleted, or its permission revoked) closes the screen.
                toast("无法打开文件：${e.message ?: "未知错误"}")
                finish()
                return@launch
            }

            if (loaded == null) {
                toast("文件超过全量编辑上限，请使用分段编辑或十六进制写入")
                finish()
                return@launch
            }

            source = loaded.source
            charset = loaded.info.charset
            encodingLabel = loaded.info.label
            bom = if (loaded.info.bomLength > 0) loaded.info.bomBytes else ByteArray(0)
            size = loaded.source.size
            original = loaded.text

            // The text is set before the watcher is added below, so loading it does not mark the
            // document as modified.
            binding.etContent.setText(loaded.text)
            binding.etContent.isEnabled = true
            binding.btnSave.isEnabled = true
            binding.progressBar.visibility = View.GONE
            binding.gutter.attach(binding.etContent)

            binding.etContent.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Only the first change rebuilds the subtitle; later edits skip it.
                    if (!dirty) {
                        dirty = true
                        updateSubtitle()
                    }
                }
            })

            updateSubtitle()
        }
    }

    /**
     * Produces, for example, the encoding label, then the formatted size, then the modified marker
     * once dirty is set.
     */
    private fun updateSubtitle() {
        binding.tvSubtitle.text = buildString {
            append(encodingLabel)
            append(" · ")
            append(formatSize(size))
            if (dirty) append(" · 已修改")
        }
    }

    private fun save() {
        val src = source ?: return
        // With no edits nothing is written and the screen just closes.
        if (!dirty) {
            finish()
            return
        }
        // Text is read and encoded on the main thread before the coroutine starts, so the bytes
        // written match the editor at the moment save was pressed.
        val text = binding.etContent.text.toString()
        val bodyBytes = text.toByteArray(charset)
        // For example, a 3-byte BOM and a 10-byte body give 13 bytes to write.
        val newBytes = if (bom.isNotEmpty()) bom + bodyBytes else bodyBytes

        lifecycleScope.launch {
            val progress = DialogProgressBinding.inflate(layoutInflater)
            progress.tvMessage.text = "正在保存…"
            val dialog = fileViewerDialog(this@EditorActivity)
                .setView(progress.root)
                .setCancelable(false)
                .create()
            dialog.show()

            val ok = withContext(Dispatchers.IO) {
                FileRewriter.replaceAll(applicationContext, src, newBytes) {
                    // The fraction is scaled to a percentage, so 0.42 becomes 42; the update is
                    // posted to the UI thread because the callback runs inside the IO block.
                    runOnUiThread { progress.progress.progress = (it * 100).toInt() }
                }
            }

            // Wrapped so that an exception from dismissing does not stop the result handling
            // below.
            runCatching { dialog.dismiss() }

            if (ok) {
                dirty = false
                // Tells the calling screen that the file was rewritten.
                setResult(Activity.RESULT_OK)
                toast("已保存")
                finish()
            } else {
                toast("保存失败，原文件未改动")
            }
        }
    }

    private fun handleBack() {
        if (!dirty) {
            finish()
            return
        }
        // Cancel keeps editing; the positive button finishes without saving.
        fileViewerDialog(this)
            .setTitle("放弃修改？")
            .setMessage("当前的修改尚未保存。")
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton("放弃") { _, _ -> finish() }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The source may still be null if loading never opened one; the close is wrapped so a
        // failing or repeated close does not throw here.
        source?.let { runCatching { it.close() } }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    /**
     * Carries the opened source, the probe result and the decoded text out of the IO block to the
     * main thread, where the fields are assigned.
     */
    private data class Loaded(
        val source: DocumentSource,
        val info: EncodingProbe.EncodingInfo,
        val text: String
    )
}
