/*
 * Binds subject cards with name, yen-prefixed price and image, with no click wiring of its own.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.SubjectItem
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class SubjectAdapter(resId:Int, datas:MutableList<SubjectItem>) : BaseQuickAdapter<SubjectItem, BaseViewHolder>(resId, datas) {
    override fun convert(helper: BaseViewHolder?, item: SubjectItem?) {
        helper?.setText(R.id.subjectName,item?.name)
        // A null item turns into the text "null" after the currency sign through string
        // concatenation.
        helper?.setText(R.id.subjectPrice,"￥"+item?.price)
        ImageLoaderUtil.LoadImage(mContext,item?.image,helper?.getView<ImageView>(R.id.subjectImage))
    }
}
