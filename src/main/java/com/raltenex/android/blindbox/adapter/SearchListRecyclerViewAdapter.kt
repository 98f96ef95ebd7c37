/*
 * Binds search results, each showing image, name, a price led by a coloured currency sign, and a
 * collect icon whose selected state follows the result's collect flag. Taps on that icon are
 * passed to the adapter's child-click callback.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import unnamed.generateCenterSpannableText

class SearchListRecyclerViewAdapter(layoutResId: Int, data: MutableList<Serial>?) : BaseQuickAdapter<Serial, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Serial) {
        bindView(item, helper)
    }

    private fun bindView(bean: Serial, helper: BaseViewHolder) {
        ImageLoaderUtil.LoadImage(mContext, bean.image, helper.getView<ImageView>(R.id.iv_goods_image))
        helper.setText(R.id.tv_goods_name, bean.name)
        helper.setText(R.id.tv_goods_price, bean.price)
        val tvPrice = helper.getView<TextView>(R.id.tv_goods_price)
        // The text set just above is replaced here by a span holding only the "¥" sign in the
        // price colour, and the plain price is appended after it.
        val spannableString = generateCenterSpannableText("¥",mContext.resources.getColor(R.color.price_text_color))
        tvPrice.text = spannableString
        tvPrice.append(bean.price.toString())
        val ivCollect = helper.getView<ImageView>(R.id.iv_collect)
        // Only a value of exactly 1 marks the icon selected; 0 or any other value leaves it
        // unselected.
        ivCollect.isSelected = bean.is_collect == 1
        helper.addOnClickListener(R.id.iv_collect)
    }
}
