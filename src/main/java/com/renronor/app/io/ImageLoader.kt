/*
 * Decodes an image from a file or content URI into a Drawable whose longer edge is kept near a
 * maximum. load first measures the image with readSize and picks a power-of-two sample with
 * sampleFor. On API 28+ it tries ImageDecoder with that sample, and otherwise or on failure falls
 * back to BitmapFactory with the same sample. openStream serves both the bounds pass and the
 * fallback decode, opening a new stream each time, so the source must be readable more than once.
 * Errors become a null result instead of exceptions.
 */
package com.renronor.app.io

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * 图片加载器，按长边限制采样解码以避免超大图片 OOM。
 *
 * 本类按优先级：
 *   1. 先用 `BitmapFactory.Options.inJustDecodeBounds` 测尺寸，算出采样率；
 *   2. API 28+ → `ImageDecoder`（软件分配器 + 按采样率缩小）；
 *   3. ImageDecoder 失败或 API 较低 → `BitmapFactory` 按 inSampleSize 解码；
 *   4. 都失败 → 返回 null，由调用方显示提示。
 */
object ImageLoader {

    /** 图片的长边再大也不超过 2048 像素，避免 OOM。 */
    const val MAX_EDGE = 2048

    /** 载入成功的结果。 */
    data class Loaded(val drawable: Drawable, val width: Int, val height: Int)

    /**
     * 从给定 URI（或缓存文件）解码 Drawable。
     * - 优先用 file 直接读，否则走 ContentResolver。
     * - 解码出错 / 格式不支持时返回 null，由调用方显示错误提示。
     */
    fun load(context: Context, uri: Uri, file: File?, maxEdge: Int = MAX_EDGE): Loaded? {
        // 1. 先读 bounds 算采样率
        val (w0, h0) = readSize(context, uri, file) ?: return null
        if (w0 <= 0 || h0 <= 0) return null
        /**
         * The sample is computed once and shared by both decode paths, so both shrink the image by
         * the same factor.
         */
        val sample = sampleFor(w0, h0, maxEdge)

        // 2. API 28+ 优先 ImageDecoder
        if (Build.VERSION.SDK_INT >= 28) {
            val d = runCatching {
                val source = if (file != null) ImageDecoder.createSource(file)
                else ImageDecoder.createSource(context.contentResolver, uri)
                ImageDecoder.decodeDrawable(source) { dec, _, _ ->
                    if (sample > 1) dec.setTargetSampleSize(sample)
                    // 软件分配器，解码到普通堆内存位图
                    dec.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                }
            }.getOrNull()
            if (d != null) {
                // If the drawable reports no intrinsic size, the size is estimated from the
                // bounds, e.g. 5000x3000 with sample 4 gives 1250x750.
                val w = d.intrinsicWidth.takeIf { it > 0 } ?: (w0 / sample)
                val h = d.intrinsicHeight.takeIf { it > 0 } ?: (h0 / sample)
                return Loaded(d, w, h)
            }
        }

        // 3. 回退 BitmapFactory
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        /**
         * A fresh stream is needed because readSize consumed and closed its own. A missing stream
         * or a null decode returns null.
         */
        val bmp = openStream(context, uri, file)?.use {
            BitmapFactory.decodeStream(it, null, opts)
        } ?: return null
        return Loaded(BitmapDrawable(context.resources, bmp), bmp.width, bmp.height)
    }

    private fun readSize(context: Context, uri: Uri, file: File?): Pair<Int, Int>? {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in, and no bitmap is
        // kept.
        openStream(context, uri, file)?.use { BitmapFactory.decodeStream(it, null, opts) }
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null
        return opts.outWidth to opts.outHeight
    }

    private fun sampleFor(w: Int, h: Int, maxEdge: Int): Int {
        var s = 1
        val longest = maxOf(w, h)
        // Doubles until the longer edge fits. For example, 5000 with maxEdge 2048 goes 5000, 2500,
        // 1250, giving 4.
        while (longest / s > maxEdge) s *= 2
        return s
    }

    private fun openStream(context: Context, uri: Uri, file: File?): InputStream? = when {
        // Errors while opening are swallowed and become null, which makes callers return null.
        file != null -> runCatching { FileInputStream(file) }.getOrNull()
        else -> runCatching { context.contentResolver.openInputStream(uri) }.getOrNull()
    }
}
