/*
 * Binds each BoxGood row: its name, its image fitted to center with full disk caching, and one of
 * two states chosen by qty. The image, recovery, deliver and collect views are registered as child
 * clicks, so the caller handles them through the adapter's item-child click listener.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.BoxGood
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class BoxDetailListRecyclerViewAdapter(layoutResId: Int, data: List<BoxGood?>) : BaseQuickAdapter<BoxGood, BaseViewHolder?>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: BoxGood) {
        bindView(item, helper)
    }

    private fun bindView(bean: BoxGood, helper: BaseViewHolder) {
        helper.setText(R.id.tv_goods_name, bean.name)
        val qty = bean.qty
        // A null or nonzero qty counts as held. That state hides the collect button, shows the
        // operation container and the quantity label on a black background, and sets the label to
        // "数量:" plus qty, for example "数量:3".
        if (qty == null || qty != 0) {
            helper.setGone(R.id.tv_goods_collect, false)
            helper.setGone(R.id.operation_container, true)
            helper.setGone(R.id.tv_goods_num, true)
            helper.setBackgroundRes(R.id.tv_goods_num, R.drawable.shape_box_detail_btn_black_bac)
            helper.setText(R.id.tv_goods_num, "数量:" + bean.qty)
        } else {
            // Only qty 0 reaches this branch. It hides the operations and the quantity label and
            // shows the collect button.
            helper.setGone(R.id.operation_container, false)
            helper.setGone(R.id.tv_goods_num, false)
            helper.setGone(R.id.tv_goods_collect, true)
            // The background is still reset while the label is hidden, so a recycled row starts
            // from this drawable if it later shows the label.
            helper.setBackgroundRes(R.id.tv_goods_num, R.drawable.shape_box_detail_btn_bac)
        }
        val options = RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
        ImageLoaderUtil.LoadImage(mContext, bean.image, helper.getView<ImageView>(R.id.iv_goods_image), options)
        helper.addOnClickListener(R.id.btn_recovery)
        helper.addOnClickListener(R.id.btn_deliver)
        helper.addOnClickListener(R.id.tv_goods_collect)
        helper.addOnClickListener(R.id.iv_goods_image)
    }
}
