/*
 * Base dialog fragment that appears as a bottom sheet. onCreate applies the SheetDialog style, and
 * onStart, once the dialog window exists, sizes and places that window. It also holds one lazily
 * built loading dialog that subclasses can show and hide.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.android.tu.loadingdialog.LoadingDailog
import com.raltenex.android.blindbox.R

open class BottomSheetDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SheetDialog)
    }

    override fun onStart() {
        super.onStart()
        initWindow()
    }

    /**
     * Measures the content view without limits, then gives the window the full screen width, the
     * measured height and bottom gravity. It does nothing if the dialog, window, view or context
     * is null.
     */
    open fun initWindow() {
        dialog?.window?.attributes?.let { attributes ->
            view?.let {
                it.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                context?.resources?.displayMetrics?.let { displayMetrics ->
                    attributes.width = displayMetrics.widthPixels
                    view?.let { measuredView ->
                        attributes.height = measuredView.measuredHeight
                        attributes.gravity = Gravity.BOTTOM
                        dialog?.window?.attributes = attributes
                    }
                }
            }
        }
    }


    /**
     * Built on the first showLoading call and reused afterwards.
     */
    private var loadingDailog: LoadingDailog? = null


    fun showLoading(@StringRes contentResId: Int) {
        showLoading(getString(contentResId))
    }

    /**
     * The message is only set when the dialog is first built, so later calls with other text still
     * show the first message.
     */
    fun showLoading(content: String = "加载中...") {
        if (loadingDailog == null) {
            loadingDailog = LoadingDailog.Builder(activity)
                .setMessage(content)
                .setCancelable(true)
                .setCancelOutside(true)
                .create()
        }
        loadingDailog!!.show()
    }

    /**
     * Does nothing if loading was never shown or is already hidden.
     */
    fun dimissLoading() {
        loadingDailog?.run {
            if (isShowing)
                dismiss()
        }
    }
}
