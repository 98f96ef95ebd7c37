/*
 * Binds one purchase order card showing its content, image and total. The coupon, balance and raw
 * amounts each carry a full-width yuan sign, followed by the purchase time, the order number and a
 * multi-line list of item names. The bean's isCollapse flag decides whether that list is shown and
 * which icon the expand button draws. Clicks on the price and on iv_expand go to the child-click
 * listener, which can change the flag and rebind.
 */
package com.raltenex.android.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.PurChaseOrder
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

import java.util.Date

import unnamed.dateFormat

class PurChaseOrderListRecyclerViewAdapter(
    layoutResId: Int, data: MutableList<PurChaseOrder>?
) : BaseQuickAdapter<PurChaseOrder, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: PurChaseOrder) {
        bindView(item, helper)

    }

    private fun bindView(
        bean: PurChaseOrder,
        helper: BaseViewHolder
    ) {
        helper.setText(R.id.tv_content, bean.content)

        ImageLoaderUtil.LoadImage(mContext, bean.image, helper.getView(R.id.iv_goods_image))
        helper.setText(R.id.tv_goods_num, "已购买了" + bean.items?.size + "个款式")
        helper.setText(R.id.tv_price, bean.amount)
        helper.setText(R.id.tv_coupon_amount, "￥" + bean.coupon_amount)
        helper.setText(R.id.tv_balance_amount, "￥" + bean.balance_amount)
        helper.setText(R.id.tv_raw_amount, "￥" + bean.raw_amount)

        // created_at is in seconds, and multiplying by 1000 gives the milliseconds that Date
        // expects; for example, 1500 becomes 1500000.
        helper.setText(R.id.tv_time, "购买时间：" + dateFormat(Date(bean.created_at * 1000)))
        helper.setText(R.id.tv_order_num, "订单号：" + bean.order_id)

        helper.setText(R.id.tv_raw_amount, "￥" + bean.raw_amount)


        // Each name is followed by a newline, so the text ends with a line break. An empty items
        // list leaves only the heading.
        var itemText = StringBuilder()
        itemText.append("购买款式:\n")
        for (item in bean.items) {
            itemText.append(item.name)
            itemText.append("\n")
        }
        helper.setText(R.id.tv_goods_items,  itemText.toString())

        helper.addOnClickListener(R.id.tv_price)
        helper.addOnClickListener(R.id.iv_expand)

        // setGone shows the list when its flag is true, so isCollapse == true means the names are
        // visible, and the icon is then ic_collapse.
        helper.setGone(R.id.llyt_items, bean.isCollapse);

        if (bean.isCollapse) {
            helper.setImageResource(R.id.iv_expand, R.drawable.ic_collapse)
        } else
            helper.setImageResource(R.id.iv_expand, R.drawable.ic_open)
    }
}
