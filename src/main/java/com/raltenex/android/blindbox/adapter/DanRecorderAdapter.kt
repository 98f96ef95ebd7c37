/*
 * Binds comment rows with the poster's avatar, nickname, raw created_at value and content.
 */
package com.raltenex.android.blindbox.adapter

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Dan
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class DanRecorderAdapter(layoutResId: Int, dataList: List<Dan>) :
    BaseQuickAdapter<Dan,BaseViewHolder>(layoutResId, dataList){
    override fun convert(helper: BaseViewHolder?, item: Dan?) {
        // Avatars are cropped to a circle and cached on disk as both source and transformed
        // images. Each one shows ic_avator until it has loaded.
        val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
            .circleCrop().placeholder(R.drawable.ic_avator)
        ImageLoaderUtil.LoadImage(mContext,item?.user?.avatar,helper?.getView(R.id.iv_user_avatar),options)
        helper?.setText(R.id.tv_username,item?.user?.nickname)
        // created_at is shown in its toString form with no date formatting.
        helper?.setText(R.id.tv_timestamp,item?.created_at.toString())
        helper?.setText(R.id.tv_dan_content,item?.content)
    }
}
