/*
 * Binds a user's lottery history rows: the goods image, serial, name, lucky number, a grid of the
 * user's numbers, an expand toggle, the draw time and a status badge. Status 2 marks a drawn
 * lottery, 1 shows the soon badge, and 0 shows a waiting badge with a rounded progress bar. Taps
 * on the detail link and on the lottery area go to the adapter's child-click listener.
 */
package com.raltenex.android.blindbox.adapter

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.UserLotteryHistory
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.raltenex.android.blindbox.widget.MyGridView

import java.text.SimpleDateFormat

import kotlin.math.roundToInt

class LotteryHistoryAdapter(layoutResId: Int, data: List<UserLotteryHistory>) : BaseQuickAdapter<UserLotteryHistory, BaseViewHolder>(layoutResId, data) {
    /**
     * Formats lucky_time in the default locale; DateFormat.format treats a Long as epoch
     * milliseconds, not seconds.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    override fun convert(helper: BaseViewHolder?, item: UserLotteryHistory?) {

        ImageLoaderUtil.LoadImage(mContext, item?.goods_image, helper?.getView<ImageView>(R.id.iv_goods_image))
        helper?.setText(R.id.tv_lottery_num, mContext.getString(R.string.lottery_sn, item?.sn))
        helper?.setText(R.id.tv_goods_name, item?.goods_name)
        val lucky_number = item?.lucky_number
        // The number shows only when it is non-null and not zero; null or 0 leaves the label
        // blank.
        if ((lucky_number == null || lucky_number != 0L) && lucky_number != null)
            helper?.setText(R.id.tv_lottery_period, lucky_number.toString())
        else
            helper?.setText(R.id.tv_lottery_period, "")

        val numberItems = mutableListOf<String>()
        item?.numbers!!.map {numberItems.add(it.toInt().toString())}
        val gridView: MyGridView = helper!!.getView(R.id.gridView)
        // A new ArrayAdapter is built on every bind because rows are recycled and the grid must
        // show this item's numbers.
        val adapter: ArrayAdapter<*> = ArrayAdapter<String>(mContext, R.layout.text_item, numberItems)
        gridView.adapter = adapter
        // isExpand sets both the visibility of the grid and divider and the arrow icon: true shows
        // them along with the collapse icon.
        if (item.isExpand) {
            helper.setGone(R.id.gridView, true)
            helper.setGone(R.id.line, true)
            helper.setImageResource(R.id.iv_expand, R.drawable.ic_collapse_gray)
        } else {
            helper.setGone(R.id.line, false)
            helper.setGone(R.id.gridView, false)
            helper.setImageResource(R.id.iv_expand, R.drawable.ic_expand)
        }
        helper.addOnClickListener(R.id.tv_view_detail)
        helper.addOnClickListener(R.id.lottery_ly)

        if (item.lucky_time == 0L) {
            val tvLotteryTime = helper.getView<TextView>(R.id.tv_lottery_time)
            tvLotteryTime.visibility = View.GONE
        } else {
            helper.setText(R.id.tv_lottery_time, sdf.format(item.lucky_time))
            val tvLotteryTime = helper.getView<TextView>(R.id.tv_lottery_time)
            tvLotteryTime.visibility = View.VISIBLE
        }

        if (item.status == 2) {
            // 开奖记录，无需显示进度条
            helper.setGone(R.id.seekbar_container, false)
            // The badge reads lucky only when the winner's id equals the user id held by
            // MyApplication.instance.
            if (item.lucky_user_id.toLong() == MyApplication.instance.userid) {
                helper.setImageResource(R.id.iv_lottery_image, R.drawable.lottery_status_lucky)
            } else {
                helper.setImageResource(R.id.iv_lottery_image, R.drawable.lottery_status_unlucky)
            }
        } else if (item?.status == 1) {
            helper.setImageResource(R.id.iv_lottery_image, R.drawable.soon)
            helper.setGone(R.id.seekbar_container, false)
        } else if (item?.status == 0) {
            helper.setGone(R.id.seekbar_container, true)
            helper.setImageResource(
                R.id.iv_lottery_image,
                R.drawable.lottery_status_waiting)
            val seekBar = helper.getView<SeekBar>(R.id.progress_lottery)
            // roundToInt rounds to the nearest value, so a progress of 37.6 becomes 38 on both the
            // seekbar and the percentage label. Any status other than 0, 1 or 2 leaves the badge
            // and progress container as they were last bound.
            val progressValue: Int = item.progress.toDouble().roundToInt()
            seekBar.progress = progressValue
            helper?.setText(
                R.id.lotteryProgressText, mContext.getString(
                    R.string.lottery_progress, progressValue
                ) + "%"
            )
        }

    }
}
