/*
 * Binds file rows into a RecyclerView and tracks a multi-selection keyed by each item's URI
 * string. submit replaces the list and drops selections for items no longer present, and leaving
 * selection mode clears the set. Taps and long presses go to the supplied callbacks, and both are
 * routed to onSelectionToggle while selection mode is on. Every change triggers a full rebind
 * through notifyDataSetChanged, and kindOf picks each row's icon and colors from the file
 * extension.
 */
package com.renronor.app.ui.main

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renronor.app.R
import com.renronor.app.databinding.ItemFileBinding
import com.renronor.app.util.formatSize
import com.renronor.app.util.formatTime

class FileAdapter(
    private val onClick: (FileItem) -> Unit,
    private val onLongClick: (FileItem) -> Unit,
    private val onSelectionToggle: (FileItem) -> Unit,
) : RecyclerView.Adapter<FileAdapter.VH>() {

    private val items = ArrayList<FileItem>()
    /**
     * Because entries are keyed by URI string, a selection survives a new submit as long as an
     * item with the same URI is still listed.
     */
    private val selected = mutableSetOf<String>() // uri strings
    private var selectionMode = false

    fun submit(list: List<FileItem>) {
        items.clear(); items.addAll(list)
        // drop stale selection entries
        val current = items.map { it.uri.toString() }.toSet()
        // Example: with A and B selected, submitting only B and C leaves just B, so selectedCount
        // matches the visible rows.
        selected.retainAll(current)
        notifyDataSetChanged()
    }

    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        if (!enabled) selected.clear()
        notifyDataSetChanged()
    }

    fun selectedCount(): Int = selected.size
    /**
     * Results follow list order, not the order in which items were selected.
     */
    fun selectedItems(): List<FileItem> = items.filter { selected.contains(it.uri.toString()) }

    fun toggleSelection(item: FileItem) {
        val key = item.uri.toString()
        // add returns false when the key is already present, which turns the call into a removal.
        if (!selected.add(key)) selected.remove(key)
        notifyDataSetChanged()
    }

    fun selectAll() {
        items.forEach { selected.add(it.uri.toString()) }
        notifyDataSetChanged()
    }

    class VH(val binding: ItemFileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        val b = holder.binding
        val ctx = holder.itemView.context
        val key = item.uri.toString()
        val isSelected = selected.contains(key)

        b.tvName.text = item.name
        b.tvInfo.text = "${formatSize(item.size)} · ${formatTime(item.time)}"

        val (bgRes, fgRes, iconRes) = when (kindOf(item.name)) {
            FileKind.IMAGE -> Triple(R.drawable.bg_icon_green, R.color.ic_green_fg, R.drawable.ic_file_image)
            FileKind.LOG -> Triple(R.drawable.bg_icon_amber, R.color.ic_amber_fg, R.drawable.ic_file_log)
            FileKind.BIN -> Triple(R.drawable.bg_icon_purple, R.color.ic_purple_fg, R.drawable.ic_file_bin)
            FileKind.DOC -> Triple(R.drawable.bg_icon_blue, R.color.ic_blue_fg, R.drawable.ic_file_doc)
            FileKind.OTHER -> Triple(R.drawable.bg_icon_gray, R.color.ic_gray_fg, R.drawable.ic_file_other)
        }
        b.iconWrap.setBackgroundResource(bgRes)
        b.ivIcon.setImageResource(iconRes)
        b.ivIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, fgRes))

        // The star is hidden in selection mode, where the check mark takes its place.
        b.ivStar.visibility = if (!selectionMode && item.favorite) View.VISIBLE else View.GONE
        b.ivCheck.visibility = if (selectionMode) View.VISIBLE else View.GONE
        b.ivCheck.setImageResource(if (isSelected) R.drawable.ic_check_circle else R.drawable.ic_uncheck_circle)
        b.ivCheck.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(ctx, if (isSelected) R.color.primary else R.color.chevron)
        )
        // Both branches set a background because a recycled row view keeps whatever its previous
        // binding left.
        holder.itemView.setBackgroundColor(
            if (isSelected) ContextCompat.getColor(ctx, R.color.highlight_line) else Color.TRANSPARENT
        )

        holder.itemView.setOnClickListener { if (selectionMode) onSelectionToggle(item) else onClick(item) }
        holder.itemView.setOnLongClickListener {
            if (selectionMode) onSelectionToggle(item) else onLongClick(item)
            // Returning true consumes the long press, so no click is delivered after it.
            true
        }
    }
}

fun kindOf(name: String): FileKind {
    // Takes the text after the last dot and lowercases it, so a name without a dot gives an empty
    // extension and falls through to OTHER. Example: "Photo.JPG" gives IMAGE and "backup.tar.gz"
    // gives BIN.
    val ext = name.substringAfterLast('.', "").lowercase()
    return when (ext) {
        "png", "jpg", "jpeg", "webp", "heic", "heif", "gif", "bmp", "svg", "ico", "avif" -> FileKind.IMAGE
        "log" -> FileKind.LOG
        "zip", "jar", "apk", "bin", "dat", "db", "so", "pdf", "tar", "gz", "7z" -> FileKind.BIN
        "txt", "json", "xml", "yml", "yaml", "md", "sql", "ini", "conf", "properties", "kt", "java", "py",
        "js", "ts", "html", "htm", "css", "sh", "bat", "csv", "gradle", "c", "cpp", "h", "toml", "log4j" -> FileKind.DOC
        else -> FileKind.OTHER
    }
}
