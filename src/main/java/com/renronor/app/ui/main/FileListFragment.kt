/*
 * One fragment class serves three lists chosen by the Mode stored in its arguments. In Files mode
 * onViewCreated starts scan, which runs FileScanner on the IO dispatcher and keeps the result in
 * scanned; load then builds items from scanned or from DocStore, and render narrows items by the
 * search text into shown, which the adapter displays and open uses for image playlists. Every load
 * ends in render, and onResume calls load, so stars and the recent and favorite entries are reread
 * each time the fragment resumes.
 */
package com.renronor.app.ui.main

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renronor.app.R
import com.renronor.app.data.DocStore
import com.renronor.app.data.FileScanner
import com.renronor.app.data.Prefs
import com.renronor.app.data.ScanResult
import com.renronor.app.databinding.DialogInputBinding
import com.renronor.app.databinding.FragmentFileListBinding
import com.renronor.app.ui.fileViewerDialog
import com.renronor.app.ui.viewer.ViewerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 主页面的三个文件列表：
 *  - 文件：扫描 Prefs.txtFolder（为空时为外部存储）下的文本或图片
 *  - 最近浏览 / 收藏：来自 DocStore，每次重新显示时重读
 * 均支持按名称搜索、点按打开、长按切换收藏；最近与收藏支持多选移除。
 */
class FileListFragment : Fragment() {

    /**
     * Saved by name in the arguments, so a renamed constant makes valueOf throw for a fragment
     * restored with the old name.
     */
    enum class Mode { FILES, RECENT, FAVORITE }

    companion object {
        private const val ARG_MODE = "mode"

        /**
         * The mode travels in arguments because the framework recreates fragments through the
         * no-argument constructor.
         */
        fun newInstance(mode: Mode) = FileListFragment().apply {
            arguments = Bundle().apply { putString(ARG_MODE, mode.name) }
        }
    }

    private var _binding: FragmentFileListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * prefs, store and adapter are set in onViewCreated, before onResume first calls load.
     */
    private lateinit var prefs: Prefs
    private lateinit var store: DocStore
    private lateinit var adapter: FileAdapter
    /**
     * Read on first use; missing arguments or an unknown name throw.
     */
    private val mode by lazy { Mode.valueOf(requireArguments().getString(ARG_MODE)!!) }

    /** The last scan of the Files list; it holds both types, so the type switch needs no rescan. */
    private var scanned = ScanResult()
    /**
     * While true, render shows the progress bar and leaves the scan's progress text in tvEmpty.
     */
    private var scanning = false
    private var scanJob: Job? = null
    /** The mode's whole list, and the part of it the search leaves (what the adapter shows). */
    private var items: List<FileItem> = emptyList()
    /**
     * open takes the playlist and the tapped index from this list, so they match what is on
     * screen.
     */
    private var shown: List<FileItem> = emptyList()

    /**
     * Registered as a field, since registration has to happen before the fragment is started.
     */
    private val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) importDocument(uri)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFileListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        prefs = Prefs(requireContext())
        store = DocStore(requireContext())
        adapter = FileAdapter(::open, ::toggleFavorite) {
            adapter.toggleSelection(it); updateSelectionCount()
        }
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = adapter
        binding.tvTitle.setText(when (mode) {
            Mode.FILES -> R.string.title_files
            Mode.RECENT -> R.string.title_recent
            Mode.FAVORITE -> R.string.title_favorites
        })
        binding.typeSegment.visibility = if (mode == Mode.FILES) View.VISIBLE else View.GONE
        // The type is saved before load because isImageType reads it back from prefs.
        binding.btnTypeTxt.setOnClickListener { prefs.listType = Prefs.TYPE_TXT; load() }
        binding.btnTypeImage.setOnClickListener { prefs.listType = Prefs.TYPE_IMAGE; load() }
        binding.btnMore.setOnClickListener { showMenu(it) }
        // Each edit only refilters items; nothing is rescanned or reread.
        binding.etSearch.doAfterTextChanged { render() }
        binding.btnCancelSelection.setOnClickListener { setSelecting(false) }
        binding.btnSelectAll.setOnClickListener { adapter.selectAll(); updateSelectionCount() }
        binding.btnDeleteSelected.setOnClickListener { deleteSelected() }
        // Recent and Favorites get their data from the load in onResume.
        if (mode == Mode.FILES) scan()
    }

    override fun onResume() {
        super.onResume()
        // Recent and Favorites are reread; the Files list only refreshes its stars.
        load()
    }

    /** Rebuilds the mode's list from the scan or from DocStore, then shows it. */
    private fun load() {
        items = when (mode) {
            Mode.FILES -> {
                // Stars are recomputed from DocStore on each load, so toggles show without a
                // rescan and any flag set during scanning is replaced.
                val favs = store.favorites().map { it.uri }.toSet()
                (if (isImageType()) scanned.images else scanned.texts)
                    .map { it.copy(favorite = it.uri.toString() in favs) }
            }
            Mode.RECENT -> store.recents().map(::toItem)
            Mode.FAVORITE -> store.favorites().map(::toItem)
        }
        render()
    }

    private fun toItem(e: DocStore.Entry): FileItem {
        val uri = Uri.parse(e.uri)
        // The last field is true only for content-scheme Uris.
        return FileItem(uri, e.name, e.size, e.openedAt, e.favorite, uri.scheme == "content")
    }

    private fun isImageType() = prefs.listType == Prefs.TYPE_IMAGE

    /** Applies the search filter and paints the group title, empty text, segment and progress. */
    private fun render() {
        // Does nothing once the view is gone instead of throwing through binding.
        val b = _binding ?: return
        val query = b.etSearch.text.toString().trim()
        // Case-insensitive substring match on the trimmed query, e.g. "LOG" keeps app.log and
        // backlog.txt.
        shown = items.filter { it.name.contains(query, ignoreCase = true) }
        adapter.submit(shown)
        val image = isImageType()
        b.tvGroup.setText(when (mode) {
            Mode.FILES -> if (image) R.string.group_image else R.string.group_txt
            Mode.RECENT -> R.string.group_recent
            Mode.FAVORITE -> R.string.group_favorites
        })
        b.progress.visibility = if (scanning) View.VISIBLE else View.GONE
        b.tvEmpty.visibility = if (scanning || shown.isEmpty()) View.VISIBLE else View.GONE
        // While scanning, tvEmpty keeps the scan's progress text.
        if (!scanning) b.tvEmpty.setText(when {
            // A non-empty list with nothing shown means the search hid everything, so the search
            // message comes before the per-mode ones.
            items.isNotEmpty() -> R.string.empty_search
            mode == Mode.FILES -> if (image) R.string.empty_image else R.string.empty_txt
            mode == Mode.RECENT -> R.string.empty_recent
            else -> R.string.empty_favorites
        })
        paintSegment(b.btnTypeTxt, !image)
        paintSegment(b.btnTypeImage, image)
        updateSelectionCount()
    }

    private fun paintSegment(tv: TextView, active: Boolean) {
        val color = if (active) R.color.primary else R.color.text_secondary
        tv.setTextColor(ContextCompat.getColor(requireContext(), color))
        tv.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
        // Resource 0 removes the background from the inactive segment.
        tv.setBackgroundResource(if (active) R.drawable.bg_seg_active else 0)
    }

    private fun rootFolder(): String =
        prefs.txtFolder.ifEmpty { Environment.getExternalStorageDirectory().path }

    /** Rescans the folder off the main thread; a newer scan cancels the one still running. */
    private fun scan() {
        val root = File(rootFolder())
        // Favorites are read before the scan; load recomputes them anyway, so stars changed
        // meanwhile still appear.
        val favs = store.favorites().map { it.uri }.toSet()
        // The cancelled job's withContext ends in a CancellationException, so an older scan never
        // writes scanned after a newer one starts.
        scanJob?.cancel()
        scanning = true
        // Clearing the old result and loading at once empties the list and shows the progress bar
        // before results arrive.
        scanned = ScanResult()
        load()
        // Set after load, because render leaves tvEmpty's text alone while scanning.
        binding.tvEmpty.setText(R.string.scanning)
        val view = binding.root
        // Tied to the view's lifecycle, so the job is cancelled when the view is destroyed.
        scanJob = viewLifecycleOwner.lifecycleScope.launch {
            scanned = withContext(Dispatchers.IO) {
                FileScanner.scan(root, favs) { n ->
                    // Called on the scanning thread, so the count is posted to the view.
                    view.post { if (scanning) _binding?.tvEmpty?.text = "${getString(R.string.scanning)} $n" }
                }
            }
            // Back on the main thread, since lifecycleScope resumes on the main dispatcher.
            scanning = false
            load()
        }
    }

    private fun showMenu(anchor: View) {
        val popup = PopupMenu(requireContext(), anchor)
        popup.menuInflater.inflate(R.menu.menu_file_list, popup.menu)
        val files = mode == Mode.FILES
        popup.menu.findItem(R.id.action_folder).isVisible = files
        popup.menu.findItem(R.id.action_import).isVisible = files
        popup.menu.findItem(R.id.action_refresh).isVisible = files
        // Multi-select is offered only for Recent and Favorites.
        popup.menu.findItem(R.id.action_multi_select).isVisible = !files
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_folder -> chooseFolder()
                R.id.action_import -> importLauncher.launch(arrayOf("*/*"))
                R.id.action_refresh -> scan()
                R.id.action_multi_select -> setSelecting(true)
            }
            true
        }
        popup.show()
    }

    private fun chooseFolder() {
        val input = DialogInputBinding.inflate(layoutInflater)
        input.etInput.setText(rootFolder())
        fileViewerDialog(requireContext())
            .setTitle(R.string.action_folder)
            .setView(input.root)
            .setPositiveButton(R.string.action_ok) { _, _ ->
                prefs.txtFolder = input.etInput.text.toString().trim()
                // An empty entry falls back to the external storage root through rootFolder.
                scan()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /** Records the picked document (name and size from the provider when it has them) and opens it. */
    private fun importDocument(uri: Uri) {
        val resolver = requireContext().contentResolver
        // Not every provider grants a persistable permission; the recent entry then works while it lasts.
        runCatching { resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        // Used when the provider has no DISPLAY_NAME column or a null value.
        var name = uri.lastPathSegment ?: uri.toString()
        var size = 0L
        resolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                val ni = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val si = c.getColumnIndex(OpenableColumns.SIZE)
                if (ni >= 0) name = c.getString(ni) ?: name
                // A missing or null SIZE leaves size at 0.
                if (si >= 0 && !c.isNull(si)) size = c.getLong(si)
            }
        }
        store.record(uri.toString(), name, size)
        (requireActivity() as MainActivity).openDocument(uri, name)
    }

    private fun open(item: FileItem) {
        store.record(item.uri.toString(), item.name, item.size)
        // Only images from the Files list open with a playlist; everything else goes through
        // MainActivity.openDocument.
        if (mode == Mode.FILES && isImageType()) {
            // An image of the Files list opens with the images shown as its playlist.
            startActivity(ViewerActivity.intentWithPlaylist(requireContext(),
                shown.map { it.uri to it.name }, shown.indexOf(item)))
        } else {
            (requireActivity() as MainActivity).openDocument(item.uri, item.name)
        }
    }

    private fun toggleFavorite(item: FileItem) {
        store.toggleFavorite(item.uri.toString(), item.name, item.size)
        // Reloads so the star, or the Favorites list itself, reflects the change.
        load()
    }

    private fun setSelecting(on: Boolean) {
        adapter.setSelectionMode(on)
        binding.selectionBar.visibility = if (on) View.VISIBLE else View.GONE
        updateSelectionCount()
    }

    private fun updateSelectionCount() {
        val n = adapter.selectedCount()
        // Zero gets its own string instead of a count of 0.
        binding.tvSelectionCount.text =
            if (n == 0) getString(R.string.selection_none) else getString(R.string.selection_count, n)
    }

    /** Recent: removes the selected from the recents after a confirmation; Favorites: unstars them. */
    private fun deleteSelected() {
        val selected = adapter.selectedItems()
        if (selected.isEmpty()) return
        if (mode == Mode.FAVORITE) {
            // Favorites are unstarred at once with no confirmation, unlike recents.
            selected.forEach { store.setFavorite(it.uri.toString(), it.name, it.size, false) }
            setSelecting(false); load()
            return
        }
        fileViewerDialog(requireContext())
            .setTitle(R.string.remove_recent_title)
            .setMessage(getString(R.string.remove_recent_message, selected.size))
            .setPositiveButton(R.string.action_remove_recent) { _, _ ->
                store.clearRecents(selected.map { it.uri.toString() })
                Toast.makeText(requireContext(), getString(R.string.remove_recent_done, selected.size),
                    Toast.LENGTH_SHORT).show()
                setSelecting(false); load()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped to release the view
        // hierarchy.
        _binding = null
    }
}
