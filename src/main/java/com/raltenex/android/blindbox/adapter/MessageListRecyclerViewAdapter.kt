/*
 * Binds message rows with the title, content and creation time, plus a view link only for messages
 * that carry a link.
 */
package com.raltenex.android.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.MessageItem

import java.util.Date

import unnamed.dateFormat

class MessageListRecyclerViewAdapter(layoutResId: Int, data: MutableList<MessageItem>?) : BaseQuickAdapter<MessageItem,BaseViewHolder>(layoutResId,data) {
    override fun convert(helper: BaseViewHolder, item: MessageItem) {
        bindView(item,helper)
    }

    private fun bindView(bean: MessageItem,helper: BaseViewHolder){
        helper.setText(R.id.tv_title,bean.title)
        helper.setText(R.id.tv_content,bean.content)
        // created_at is in seconds, so it is multiplied by 1000 for Date.
        helper.setText(R.id.tv_time, dateFormat(Date(bean.created_at *  1000)))
        if (bean.link == null) {
            helper.setGone(R.id.line, false)
            helper.setGone(R.id.tv_view, false)
        } else {
            helper.setGone(R.id.line, true)
            helper.setGone(R.id.tv_view, true)
        }
        // The child click is registered on every row, but when link is null the view label is
        // hidden and cannot be tapped.
        helper.addOnClickListener(R.id.tv_view)
    }
}
