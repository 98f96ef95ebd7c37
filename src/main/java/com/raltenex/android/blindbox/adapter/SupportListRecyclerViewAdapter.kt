/*
 * Lists support topics by title only, and passes a tap on the whole row to the adapter's
 * child-click callback.
 */
package com.raltenex.android.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.SupportItem

class SupportListRecyclerViewAdapter(layoutResId: Int, data: MutableList<SupportItem>?) :
    BaseQuickAdapter<SupportItem, BaseViewHolder?>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: SupportItem) {
        bindView(item, helper)
    }

    private fun bindView(bean: SupportItem, helper: BaseViewHolder) {
        helper.setText(R.id.tv_support_title, bean.title)
        // The click is registered on the row root, so the host reads which row was tapped from the
        // callback's position.
        helper.addOnClickListener(R.id.cl_support_item_root)
    }

}
