/*
 * Binds invite rows through bindView: the nickname, the reward price prefixed with a yen sign, and
 * the creation time.
 */
package com.raltenex.android.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.InviteItem

import java.util.Date

import unnamed.dateFormat

class InviteListRecyclerViewAdapter(layoutResId: Int, data: MutableList<InviteItem>?) : BaseQuickAdapter<InviteItem, BaseViewHolder>(layoutResId,data) {
    override fun convert(helper: BaseViewHolder, item: InviteItem) {
        bindView(item,helper)
    }

    private fun bindView(bean: InviteItem,helper: BaseViewHolder){
        helper.setText(R.id.tv_user,bean.nickname)
        helper.setText(R.id.tv_prize,"￥"+bean.reward_price)
        // created_at is multiplied by 1000 to turn seconds into the milliseconds Date expects, so
        // 60 becomes 60000.
        helper.setText(R.id.tv_time, dateFormat(Date(bean.created_at *  1000)))
    }
}
