// Stand-in for the Sina Weibo SDK 4.x (not served): answers like a phone without the Weibo app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorizeClientSso(final WbAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFailure(new WbConnectErrorMessage("未安装微博客户端")));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
