/*
 * Shows which cards a friend's prop delivered. Construction stores the context and builds the view
 * from a nullable PropItem, filling a greeting with the friend's nickname and a three-column grid
 * of the delivered items. The draw button closes the dialog, while sharing is forwarded to a
 * listener the caller registers with setOnDialogClickListener after construction.
 */
package com.raltenex.android.blindbox.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.PropListAdapter
import com.raltenex.android.blindbox.bean.PropChildItem
import com.raltenex.android.blindbox.bean.PropItem

/**
 * 获得道具成功对话框
 */

class PropSuccessDialog : Dialog {
    var myContext: Context? = null

    constructor(context: Context, propItem: PropItem?) : this(context, R.style.custom_dialog2, propItem)

    constructor(context: Context, themeStyle: Int, propItem: PropItem?) : super(context, themeStyle) {
        this.myContext = context
        initView(propItem)
    }

    private fun initView(propItem: PropItem?) {
        setContentView(R.layout.layout_prop_success_dialog)
        // With a null PropItem, the name text and the grid stay as the layout defines them, but
        // both buttons are still wired.
        propItem?.let {
            findViewById<TextView>(R.id.mGoodsName).text = "好友 ${it.nickname}帮你获得爆卡道具，以下卡片已放入盒柜请查收"
            initRecyclerView(it.items)
        }
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.mDrawBtn).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.mShareBtn).setOnClickListener {
            // The dialog is not dismissed here; the listener receives it and decides what happens,
            // and a tap before any listener is set does nothing.
            onDialogClickListener?.onShare(this)
        }
    }

    private fun initRecyclerView(items: List<PropChildItem>) {
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(myContext,3)
        var adapter = PropListAdapter(R.layout.prop_recycler_item,items.toMutableList())
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
    }

    private var onDialogClickListener : OnDialogClickListener? = null

    fun setOnDialogClickListener(onDialogClickListener: OnDialogClickListener){
        this.onDialogClickListener = onDialogClickListener
    }

    interface OnDialogClickListener{
        fun onShare(dialog: DialogInterface?)
    }
}
