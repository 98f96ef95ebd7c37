/*
 * Binds a sectioned recovery list in which header rows and goods rows are drawn by separate
 * methods of the same adapter. Each goods row shows a wrapped goods bean and carries its own
 * selection flag. Each header shows a title and a toggle label that follows the header's own
 * selection flag. Row, checkbox and select-all taps are written back to the section items or
 * passed on as child clicks, so the hosting screen must handle select-all and totals itself.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.RecoverySection
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class RecoveryListRecyclerViewAdapter(
    layoutResId: Int,
    sectionHeadResId: Int,
    data: MutableList<RecoverySection>?
) : BaseSectionQuickAdapter<RecoverySection, BaseViewHolder>(layoutResId,sectionHeadResId,data) {
    override fun convert(helper: BaseViewHolder?, item: RecoverySection?) {
        // Goods rows hold their bean in t, while headers are drawn by convertHead; the !! throws
        // if the adapter is handed a null item.
        val goodsBean = item!!.t
        helper!!.setText(R.id.tv_goods_name, goodsBean.name)
        helper.setText(R.id.tv_goods_num, "￥:"+goodsBean.recover_price)
        ImageLoaderUtil.LoadImage(mContext, goodsBean.image, helper.getView<ImageView>(R.id.iv_goods_image), RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL));
        // A recycled holder still carries the previous binding's listener while this runs, which
        // is why that listener ignores changes that are not presses.
        helper.setChecked(R.id.cb_box, item.isSelected)
        // Only react to user taps, not to programmatic state changes while binding
        helper.setOnCheckedChangeListener(R.id.cb_box) { buttonView, isChecked ->
            if (buttonView.isPressed){
                // Only this row's flag changes; the section header's select-all flag and label are
                // not recomputed here.
                item.isSelected = isChecked
            }
        }
        // A tap on the row root goes to the adapter's child-click callback rather than toggling
        // the checkbox.
        helper.addOnClickListener(R.id.order_root)
    }

    override fun convertHead(helper: BaseViewHolder?, item: RecoverySection?) {
        helper!!.setText(R.id.tv_title, item!!.header)
        // The label is picked from the header item's own isSelected, so whoever flips that flag
        // must rebind the header for the label to change.
        if(item.isSelected) {
            helper.setText(R.id.tv_select_all,"取消全选")
        } else {
            helper.setText(R.id.tv_select_all,"全选")
        }
        // With BaseViewHolder.setGone, false hides the view and true shows it, so the divider
        // appears only above headers after the first one.
        if (helper.adapterPosition == 0) {
            helper.setGone(R.id.line, false)
        }else {
            helper.setGone(R.id.line, true)
        }
        // Select-all is only reported as a child click, and the items of the section are not
        // changed here.
        helper.addOnClickListener(R.id.tv_select_all)
    }
}
