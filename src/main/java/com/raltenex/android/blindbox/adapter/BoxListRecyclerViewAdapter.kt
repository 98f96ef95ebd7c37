/*
 * Binds each Box row: its name, a "have of total" progress string, a bar image, a read-only
 * progress bar and the have_total_num count. The whole row root is registered as a child click, so
 * the caller handles it through the adapter's item-child click listener.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import android.widget.SeekBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Box
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class BoxListRecyclerViewAdapter(layoutResId: Int, data: List<Box?>) : BaseQuickAdapter<Box, BaseViewHolder?>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Box) {
        bindView(item, helper)
    }

    private fun bindView(bean: Box, helper: BaseViewHolder) {
        helper.setText(R.id.tv_goods_name, bean.name)
        helper.setText(R.id.tv_goods_num, mContext.resources.getString(R.string.goods_progress, bean.have_num.toString(), bean.goods_num.toString()))
        //进度条
        ImageLoaderUtil.LoadImage(mContext, bean.bar_image, helper.getView<ImageView>(R.id.bar_image))
        val progressBar = helper.getView<SeekBar>(R.id.progress_goods)
        // max is set before progress because SeekBar clamps progress to the current max. For
        // example, with have_num 3 and goods_num 10, the bar shows 3 of 10.
        progressBar.max = bean.goods_num
        progressBar.progress = bean.have_num
        // Disabling the SeekBar stops the user from dragging the displayed progress.
        progressBar.isEnabled = false
        helper.setText(R.id.tv_have_num, bean.have_total_num.toString())
        helper.addOnClickListener(R.id.box_list_root)
    }
}
