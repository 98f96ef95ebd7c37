/*
 * Binds each favourite row's image, name and price, and reports taps on the delete icon through
 * the child-click listener.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.CollectItem
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

import unnamed.generateCenterSpannableText

/**
 * 我的收藏列表
 *
 */
class CollectListRecyclerViewAdapter(layoutResId: Int, data: List<CollectItem>?) :
    BaseQuickAdapter<CollectItem, BaseViewHolder?>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: CollectItem) {
        bindView(item, helper)
    }

    private fun bindView(bean: CollectItem, helper: BaseViewHolder) {
        ImageLoaderUtil.LoadImage(mContext, bean.image, helper.getView(R.id.iv_goods_image))
        helper.setText(R.id.tv_goods_name, bean.name)
        // The next block replaces this plain text, because assigning text drops it.
        helper.setText(R.id.tv_goods_price, bean.price)
        helper.getView<TextView>(R.id.tv_goods_price).apply {
            // A styled "¥" is written first and the price is appended after it, so a price of 9.9
            // shows as ¥9.9.
            text = "¥".generateCenterSpannableText(
                color = mContext.resources.getColor(R.color.price_text_color)
            )
            append(bean.price.toString())
        }
        helper.addOnClickListener(R.id.iv_delete)
    }
}
