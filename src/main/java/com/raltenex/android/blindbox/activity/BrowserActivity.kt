package com.raltenex.android.blindbox.activity

import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.jpush.PushJsonParse
import com.raltenex.android.blindbox.jscall.JsCall
import kotlinx.android.synthetic.main.activity_browser.*
import unnamed.isDebuggable

class BrowserActivity : BaseActivity() {

    /**
     * HTML body from EXTRA_CONTENT; when it has non-blank text, start renders it and ignores mUrl.
     */
    private var mWebContent: String? = ""

    private var mWebTitle: String? = ""

    /**
     * Either passed in directly or built from the push payload when none is passed.
     */
    private var mUrl: String? = ""

    override fun initData() {
        mWebContent = intent.getStringExtra(EXTRA_CONTENT)
        mWebTitle = intent.getStringExtra(EXTRA_TITLE)
        mUrl = intent.getStringExtra(EXTRA_URL)

        val setting = MyApplication.getInstance().setting

        // The push payload is read only when no URL came in; intent data is checked before the
        // JMessageExtra extra, and if neither exists mUrl stays empty and start loads nothing.
        if (TextUtils.isEmpty(mUrl)) {
            if (intent.data != null) {
                val json = intent.dataString
                //解析json
                val infoId = PushJsonParse.parseIntentJson(json)
                // No separator is inserted after h5_base_url, so it must end with one: with infoId
                // 42 the result is base + "lottery/verify?lottery_id=42&platform=android".
                // setting!! throws if the application has no setting.
                mUrl = "${setting!!.h5_base_url}lottery/verify?lottery_id=$infoId&platform=android"

            } else if (!TextUtils.isEmpty(intent.getStringExtra("JMessageExtra"))) {
                //解析json
                val json = intent.getStringExtra("JMessageExtra")

                val infoId = PushJsonParse.parseIntentJson(json)

                mUrl = "${setting!!.h5_base_url}lottery/verify?lottery_id=$infoId&platform=android"
            }
        }
    }

    override fun initView() {
        mIvBack.setOnClickListener { onBackPressed() }
        // Remote debugging of the page only in a debuggable build.
        if (Build.VERSION.SDK_INT >= 19 && isDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        mWebView.settings.javaScriptEnabled = true

        mWebView.settings.setSupportZoom(true)

        mWebView.settings.useWideViewPort = true

        // Initial scale 1, a wide viewport and overview mode together let a page start zoomed out
        // to fit its content width.
        mWebView.setInitialScale(1)

        mWebView.settings.loadWithOverviewMode = true

        mWebView.webChromeClient = WebChromeClient()


        mWebView.webViewClient = object : WebViewClient() {

            // The loading indicator appears at each page start, redirects included, and is
            // dismissed in onPageFinished.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dimissLoading()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                if (url != null && url.startsWith("uniwebview://")) {
                    val map = LinkedHashMap<String, String>()
                    //通过uniwebview识别
                    val i = url.indexOf("?")
                    //得到uniwebview://*中间的*部分
                    //uniwebview://后面跟有向JS发送的方法名
                    //（如：uniwebview://JsMethodName?param1=value1&param2=value2&param3=value3 这里JsMethodName为方法名，uniwebview://和?之间的中间内容为方法名）
                    val method = if (i >= 0) url.substring("uniwebview://".length, i) else url.substring("uniwebview://".length)

                    if (i >= 0) {
                        //得到参数
                        val params = url.substring(i + 1)
                        if (params.isNotBlank()) {
                            val ps = params.split("&")
                            ps.forEach {
                                val p = it.split("=")
                                // Only the text between the first and second "=" is kept, so
                                // "a=b=c" maps a to "b". Values are not URL-decoded, and a
                                // repeated key keeps its last value.
                                if (p.size > 1) {
                                    map[p[0]] = p[1]
                                } else if (p.isNotEmpty()) {
                                    map[p[0]] = ""
                                }
                            }
                        }
                    }
                    JsCall.call(this@BrowserActivity, method, map)
                    return true
                }
                return false
            }
        }

    }

    override fun start() {
        mTvTitle.text = mWebTitle
        // Title and content are put into the html_base_data string resource and loaded with a null
        // base URL, so relative links in the content do not resolve against any site.
        if (mWebContent?.trim()?.isNotEmpty() == true) {
            mWebView.loadDataWithBaseURL(null, getString(R.string.html_base_data, mWebTitle, mWebContent), "text/html", "utf-8", null)
        } else if (mUrl?.isNotBlank() == true) {
            mWebView.loadUrl(mUrl)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_browser
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after the activity's own teardown.
        mWebView.destroy()
    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    companion object {

        /**
         * 网页内容代码
         *
         * @see String
         */
        const val EXTRA_CONTENT = "extra_content"

        /**
         * 网页标题
         *
         * @see String
         */
        const val EXTRA_TITLE = "extra_title"

        /**
         * 网页链接
         *
         * @see String
         */
        const val EXTRA_URL = "extra_url"
    }
}
