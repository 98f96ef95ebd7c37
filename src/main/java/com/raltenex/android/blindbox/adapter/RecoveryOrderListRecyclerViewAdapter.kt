/*
 * Draws one card per recovery order: order id, formatted recovery time, total amount and a nested
 * list of the order's goods. The nested rows are plain inflated views added by hand to a
 * LinearLayout, not a child RecyclerView, so every bind rebuilds them from the order's items.
 */
package com.raltenex.android.blindbox.adapter

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.RecoverOrder
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import java.util.Date
import unnamed.dateFormat

class RecoveryOrderListRecyclerViewAdapter(layoutResId: Int, data: MutableList<RecoverOrder>?) :
    BaseQuickAdapter<RecoverOrder, BaseViewHolder?>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: RecoverOrder) {
        bindView(item, helper)
    }

    private fun bindView(bean: RecoverOrder, helper: BaseViewHolder) {
        helper.setText(R.id.tv_order_id, "订单编号：" + bean.order_id)
        // created_at is read as seconds and multiplied by 1000 for Date, which takes milliseconds,
        // so 1600000000 becomes 1600000000000.
        helper.setText(R.id.tv_time, "回收时间：" + Date(bean.created_at * 1000).dateFormat())
        val llytContainer = helper.getView<LinearLayout>(R.id.llyt_container)
        // Holders are recycled, so without this clear the goods rows of an earlier order would
        // stay on screen above this order's rows.
        llytContainer.removeAllViews()
        for (k in bean.items.indices) {
            val item = bean.items[k]
            val view =
                LayoutInflater.from(mContext).inflate(R.layout.recovery_order_item, null, false)
            val ivGoodsImg = view.findViewById<ImageView>(R.id.iv_goods_image)
            val tvGoodsName = view.findViewById<TextView>(R.id.tv_goods_name)
            val tvGoodsPrice = view.findViewById<TextView>(R.id.tv_goods_price)
            ImageLoaderUtil.LoadImage(mContext, item.image, ivGoodsImg)
            tvGoodsName.text = item.name
            tvGoodsPrice.text = item.recover_price
            llytContainer.addView(view)
        }
        // The card's total comes from the order's amount and is not summed from the item prices
        // listed above.
        helper.setText(R.id.tv_recover_price, "￥" + bean.amount)
    }
}
