/*
 * Binds series list cards with image, name, price and a collect counter. Both the image card and
 * the counter report taps as child clicks. The counter's colour follows the item's collect flag.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class SerialListAdapter(datas: MutableList<Serial>,resId:Int) : BaseQuickAdapter<Serial, BaseViewHolder>(resId, datas){
    override fun convert(helper: BaseViewHolder?, item: Serial?) {
        ImageLoaderUtil.LoadImage(mContext,item?.image,helper?.getView<ImageView>(R.id.serialImage))
        helper?.setText(R.id.serialName,item?.name)
        helper?.setText(R.id.serialPrice,"￥"+item?.price)
        helper?.addOnClickListener(R.id.serialImageCardView)
        helper?.addOnClickListener(R.id.seriesCollect)
        if (item != null) {
            val collectText = item.collect_num
            // A collect_num of 12 shows as "♡ 12".
            helper?.setText(R.id.seriesCollect,"♡ $collectText")
        }
        // A null item or any value other than 1 falls to the gray branch, so a recycled row never
        // keeps the gold colour.
        if(item?.is_collect == 1){
            helper?.setTextColor(R.id.seriesCollect, mContext.resources.getColor(R.color.mediumgold))
        }else{
            helper?.setTextColor(R.id.seriesCollect, mContext.resources.getColor(R.color.gray))
        }
    }
}
