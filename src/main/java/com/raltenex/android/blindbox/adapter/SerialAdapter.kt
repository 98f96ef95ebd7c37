/*
 * Binds series cards with an image, a name and a yen-prefixed price, loading images fit-centred
 * with Glide caching everything on disk. The image card is the only tappable child, and its taps
 * go to the adapter's child-click callback.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class SerialAdapter(datas: MutableList<Serial>,resId:Int) : BaseQuickAdapter<Serial, BaseViewHolder>(resId, datas) {
    override fun convert(helper: BaseViewHolder?, item: Serial?) {
        ImageLoaderUtil.LoadImage(mContext, item?.image, helper?.getView<ImageView>(R.id.serialImage),
            RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
        helper?.setText(R.id.serialName,item?.name)
        // If item is null, string concatenation turns the missing price into the text "null" after
        // the sign.
        helper?.setText(R.id.serialPrice,"￥"+item?.price)
        helper?.addOnClickListener(R.id.serialImageCardView)
    }

}
