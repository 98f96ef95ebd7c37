/*
 * Binds the recharge price options. Each PriceItem's isSelected flag picks white or black for both
 * the styled currency sign and the digits. The same flag is also pushed into the TextView's
 * selected state, so selector drawables can follow it. One shared is_first flag picks the bonus
 * wording for every row at once.
 */
package com.raltenex.android.blindbox.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.PriceItem

import unnamed.generateCenterSpannableText

class PriceListRecyclerViewAdapter(
    layoutResId: Int, data: MutableList<PriceItem>?
) : BaseQuickAdapter<PriceItem, BaseViewHolder>(layoutResId, data) {

    /**
     * This flag is read on every bind, so after changing it the caller must refresh the rows
     * before the new wording appears.
     */
    var is_first = false

    override fun convert(helper: BaseViewHolder, item: PriceItem) {
        bindView(item, helper)
    }

    private fun bindView(
        bean: PriceItem,
        helper: BaseViewHolder
    ) {
        val rechargeTextView: TextView = helper.getView(R.id.tv_recharge_price)
        // The selected state drives any state-list background or drawable on the view, alongside
        // the explicit colours set below.
        rechargeTextView.setSelected(bean.isSelected)
        if (bean.isSelected) {
            rechargeTextView.text = generateCenterSpannableText("¥", Color.WHITE)
            rechargeTextView.append(bean.price.toString())
            rechargeTextView.setTextColor(mContext.resources.getColor(R.color.white))
        } else {
            rechargeTextView.text = generateCenterSpannableText("¥", Color.BLACK)
            rechargeTextView.append(bean.price.toString())
            rechargeTextView.setTextColor(mContext.resources.getColor(R.color.black))
        }
        // This is exact string equality: only the literal 0.00 hides the bonus label, while 0 or
        // 0.0 would still show it.
        if (bean.largess_price.equals("0.00")) {
            helper.setVisible(R.id.tv_largess_price, false)
        } else {
            helper.setVisible(R.id.tv_largess_price, true)
        }

        if (is_first) {
            helper.setText(R.id.tv_largess_price, "首充送" + bean.largess_price + "盲币")
        } else {
            helper.setText(R.id.tv_largess_price, "非首充送" + bean.largess_price + "盲币")
        }

        // Taps on the whole price cell go to the child-click listener, which can then update
        // isSelected and rebind.
        helper.addOnClickListener(R.id.fl_price_root)

    }
}
