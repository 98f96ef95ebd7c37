/*
 * Binds Sery entries into rows through BaseQuickAdapter's convert, which passes each item to
 * bindView to load its image and set its name.
 */
package com.raltenex.android.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Sery
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class UserSeriesRecyclerViewAdapter(layoutResId: Int, data: List<Sery>?) :
    BaseQuickAdapter<Sery, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: Sery) {
        bindView(item, helper)
    }

    private fun bindView(bean: Sery, helper: BaseViewHolder) {
        ImageLoaderUtil.LoadImage(mContext, bean.image, helper.getView(R.id.iv_goods_image))
        helper.setText(R.id.tv_goods_name, bean.name)
        // Taps on the image reach the adapter's child-click listener, letting the owner react to a
        // chosen series.
        helper.addOnClickListener(R.id.iv_goods_image)
    }
}
