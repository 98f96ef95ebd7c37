/*
 * Binds a recommended product's title, its price with a yuan sign and its image for each row. If
 * item is null, the price line shows the text null after the sign, because the string template
 * renders null as text.
 */
package com.raltenex.android.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Recommend
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class RecommendAdapter(
    resId: Int,
    datas: MutableList<Recommend>
) : BaseQuickAdapter<Recommend, BaseViewHolder>(resId, datas) {


    override fun convert(helper: BaseViewHolder?, item: Recommend?) {
        helper?.setText(R.id.recommendName, item?.title)
        helper?.setText(R.id.recommendPrice, "￥${item?.price}")
        ImageLoaderUtil.LoadImage(mContext,item?.image,helper?.getView(R.id.recommandImage))

    }
}
