/*
 * Draws line numbers beside an EditText, counting logical lines rather than wrapped visual lines.
 * attach must be called first: it stores the EditText and hooks scroll and text events, which only
 * clear the cached numbers or request redraws. Whenever logicalNumbers no longer matches the
 * layout's line count, onDraw rebuilds it and resizes the gutter before drawing.
 */
package com.renronor.app.ui.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.renronor.app.R

/**
 * Line-number gutter for the editor. It follows the attached EditText's scroll
 * position and reads line positions from the EditText's own layout, so
 * soft-wrapped continuation lines share the number of their logical line.
 */
class LineNumberView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var target: EditText? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.MONOSPACE
        color = ContextCompat.getColor(context, R.color.text_tertiary)
        textAlign = Paint.Align.RIGHT
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }
    /** Logical (1-based) number per visual line; rebuilt in onDraw when the line count no longer matches. */
    private var logicalNumbers = IntArray(0)

    fun attach(edit: EditText) {
        target = edit
        edit.viewTreeObserver.addOnScrollChangedListener { invalidate() }
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty array fails the size check on the next onDraw, which forces a rebuild
                // even when an edit moves line breaks without changing how many visual lines there
                // are.
                logicalNumbers = IntArray(0)
                invalidate()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Until the EditText is laid out its layout is null and onDraw returns without drawing, so
        // a redraw is queued for later.
        post { invalidate() }
    }

    override fun onDraw(canvas: Canvas) {
        val edit = target ?: return
        val layout = edit.layout ?: return
        if (logicalNumbers.size != layout.lineCount) {
            rebuildNumbers(edit, layout.lineCount)
            updateWidth()
        }
        // Draw only the lines intersecting the EditText's viewport, shifted by its scroll offset.
        val scrollY = edit.scrollY
        val firstVisualLine = layout.getLineForVertical(scrollY)
        val lastVisualLine = layout.getLineForVertical(scrollY + edit.height)
        // Layout baselines are measured from the top of the text layout, so the EditText's top
        // padding is added to place them in its own coordinates.
        val paddingTopEdit = edit.totalPaddingTop
        val right = width - paddingRight
        var lastDrawnLogical = -1
        for (visual in firstVisualLine..lastVisualLine) {
            if (visual >= layout.lineCount) break
            val logical = logicalNumbers.getOrNull(visual) ?: continue
            if (logical == lastDrawnLogical) continue // skip wrapped continuation lines
            val baseline = paddingTopEdit + layout.getLineBaseline(visual)
            // Skip numbers that would paint outside this view's bounds
            val inView = baseline - scrollY
            // Example: with a 30 px text size, a baseline 20 px below the top is skipped because
            // the digits would be clipped.
            if (inView < paint.textSize || inView > height + paint.textSize) continue
            canvas.drawText(logical.toString(), right.toFloat(), inView.toFloat(), paint)
            lastDrawnLogical = logical
        }
    }

    private fun rebuildNumbers(edit: EditText, visualLines: Int) {
        val text = edit.text
        val layout = edit.layout ?: return
        val arr = IntArray(visualLines)
        var logical = 0
        for (vl in 0 until visualLines) {
            val lineStart = layout.getLineStart(vl)
            // A visual line opens a new logical line when it starts the text or follows a newline.
            // Example: "abc\nd" wrapped after "ab" has line starts 0, 2 and 4, giving 1, 1 and 2.
            if (lineStart == 0 || (lineStart <= text.length && lineStart > 0 && text[lineStart - 1] == '\n')) {
                logical += 1
            }
            arr[vl] = logical.coerceAtLeast(1)
        }
        logicalNumbers = arr
    }

    private fun updateWidth() {
        val maxLogical = logicalNumbers.lastOrNull() ?: 1
        // At least two digits are reserved, and because the font is monospace one "0" width stands
        // for every digit. Example: 250 lines, 7 px glyphs and density 2 give 3 × 7 + 48 = 69 px.
        val digits = maxLogical.toString().length.coerceAtLeast(2)
        val glyphWidth = paint.measureText("0")
        val density = resources.displayMetrics.density
        val w = (glyphWidth * digits + 24 * density).toInt()
        val lp = layoutParams
        if (lp != null && lp.width != w) { lp.width = w; requestLayout() }
    }
}
