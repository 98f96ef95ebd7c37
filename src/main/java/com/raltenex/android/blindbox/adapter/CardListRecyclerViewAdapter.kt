/*
 * Binds each card row to its card id, password and a 1-based sequence number, and registers the
 * copy button so its taps reach the adapter's child-click listener.
 */
package com.raltenex.android.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.CardItem

/**
 * 密钥列表
 *
 */
class CardListRecyclerViewAdapter(layoutResId: Int, data: List<CardItem>?) :
    BaseQuickAdapter<CardItem, BaseViewHolder?>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: CardItem) {
        bindView(item, helper)
    }

    private fun bindView(bean: CardItem, helper: BaseViewHolder) {
        // adapterPosition is 0-based, so the first row is labelled "1、".
        val index = (helper.adapterPosition + 1).toString()
        helper.setText(R.id.tv_card_id, "卡号：${bean.card_id}")
        helper.setText(R.id.tv_card_number, "$index、")
        helper.setText(R.id.tv_card_pwd, "卡密：${bean.pwd}")
        helper.addOnClickListener(R.id.btn_copy)
    }
}
