/*
 * Lists the goods of a multi-box order, loading each image with centre-inside scaling and
 * numbering each entry.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.OrderStatusGood
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class LotteryGoodsAdapter(layoutResId : Int, dataList : List<OrderStatusGood>) : BaseQuickAdapter<OrderStatusGood, BaseViewHolder>(layoutResId,dataList) {

    override fun convert(helper: BaseViewHolder?, item: OrderStatusGood?) {
        ImageLoaderUtil.LoadImage(mContext, item?.image,
            helper?.getView<ImageView>(R.id.iv_lottery_goods_image),   RequestOptions.centerInsideTransform())
        // The index comes from indexOf plus one, so the first item shows 1; equal items repeated
        // in the list all get the number of the first match.
        helper?.setText(R.id.btn_index, mContext.getString(R.string.open_multil_box_index_tip,data.indexOf(item)+1))
    }
}
