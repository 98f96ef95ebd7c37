package com.raltenex.android.blindbox.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Glide loads that do nothing when the context or view is missing or the activity is gone.
 */
object ImageLoaderUtil {
    private fun usable(context: Context?, imageView: ImageView?): Boolean =
        context != null && imageView != null && !(context is Activity && (context.isFinishing || context.isDestroyed))

    /** [src] is a url/path String or a drawable resource id. */
    @JvmStatic
    @JvmOverloads
    fun LoadImage(context: Context?, src: Any?, imageView: ImageView?, options: RequestOptions? = null) {
        if (!usable(context, imageView)) return
        val request = Glide.with(context!!).load(src)
        (if (options != null) request.apply(options) else request).into(imageView!!)
    }

    /** Animated when the source is a GIF; still images load too. */
    @JvmStatic
    fun LoadGifImage(context: Context?, url: String?, imageView: ImageView?) {
        if (!usable(context, imageView)) return
        Glide.with(context!!).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView!!)
    }
}
