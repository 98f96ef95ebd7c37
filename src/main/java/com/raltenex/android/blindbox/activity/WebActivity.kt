/*
 * Shows a web page in a WebView, taking its URL from the "intent_web_url_extra" intent extra and
 * putting a back button and a title in the header. The header first shows the common_problem
 * string, and the page's own title replaces it once the WebView reports one. Links open inside the
 * same WebView. A loading state is shown from each page start until that page finishes. The
 * WebView is destroyed when the activity is destroyed.
 */
package com.raltenex.android.blindbox.activity

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity

class WebActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_browser
    }

    override fun initView() {
        val mTvTitle =  findViewById<TextView>(R.id.mTvTitle)
        mTvTitle.text = resources.getString(R.string.common_problem)
        val mIvBack =  findViewById<ImageView>(R.id.mIvBack)
        mIvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        // getStringExtra returns null when the caller did not put this extra in the intent.
        val url = intent.getStringExtra("intent_web_url_extra")
        findViewById<WebView>(R.id.mWebView).loadUrl(url)

        findViewById<WebView>(R.id.mWebView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.mWebView).settings.cacheMode = WebSettings.LOAD_DEFAULT //默认缓存策略

        // onReceivedTitle fires after loading starts, so the page title overwrites the
        // common_problem text set above.
        findViewById<WebView>(R.id.mWebView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                val titleView = findViewById<TextView>(R.id.mTvTitle)
                titleView.text = title
            }
        }
        findViewById<WebView>(R.id.mWebView).webViewClient = object : WebViewClient() {
            // Returning true after loading the request URL here keeps every navigation inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                view.loadUrl(request.url.toString())
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each page start is paired with dimissLoading in onPageFinished, so redirects and
                // link clicks each show and then clear the loading state.
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dimissLoading()
            }
        }
    }

    override fun initData() {}

    override fun start() {}

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is looked up before destroy is called, because the view still exists after
        // super.onDestroy.
        findViewById<WebView>(R.id.mWebView).destroy()
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Colors the status bar with actionbar_bac and then switches it to dark mode.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

}
