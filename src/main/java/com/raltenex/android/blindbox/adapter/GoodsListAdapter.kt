/*
 * Binds each good's name and image into a list row.
 */
package com.raltenex.android.blindbox.adapter

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Good
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

/**
 * goodsList
 *
 */
class GoodsListAdapter(resId: Int, dataList: List<Good>) :
    BaseQuickAdapter<Good, BaseViewHolder>(resId, dataList) {
    override fun convert(helper: BaseViewHolder?, item: Good?) {
        helper?.setText(R.id.goodsName,item?.name)
        // centerInside scales a large image down to fit within the view without cropping, and
        // never enlarges a small one.
        ImageLoaderUtil.LoadImage(mContext,item?.image,helper?.getView(R.id.goodsImage),
            RequestOptions.centerInsideTransform())
    }
}
