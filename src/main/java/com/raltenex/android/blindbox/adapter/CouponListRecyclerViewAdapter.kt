/*
 * Binds coupon rows with content, name, a white "¥" price and an expiry line. The operation button
 * and cover follow the adapter-wide state rather than anything on each coupon. The caller
 * therefore sets state for the whole list before refreshing.
 */
package com.raltenex.android.blindbox.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.CouponItem

import java.util.Date

import unnamed.dateFormat
import unnamed.generateCenterSpannableText

/**
 * 优惠券列表
 *
 */
class CouponListRecyclerViewAdapter(layoutResId: Int, data: List<CouponItem>?) :
    BaseQuickAdapter<CouponItem, BaseViewHolder?>(layoutResId, data) {
    /**
     * Applies to every row: -3 means expired, -1 usable and 1 used. Any other value leaves the
     * button and cover as the layout or a recycled row left them.
     */
    var state = -1

    override fun convert(helper: BaseViewHolder, item: CouponItem) {
        bindView(item, helper)
    }

    private fun bindView(bean: CouponItem, helper: BaseViewHolder) {
        helper.setText(R.id.tv_content, bean.content)
        helper.setText(R.id.tv_name, bean.name)
        helper.getView<TextView>(R.id.tv_price).apply {
            text = "¥".generateCenterSpannableText(
                color = Color.WHITE
            )
            append(bean.price.toString())
        }
        // end_at is in seconds, so it is multiplied by 1000 to give Date milliseconds; 60 becomes
        // 60000.
        val dateString = Date(bean.end_at * 1000).dateFormat()

        helper.setText(R.id.tv_time, "$dateString" + "过期")
        when (state) {
            -3 -> {
                helper.setTextColor(R.id.tv_operation, Color.BLACK)
                helper.setText(R.id.tv_operation, "已过期")
                // Passing true to setGone shows the cover, so only expired coupons are overlaid.
                helper.setGone(R.id.cover, true)
                helper.setBackgroundRes(R.id.tv_operation, R.drawable.shape_operation_disable_bac)
            }
            -1 -> {
                helper.setText(R.id.tv_operation, "去使用")
                helper.setGone(R.id.cover, false)
                // Only usable coupons register the button, so its taps reach the child-click
                // listener.
                helper.addOnClickListener(R.id.tv_operation)
                helper.setTextColor(R.id.tv_operation, Color.BLACK)
                helper.setBackgroundRes(R.id.tv_operation, R.drawable.shape_operation_bac)
            }
            1 -> {
                helper.setText(R.id.tv_operation, "已使用")
                helper.setTextColor(R.id.tv_operation, Color.WHITE)
                helper.setGone(R.id.cover, false)
                helper.setBackgroundRes(R.id.tv_operation, R.drawable.shape_coupon_used_bac)
            }
        }
    }
}
