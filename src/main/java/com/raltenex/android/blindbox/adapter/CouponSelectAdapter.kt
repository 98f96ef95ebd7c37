/*
 * Shows each checkout coupon as one text line: the name, an amount in the price colour, and a
 * usage condition. A checkbox is marked only on the row whose index equals mCheckedItemIndex. The
 * caller changes mCheckedItemIndex and refreshes to move the check.
 */
package com.raltenex.android.blindbox.adapter

import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.CheckoutCoupon

import unnamed.generateCenterSpannableText

/**
 * 支付结算后可用优惠券列表
 *
 */
class CouponSelectAdapter(
    layoutResId: Int,
    data: List<CheckoutCoupon>, var mCheckedItemIndex: Int
) :
    BaseQuickAdapter<CheckoutCoupon?, BaseViewHolder?>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: CheckoutCoupon?) {
        val tv_coupon_name = helper?.getView<TextView>(R.id.tv_coupon_name)
        tv_coupon_name?.setText(item?.name + " ")
        // An empty price string skips the amount entirely.
        if (item?.price != "") {
            var price = " ¥${item?.price} "
            tv_coupon_name?.append(
                price?.generateCenterSpannableText(
                    color = mContext.resources.getColor(R.color.price_text_color),
                    relativeSize = 1f
                )
            )
        }
        if (!TextUtils.isEmpty(item?.condition)) {
            // A condition of "0" means no minimum; otherwise "100", for example, reads 满100可用.
            if (item?.condition != "0") {
                tv_coupon_name?.append("满" + item?.condition + "可用")
            } else {
                tv_coupon_name?.append("无门槛")
            }
        }
        // indexOf yields the first equal element, so the row is compared by that coupon's index. A
        // value of -1 checks nothing.
        helper?.setChecked(R.id.cb_select, mCheckedItemIndex == getData().indexOf(item))
        if (mCheckedItemIndex == getData().indexOf(item)) {
            helper?.setChecked(R.id.cb_select, true)
        } else {
            helper?.setChecked(R.id.cb_select, false)
        }
    }
}
