/*
 * Binds lottery cards with the name, the serial through the lottery_sn format, the image with
 * default loader options, the prize value, and a progress bar with a percentage label.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Lottery
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class LotteryAdapter(resId: Int, datas: List<Lottery>) : BaseQuickAdapter<Lottery, BaseViewHolder>(resId,datas) {

    override fun convert(helper: BaseViewHolder?, item: Lottery?) {
        helper?.setText(R.id.lotteryTitle, item?.name)
        helper?.setText(R.id.lotterySerialNum, mContext.getString(R.string.lottery_sn,item?.sn))
        ImageLoaderUtil.LoadImage(
            mContext, item?.lottery_image,
            helper?.getView<ImageView?>(R.id.lotteryImage)
        )
        helper?.setText(R.id.lotteryGoodsPrice, "奖品价值：￥" + item?.goods_price)
        // progress is converted to Double and then truncated by toInt, so 37.8 sets the bar to 37
        // and the label to the lottery_progress text followed by "%". If progress is null, neither
        // view is updated.
        val progress = item?.progress?.toDouble()
        progress?.run {
            helper?.setProgress(R.id.lotteryProgressBar, progress?.toInt()!!)
            helper?.setText(R.id.lotteryProgressText, mContext.getString(R.string.lottery_progress,progress?.toInt())+"%")
        }
    }
}
