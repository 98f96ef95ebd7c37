/*
 * Binds a prize held from a box: its name, a quantity line and a circular image. Which actions are
 * shown depends on the quantity. Taps on the deliver button and on the collect text both go to the
 * adapter's child-click listener, which tells them apart by view id.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.BoxGood
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class PrizeListRecyclerViewAdapter(layoutResId: Int, data: MutableList<BoxGood>?) :
    BaseQuickAdapter<BoxGood, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: BoxGood) {
        bindView(item, helper)

    }

    private fun bindView(
        bean: BoxGood,
        helper: BaseViewHolder
    ) {

        helper.setText(R.id.tv_goods_name, bean.name)


        helper.setText(R.id.tv_number, "数量:${bean.qty}")

        // setGone shows a view when passed true. With qty 0 the operation container is hidden and
        // the collect text is shown; any other qty shows the operations and hides the collect
        // text.
        if (bean.qty == 0) {
            helper.setGone(R.id.operation_container, false)
            helper.setGone(R.id.tv_goods_collect, true)
        } else {
            helper.setGone(R.id.operation_container, true)
            helper.setGone(R.id.tv_goods_collect, false)
        }


        // fitCenter runs before circleCrop, and DiskCacheStrategy.ALL caches both the source image
        // and the transformed result.
        var options = RequestOptions()
            .fitCenter().circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        ImageLoaderUtil.LoadImage(
            mContext, bean.image, helper.getView<ImageView>(R.id.iv_goods_image), options
        )

        helper.addOnClickListener(R.id.btn_deliver)
        helper.addOnClickListener(R.id.tv_goods_collect)

    }
}
