/*
 * Shows a web page, whose address comes from the url intent extra, in a WebView below a themed
 * toolbar. onCreate picks the layout from SdkConfig.theme, installs the toolbar, then calls
 * initWebView, setupWebView and setupExtras in that order, since setupWebView uses the view that
 * initWebView looks up. Page events go to WebPageClient and WebPageChromeClient, both constructed
 * with this activity. The toolbar arrow and the hardware back key both step back through WebView
 * history, but the arrow also leaves once the current page is the start address.
 */
package com.example.weblibrary.Activity;

import sdk.web.internal.config.SdkConfig;
import sdk.web.internal.listener.WebPageChromeClient;
import sdk.web.internal.listener.WebPageClient;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.R;

public class KFWebViewActivity extends AppCompatActivity
{
    public String url;

    public WebView webView;
    public WebSettings webSettings;

    public TextView titleText;

    public TextView pageTitleText;

    /**
     * getTitleText returns pageTitleText, not the toolbar title view held in titleText.
     */
    public static TextView getTitleText(KFWebViewActivity activity)
    {
        return activity.pageTitleText;
    }

    public static WebView getWebView(KFWebViewActivity activity)
    {
        return activity.webView;
    }

    public void initWebView()
    {
        webView = (WebView) findViewById(R.id.webView);
    }

    public void setupWebView()
    {
        Intent intent = getIntent();

        // A missing url extra leaves url null, and the prefix check below needs it set.
        url = intent.getStringExtra("url");

        webSettings = webView.getSettings();

        // 支持进行 JavaScript 脚本
        webSettings.setJavaScriptEnabled(true);

        // 图像加载
        webSettings.setBlockNetworkImage(false);

        /**
         * 在Android 5.0（API级别21）或更高版本上禁止安全（https）页面加载不安全（http）内容
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setDomStorageEnabled(true);

        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        //缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该 WebView 不可缩放
        webSettings.setDisplayZoomControls(true); //显示原生的缩放控件

        //其他细节操作
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        if (!url.startsWith("http"))
            url = "http://" + url;

        // The page client is set before loadUrl, so it also sees the first navigation.
        webView.setWebViewClient(new WebPageClient(this));

        webView.loadUrl(url);

        webView.setWebChromeClient(new WebPageChromeClient(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (SdkConfig.theme != TitleTheme.white)
        {
            setContentView(R.layout.activity_kf_webview_black);
        }
        else
        {
            setContentView(R.layout.activity_kf_webview_white);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(SdkConfig.backgroundColor);

        setupToolbar(toolbar, true);

        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleText.setText("文件");

        initWebView();

        setupWebView();

        setupExtras();
    }

    /**
     * Empty hook that runs last in onCreate, after loading has started; a subclass can override it
     * to add its own setup.
     */
    public void setupExtras()
    {
    }

    public void setupToolbar(Toolbar toolbar, boolean left)
    {
        toolbar.setTitle("");
        // 对toolbar进行使用
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(left);
    }

    /**
     * 点击 toolbar 上的返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // A null current history entry means no page has loaded, so the arrow closes the
                // screen.
                if (webView.copyBackForwardList().getCurrentItem() != null)
                {
                    String item_url = webView.copyBackForwardList().getCurrentItem().getOriginalUrl();

                    if (webView.canGoBack() && !item_url.equals(url) && !item_url.equals(url + "/index"))
                    {
                        webView.goBack();
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
            }
            // The home case always reports the event as handled, whether it went back or finished.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 点击手机上面的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key has no start-page check: it goes back whenever the WebView can,
        // and only otherwise falls through to the default activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
