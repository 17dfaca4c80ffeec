package com.renronor.app.ui.viewer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renronor.app.databinding.ItemHexRowBinding
import com.renronor.app.io.HexPageCache
import com.renronor.app.io.HexRow
import com.renronor.app.util.formatOffset

/**
 * 十六进制模式的行列表：每行显示偏移、字节与 ASCII，数据取自 [cache]；
 * 未加载的行只显示偏移。点按 / 长按只对已加载的行回调。
 */
class HexAdapter(
    private val cache: HexPageCache,
    private val onTap: (HexRow) -> Unit,
    private val onLongTap: (HexRow) -> Unit,
) : RecyclerView.Adapter<HexAdapter.VH>() {

    var rowCount = 0
        set(value) { field = value; notifyDataSetChanged() }

    class VH(val binding: ItemHexRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = rowCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemHexRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val b = holder.binding
        val row = cache.peek(position)
        if (row == null) cache.request(position)
        // Rows are bytesPerRow apart, so the offset is known before the page loads.
        b.tvOffset.text = formatOffset(row?.offset ?: position.toLong() * cache.bytesPerRow)
        b.tvBytes.text = row?.hexString().orEmpty()
        b.tvAscii.text = row?.asciiString().orEmpty()
        // Rows never move, so the bound position still names this row when it is tapped.
        holder.itemView.setOnClickListener { cache.peek(position)?.let(onTap) }
        holder.itemView.setOnLongClickListener {
            cache.peek(position)?.let(onLongTap)
            true
        }
    }
}
