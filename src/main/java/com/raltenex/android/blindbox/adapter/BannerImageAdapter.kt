/*
 * Feeds a banner of Banner images, with one ImageView per page built in code. The scale mode is
 * fixed when the adapter is created and read on every bind. SCALE_TYPE_CENTER_CROP is the default
 * and gives a center crop. Any other value gives fit-center. Each image is loaded through
 * ImageLoaderUtil with full disk caching, and null holders or data are skipped.
 */
package com.raltenex.android.blindbox.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.raltenex.android.blindbox.bean.Banner
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.youth.banner.adapter.BannerAdapter

class BannerImageAdapter : BannerAdapter<Banner?, BannerImageAdapter.BannerViewHolder?> {
    /**
     * Stays SCALE_TYPE_CENTER_CROP unless the two-argument constructor replaces it.
     */
    private var scaleType = SCALE_TYPE_CENTER_CROP

    /**
     * Delegates to the one-argument constructor first, so the data reaches BannerAdapter before
     * the scale mode is overwritten.
     */
    constructor(data: List<Banner>, scaleType: Int) : this(data) {
        this.scaleType = scaleType
    }

    constructor(data: List<Banner>) : super(data)


    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        //注意，必须设置为MATCH_PARENT，这个布局相当于ViewPager2的itemView的布局参数
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder?, data: Banner?, position: Int, size: Int) {
        val options: RequestOptions
        // Only an exact match with SCALE_TYPE_CENTER_CROP (0) crops. For example, passing 1 or 5
        // both fall to the else branch and use fitCenter.
        options = if (scaleType == SCALE_TYPE_CENTER_CROP) {
            RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
        } else {
            RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
        }
        if (holder != null && data != null) {
            ImageLoaderUtil.LoadImage(holder.imageView!!.context, data.image, holder.imageView, options)
        }
    }

    inner class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView!!)

    companion object {
        /**
         * These are the values the two-argument constructor expects for its scale mode.
         */
        const val SCALE_TYPE_CENTER_CROP = 0
        const val SCALE_TYPE_CENTER_FIT_CENTER = 1
    }
}
