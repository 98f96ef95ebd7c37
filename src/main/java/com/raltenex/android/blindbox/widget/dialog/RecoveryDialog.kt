/*
 * Confirms selling the selected items for blind coins. Construction sets the theme, blocks
 * cancelling by touching outside and fills two highlighted lines from a RecoveryTotal. The two
 * buttons forward to a listener set with setOnDialogClickListener. Neither button dismisses the
 * dialog itself, so closing is left to the listener through the DialogInterface it receives.
 */
package com.raltenex.android.blindbox.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.widget.TextView
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.RecoveryTotal
import unnamed.generateCenterSpannableText

/**
 * 回收对话框
 */

class RecoveryDialog : Dialog {
    var myContext: Context? = null

    constructor(context: Context, recoveryTotal: RecoveryTotal) : this(context, R.style.custom_dialog2,recoveryTotal)

    constructor(context: Context, themeStyle: Int,recoveryTotal: RecoveryTotal) : super(context, themeStyle) {
        this.myContext = context
        initView(recoveryTotal)
    }

    private fun initView(recoveryTotal: RecoveryTotal) {
        setContentView(R.layout.layout_recovery_dialog)
        setCanceledOnTouchOutside(false)

        // mRecoveryBtn maps to onCancel and mDeliverBtn to onSure; a tap before a listener is set
        // is ignored.
        findViewById<TextView>(R.id.mRecoveryBtn).setOnClickListener {
            onDialogClickListener?.onCancel(this)
        }

        findViewById<TextView>(R.id.mDeliverBtn).setOnClickListener {
            onDialogClickListener?.onSure(this)
        }

        recoveryTotal.let {
            //当前选中
            var valueText = it.num.toString()
            // The range starts at 4 because the fixed prefix is four characters, so it spans just
            // the number: for num 12, valueText is "12" and the range is 4 to 6, the positions of
            // "12", passed with the highlight colour.
            val num = generateCenterSpannableText("当前选中${valueText}个",
                Color.parseColor("#FF7289"),4,valueText.length + 4)
            findViewById<TextView>(R.id.mGoodsNum).text = num
            //变卖可得
            valueText = it.total.toString()
            val price = generateCenterSpannableText("变卖可得${valueText}盲币，一经变卖不可找回",
                Color.parseColor("#FF7289"),4,valueText.length + 4)
            findViewById<TextView>(R.id.mGoodsPrice).text = price
        }
    }

    private var onDialogClickListener : OnDialogClickListener? = null

    fun setOnDialogClickListener(onDialogClickListener: OnDialogClickListener){
        this.onDialogClickListener = onDialogClickListener
    }

    interface OnDialogClickListener{
        fun onCancel(dialog: DialogInterface?)
        fun onSure(dialog: DialogInterface?)
    }
}
