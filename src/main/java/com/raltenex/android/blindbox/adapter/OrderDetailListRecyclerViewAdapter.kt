/*
 * Binds one ordered item per row of an order's detail list, showing its image, name and price text
 * with a fixed quantity label. convert only forwards to bindView.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.ItemOrder
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class OrderDetailListRecyclerViewAdapter(
    layoutResId: Int, data: MutableList<ItemOrder>?
) : BaseQuickAdapter<ItemOrder, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: ItemOrder) {
        bindView(item, helper)


    }

    private fun bindView(
        item: ItemOrder,
        helper: BaseViewHolder
    ) {
        val good_image: ImageView = helper.getView(R.id.iv_goods_image)
        val good_tv: TextView = helper.getView(R.id.tv_goods_name)
        val price: TextView = helper.getView(R.id.tv_goods_price)
        val num: TextView = helper.getView(R.id.tv_goods_num)
        ImageLoaderUtil.LoadImage(mContext, item.image, good_image)
        good_tv.text = item.name
        price.text = item.price
        // The quantity always reads x1 whatever the item holds, which matches the goods rows in
        // the order list.
        num.text = "x" + "1"

    }
}
