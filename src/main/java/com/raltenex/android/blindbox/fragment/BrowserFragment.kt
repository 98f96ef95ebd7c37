/*
 * Shows an HTML string in a WebView inside a bottom sheet. instance stores the string in the
 * arguments, and onViewCreated configures the WebView, wraps the string in a string-resource
 * template together with a rule text, and loads it. Once a page finishes loading, an injected
 * script keeps its images within the page width. initWindow stretches the window to the full
 * screen width and five sixths of the screen height at the bottom, and onDestroyView destroys the
 * WebView.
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

import androidx.fragment.app.FragmentManager

import com.raltenex.android.blindbox.R

import kotlinx.android.synthetic.main.fragment_browser.*
import unnamed.isDebuggable

class BrowserFragment : BottomSheetDialogFragment() {
    companion object {

        private const val HTML_CONTENT = "html_content"

        /**
         * The HTML travels in the arguments Bundle, so onViewCreated reads it back from there
         * rather than from a constructor parameter.
         */
        fun instance(html: String): BrowserFragment {
            return BrowserFragment().apply {
                arguments = android.os.Bundle().apply {
                    putString(HTML_CONTENT, html)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_browser, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        initWebView()

        // A missing or empty argument loads nothing and leaves the WebView blank.
        arguments?.getString(HTML_CONTENT)?.let { content ->
            if (content.isNotEmpty()) {
                // Formats the html_base_data template with the open_box_rule text and the content
                // as its two arguments.
                val data = getString(R.string.html_base_data, getString(R.string.open_box_rule), content)

                mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
            }
        }


    }

    fun show(fm: FragmentManager) {
        this.show(fm, "BrowserFragment")
    }

    override fun initWindow() {
        view?.let { view ->
            dialog?.let { dialog ->
                dialog.window?.let { dialogWindow ->
                    dialogWindow.attributes?.let { windowParams ->

                        view.measure(0, 0)
                        context?.resources?.displayMetrics?.let { displayMetrics ->
                            windowParams.width = displayMetrics.widthPixels
                            // Multiplying before dividing keeps integer precision: a screen 1920
                            // pixels high gives 1920 * 5 / 6 = 1600 pixels.
                            windowParams.height = ((context!!.resources.displayMetrics.heightPixels * 5) / 6)
                            windowParams.gravity = Gravity.BOTTOM
                            this.dialog?.window?.attributes = windowParams
                        }
                    }
                }
            }
        }
    }

    // 设置H5界面，使其自适应手机屏幕
    private fun initWebView() {
        // Remote debugging of the page (chrome://inspect/#devices) only in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && requireContext().isDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // 使用自适应屏幕大小
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.setSupportZoom(true)
        mWebView.settings.useWideViewPort = (true)
        // Together with the wide viewport and overview mode, the smallest initial scale lets the
        // page zoom out to fit the screen width.
        mWebView.setInitialScale(1)
        mWebView.settings.loadWithOverviewMode = (true)

        //设置WebChromeClient类
        mWebView.setWebChromeClient(WebChromeClient())

        //设置WebViewClient类
        mWebView.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every page load, including the one started by loadDataWithBaseURL.
                imgReset()
            }

        })

    }

    /**
     * Runs as a javascript: URL, which only executes because initWebView enabled JavaScript. Each
     * image gets a max width of 100% and an automatic height, so wide images shrink and keep their
     * aspect ratio.
     */
    private fun imgReset() {
        mWebView?.loadUrl(
            "javascript:(function(){" +
                    "var objs = document.getElementsByTagName('img'); " +
                    "for(var i=0;i<objs.length;i++) " +
                    " {"
                    + "var img = objs[i]; " +
                    "      img.style.maxWidth = '100%'; img.style.height = 'auto'; " +
                    " }" +
                    "})()"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mWebView?.destroy()
    }
}
