/*
 * Binds an order card whose goods rows are built by hand inside a LinearLayout rather than by a
 * nested list. Each bind clears the container, inflates order_list_item once for every entry in
 * items, fills it like an order-detail row and appends it. An order with an empty items list shows
 * only the id and status. Clicks on order_root reach the adapter's child-click listener.
 */
package com.raltenex.android.blindbox.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Order
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class OrderListRecyclerViewAdapter(
    layoutResId: Int, data: MutableList<Order>?
) : BaseQuickAdapter<Order, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: Order) {
        bindView(item, helper)


    }

    private fun bindView(
        bean: Order,
        helper: BaseViewHolder
    ) {
        helper.setText(R.id.tv_order_id, "订单编号 " + bean.order_id)
        helper.setText(R.id.tv_order_status, bean.status)
        helper.addOnClickListener(R.id.order_root)
        var orderContainer: LinearLayout = helper.getView(R.id.order_container)
        // Recycled cards still hold the rows of the order they showed before, so without this
        // clear the rows would pile up.
        orderContainer.removeAllViews()
        var view: View
        for (item in bean.items) {
            // With a null parent, the layout attributes on the row's XML root are dropped, and
            // addView then gives the row the container's default layout params.
            view = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, null, false)

            val good_image: ImageView = view.findViewById(R.id.iv_goods_image)
            val good_tv: TextView = view.findViewById(R.id.tv_goods_name)
            val price: TextView = view.findViewById(R.id.tv_goods_price)
            val num: TextView = view.findViewById(R.id.tv_goods_num)
            ImageLoaderUtil.LoadImage(mContext, item.image, good_image)
            good_tv.text = item.name
            price.text = item.price
            // Each entry of items is one unit, so each reads "x1", as on the order detail.
            num.text = "x" + "1"

            orderContainer.addView(view)
        }


    }
}
