/*
 * Binds each MergeItem card with an image that is center-cropped, given rounded corners and
 * disk-cached, plus its name and a "数量" count. When qty is 0, the image is turned grayscale and
 * the count label is disabled. Every call goes through safe calls, so a null helper or item skips
 * each step that needs it instead of throwing.
 */
package com.raltenex.android.blindbox.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.MergeItem
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class BoxMergeRecyclerAdapter(layoutResId: Int, dataList: List<MergeItem>) : BaseQuickAdapter<MergeItem, BaseViewHolder?>(layoutResId, dataList) {

    override fun convert(helper: BaseViewHolder?, item: MergeItem?) {
        var options: RequestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
        // Rounding is applied after centerCrop, so the corners are cut from the cropped image with
        // a radius of 15.
        options = options.centerCrop().apply(RequestOptions.bitmapTransform(RoundedCorners(15)))
        ImageLoaderUtil.LoadImage(mContext, item?.image, helper?.getView<ImageView>(R.id.iv_goods_image), options)
        helper?.setText(R.id.tv_card_name, item?.name)
        val tv_number = helper?.getView<TextView>(R.id.tv_card_number)
        tv_number?.text = "数量" + item?.qty
        // A null item makes 0 != null true, so the label stays enabled; only a qty of exactly 0
        // disables it.
        tv_number?.isEnabled = 0 != item?.qty
        if (item?.qty == 0) {
            // A ColorMatrix with saturation 0 drops all color, which turns a card with nothing
            // left gray.
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            val f = ColorMatrixColorFilter(cm)
            helper?.getView<ImageView>(R.id.iv_goods_image)?.colorFilter = f
        } else {
            // The filter is cleared explicitly because a recycled view would otherwise keep the
            // gray filter from an earlier zero-quantity card.
            helper?.getView<ImageView>(R.id.iv_goods_image)?.colorFilter = null
        }
    }
}
