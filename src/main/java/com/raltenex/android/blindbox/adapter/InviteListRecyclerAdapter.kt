/*
 * Binds invite rows showing the nickname, the reward as text and the creation time.
 */
package com.raltenex.android.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.InviteListItem

import java.util.Date

import unnamed.dateFormat

class InviteListRecyclerAdapter(layoutResId: Int, dataList: List<InviteListItem>) : BaseQuickAdapter<InviteListItem, BaseViewHolder>(layoutResId,dataList) {
    override fun convert(helper: BaseViewHolder, bean: InviteListItem) {
        helper.setText(R.id.tv_user, bean.nickname)
        helper.setText(R.id.tv_prize, bean.reward.toString())
        // created_at is scaled by 1000 because Date takes milliseconds; a value of 1000 becomes
        // Date(1000000) before dateFormat renders it.
        helper.setText(R.id.tv_time, dateFormat(Date(bean.created_at *  1000)))
    }
}
