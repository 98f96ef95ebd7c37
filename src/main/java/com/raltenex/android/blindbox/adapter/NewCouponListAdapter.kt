/*
 * Binds one coupon per row. The price view gets a currency sign styled by
 * generateCenterSpannableText, followed by the plain price digits. The name and the validity
 * sentence, built from the day count, come straight from the Coupon.
 */
package com.raltenex.android.blindbox.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Coupon

import unnamed.generateCenterSpannableText

class NewCouponListAdapter(layoutResId: Int, data: MutableList<Coupon>) :
    BaseQuickAdapter<Coupon, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Coupon) {
        val couponPriceTxt = helper.getView<TextView>(R.id.tv_coupon_price)
        // The styled sign has to be set before the price is appended, because assigning text again
        // would replace the span.
        couponPriceTxt.text = generateCenterSpannableText("¥", Color.BLACK)
        couponPriceTxt.append(item.price.toString())
        helper.setText(R.id.tv_coupon_name, item.name)
        helper.setText(R.id.tv_coupon_remind, "领取后${item.day}天内有效")
    }
}
