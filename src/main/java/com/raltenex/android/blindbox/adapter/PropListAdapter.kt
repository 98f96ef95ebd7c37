/*
 * Binds each prop item's name and image, with the image centred inside its view and not cropped.
 * Both parameters are nullable, so a null item passes null text and a null image source on instead
 * of failing at this point.
 */
package com.raltenex.android.blindbox.adapter

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.PropChildItem
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class PropListAdapter(resId: Int, dataList: MutableList<PropChildItem>) :
    BaseQuickAdapter<PropChildItem, BaseViewHolder>(resId, dataList) {
    override fun convert(helper: BaseViewHolder?, item: PropChildItem?) {
        helper?.setText(R.id.goodsName, item?.name)
        ImageLoaderUtil.LoadImage(
            mContext,
            item?.image,
            helper?.getView(R.id.goodsImage),
            RequestOptions.centerInsideTransform()
        )
    }

}
