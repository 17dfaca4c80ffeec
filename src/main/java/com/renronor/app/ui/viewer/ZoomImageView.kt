package com.renronor.app.ui.viewer

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 可缩放的图片视图：双指缩放、双击在"适应屏幕"与其 2 倍之间切换、放大后拖动平移；
 * 未放大时水平快速滑动回调左右翻页。
 */
class ZoomImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val m = Matrix()
    private val values = FloatArray(9)
    /** Scale at which the whole image fits the view; set by fitToScreen. */
    private var fitScale = 1f
    /** Set when fitToScreen ran before layout or without a drawable; redone once both exist. */
    private var pendingFit = false
    /** A second finger touched during this gesture, so its final fling is no page swipe. */
    private var pinched = false
    private var onScaleChanged: (() -> Unit)? = null
    private var onSwipeLeft: (() -> Unit)? = null
    private var onSwipeRight: (() -> Unit)? = null

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Keeps the scale between the smaller and 8× the larger of fit and 1:1.
            val s = scale()
            val f = detector.scaleFactor.coerceIn(minOf(fitScale, 1f) / s, maxOf(fitScale, 1f) * 8 / s)
            m.postScale(f, f, detector.focusX, detector.focusY)
            settle(); onScaleChanged?.invoke()
            return true
        }
    })

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (scale() > fitScale * 1.01f) { fitToScreen(); return true }
            val f = fitScale * 2 / scale()
            m.postScale(f, f, e.x, e.y)
            settle(); onScaleChanged?.invoke()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // settle keeps the image centred along any side that fits, so this pans only when zoomed.
            m.postTranslate(-dx, -dy)
            settle()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            if (pinched || scale() > fitScale * 1.01f || abs(vx) < abs(vy) * 2) return false
            // A fling to the left shows the next image, to the right the previous one.
            if (vx < 0) onSwipeLeft?.invoke() else onSwipeRight?.invoke()
            return true
        }
    })

    init { scaleType = ScaleType.MATRIX }

    fun setOnScaleChanged(f: () -> Unit) { onScaleChanged = f }
    fun setOnSwipeLeft(f: () -> Unit) { onSwipeLeft = f }
    fun setOnSwipeRight(f: () -> Unit) { onSwipeRight = f }

    /** 当前缩放比（百分比，100 = 原始像素）。 */
    fun zoomPercent(): Int = (scale() * 100).roundToInt()

    /** 等比缩放到完整显示并居中。 */
    fun fitToScreen() {
        val d = drawable
        pendingFit = d == null || width == 0 || height == 0
        if (d == null || pendingFit) return
        fitScale = minOf(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        m.setScale(fitScale, fitScale)
        settle(); onScaleChanged?.invoke()
    }

    /** 原始尺寸（1:1）居中显示。 */
    fun actualSize() {
        if (drawable == null) return
        m.setScale(1f, 1f)
        settle(); onScaleChanged?.invoke()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // pendingFit is still false while the superclass constructor calls this.
        if (pendingFit) fitToScreen()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (pendingFit) fitToScreen()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) pinched = false
        if (event.pointerCount > 1) pinched = true
        scaler.onTouchEvent(event)
        gestures.onTouchEvent(event)
        return true
    }

    private fun scale(): Float { m.getValues(values); return values[Matrix.MSCALE_X] }

    /** Centres each side of the image that fits the view and keeps the other's edges on screen. */
    private fun settle() {
        val d = drawable ?: return
        val r = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        m.mapRect(r)
        m.postTranslate(shift(r.left, r.right, width), shift(r.top, r.bottom, height))
        imageMatrix = m
    }

    private fun shift(start: Float, end: Float, size: Int): Float = when {
        end - start <= size -> (size - (end - start)) / 2 - start
        start > 0 -> -start
        end < size -> size - end
        else -> 0f
    }
}
