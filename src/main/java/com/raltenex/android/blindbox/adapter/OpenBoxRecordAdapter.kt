/*
 * Binds one record of an opened box per row. Each row shows the user's avatar and nickname, the
 * record time, the won goods' image and name, a tip that depends on how many were bought, and a
 * highlight for lucky records. Images load through ImageLoaderUtil with Glide RequestOptions, so
 * the avatar is cropped to a circle and the goods image is shown uncropped. The avatar is
 * registered as a child click, so the list's child-click listener receives taps on it.
 */
package com.raltenex.android.blindbox.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.OpenBoxRecord
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

import java.text.SimpleDateFormat
import java.util.Locale

class OpenBoxRecordAdapter(layoutResId: Int, dataList: MutableList<OpenBoxRecord>) :
    BaseQuickAdapter<OpenBoxRecord, BaseViewHolder>(layoutResId, dataList) {
    /**
     * One formatter is shared by every bind instead of being built per row, and its pattern prints
     * the time down to milliseconds.
     */
    private val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    override fun convert(helper: BaseViewHolder?, item: OpenBoxRecord?) {
        val options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
        ImageLoaderUtil.LoadImage(mContext, item?.user?.avatar, helper?.getView(R.id.mIvUserAvatar), options)
        helper?.setText(R.id.mTvUsername, item?.user?.nickname)
        helper?.setText(R.id.mTvTimestamp, formatter.format(item?.created_at))
        ImageLoaderUtil.LoadImage(mContext, item?.image, helper?.getView<ImageView>(R.id.mIvGoodImageRecord), RequestOptions.centerInsideTransform())
        val goodsTextView = helper?.getView<TextView>(R.id.mTvGoodsName)
        goodsTextView?.text = item?.name
        // Only an order_qty of exactly 1 uses the fixed single-buy string. Any other value,
        // including the null produced by a null item, is formatted into multi_buy.
        if (item?.order_qty == 1) {
            helper?.setText(R.id.mTvOpenBoxTip, R.string.single_buy)
        } else {
            helper?.setText(R.id.mTvOpenBoxTip, mContext.resources.getString(R.string.multi_buy, item?.order_qty))
        }

        // Both branches set the background and the tag's visibility, because a recycled row keeps
        // whatever the previous item left. Only lucky == 1 gets the highlight and the prize tag.
        if (item != null && item.lucky == 1) {
            helper?.itemView?.setBackgroundColor(Color.parseColor("#FBF79D"))
            helper?.getView<ImageView>(R.id.iv_prize_tag)?.visibility=View.VISIBLE
        } else {
            helper?.getView<ImageView>(R.id.iv_prize_tag)?.visibility=View.GONE
            helper?.itemView?.setBackgroundColor(Color.parseColor("#ffffff"))
        }

        // Registering the id lets the adapter's child-click listener tell avatar taps apart from
        // row taps.
        helper?.addOnClickListener(R.id.mIvUserAvatar)
    }

}
