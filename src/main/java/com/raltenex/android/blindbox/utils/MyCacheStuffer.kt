/*
 * Measures and draws each danmaku without the parent's span layout. measure sets a height of one
 * text line plus padding, and a width that leaves a square slot for the avatar, the gap and the
 * text. drawDanmaku fills that box with a rounded background, clips the avatar into a circle in
 * the square slot, then draws the text after it. Both read the danmaku's tag as a map: a missing
 * content draws as empty text, and a missing bitmap leaves the slot blank.
 */
package com.raltenex.android.blindbox.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer

/**
 * Draws a danmaku from its tag map: a round "bitmap" avatar, then the "content" text, on a
 * translucent dark pill.
 */
class MyCacheStuffer(context: Context) : SpannedCacheStuffer() {
    /**
     * Space between the avatar slot and the text, 4dp in pixels; at density 3 it is 12px.
     */
    private val gap = 4 * context.resources.displayMetrics.density
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x66000000 }
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private fun content(danmaku: BaseDanmaku) = ((danmaku.tag as? Map<*, *>)?.get("content") as? String) ?: ""
    private fun avatar(danmaku: BaseDanmaku) = (danmaku.tag as? Map<*, *>)?.get("bitmap") as? Bitmap

    /**
     * The height doubles as the avatar slot's side. For example, font spacing 40 and padding 5
     * give height 50 and width 50 + gap + text width + 10.
     */
    override fun measure(danmaku: BaseDanmaku, paint: TextPaint, fromWorkerThread: Boolean) {
        val height = paint.fontSpacing + 2 * danmaku.padding
        danmaku.paintHeight = height
        danmaku.paintWidth = height + gap + paint.measureText(content(danmaku)) + 2 * danmaku.padding
    }

    override fun drawDanmaku(
        danmaku: BaseDanmaku, canvas: Canvas, left: Float, top: Float,
        paint: TextPaint, fromWorkerThread: Boolean
    ) {
        val h = danmaku.paintHeight
        // A corner radius of half the height gives the rectangle round ends, making a pill.
        canvas.drawRoundRect(RectF(left, top, left + danmaku.paintWidth, top + h), h / 2, h / 2, bgPaint)
        avatar(danmaku)?.let {
            // The half-padding inset keeps the circle off the pill's edge.
            val inset = danmaku.padding / 2f
            val box = RectF(left + inset, top + inset, left + h - inset, top + h - inset)
            // save and restore limit the oval clip to the avatar, so the text drawn afterwards is
            // not clipped.
            canvas.save()
            canvas.clipPath(Path().apply { addOval(box, Path.Direction.CW) })
            canvas.drawBitmap(it, null, box, bitmapPaint)
            canvas.restore()
        }
        val x = left + h + gap
        // ascent is negative, so subtracting it moves the baseline down until the glyph tops sit
        // at the padding.
        val y = top + danmaku.padding - paint.ascent()
        // The stroke is drawn first so the filled text covers it; a zero shadow colour skips it.
        if (danmaku.textShadowColor != 0) drawStroke(danmaku, content(danmaku), canvas, x, y, paint)
        drawText(danmaku, content(danmaku), canvas, x, y, paint, fromWorkerThread)
    }
}
