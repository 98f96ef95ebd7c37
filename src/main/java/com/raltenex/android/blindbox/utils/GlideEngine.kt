/*
 * Implements PictureSelector's ImageEngine with Glide, using one shared instance returned by
 * createGlideEngine. Plain loads go straight into the ImageView. Folder covers and grid cells are
 * decoded at 180 and 200 pixels square and center-cropped. The preview overload loads into a
 * CustomTarget, so it can choose the target view only when the bitmap arrives. It also brackets
 * the load with the callback's show and hide loading calls.
 */
package com.raltenex.android.blindbox.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loading done with Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** Preview: a long image goes to longImageView when the selector shows it, else to imageView. */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        callback?.onShowLoading()
        // Loaded as a Bitmap because SubsamplingScaleImageView takes an ImageSource built from a
        // bitmap, not a drawable.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                // Visibility is checked on delivery, so whichever view the selector shows at that
                // moment gets the image.
                if (longImageView != null && longImageView.visibility == View.VISIBLE) {
                    longImageView.setImage(ImageSource.cachedBitmap(resource))
                } else {
                    imageView.setImageBitmap(resource)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // Hides the loading indicator on failure too, so it does not stay up.
                callback?.onHideLoading()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // override() sets the decode size, so a 4000-pixel photo is decoded at 180×180 for a
        // folder cover.
        Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    companion object {
        private val instance = GlideEngine()

        fun createGlideEngine(): GlideEngine = instance
    }
}
