/*
 * Binds each BillItem row with its content, amount and creation time. The time is shown only when
 * created_at is present.
 */
package com.raltenex.android.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.BillItem
import unnamed.dateFormat
import java.util.Date

class BillListRecyclerViewAdapter(layoutResId: Int, data: List<BillItem?>) : BaseQuickAdapter<BillItem, BaseViewHolder?>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: BillItem) {
        bindView(item, helper)
    }

    private fun bindView(bean: BillItem, helper: BaseViewHolder) {
        helper.setText(R.id.tv_title, bean.content)
        val create_at = bean.created_at
        if (create_at != null) {
            // created_at is multiplied by 1000 because Date takes milliseconds. For example,
            // 1,600,000,000 becomes 1,600,000,000,000 ms. If the value is null, the time view
            // keeps whatever text it had.
            helper.setText(R.id.tv_time, dateFormat(Date(create_at * 1000)))
        }
        helper.setText(R.id.tv_price, bean.amount)
    }
}
