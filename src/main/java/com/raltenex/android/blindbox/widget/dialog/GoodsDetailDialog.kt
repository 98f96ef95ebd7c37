/*
 * Modal dialog showing one BoxGood's image, name and quantity. Its two action buttons forward to
 * an OnDialogClickListener, and a close icon dismisses it. The action buttons do not dismiss the
 * dialog. Each callback receives the dialog, so the listener decides whether to close it.
 */
package com.raltenex.android.blindbox.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.BoxGood
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import kotlinx.android.synthetic.main.layout_goods_detail_dialog.*

class GoodsDetailDialog : Dialog {
    var myContext: Context? = null
    private var onDialogClickListener: OnDialogClickListener? = null

    constructor(context: Context, boxGood: BoxGood) : this(context, R.style.custom_dialog2, boxGood)
    // initView runs in the constructor, so the good is rendered before any listener is set; the
    // buttons read the listener only at tap time.
    constructor(context: Context, themeStyle: Int, boxGood: BoxGood) : super(context, themeStyle) {
        myContext = context
        initView(boxGood)
    }

    // onSure comes from mDeliverBtn and onCancel from mRecoveryBtn, each passing this dialog; taps
    // do nothing while no listener is set.
    interface OnDialogClickListener {
        fun onSure(dialog: DialogInterface?)
        fun onCancel(dialog: DialogInterface?)
    }

    private fun initView(boxGood: BoxGood) {
        setContentView(R.layout.layout_goods_detail_dialog)
        //点击外部取消隐藏
        setCanceledOnTouchOutside(false)
        mRecoveryBtn.setOnClickListener {
            onDialogClickListener?.onCancel(this)
        }
        mDeliverBtn.setOnClickListener {
            onDialogClickListener?.onSure(this)
        }
        mCloseImg.setOnClickListener {
            this@GoodsDetailDialog.dismiss()
        }

        // Glide fits the image inside the view, and DiskCacheStrategy.ALL caches both the source
        // and the transformed image on disk.
        val mOptions: RequestOptions = RequestOptions()
        .fitCenter()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        // After the image request, the name and quantity are filled in; a qty of 3 displays as
        // "x3".
        ImageLoaderUtil.LoadImage(myContext, boxGood.image, mGoodsImg, mOptions)

        //商品名称
        mGoodsName.text = boxGood.name
        //商品数量
        mGoodsNum.text = "x" + boxGood.qty
    }

    fun setOnDialogClickListener(onDialogClickListener: OnDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener
    }
}
