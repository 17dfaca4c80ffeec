package com.renronor.app.ui.viewer

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renronor.app.databinding.ItemTextLineBinding
import com.renronor.app.io.TextPageCache

/**
 * 文本模式的行列表：行内容取自 [cache]，未加载的行先显示为空，页到达后由
 * onPageLoaded 刷新。行号列按设置显示，高亮行使用 [highlightColor] 作背景。
 */
class TextAdapter(
    private val cache: TextPageCache,
    private val showLineNumbers: Boolean,
    private val fontSize: Int,
    private val highlightColor: Int,
    density: Float,
    private val onLineClick: (Int) -> Unit,
) : RecyclerView.Adapter<TextAdapter.VH>() {

    /** Rows shown so far; growth while indexing inserts only the new rows. */
    var lineCount = 0
        set(value) {
            val old = field
            field = value
            if (value > old) notifyItemRangeInserted(old, value - old) else if (value < old) notifyDataSetChanged()
        }

    private var highlighted = -1

    fun setHighlight(line: Int) {
        val old = highlighted
        highlighted = line
        if (old in 0 until lineCount) notifyItemChanged(old)
        if (line in 0 until lineCount) notifyItemChanged(line)
    }

    class VH(val binding: ItemTextLineBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = lineCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemTextLineBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val b = holder.binding
        // A line whose page is not cached yet shows empty until the page arrives.
        val text = cache.peek(position)
        if (text == null) cache.request(position)
        b.tvCode.text = text.orEmpty()
        b.tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
        b.tvLineNumber.visibility = if (showLineNumbers) View.VISIBLE else View.GONE
        b.tvLineNumber.text = "${position + 1}"
        holder.itemView.setBackgroundColor(if (position == highlighted) highlightColor else Color.TRANSPARENT)
        holder.itemView.setOnClickListener { onLineClick(position) }
    }
}
