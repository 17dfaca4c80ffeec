/*
 * Shows a single document in a text, hex or image view on one screen, switching between two
 * RecyclerViews and an image panel. bindDocument opens the source, probes its encoding and builds
 * a LineIndex plus a text and a hex page cache. Each cache's page-loaded callback is posted to the
 * main thread so only the rows it loaded are refreshed. applyMode shows one view and carries the
 * reading position across modes through byte offsets: a text line's start offset, or hex row × 8.
 * The edit and reload flows store a byte offset in pendingScrollOffset before rebinding, and
 * maybeApplyPendingScroll turns it into a line once the index covers it. bindDocument must succeed
 * before applyMode does anything, because applyMode returns early while source is null.
 */
package com.renronor.app.ui.viewer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronor.app.R
import com.renronor.app.data.FileScanner
import com.renronor.app.data.Prefs
import com.renronor.app.databinding.ActivityViewerBinding
import com.renronor.app.databinding.DialogHexEditBinding
import com.renronor.app.databinding.DialogInputBinding
import com.renronor.app.databinding.DialogLineBinding
import com.renronor.app.databinding.DialogPageEditBinding
import com.renronor.app.databinding.DialogProgressBinding
import com.renronor.app.io.DocumentSource
import com.renronor.app.io.EncodingProbe
import com.renronor.app.io.HexPageCache
import com.renronor.app.io.HexRow
import com.renronor.app.io.ImageLoader
import com.renronor.app.io.LineIndex
import com.renronor.app.io.TextPageCache
import com.renronor.app.ui.BaseActivity
import com.renronor.app.ui.editor.EditorActivity
import com.renronor.app.ui.fileViewerDialog
import com.renronor.app.util.formatOffset
import com.renronor.app.util.formatSize
import com.renronor.app.util.parseHexBytes
import com.renronor.app.util.toHexString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 核心阅读界面。一个 Activity 通过三种模式（文本 / 十六进制 / 图片）查看任意文件：
 *  - 文本：按行分页解码，编码自动识别；后台构建行索引，随读随建。
 *  - 十六进制：按字节偏移分页读取，可点按一行改写其字节并保存。
 *  - 图片：解码并显示图片，支持缩放与同目录图片翻页。
 *
 * 列表内容来自分页缓存，按需加载。
 */
class ViewerActivity : BaseActivity() {

    // —— 常量：分页、视图模式、菜单 ——
    companion object {
        /**
         * These keys tie the two Intent builders below to the extras that onCreate reads back;
         * renaming one side alone would break opening files.
         */
        private const val EXTRA_URI = "extra_uri"
        private const val EXTRA_NAME = "extra_name"
        private const val EXTRA_PLAYLIST = "extra_playlist"
        private const val EXTRA_PLAYLIST_NAMES = "extra_playlist_names"
        private const val EXTRA_INDEX = "extra_index"
        /**
         * Stored in onSaveInstanceState so a recreated screen reopens the same playlist image
         * rather than the one the intent started on.
         */
        private const val KEY_PLAYLIST_INDEX = "playlist_index"
        /** 文本模式：每页行数。 */
        private const val TEXT_LINES_PER_PAGE = 128
        /** 十六进制模式：每页行数（每行 8 字节）。 */
        private const val HEX_ROWS_PER_PAGE = 256
        /** 十六进制模式：每行字节数。 */
        private const val HEX_BYTES_PER_ROW = 8
        /** 文本模式：单行预览上限，防止超长行读入内存。 */
        private const val MAX_LINE_PREVIEW = 64 * 1024
        /**
         * Stored in mode; updateStatus treats any value other than MODE_TEXT or MODE_IMAGE as hex
         * through its else branch.
         */
        private const val MODE_TEXT = 0
        private const val MODE_HEX = 1
        private const val MODE_IMAGE = 2
        /**
         * Item ids given to PopupMenu.menu.add and matched in the click listener; they must stay
         * distinct from one another.
         */
        private const val MENU_GOTO = 1
        private const val MENU_COPY = 2
        private const val MENU_EDIT = 3
        private const val MENU_INFO = 4
        private const val MENU_RELOAD = 5
        private const val MENU_FIT = 6
        private const val MENU_ACTUAL = 7

        // AnimatedImageDrawable 需要 API 28 及以上
        private val ANIMATED_IMAGES_SUPPORTED = Build.VERSION.SDK_INT >= 28

        /**
         * Single-file entry point: the Uri travels as a string and is parsed back in onCreate,
         * where intent.data, if present, wins over EXTRA_URI.
         */
        fun intent(context: Context, uri: Uri, name: String? = null): Intent =
            Intent(context, ViewerActivity::class.java)
                .putExtra(EXTRA_URI, uri.toString())
                .putExtra(EXTRA_NAME, name)

        /** 从文件浏览传入整目录图片播放列表（支持左右翻页），[index] 为当前图片下标。 */
        fun intentWithPlaylist(
            context: Context,
            entries: List<Pair<Uri, String>>,
            index: Int,
        ): Intent =
            Intent(context, ViewerActivity::class.java)
                .putStringArrayListExtra(EXTRA_PLAYLIST, ArrayList(entries.map { it.first.toString() }))
                .putStringArrayListExtra(EXTRA_PLAYLIST_NAMES, ArrayList(entries.map { it.second }))
                .putExtra(EXTRA_INDEX, index)
    }

    // —— 视图与适配器 ——
    internal lateinit var binding: ActivityViewerBinding
    /**
     * Supplies the encoding preference, default mode, line-number and font settings, and the size
     * limit for the full editor.
     */
    private lateinit var prefs: Prefs

    /**
     * Both adapters are rebuilt on every bindDocument and reattached by setupRecyclers, so no
     * reference to an old adapter should be kept across a file switch.
     */
    internal var textAdapter: TextAdapter? = null
    internal var hexAdapter: HexAdapter? = null

    // —— 文件与数据源状态 ——
    private var source: DocumentSource? = null
    /**
     * Placeholder until the first probe: UTF-8, no BOM, not binary; bindDocument replaces it for
     * every opened file.
     */
    private var encoding = EncodingProbe.EncodingInfo(Charsets.UTF_8, "UTF-8", 0, ByteArray(0), false)
    /**
     * Shared by the text cache, position mapping, go-to and page editing; it can be partial while
     * indexing runs, so callers compare against indexedLines first.
     */
    private var lineIndex: LineIndex? = null
    internal var textCache: TextPageCache? = null
    internal var hexCache: HexPageCache? = null

    /**
     * Current view mode; applyMode is the only place that changes it.
     */
    private var mode = MODE_TEXT
    /**
     * At most one indexing job and one search job are tracked; a new search cancels the old one,
     * and onDestroy cancels both.
     */
    private var indexJob: Job? = null
    private var searchJob: Job? = null

    // —— 视图当前滚动位置（文本为行号、十六进制为行号）——
    private var currentLine = 0
    /**
     * Top visible hex row; its byte offset is currentRow × HEX_BYTES_PER_ROW, e.g. row 100 →
     * offset 800.
     */
    private var currentRow = 0
    /** 重新加载后待复位到的字节偏移；索引建好后再解析为行。 */
    private var pendingScrollOffset: Long = -1

    // —— 图片 ——
    private var isImageFile = false
    /**
     * Together these flags keep ensureImage from starting a second decode while one is running or
     * after one has finished.
     */
    private var imageLoaded = false
    private var imageLoading = false
    private var imageReloadGeneration = 0   // 每次打开文件时递增，使旧的异步解码作废
    private var imageDrawable: Drawable? = null // 当前显示的图片（可能为动画图）
    /**
     * Only meaningful once imageLoaded is true; bindDocument resets both to 0.
     */
    private var imageWidth = 0; private var imageHeight = 0

    // —— 图片整目录播放列表（由文件浏览传入；空表示单文件）——
    // [playlist] 为同目录图片的 Uri 序列、[playlistIndex] 为当前下标，供左右翻页导航。
    private val playlist = ArrayList<Uri>()
    /**
     * Filled from EXTRA_PLAYLIST_NAMES alongside playlist.
     */
    private val playlistNames = ArrayList<String>()
    /**
     * Kept inside playlist.indices by coerceIn in onCreate and by the range check in stepPlaylist.
     */
    private var playlistIndex = 0

    // —— 编辑器保存后的回调，用于覆写后重新加载 ——
    private val editorLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // 文件已被编辑器改写：尽量保留当前视口位置再重新加载
            pendingScrollOffset = currentLineOffset()
            // The offset is captured before reloading because bindDocument resets currentLine to 0
            // and replaces lineIndex; the stored offset is mapped back to a line once the new
            // index reaches it.
            reloadDocument()
        }
    }

    /**
     * The file that reloadDocument reopens; stepPlaylist updates it so a reload reopens the image
     * now shown.
     */
    private var documentUri: Uri? = null
    internal var lastUiTick = 0L

    /**
     * Order matters: the playlist and saved index are restored first, then the Uri is chosen,
     * listeners are attached, the document is bound, and only then is a mode applied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)
        binding = ActivityViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 图片整目录播放列表（可选）：由文件浏览传入同目录图片序列与起始下标
        intent.getStringArrayListExtra(EXTRA_PLAYLIST)?.let { uris ->
            if (uris.isNotEmpty()) {
                // Rebuilds the playlist from the intent's Uri strings; the names list is filled
                // separately from its own extra.
                playlist.clear()
                for (u in uris) playlist.add(Uri.parse(u))
                playlistNames.clear()
                intent.getStringArrayListExtra(EXTRA_PLAYLIST_NAMES)?.let { playlistNames.addAll(it) }
                // Clamps a stale or bad index, e.g. index 9 with 5 entries → 4; lastIndex is valid
                // here because the list is non-empty.
                playlistIndex = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, playlist.lastIndex)
            }
        }
        savedInstanceState?.let {
            if (playlist.isNotEmpty()) {
                // After recreation the saved index takes precedence over the intent's starting
                // index, clamped the same way.
                playlistIndex = it.getInt(KEY_PLAYLIST_INDEX, playlistIndex).coerceIn(0, playlist.lastIndex)
            }
        }

        // A playlist always decides the Uri; otherwise intent.data is used, then the EXTRA_URI
        // string.
        val uri = if (playlist.isNotEmpty()) playlist[playlistIndex]
            else intent.data ?: intent.getStringExtra(EXTRA_URI)?.let(Uri::parse)
        if (uri == null) {
            // Nothing to show, so the screen closes before any binding happens.
            toast("没有可打开的文件"); finish(); return
        }
        documentUri = uri

        binding.btnBack.setOnClickListener { finish() }
        binding.btnMore.setOnClickListener { showMoreMenu(it) }
        binding.btnSearch.setOnClickListener { showSearchDialog() }
        binding.btnText.setOnClickListener { applyMode(MODE_TEXT) }
        binding.btnHex.setOnClickListener { applyMode(MODE_HEX) }
        binding.btnImage.setOnClickListener { applyMode(MODE_IMAGE) }
        // Keeps the zoom percentage in the image status line in step with pinch and double-tap
        // scaling.
        binding.imageView.setOnScaleChanged { updateStatus() }
        // 图片左右滑动 → 翻页
        binding.imageView.setOnSwipeLeft { stepPlaylist(+1) }
        // Swiping right goes to the previous image; the ‹ › buttons call the same method.
        binding.imageView.setOnSwipeRight { stepPlaylist(-1) }
        binding.btnPrev.setOnClickListener { stepPlaylist(-1) }
        binding.btnNext.setOnClickListener { stepPlaylist(+1) }
        // The listeners sit on the RecyclerViews themselves, so they keep working when
        // bindDocument swaps in new adapters.
        attachScrollListeners()

        // On failure bindDocument has already called finish, so setup simply stops.
        if (!bindDocument(uri)) return
        // 默认视图模式：图片→图片；二进制→直接进入十六进制；其余按偏好（文本或十六进制）
        val initial = when {
            isImageFile -> MODE_IMAGE
            encoding.isBinary -> MODE_HEX
            prefs.defaultMode == "hex" -> MODE_HEX
            else -> MODE_TEXT
        }
        // resetPosition forces a scroll to the top even when initial equals the field's starting
        // MODE_TEXT, where changed would otherwise be false.
        applyMode(initial, resetPosition = true)
        updatePlaylistUi()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the playlist position is saved; text and hex positions are not restored after
        // recreation.
        outState.putInt(KEY_PLAYLIST_INDEX, playlistIndex)
        super.onSaveInstanceState(outState)
    }

    /**
     * Jobs are cancelled before the caches shut down and the source closes, so no running work is
     * left using a closed source.
     */
    override fun onDestroy() {
        super.onDestroy()
        indexJob?.cancel()
        searchJob?.cancel()
        textCache?.shutdown()
        hexCache?.shutdown()
        binding.imageView.setImageDrawable(null)
        imageDrawable = null
        // A failing close is ignored so teardown always completes.
        source?.let { runCatching { it.close() } }
    }

    /**
     * 打开（或重新打开）[uri]：探测编码、构建行索引与双模式缓存，并把 RecyclerView 接好适配器。
     * 失败会 toast 并关闭当前界面，返回 false；首次与切换文件共用，供播放列表翻页调用。
     */
    private fun bindDocument(uri: Uri): Boolean {
        // Stops indexing and the page workers of the previous file before its source is closed
        // underneath it.
        indexJob?.cancel()
        textCache?.shutdown()
        hexCache?.shutdown()
        source?.let { runCatching { it.close() } }

        // Opening errors are caught, turned into a toast, and the screen is finished; returning
        // false tells callers to stop.
        val opened = runCatching { DocumentSource.open(this, uri, true) }
        opened.onFailure { e ->
            toast("无法打开文件：${e.message ?: "未知错误"}")
            finish()
            return false
        }
        val ds = opened.getOrThrow()
        source = ds
        // The probe reads the new source and takes the user's encoding preference; its result
        // drives decoding, BOM handling and the binary check.
        encoding = EncodingProbe.probe(ds, prefs.encoding)

        // Both caches share this source, and the text cache also uses the line index, so all three
        // must be replaced together.
        val index = LineIndex(ds)
        lineIndex = index
        // The text cache gets the BOM length along with the charset so it can decode pages of
        // TEXT_LINES_PER_PAGE lines.
        val tc = TextPageCache(ds, index, encoding.charset, encoding.bomLength, TEXT_LINES_PER_PAGE)
        // The callback is moved onto the main thread before it touches the adapter.
        tc.onPageLoaded = { start, count ->
            runOnUiThread { onTextPageLoaded(start, count) }
        }
        textCache = tc
        // Pages here are HEX_ROWS_PER_PAGE rows of HEX_BYTES_PER_ROW bytes, i.e. 2048 bytes per
        // page.
        val hc = HexPageCache(ds, HEX_BYTES_PER_ROW, HEX_ROWS_PER_PAGE)
        hc.onPageLoaded = { start, count ->
            runOnUiThread { onHexPageLoaded(start, count) }
        }
        hexCache = hc

        // A tap on a text line opens showLineDetail for that line; the highlight colour and
        // density are read once per bind.
        textAdapter = TextAdapter(
            tc,
            prefs.showLineNumbers,
            prefs.fontSize,
            ContextCompat.getColor(this, R.color.highlight_line),
            resources.displayMetrics.density,
            ::showLineDetail,
        )
        // Tap opens the byte editor; long-press copies the row.
        hexAdapter = HexAdapter(
            hc,
            ::onHexRowTapped,
            ::onHexRowLongTapped,
        )
        // Reattaches the fresh adapters; the layout managers are recreated as well, which drops
        // the old scroll position.
        setupRecyclers()

        // Title, positions and image state are reset here so a playlist step starts clean.
        binding.tvTitle.text = ds.displayName
        currentLine = 0
        currentRow = 0
        // 图片文件额外提供"图片"视图；切文件时先复位图片状态并隐藏图片面板，
        // 避免异步解码回调晚到时见到上一个页面的图片。
        isImageFile = FileScanner.isImage(ds.displayName)
        // The image tab is shown only for files FileScanner recognises as images.
        binding.btnImage.visibility = if (isImageFile) View.VISIBLE else View.GONE
        binding.imagePanel.visibility = View.GONE
        binding.imageView.setImageDrawable(null)
        imageDrawable = null
        imageLoaded = false
        imageLoading = false
        imageWidth = 0; imageHeight = 0
        // Bumping the generation makes any decode still running for the previous file discard its
        // result when it finishes.
        imageReloadGeneration++
        hexAdapter?.rowCount = hc.totalRows.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        updateStatus()
        return true
    }

    /** 为文本/十六进制 RecyclerView 装配 LayoutManager 与适配器。 */
    private fun setupRecyclers() {
        // Page loads arrive as notifyItemRangeChanged calls; with no item animator the rows update
        // without a change animation, and fixed size skips relayout of the list itself.
        binding.recyclerText.apply {
            layoutManager = LinearLayoutManager(this@ViewerActivity)
            adapter = textAdapter
            setHasFixedSize(true)
            itemAnimator = null
            setItemViewCacheSize(48)
        }
        // Same setup as the text list so both views behave alike under incremental page loads.
        binding.recyclerHex.apply {
            layoutManager = LinearLayoutManager(this@ViewerActivity)
            adapter = hexAdapter
            setHasFixedSize(true)
            itemAnimator = null
            setItemViewCacheSize(48)
        }
    }

    /** 重新加载当前文件（菜单重新加载，或保存编辑后），尽量复位到原视口。 */
    private fun reloadDocument() {
        // Reopens the same Uri and restores the mode afterwards, since bindDocument itself does
        // not choose a mode.
        val uri = documentUri ?: return
        val savedMode = mode
        // Cancels indexing and shuts down both caches before rebinding; bindDocument repeats this
        // cleanup, which a playlist step relies on.
        indexJob?.cancel(); indexJob = null
        textCache?.shutdown()
        hexCache?.shutdown()
        if (!bindDocument(uri)) return
        // resetPosition puts the view at the top; in text mode a stored pendingScrollOffset is
        // applied later, once indexing reaches it.
        applyMode(savedMode, resetPosition = true)
    }

    /** 文本页异步加载完成回调（主线程）：仅刷新该页对应行，避免整列表重绘。 */
    private fun onTextPageLoaded(startLine: Int, count: Int) {
        // Clamps the refresh to rows the adapter currently has, e.g. start 256, count 128,
        // lineCount 300 → refresh 44 rows.
        val a = textAdapter ?: return
        // Pages at or beyond the indexed line count have no rows yet, so there is nothing to
        // refresh.
        if (startLine >= a.lineCount) return
        val n = minOf(count, a.lineCount - startLine)
        if (n > 0) a.notifyItemRangeChanged(startLine, n)
    }

    /** 十六进制页异步加载完成回调（主线程）：仅刷新该页对应行。 */
    private fun onHexPageLoaded(startRow: Int, count: Int) {
        // Same clamping as the text callback, but against the hex row count.
        val a = hexAdapter ?: return
        if (startRow >= a.rowCount) return
        val n = minOf(count, a.rowCount - startRow)
        if (n > 0) a.notifyItemRangeChanged(startRow, n)
    }

    // —— 视图模式 ——

    /**
     * 切换视图模式（文本 / 十六进制 / 图片），并把视口位置在各模式间就近映射。
     * @param resetPosition 为 true 时忽略当前位置、直接复位到顶部（用于新打开文件）。
     */
    private fun applyMode(newMode: Int, resetPosition: Boolean = false) {
        // Without a bound source there is nothing to show, so the mode stays unchanged.
        if (source == null) return
        // Position mapping runs only on a real mode change or a forced reset, not when the current
        // tab is tapped again.
        val changed = newMode != mode || resetPosition
        mode = newMode
        updateTabUi()
        binding.recyclerText.visibility = if (newMode == MODE_TEXT) View.VISIBLE else View.GONE
        binding.recyclerHex.visibility = if (newMode == MODE_HEX) View.VISIBLE else View.GONE
        binding.imagePanel.visibility = if (newMode == MODE_IMAGE) View.VISIBLE else View.GONE
        // The image branch returns early, so text and hex positions are left untouched and
        // restored on the next switch back.
        if (newMode == MODE_IMAGE) {
            // 图片模式：懒加载解码；已加载则直接复位适应
            if (imageLoaded) binding.imageView.fitToScreen() else ensureImage()
            updatePlaylistUi()
            return
        }
        if (newMode == MODE_TEXT) {
            // Sets the text row count from the index and starts indexing if it is incomplete.
            ensureIndex()
            // 接上数据：让列表重新请求可见行的内容
            textAdapter?.let { it.notifyItemRangeChanged(0, it.lineCount) }
            if (resetPosition) {
                // Reset goes to the top; otherwise a switch from hex maps the hex byte offset to a
                // line.
                scrollToLine(0)
            } else if (changed) {
                // 由十六进制切回文本：用十六进制当前字节偏移映射回行号
                val offset = currentRow.toLong() * HEX_BYTES_PER_ROW
                val index = lineIndex
                if (index != null && !index.isComplete && index.indexedBytes <= offset) {
                    // Not indexed that far yet: the index build scrolls there once it is.
                    pendingScrollOffset = offset
                } else {
                    val line = lineIndex?.lineOfOffset(offset) ?: 0
                    scrollToLine(line)
                }
            }
        } else {
            if (resetPosition) {
                // Reset or mapping for the hex view: the top text line's start offset divided by
                // 8.
                scrollToRow(0)
            } else if (changed) {
                // 由文本切到十六进制：用文本当前行号回推字节偏移、换算到十六进制行
                scrollToRow(currentLineOffset() / HEX_BYTES_PER_ROW)
            }
        }
        // Refreshes the playlist buttons, which hide outside image mode.
        updatePlaylistUi()
    }

    /**
     * 解码并装入图片（后台线程），失败时给出提示。GIF/WebP 动画图循环播放。
     */
    private fun ensureImage() {
        // Repeated visits only refit the image that is already decoded.
        if (imageLoaded) { binding.imageView.fitToScreen(); return }
        if (imageLoading) return
        val ds = source ?: return
        // The generation is read before launching so the result can be matched to the file it was
        // decoded for.
        val gen = imageReloadGeneration
        imageLoading = true
        binding.imageProgress.visibility = View.VISIBLE
        binding.tvImageHint.visibility = View.GONE
        lifecycleScope.launch {
            // Decoding runs on the IO dispatcher; the rest of the coroutine resumes on the main
            // thread through lifecycleScope.
            val loaded = withContext(Dispatchers.IO) { ImageLoader.load(this@ViewerActivity, ds.uri, ds.file) }
            imageLoading = false
            // A result for an earlier file, or for a screen that is closing, is dropped.
            if (gen != imageReloadGeneration) return@launch
            if (isFinishing || isDestroyed) return@launch
            binding.imageProgress.visibility = View.GONE
            // Failure leaves imageLoaded false, so a later visit to image mode tries decoding
            // again.
            if (loaded == null) { toast("无法解码该图片"); return@launch }
            // The size is kept for the status line and the info dialog.
            imageWidth = loaded.width
            imageHeight = loaded.height
            imageDrawable = loaded.drawable
            binding.imageView.setImageDrawable(loaded.drawable)
            binding.imageView.fitToScreen()
            binding.tvImageHint.visibility = View.VISIBLE
            // Set only after the drawable is shown, so the status shows the decoding text until
            // this point.
            imageLoaded = true
            // 动画图（GIF/WebP）循环播放
            if (ANIMATED_IMAGES_SUPPORTED) {
                (loaded.drawable as? AnimatedImageDrawable)?.apply {
                    // Only on API 28+, where AnimatedImageDrawable exists; static drawables fail
                    // the cast and are skipped.
                    repeatCount = AnimatedImageDrawable.REPEAT_INFINITE
                    // A failure to start is ignored, so the first frame stays displayed.
                    runCatching { start() }
                }
            }
            // Replaces the decoding text in the status line with size and zoom.
            updateStatus()
        }
    }

    /**
     * 左右翻页同目录图片。[delta]>0 切到下一张，<0 切到上一张。
     * 在合法范围内切换当前文件：重新打开数据源、保留图片视图、复位缩放，并刷新播放列表按钮态。
     */
    private fun stepPlaylist(delta: Int) {
        // A single image, or no playlist, has nothing to step to.
        if (playlist.size <= 1) return
        val newIndex = playlistIndex + delta
        // No wraparound: stepping past the first or last image is ignored.
        if (newIndex !in playlist.indices) return
        playlistIndex = newIndex
        documentUri = playlist[newIndex]
        if (!bindDocument(playlist[newIndex])) return   // 新文件的图片视图状态已由 bindDocument 复位
        applyMode(MODE_IMAGE, resetPosition = true)     // 重新解码新图片并适应屏幕
        updatePlaylistUi()
    }

    /**
     * 依据播放列表是否存在、以及首尾边界，刷新 ‹ › 翻页按钮的显示与可用性（到头、到尾淡显）。
     */
    private fun updatePlaylistUi() {
        // The arrows appear only in image mode with at least two images; at either end the arrow
        // is disabled and dimmed to 35% opacity.
        val showNav = playlist.size > 1 && mode == MODE_IMAGE
        binding.btnPrev.visibility = if (showNav) View.VISIBLE else View.GONE
        binding.btnNext.visibility = if (showNav) View.VISIBLE else View.GONE
        binding.btnPrev.isEnabled = playlistIndex > 0
        binding.btnNext.isEnabled = playlistIndex < playlist.lastIndex
        binding.btnPrev.alpha = if (playlistIndex > 0) 1f else 0.35f
        binding.btnNext.alpha = if (playlistIndex < playlist.lastIndex) 1f else 0.35f
        // Also refreshes the status line, whose position counter depends on playlistIndex.
        updateStatus()
    }

    /** 根据当前模式刷新顶部文本 / 十六进制 / 图片三个标签的高亮样式。 */
    private fun updateTabUi() {
        // Styles each tab as active or inactive from the current mode; a background resource of 0
        // clears the active drawable.
        val primary = ContextCompat.getColor(this, R.color.primary)
        val secondary = ContextCompat.getColor(this, R.color.text_secondary)
        binding.btnText.setTextColor(if (mode == MODE_TEXT) primary else secondary)
        binding.btnText.setTypeface(null, if (mode == MODE_TEXT) Typeface.BOLD else Typeface.NORMAL)
        binding.btnText.setBackgroundResource(if (mode == MODE_TEXT) R.drawable.bg_seg_active else 0)
        binding.btnHex.setTextColor(if (mode == MODE_HEX) primary else secondary)
        binding.btnHex.setTypeface(null, if (mode == MODE_HEX) Typeface.BOLD else Typeface.NORMAL)
        binding.btnHex.setBackgroundResource(if (mode == MODE_HEX) R.drawable.bg_seg_active else 0)
        binding.btnImage.setTextColor(if (mode == MODE_IMAGE) primary else secondary)
        binding.btnImage.setTypeface(null, if (mode == MODE_IMAGE) Typeface.BOLD else Typeface.NORMAL)
        binding.btnImage.setBackgroundResource(if (mode == MODE_IMAGE) R.drawable.bg_seg_active else 0)
    }

    // —— 行索引与滚动 ——

    /** 启动（或确认已完成的）全文件换行索引扫描，驱动进度条并把适配器接到行索引上。 */
    private fun ensureIndex() {
        // Without an index, text mode keeps its previous row count.
        val index = lineIndex ?: return
        // 先按已索引行数设置列表行数
        textAdapter?.lineCount = index.indexedLines
        // A finished index needs no job; only the status is refreshed.
        if (index.isComplete) { updateStatus(); return }
        // Avoids starting a second scan while one is still running.
        if (indexJob?.isActive == true) return
        binding.progressBar.visibility = View.VISIBLE
        indexJob = lifecycleScope.launch(Dispatchers.Main) {
            // The scan runs in lifecycleScope, so it stops when the screen is destroyed even
            // without the explicit cancel. Dispatched, so it starts after the caller has set the
            // position; a small file's index can else be done before that.
            buildIndex(index, this@ViewerActivity)
        }
    }

    /**
     * 行索引扩展回调：把待复位的目标滚动位置，从"字节偏移"换算为"行号"并应用。
     * 仅在偏移已被索引覆盖（或索引完成）时生效，且只应用一次。
     */
    internal fun maybeApplyPendingScroll() {
        // A negative value means no position is waiting to be restored.
        val target = pendingScrollOffset
        if (target < 0) return
        val index = lineIndex ?: return
        // Waits until the index covers the offset, e.g. target 5000 with 4096 bytes indexed → keep
        // waiting; with 8192 indexed → apply.
        if (index.indexedBytes > target || index.isComplete) {
            // If no line is found, the offset stays pending for a later call.
            val line = index.lineOfOffset(target) ?: return
            // Cleared before scrolling so the restore happens once and later index updates do not
            // pull the view back.
            pendingScrollOffset = -1
            // Centring places the restored line a third of the way down the screen, not at the
            // very top.
            scrollToLine(line, center = true)
        }
    }

    /** 监听文本/十六进制滚动，记录当前行并刷新状态栏。 */
    private fun attachScrollListeners() {
        // Tracks the first visible line, and updates the status only when it changes, so slow
        // scrolling within one row costs nothing extra.
        binding.recyclerText.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val first = lm.findFirstVisibleItemPosition()
                if (first != RecyclerView.NO_POSITION && first != currentLine) {
                    currentLine = first
                    updateStatus()
                }
            }
        })
        // Same tracking for hex rows; currentRow later feeds mode switching, copying, searching
        // and the status line.
        binding.recyclerHex.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val first = lm.findFirstVisibleItemPosition()
                if (first != RecyclerView.NO_POSITION && first != currentRow) {
                    currentRow = first
                    updateStatus()
                }
            }
        })
    }

    /** 让文本列表滚动到 [line] 行；[center] 为 true 时把该行放在距顶部三分之一屏处。 */
    private fun scrollToLine(line: Int, center: Boolean = false) {
        val a = textAdapter ?: return
        if (a.lineCount <= 0) return
        val target = line.coerceIn(0, a.lineCount - 1)
        val lm = binding.recyclerText.layoutManager as? LinearLayoutManager ?: return
        // 居中时目标行向下偏移三分之一屏
        val offset = if (center) binding.recyclerText.height / 3 else 0
        lm.scrollToPositionWithOffset(target, offset)
        // Set here because scrollToPositionWithOffset may not trigger onScrolled, for example when
        // the list does not move.
        currentLine = target
        updateStatus()
    }

    /** 让十六进制列表滚动到 [row] 行；[center] 为 true 时把该行放在距顶部三分之一屏处。 */
    private fun scrollToRow(row: Long, center: Boolean = false) {
        // Same as scrollToLine, but rows arrive as Long byte-derived values and are clamped before
        // narrowing to Int.
        val a = hexAdapter ?: return
        if (a.rowCount <= 0) return
        val target = row.coerceIn(0, (a.rowCount - 1).toLong()).toInt()
        val lm = binding.recyclerHex.layoutManager as? LinearLayoutManager ?: return
        val offset = if (center) binding.recyclerHex.height / 3 else 0
        lm.scrollToPositionWithOffset(target, offset)
        currentRow = target
        updateStatus()
    }

    /** 取当前文本视口顶行对应的字节偏移（跨模式切换用）。 */
    private fun currentLineOffset(): Long {
        // Returns 0 when the line is beyond the index or the lookup throws, so callers fall back
        // to the file start.
        val index = lineIndex ?: return 0
        return if (currentLine < index.indexedLines) runCatching { index.lineStart(currentLine) }.getOrDefault(0L) else 0L
    }

    // —— 状态栏 ——

    /** 刷新底部状态栏：编码、当前行/总行、索引进度、文件大小（或十六进制区间 / 图片信息与缩放比）。 */
    internal fun updateStatus() {
        // Builds a status line per mode; it returns early while no source is bound.
        val ds = source ?: return
        when (mode) {
            MODE_TEXT -> {
                val total = textAdapter?.lineCount ?: 0
                val index = lineIndex
                val indexing = if (index != null && !index.isComplete)
                    " · 索引 ${(index.progress * 100).toInt()}%" else ""
                // Shows a 1-based position capped at the total, e.g. currentLine 0 → "1 / 300",
                // and 0 when nothing is indexed.
                val pos = if (total > 0) (currentLine + 1).coerceAtMost(total) else 0
                binding.tvStatus.text = "${encoding.label} · 行 $pos / $total$indexing · ${formatSize(ds.size)}"
            }
            MODE_IMAGE -> {
                val info = if (imageLoaded)
                    "图片 · $imageWidth×$imageHeight · ${binding.imageView.zoomPercent()}% · ${formatSize(ds.size)}"
                else "图片 · 解码中… · ${formatSize(ds.size)}"
                // The playlist counter is shown only when stepping is possible.
                binding.tvStatus.text = if (playlist.size > 1) {
                    "$info · ${playlistIndex + 1}/${playlist.size}"
                } else info
            }
            else -> {
                // Example: row 3 → start 24, end 32; if the file is 28 bytes long, end shows 28.
                val start = currentRow.toLong() * HEX_BYTES_PER_ROW
                val end = (start + HEX_BYTES_PER_ROW).coerceAtMost(ds.size)
                binding.tvStatus.text = "0x${formatOffset(start)} · $end / ${ds.size} 字节 · ${formatSize(ds.size)}"
            }
        }
    }

    // —— 菜单 ——

    /**
     * 弹出完整菜单：文本/十六进制下为跳转、复制、编辑/编辑当前页；图片下为适应屏幕、原始尺寸；
     * 以及文件信息、重新加载。
     */
    private fun showMoreMenu(anchor: View) {
        // Text and hex modes get go-to, copy and edit; image mode gets zoom shortcuts; info and
        // reload are always added after them.
        val ds = source ?: return
        val popup = PopupMenu(this, anchor)
        popup.gravity = Gravity.END
        if (mode != MODE_IMAGE) {
            popup.menu.add(0, MENU_GOTO, 0, "跳转到…")
            popup.menu.add(0, MENU_COPY, 1, "复制当前页")
            // The label reflects which path openEditor will take: the full editor when the file is
            // writable and within the edit limit, otherwise page editing.
            val editLabel = if (ds.writable && ds.size <= prefs.editLimitBytes) "用编辑器打开" else "编辑当前页"
            popup.menu.add(0, MENU_EDIT, 2, editLabel)
        } else {
            // 图片模式：提供适应屏幕 / 原始尺寸快捷项
            popup.menu.add(0, MENU_FIT, 0, "适应屏幕")
            popup.menu.add(0, MENU_ACTUAL, 1, "原始尺寸")
        }
        // Continues the order after three items in text/hex mode or two in image mode.
        val nextOrder = if (mode != MODE_IMAGE) 3 else 2
        popup.menu.add(0, MENU_INFO, nextOrder, "文件信息")
        popup.menu.add(0, MENU_RELOAD, nextOrder + 1, "重新加载")
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                MENU_GOTO -> showGotoDialog()
                MENU_COPY -> copyCurrentPage()
                // Writability is checked here, before openEditor is reached.
                MENU_EDIT -> if (ds.writable) openEditor() else toast("该文件为只读，无法编辑")
                MENU_INFO -> showInfo()
                MENU_RELOAD -> reloadDocument()
                MENU_FIT -> { binding.imageView.fitToScreen(); updateStatus() }
                MENU_ACTUAL -> { binding.imageView.actualSize(); updateStatus() }
            }
            // Returning true marks every click as handled.
            true
        }
        popup.show()
    }

    /** 文件不超过编辑上限时用完整编辑器打开；否则只编辑当前页。 */
    private fun openEditor() {
        // Files up to editLimitBytes go to EditorActivity through editorLauncher, whose result
        // triggers a reload; larger files use the page editor.
        val ds = source ?: return
        val size = ds.size
        if (size <= prefs.editLimitBytes) {
            editorLauncher.launch(EditorActivity.intent(this, ds.uri, ds.displayName))
        } else {
            openPageEditor()
        }
    }

    /**
     * 把当前可见的整页文本按所选编码加载进对话框编辑，保存时精确重写该页所在的字节区间。
     */
    private fun openPageEditor() {
        // The page editor needs text mode and an indexed current line, because the page's byte
        // range comes from line starts.
        val ds = source ?: return
        val index = lineIndex ?: run { toast("行索引尚未就绪，请先切到文本视图稍候"); return }
        if (mode != MODE_TEXT || index.indexedLines <= currentLine) {
            toast("行索引尚未就绪，请先切到文本视图稍候"); return
        }
        // 取"当前页"所在的行区间
        val startLine = currentLine / TEXT_LINES_PER_PAGE * TEXT_LINES_PER_PAGE
        val endLine = (startLine + TEXT_LINES_PER_PAGE).coerceAtMost(index.indexedLines)
        val startByte = index.lineStart(startLine)
        // The last indexed page ends at the file end, since no line start follows it.
        val endByte = if (endLine < index.indexedLines) index.lineStart(endLine) else ds.size
        if (endByte <= startByte) { toast("当前页为空"); return }
        // Pages over 4 MiB are refused, which limits how much is read into the dialog.
        if (endByte - startByte > 4L * 1024 * 1024) {
            toast("当前页过大，请改用十六进制字节编辑"); return
        }
        lifecycleScope.launch {
            // Bytes are read off the main thread and decoded with the probed charset.
            val bytes = withContext(Dispatchers.IO) { readPageBytes(ds, startByte, endByte) }
            // Skips the dialog if the screen closed while reading.
            if (isFinishing) return@launch
            // Page 0 leaves out the BOM bytes, whatever charset is set, as the text pages do;
            // savePage puts the BOM bytes back.
            val skip = if (startByte == 0L) encoding.bomLength.coerceAtMost(bytes.size) else 0
            val text = String(bytes, skip, bytes.size - skip, encoding.charset)
            showPageEditDialog(startByte, endByte, text)
        }
    }

    /**
     * The hint shows the exact byte range that the save will replace.
     */
    private fun showPageEditDialog(startByte: Long, endByte: Long, content: String) {
        val db = DialogPageEditBinding.inflate(layoutInflater)
        db.tvHint.text = "偏移 0x${formatOffset(startByte)} – 0x${formatOffset(endByte)}" +
            "，共 ${endByte - startByte} 字节。\n保存时会流式重写整份文件并原子替换，可随时取消。"
        db.etContent.setText(content)
        val dialog = fileViewerDialog(this)
            .setTitle("编辑当前页")
            .setView(db.root)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.action_save, null)
            .create()
        // The save listener is attached after the dialog is shown, because the button exists only
        // from then on.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                dialog.dismiss()
                savePage(startByte, endByte, db.etContent.text.toString())
            }
        }
        dialog.show()
    }

    /** 流式写回整份文件（替换 [startByte,endByte) 为新编码文本），完成后重新索引并复位到该页。 */
    private fun savePage(startByte: Long, endByte: Long, newText: String) {
        // Encodes with the probed charset, so the replacement length can differ from endByte −
        // startByte.
        val ds = source ?: return
        // 页首为文件首且文件本含 BOM 时，把 BOM 拼回
        var newBytes = newText.toByteArray(encoding.charset)
        // When the page starts at byte 0 of a file with a BOM, the stored BOM bytes are placed in
        // front of the encoded text.
        if (startByte == 0L && encoding.bomLength > 0 && encoding.bomBytes.isNotEmpty()) {
            newBytes = encoding.bomBytes + newBytes
        }
        lifecycleScope.launch {
            // The progress dialog cannot be cancelled and is passed to the writer as its progress
            // bar.
            val (pd, progress) = showProgressDialog("正在写回文件…")
            val ok = withContext(Dispatchers.IO) {
                replacePageChunk(ds, startByte, endByte, newBytes, progress)
            }
            // Dismissal errors are ignored so the result toast and reload still run.
            runCatching { pd.dismiss() }
            if (ok) {
                toast("已保存")
                // After reload the view returns to the edited page, once indexing reaches
                // startByte.
                pendingScrollOffset = startByte
                reloadDocument()     // 重新加载后索引会重建，回调里复位到该页
            } else {
                toast("写入失败，原文件未改动")
            }
        }
    }

    /** 跳转（行/偏移）。在文本模式下按行号定位，十六进制模式按字节偏移定位。 */
    private fun showGotoDialog() {
        // Text mode asks for a line number; hex mode asks for an offset and uses parseOffset.
        val db = DialogInputBinding.inflate(layoutInflater)
        // The hint range shows only the lines indexed so far.
        val curTotal = textAdapter?.lineCount ?: 0
        if (mode == MODE_TEXT) {
            db.etInput.hint = "行号（1 - $curTotal）"
            db.etInput.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            db.etInput.hint = "偏移（如 0x1F40 或 8000）"
        }
        fileViewerDialog(this)
            .setTitle("跳转到")
            .setView(db.root)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.action_ok) { _, _ ->
                val text = db.etInput.text.toString().trim()
                if (text.isEmpty()) return@setPositiveButton
                if (mode == MODE_TEXT) {
                    val line = text.toIntOrNull()
                    // Line numbers are 1-based; 0, negatives and non-numbers are rejected.
                    if (line == null || line < 1) { toast("请输入有效行号"); return@setPositiveButton }
                    val index = lineIndex
                    // 行号可能超出已索引范围
                    if (index != null && (line - 1) >= index.indexedLines) {
                        toast("该行尚未建立索引（索引 ${(index.progress * 100).toInt()}%）")
                        return@setPositiveButton
                    }
                    // Highlights and centres the 0-based line.
                    textAdapter?.setHighlight(line - 1)
                    scrollToLine(line - 1, center = true)
                } else {
                    val offset = parseOffset(text)
                    if (offset == null) { toast("偏移格式无效"); return@setPositiveButton }
                    // Offsets at or beyond the file size are rejected; valid ones map to row
                    // offset / 8.
                    if (offset >= (source?.size ?: 0L)) { toast("偏移超出文件末尾"); return@setPositiveButton }
                    scrollToRow(offset / HEX_BYTES_PER_ROW, center = true)
                }
            }
            .show()
    }

    /** 解析跳转偏移：兼容 0x 前缀的十六进制与十进制。 */
    private fun parseOffset(raw: String): Long? {
        // Strips an optional 0x or 0X prefix and parses as hex if it had one or any a–f appears,
        // e.g. "0x1F40" → 8000, "0x800" → 2048; other digit-only text is read as decimal, e.g.
        // "8000" → 8000.
        val s = raw.trim().removePrefix("0x").removePrefix("0X")
        return if (s.length < raw.trim().length || s.any { it in 'a'..'f' || it in 'A'..'F' }) {
            s.toLongOrNull(16)
        } else {
            // The hex fallback is reached only when decimal parsing fails.
            s.toLongOrNull(10) ?: s.toLongOrNull(16)
        }
    }

    // —— 复制当前页 ——

    /** 把当前页（文本行 / 十六进制行）的内容复制到剪贴板。 */
    private fun copyCurrentPage() {
        val text: String = if (mode == MODE_TEXT) {
            val cache = textCache ?: return
            val start = (currentLine / TEXT_LINES_PER_PAGE) * TEXT_LINES_PER_PAGE
            (0 until TEXT_LINES_PER_PAGE).mapNotNull { cache.peek(start + it) }.joinToString("\n")
        } else {
            val cache = hexCache ?: return
            // Hex pages hold 256 rows, e.g. currentRow 600 → rows 512–767.
            val start = (currentRow / HEX_ROWS_PER_PAGE) * HEX_ROWS_PER_PAGE
            (0 until HEX_ROWS_PER_PAGE)
                .mapNotNull { cache.peek(start + it) }
                .joinToString("\n") { row ->
                    "${formatOffset(row.offset)}  ${row.hexString()}  ${row.asciiString()}"
                }
        }
        // An all-blank result, such as a page not loaded yet, copies nothing.
        if (text.isBlank()) { toast("当前页尚未加载"); return }
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText("page", text))
        toast("已复制当前页")
    }

    // —— 文件信息 ——

    /** 展示文件路径、大小、编码、行数等基本信息。 */
    private fun showInfo() {
        // Image files list type and dimensions; other files list encoding, BOM, type and line
        // count, the count only once indexing is complete.
        val ds = source ?: return
        val sb = StringBuilder()
        sb.appendLine("名称：${ds.displayName}")
        sb.appendLine("大小：${formatSize(ds.size)}（${ds.size} 字节）")
        if (isImageFile) {
            sb.appendLine("类型：图片")
            if (imageLoaded) sb.appendLine("尺寸：$imageWidth × $imageHeight")
        } else {
            sb.appendLine("编码：${encoding.label}${if (encoding.bomLength > 0) " · 含 BOM" else ""}")
            sb.appendLine("类型：${if (encoding.isBinary) "二进制" else "文本"}")
            val idx = lineIndex
            val lines = if (idx != null && idx.isComplete) "${idx.indexedLines}" else "索引中"
            sb.appendLine("行数：$lines")
        }
        sb.appendLine("可写：${if (ds.writable) "是" else "否"}")
        // Shows the file path when the source has one, otherwise the Uri.
        sb.append("路径：${ds.file?.absolutePath ?: ds.uri}")
        fileViewerDialog(this)
            .setTitle("文件信息")
            .setMessage(sb.toString())
            .setPositiveButton(R.string.action_close, null)
            .show()
    }

    // —— 十六进制字节编辑 ——

    /** 点击一行进入字节编辑：输入的字节数须与该行实际字节数一致。 */
    internal fun onHexRowTapped(row: HexRow) {
        // Read-only sources cannot be written, so the dialog never opens for them.
        val ds = source ?: return
        if (!ds.writable) { toast("该文件为只读，无法写入"); return }
        val db = DialogHexEditBinding.inflate(layoutInflater)
        db.tvHint.text = "偏移 0x${formatOffset(row.offset)} · ${row.count} 字节（空格分隔）"
        // The field is pre-filled with the row's current bytes.
        db.etHex.setText(toHexString(row.bytes))
        db.tvPreview.text = "ASCII：${row.asciiString()}"
        // 输入变化时按解析出的字节刷新 ASCII 预览
        val watcher = db.etHex.doAfterTextChanged { editable ->
            val parsed = parseHexBytes(editable?.toString().orEmpty())
            // The preview updates only when the input parses to exactly the row's byte count;
            // otherwise the last valid preview stays.
            if (parsed != null && parsed.size == row.count) {
                db.tvPreview.text = "ASCII：" + parsed.joinToString("") { b ->
                    val c = b.toInt() and 0xFF
                    // Printable ASCII 0x20–0x7E is shown as is; every other byte shows as a dot,
                    // matching the row's ASCII column.
                    if (c in 0x20..0x7E) c.toChar().toString() else "."
                }
            }
        }
        val dialog = fileViewerDialog(this)
            .setTitle("编辑字节")
            .setView(db.root)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton("写入", null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val bytes = parseHexBytes(db.etHex.text.toString())
                // A write must replace exactly row.count bytes, so the file length never changes
                // here.
                if (bytes == null || bytes.size != row.count) {
                    db.etHex.error = "需要 ${row.count} 个十六进制字节"
                    return@setOnClickListener
                }
                lifecycleScope.launch { writeHexRow(row, dialog, bytes, ds) }
            }
        }
        dialog.show()
    }

    /** 长按一行复制十六进制序列到剪贴板。 */
    internal fun onHexRowLongTapped(row: HexRow) {
        // Uses the same offset, hex and ASCII layout as the page copy.
        val text = "${formatOffset(row.offset)}  ${row.hexString()}  ${row.asciiString()}"
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText("hex", text))
        toast("已复制该行")
    }

    // —— 单行详情 ——

    /** 点击文本行：读取该行内容（超长行只预览前 [MAX_LINE_PREVIEW] 字节）并在对话框中展示，可复制。 */
    internal fun showLineDetail(line: Int) {
        // Lines not yet indexed cannot be opened.
        val ds = source ?: return
        val index = lineIndex ?: return
        if (line >= index.indexedLines) return
        lifecycleScope.launch {
            val range = withContext(Dispatchers.IO) {
                val start = index.lineStart(line)
                // The last indexed line ends at the file end; other lines end where the next line
                // starts.
                val end = if (line + 1 < index.indexedLines) index.lineStart(line + 1) else ds.size
                start to end
            }
            val total = (range.second - range.first).coerceAtLeast(0L)
            if (total <= 0L) { toast("该行为空"); return@launch }
            // Reads at most 64 KiB, e.g. a 200000-byte line shows 65536 bytes with a "64 KB" note.
            val take = total.coerceAtMost(MAX_LINE_PREVIEW.toLong()).toInt()
            val bytes = withContext(Dispatchers.IO) { readPageBytes(ds, range.first, range.first + take) }
            // Trailing CR/LF is removed so the line break is not shown or copied.
            val text = String(bytes, encoding.charset).trimEnd('\n', '\r')
            val db = DialogLineBinding.inflate(layoutInflater)
            db.tvMeta.text = buildString {
                append("偏移 0x${formatOffset(range.first)} · $total 字节")
                if (take < total) append(" · 仅预览前 ${take / 1024} KB")
            }
            db.tvContent.text = text
            fileViewerDialog(this@ViewerActivity)
                .setTitle("第 ${line + 1} 行")
                .setView(db.root)
                .setNegativeButton(R.string.action_close, null)
                .setPositiveButton("复制") { _, _ ->
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
                    clipboard?.setPrimaryClip(ClipData.newPlainText("line", text))
                    toast("已复制该行")
                }
                .show()
        }
    }

    // —— 搜索 ——

    /**
     * 弹出搜索框：文本模式按文本（当前编码）查找，十六进制模式按字节/HEX 查找；
     * 搜索在后台进行，从当前位置开始。
     */
    private fun showSearchDialog() {
        // Search runs over bytes in text and hex modes only.
        if (mode == MODE_IMAGE) {
            toast("图片视图下不支持搜索，可切到十六进制视图按字节搜索")
            return
        }
        val db = DialogInputBinding.inflate(layoutInflater)
        // Text mode searches case-sensitively in the file's encoding; hex mode takes hex bytes or
        // plain text.
        db.etInput.hint = if (mode == MODE_TEXT) "搜索文本（区分大小写）" else "搜索字节，如 7B 0A，或直接输入文本"
        val title = if (mode == MODE_TEXT) "在文件中搜索" else "在文件中搜索字节"
        fileViewerDialog(this)
            .setTitle(title)
            .setView(db.root)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton("查找") { _, _ ->
                performSearch(db.etInput.text.toString())
            }
            .show()
    }

    /** 执行搜索并跳转到匹配处；从当前位置开始查找。 */
    private fun performSearch(raw: String) {
        val ds = source ?: return
        if (raw.isEmpty()) { toast("请输入搜索内容"); return }
        // In text mode the needle is encoded with the probed charset, so it matches the file's own
        // byte form.
        val needle = if (mode == MODE_TEXT) {
            raw.toByteArray(encoding.charset)
        } else {
            // Hex mode tries hex bytes first, e.g. "7B 0A" → 2 bytes; input that does not parse as
            // hex is searched as UTF-8 text.
            parseHexBytes(raw) ?: raw.toByteArray(Charsets.UTF_8)
        }
        // The search starts at the top visible line's start offset, or at the top hex row's
        // offset.
        val fromOffset = if (mode == MODE_TEXT) currentLineOffset() else currentRow.toLong() * HEX_BYTES_PER_ROW
        binding.progressBar.visibility = View.VISIBLE; binding.progressBar.progress = 0
        // A new search replaces any running one.
        searchJob?.cancel()
        searchJob = lifecycleScope.launch { runSearch(ds, needle, fromOffset, raw) }
    }

    /**
     * 根据命中偏移跳转：文本模式下能定位该偏移所在行则跳到该行并高亮；
     * 否则切到十六进制视图并跳到该偏移所在行。
     */
    internal fun jumpToOffset(offset: Long) {
        // Text mode highlights and centres the line containing the hit.
        val line = lineIndex?.lineOfOffset(offset)
        if (line != null && mode == MODE_TEXT) {
            textAdapter?.setHighlight(line)
            scrollToLine(line, center = true)
        } else {
            // 不在文本视图或尚未索引到该行 → 切到十六进制定位
            if (mode == MODE_TEXT) applyMode(MODE_HEX)
            scrollToRow(offset / HEX_BYTES_PER_ROW, center = true)
        }
    }

    // —— 工具 ——

    /** 构造并展示一个带进度条与提示文字的不可取消对话框，返回对话框与其进度条。 */
    private fun showProgressDialog(message: String): Pair<AlertDialog, ProgressBar> {
        // Returns the bar so a background writer can report progress; the caller must dismiss the
        // dialog.
        val db = DialogProgressBinding.inflate(layoutInflater)
        db.tvMessage.text = message
        val dialog = fileViewerDialog(this)
            .setView(db.root)
            .setCancelable(false)
            .create()
        dialog.show()
        return dialog to db.progress
    }

    internal fun toast(text: String) {
        // Toasts are skipped once the screen is finishing or destroyed, since coroutines may
        // resume after closing.
        if (!isFinishing && !isDestroyed) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

}
