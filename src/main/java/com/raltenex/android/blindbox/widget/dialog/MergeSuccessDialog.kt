/*
 * Shows a merge result in a dialog that cannot be dismissed by touching outside it. The
 * constructor applies the custom_dialog2 theme by default, stores the context and fills the layout
 * with the result's image and name. Tapping the draw button closes it.
 */
package com.raltenex.android.blindbox.widget.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.MergeResult
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

/**
 * 合成成功对话框
 */

class MergeSuccessDialog : Dialog {
    var myContext: Context? = null

    constructor(context: Context, mergeResult:MergeResult): this(context, R.style.custom_dialog2, mergeResult)

    /**
     * Content is built during construction, so the MergeResult must be ready beforehand; myContext
     * is assigned first because initView passes it to the image loader.
     */
    constructor(context: Context, themeStyle: Int, mergeResult:MergeResult) : super(context, themeStyle) {
        this.myContext = context
        initView(mergeResult)
    }

    private fun initView(mergeResult: MergeResult) {
        setContentView(R.layout.layout_merge_success_dialog)
        var options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
        ImageLoaderUtil.LoadImage(myContext,mergeResult.image, findViewById<ImageView>(R.id.mMergeImage),options)
        findViewById<TextView>(R.id.mGoodsName).text = "恭喜您获得 ${mergeResult.name}"
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.mDrawBtn).setOnClickListener {
            dismiss()
        }
    }
}
