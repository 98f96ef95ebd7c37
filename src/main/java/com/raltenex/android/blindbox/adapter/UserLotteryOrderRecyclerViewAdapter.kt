/*
 * Binds LotteryItem entries into expandable rows through BaseQuickAdapter's convert, which
 * delegates to bindView. Each row shows goods and series images, serial, draw time, winning number
 * and a status badge, plus a grid of every held number with the winning one highlighted. userId
 * must be set before binding, since it decides which finished draws count as won.
 */
package com.raltenex.android.blindbox.adapter

import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.LotteryItem
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.raltenex.android.blindbox.widget.MyGridView

import java.text.SimpleDateFormat

import unnamed.generateCenterSpannableText

class UserLotteryOrderRecyclerViewAdapter(layoutResId: Int, data: List<LotteryItem>?) :
    BaseQuickAdapter<LotteryItem, BaseViewHolder>(layoutResId, data) {

    /**
     * Compared with lucky_user_id on finished draws; while it stays -1, a finished draw counts as
     * won only if lucky_user_id is also -1.
     */
    var userId = -1L
    /**
     * One formatter per adapter, reused for every row's draw time.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    override fun convert(helper: BaseViewHolder, item: LotteryItem) {
        bindView(item, helper)
    }

    private fun bindView(item: LotteryItem, helper: BaseViewHolder) {
        ImageLoaderUtil.LoadImage(mContext, item?.goods_image, helper?.getView(R.id.iv_goods_image))
        val series = item?.series
        ImageLoaderUtil.LoadImage(mContext, series?.image, helper?.getView(R.id.iv_series_img))
        helper?.setText(R.id.tv_series_name, series?.name)
        helper?.setText(R.id.tv_lottery_num, mContext.getString(R.string.lottery_sn, item?.sn))
        // A lucky_time of 0 hides the time view; otherwise it is formatted as epoch milliseconds
        // and made visible again, since a reused row may have hidden it.
        if (item?.lucky_time == 0L){
            helper?.getView<TextView>(R.id.tv_lottery_time)?.visibility = View.GONE
        }else{
            helper?.setText(R.id.tv_lottery_time, sdf.format(item?.lucky_time))
            helper?.getView<TextView>(R.id.tv_lottery_time)?.visibility = View.VISIBLE
        }
        helper?.setText(R.id.tv_goods_name, item?.goods_name)
        val lucky_number = item?.lucky_number
        // A winning number of 0 leaves the period text blank instead of showing 0.
        if (lucky_number != 0L)
            helper?.setText(R.id.tv_lottery_period, lucky_number.toString())
        else
            helper?.setText(R.id.tv_lottery_period, "")
        // Registered on each bind so taps on these views reach the adapter's child-click listener.
        helper.addOnClickListener(R.id.lottery_ly)
        helper.addOnClickListener(R.id.tv_view_detail)
        // Status 2 chooses a lucky or unlucky badge by matching the winner id against userId, and
        // only a win colors the period text with the price color; statuses 1 and 0 each get their
        // own badge in black.
        if (item.status == 2) {
            if (item.lucky_user_id.toLong() == userId) {
                helper.setImageResource(R.id.iv_lottery_image, R.drawable.lottery_status_lucky)
                helper?.setTextColor(R.id.tv_lottery_period, mContext.resources.getColor(R.color.price_text_color))
            } else {
                helper.setImageResource(R.id.iv_lottery_image, R.drawable.lottery_status_unlucky)
                helper?.setTextColor(R.id.tv_lottery_period, mContext.resources.getColor(R.color.black))
            }
        } else if (item.status == 1) {
            helper.setImageResource(R.id.iv_lottery_image, R.drawable.soon)
            helper?.setTextColor(R.id.tv_lottery_period, mContext.resources.getColor(R.color.black))
        } else if (item.status == 0) {
            helper.setImageResource(R.id.iv_lottery_image, R.drawable.lottery_status_waiting)
            helper?.setTextColor(R.id.tv_lottery_period, mContext.resources.getColor(R.color.black))
        }
        // Each held number becomes a styled string, and one equal to lucky_number gets the price
        // color, e.g. numbers [3, 7] with lucky_number 7 colors only 7.
        val stringList = ArrayList<CharSequence>()
        item.numbers.forEach {
            if (it.toLong() == lucky_number) {
                stringList.add(
                    generateCenterSpannableText(
                        it.toLong().toString(),
                        mContext.getColor(R.color.price_text_color),
                        1.0f
                    )
                )
            } else
                stringList.add(
                    generateCenterSpannableText(
                        it.toLong().toString(),
                        mContext.getColor(R.color.black),
                        1.0f
                    )
                )
        }
        val gridView = helper.getView<MyGridView>(R.id.gridView)
        // A new ArrayAdapter is built on every bind, so the grid always lists this item's numbers.
        val adapter = ArrayAdapter(mContext, R.layout.text_item, stringList)
        gridView.adapter = adapter
        // In this BaseViewHolder setGone(id, true) makes the view visible, so an expanded item
        // shows the grid and divider with the collapse icon, and a collapsed one hides both.
        if (item.isExpand) {
            helper.setGone(R.id.gridView, true)
            helper.setGone(R.id.line, true)
            helper.setImageResource(R.id.iv_expand, R.drawable.ic_collapse_gray)
        } else {
            helper.setGone(R.id.line, false)
            helper.setGone(R.id.gridView, false)
            helper.setImageResource(R.id.iv_expand, R.drawable.ic_expand)
        }
    }

}
