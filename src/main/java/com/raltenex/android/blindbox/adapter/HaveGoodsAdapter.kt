/*
 * Shows a list of HaveGood items, loading each item's image with centre-inside scaling and filling
 * the lottery-number label from the lottery_number format string with item.number. When the holder
 * is null, the safe calls skip all binding.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.HaveGood
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class HaveGoodsAdapter(layoutResId: Int, dataList: List<HaveGood>) : BaseQuickAdapter<HaveGood, BaseViewHolder>(layoutResId,dataList) {

    override fun convert(helper: BaseViewHolder?, item: HaveGood?) {

        ImageLoaderUtil.LoadImage(
            mContext, item?.image,
            helper?.getView<ImageView>(R.id.iv_goods_image),
            RequestOptions.centerInsideTransform()
        )
        helper?.setText(
            R.id.tv_lottery_number,
            mContext.getString(R.string.lottery_number,item?.number)
        )
    }
}
