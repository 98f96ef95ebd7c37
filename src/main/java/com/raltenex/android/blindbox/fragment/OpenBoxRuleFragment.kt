/*
 * Shows a series' box-opening rules as HTML in a bottom-anchored dialog that can be dismissed with
 * a close button. The factory stores the series in the fragment's arguments, and onViewCreated
 * reads it back, sets up the WebView, picks the rule text by series type and loads it into an HTML
 * template. initWindow sizes the dialog window to full width and five sixths of the screen height.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.fragment.app.FragmentManager

import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.SeriesBean
import unnamed.isDebuggable

class OpenBoxRuleFragment : BottomSheetDialogFragment() {

    companion object {
        private const val SERIES = "series"

        /**
         * Putting the series in the arguments bundle lets it be read back after the fragment is
         * recreated.
         */
        fun instance(series: SeriesBean): OpenBoxRuleFragment {
            val f = OpenBoxRuleFragment()
            val bundle = Bundle()
            bundle.putParcelable(SERIES, series)
            f.arguments = bundle
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_open_box_rule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.mIvClose).setOnClickListener {
            dismiss()
        }

        initWebView()

        val seriesBean = arguments?.getParcelable<SeriesBean>(SERIES)
        seriesBean?.let {
            var content = seriesBean.open_rule?.content?.trim()
            // A "lottery" series uses lottery_rule instead of open_rule, even when lottery_rule is
            // null, so nothing is loaded in that case.
            if (seriesBean.type == "lottery") content = seriesBean.lottery_rule?.content?.trim()
            // Text that is null, or empty after trimming, skips loading and leaves the WebView
            // blank.
            if (!content.isNullOrEmpty()) {
                // The template string resource takes the title and the rule body as its format
                // arguments.
                val webContent = getString(R.string.html_base_data, getString(R.string.open_box_rule), content)
                requireView().findViewById<WebView>(R.id.mWebView).loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null)
            }
        }
    }

    fun show(fm: FragmentManager) {
        show(fm, "OpenBoxRuleFragment")
    }

    /**
     * Returns without changes if the view, dialog, window, attributes or context is missing. For
     * example, a 2400-pixel-tall display gives a height of 2400 * 5 / 6 = 2000 pixels.
     */
    override fun initWindow() {
        val rootView = this.view ?: return
        val dialog = this.dialog ?: return
        val window = dialog.window ?: return
        val attributes = window.attributes ?: return

        rootView.measure(0, 0)
        val displayMetrics = context?.resources?.displayMetrics ?: return
        attributes.width = displayMetrics.widthPixels
        attributes.height = (context!!.resources.displayMetrics.heightPixels * 5) / 6

        attributes.gravity = Gravity.BOTTOM

        // Assigning the attributes back applies the new width, height and gravity to the window.
        this.dialog?.window?.attributes = attributes
    }

    private fun initWebView() {
        // Remote debugging of the page only in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && requireContext().isDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        requireView().findViewById<WebView>(R.id.mWebView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.mWebView).settings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.mWebView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.mWebView).setInitialScale(1)
        requireView().findViewById<WebView>(R.id.mWebView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.mWebView).webChromeClient = WebChromeClient()
        requireView().findViewById<WebView>(R.id.mWebView).webViewClient = object : WebViewClient() {}
    }

}
