package com.raltenex.android.blindbox.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import kotlin.math.abs

/**
 * Stack blur: every pixel becomes the triangle-weighted mean of its neighbours within the radius,
 * done as a row pass then a column pass with running sums. Alpha is kept.
 */
object FastBlur {
    fun doBlur(sentBitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap {
        val bitmap = if (canReuseInBitmap && sentBitmap.isMutable) sentBitmap
        else sentBitmap.copy(sentBitmap.config ?: Bitmap.Config.ARGB_8888, true)
        if (radius < 1) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val pix = IntArray(w * h)
        bitmap.getPixels(pix, 0, w, 0, 0, w, h)
        val tmp = pix.copyOf()
        for (y in 0 until h) blurLine(pix, tmp, y * w, 1, w, radius)
        for (x in 0 until w) blurLine(tmp, pix, x, w, h, radius)
        bitmap.setPixels(pix, 0, w, 0, 0, w, h)
        return bitmap
    }

    /** Blurs the n pixels at start, start+step, … of src into the same places of dst. */
    private fun blurLine(src: IntArray, dst: IntArray, start: Int, step: Int, n: Int, r: Int) {
        val div = (r + 1) * (r + 1)
        for (shift in intArrayOf(16, 8, 0)) {
            fun v(i: Int) = (src[start + step * i.coerceIn(0, n - 1)] shr shift) and 0xff
            var sum = 0
            var outSum = 0 // pixels x-r..x, whose weight drops by one on the next step
            var inSum = 0 // pixels x+1..x+r+1, whose weight grows by one on the next step
            for (i in -r..r) sum += (r + 1 - abs(i)) * v(i)
            for (i in -r..0) outSum += v(i)
            for (i in 1..r + 1) inSum += v(i)
            for (x in 0 until n) {
                val idx = start + step * x
                dst[idx] = (dst[idx] and (0xff shl shift).inv()) or ((sum / div) shl shift)
                sum += inSum - outSum
                outSum += v(x + 1) - v(x - r)
                inSum += v(x + r + 2) - v(x + 1)
            }
        }
    }

    /** Draws the drawable into a new ARGB bitmap of its intrinsic size (at least 1×1). */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val w = drawable.intrinsicWidth.coerceAtLeast(1)
        val h = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }
}
