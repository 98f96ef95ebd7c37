/*
 * Binds navigation entries, setting each title on navName and loading each icon with default
 * loader options.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Nav
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

/**
 * The constructor takes the list before the layout id, the reverse of the base adapter, and swaps
 * them when passing them on.
 */
class NavAdapter(datas: List<Nav>, resId: Int) : BaseQuickAdapter<Nav, BaseViewHolder>(resId, datas) {

    override fun convert(helper: BaseViewHolder?, item: Nav?) {
        helper?.getView<TextView?>(R.id.navName)?.setText(item?.title)
        ImageLoaderUtil.LoadImage(mContext,item?.icon,helper?.getView<ImageView?>(R.id.navImage))
    }
}
