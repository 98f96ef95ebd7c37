/*
 * Binds BoxOrder records into list rows through BaseQuickAdapter, whose convert callback hands
 * each row's holder and item to bindView. Each row gets the series image, the creation time, a
 * styled prefix followed by name and number, and a marker shown or hidden by the normal flag.
 */
package com.raltenex.android.blindbox.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.BoxOrder
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

import java.util.Date

import unnamed.dateFormat
import unnamed.generateCenterSpannableText

class UserBoxOrderRecyclerViewAdapter(layoutResId: Int, data: List<BoxOrder>?) :
    BaseQuickAdapter<BoxOrder, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: BoxOrder) {
        bindView(item, helper)
    }

    private fun bindView(bean: BoxOrder, helper: BaseViewHolder) {
        ImageLoaderUtil.LoadImage(mContext, bean.image, helper.getView(R.id.iv_series))
        // created_at is handed to Date as epoch milliseconds before formatting.
        helper.setText(R.id.tv_time, Date(bean.created_at).dateFormat())
        val tvContent = helper.getView<TextView>(R.id.tv_content)
        tvContent.text = generateCenterSpannableText("获得了", mContext.resources.getColor(R.color.black))
        // Appending after setting the text keeps the styled prefix in front of the plain
        // name:number suffix.
        tvContent.append("${bean.name}:${bean.number}")
        // Only normal == 1 hides the marker; any other value shows it, and both branches set
        // visibility so reused rows are reset.
        if (bean.normal == 1) {
            helper.getView<TextView>(R.id.tv_hidden).visibility = View.GONE
        } else {
            helper.getView<TextView>(R.id.tv_hidden).visibility = View.VISIBLE
        }
    }
}
