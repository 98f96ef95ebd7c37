/*
 * Feeds a banner of guide pages: each entry is handed to ImageLoaderUtil as a centre-cropped
 * image, and only the final page shows the enter and close controls. The banner library calls
 * onCreateHolder to inflate a page and onBindView to fill it. On the last page both controls call
 * the single enterClickListener, which callers set through setOnEnterClickListener before the user
 * reaches that page.
 */
package com.raltenex.android.blindbox.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.youth.banner.adapter.BannerAdapter

class GuideImageAdapter(data: List<Int?>) : BannerAdapter<Int, GuideImageAdapter.BannerViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val layout =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_guide_banner_item, parent, false)
        return BannerViewHolder(layout)
    }

    override fun onBindView(
        holder: BannerViewHolder?,
        id: Int?,
        position: Int,
        size: Int
    ) {
        val options = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        holder?: return
        val ivBanner = holder.layout.findViewById<ImageView>(R.id.iv_banner)
        val tvEnter = holder.layout.findViewById<TextView>(R.id.tv_enter)
        val ivClose = holder.layout.findViewById<ImageView>(R.id.iv_close)
        //最后一页显示进入按钮跟关闭按钮，并且添加事件
        if (position == mDatas.size - 1) {
            tvEnter.visibility = View.VISIBLE
            tvEnter.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    enterClickListener?.onEnterClick()
                }
            })
            ivClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    enterClickListener?.onEnterClick()
                }
            })
            ivClose.visibility = View.VISIBLE
        } else {
            tvEnter.visibility = View.GONE
            ivClose.visibility = View.GONE
        }
        ImageLoaderUtil.LoadImage(ivBanner.context, id, ivBanner, options)
    }

    interface onEnterClickListener{
        fun onEnterClick()
    }

    /**
     * Null by default, so taps on the last page do nothing until a listener is set; it can also be
     * assigned directly instead of through the setter.
     */
    var enterClickListener: onEnterClickListener? = null

    fun setOnEnterClickListener(enterClickListener: onEnterClickListener){
        this.enterClickListener = enterClickListener
    }

    inner class BannerViewHolder(var layout: View) : RecyclerView.ViewHolder(layout)
}
