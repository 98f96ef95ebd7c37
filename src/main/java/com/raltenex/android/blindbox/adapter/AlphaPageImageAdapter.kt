/*
 * Feeds a banner whose pages are MovingImageView items. onCreateHolder inflates each page and
 * makes it fill the page. onBindView then loads the page's ImageBean image through
 * ImageLoaderUtil, center-cropped and with full disk caching.
 */
package com.raltenex.android.blindbox.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.ImageBean
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.raltenex.android.blindbox.widget.MovingImageView
import com.youth.banner.adapter.BannerAdapter

class AlphaPageImageAdapter(data: List<ImageBean>) : BannerAdapter<ImageBean, AlphaPageImageAdapter.BannerViewHolder>(data) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // The cast needs alpha_page_item_layout's root to be a MovingImageView. Because the layout
        // is inflated without a parent, its XML layout params are dropped, so the next line sets
        // MATCH_PARENT by hand.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.alpha_page_item_layout, null) as MovingImageView
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: BannerViewHolder?, data: ImageBean?, position: Int, size: Int) {
        val options = RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
        // If the holder or the data is null, nothing is loaded, and the page keeps whatever image
        // it showed before.
        if (holder != null && data != null) {
            ImageLoaderUtil.LoadImage(holder.imageView!!.context, data.image, holder.imageView, options)
        }
    }

    /**
     * The item view is the ImageView itself, so the holder keeps it for onBindView to load into.
     */
    inner class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView!!)
}
