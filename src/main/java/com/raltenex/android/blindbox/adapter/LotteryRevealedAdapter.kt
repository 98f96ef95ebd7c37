/*
 * Binds rows of lotteries that have already been drawn: the goods image, serial, name, lucky
 * number, draw time, and the winner's avatar and nickname.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.LotteryHistory
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

import java.text.SimpleDateFormat

class LotteryRevealedAdapter(layoutResId: Int, data: List<LotteryHistory>) : BaseQuickAdapter<LotteryHistory, BaseViewHolder>(layoutResId,data) {
    /**
     * lucky_time is passed straight to format, so it is read as epoch milliseconds in the default
     * locale.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    override fun convert(helper: BaseViewHolder?, item: LotteryHistory?) {

        ImageLoaderUtil.LoadImage(mContext, item?.goods_image, helper?.getView<ImageView>(R.id.iv_goods_image))
        helper?.setText(R.id.tv_lottery_num, mContext.getString(R.string.lottery_sn, item?.sn))
        helper?.setText(R.id.tv_goods_name, item?.goods_name)
        helper?.setText(R.id.tv_lottery_period, item?.lucky_number.toString())
        helper?.setText(R.id.tv_lottery_time,sdf.format(item?.lucky_time))
        // The avatar is cropped to a circle, and DiskCacheStrategy.ALL caches both the original
        // and the transformed image on disk.
        ImageLoaderUtil.LoadImage(mContext, item?.user?.avatar, helper?.getView<ImageView>(R.id.iv_lottery_head_image),
            RequestOptions
                .circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL))
        helper?.setText(R.id.tv_lottery_user, item?.user?.nickname)
    }
}
