/*
 * Wraps one process-wide IWXAPI and uses it for WeChat login, mini-program sharing and payment,
 * passing the other IWXAPI calls straight to the wrapped instance. init must run exactly once
 * before getInstance. The constructor registers the app id, and registers it again whenever WeChat
 * sends its refresh broadcast. pay stores the caller's callback in a static field and sends a
 * PayReq. The result comes back later through WXPayEntryActivity into onResp, which hands it to
 * the stored callback once and then clears it.
 */
package com.raltenex.android.blindbox.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;
import com.raltenex.android.blindbox.MyApplication;
import com.raltenex.android.blindbox.callback.IPayCallback;
import com.raltenex.android.blindbox.wxapi.wxpay.WXErrCodeEx;
import com.raltenex.android.blindbox.wxapi.wxpay.WXPayInfo;

import java.io.ByteArrayOutputStream;

public class WXAPIProxy implements IWXAPI {
    static final String TAG = WXAPIProxy.class.getSimpleName();
    /**
     * Set only by init. A second init throws, and getInstance throws until init has run.
     */
    private static WXAPIProxy instance = null;
    /**
     * Static so that onResp, reached from the entry activity after WeChat returns, can find the
     * callback of the latest pay call; a newer pay replaces an unanswered one.
     */
    private static IPayCallback sPayCallback;       // 微信支付回调
    private Context mContext;
    private IWXAPI api;

    private WXAPIProxy(Context context) {
        mContext = context;

        // The third argument asks the SDK to check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        // 微信启动后回调，注册到微信
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public static void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("init can be invoked only once");
        }
        instance = new WXAPIProxy(context);
    }

    public static WXAPIProxy getInstance() {
        if (instance == null) {
            throw new RuntimeException("you must invoke init firstly");
        }
        return instance;
    }

    /**
     * 微信登录，获取 code
     */
    public void getWxToken() {
        // The scope asks for profile access. The resulting code is not returned here; it comes
        // back asynchronously through an IWXAPIEventHandler.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }

    /**
     * 分享小程序
     *
     * @param title  Title
     * @param desc   描述
     * @param bitmap 封面图
     */
    public void sendMiniAppMsg(String title, String desc, Bitmap bitmap) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://h5.miniapp.example"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";  // 小程序原始id
        // Adds the current user id as invite_id and a fixed from_channel_id of 3; for example,
        // user 42 gives /pages/index/index?invite_id=42&from_channel_id=3.
        miniProgramObj.path = "/pages/index/index?invite_id=" + MyApplication.Companion.getInstance().getUserid() + "&from_channel_id=3";            //小程序页面路径 ;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;              // 小程序消息title
        msg.description = desc;          // 小程序消息desc
        // Scaling to the bitmap's own width and height keeps its size. The bitmap must not be
        // null, because its dimensions are read here.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        msg.thumbData = bmpToByteArray(thumbBmp, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        // WXSceneSession sends the card to a chat conversation.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 分享小程序
     *
     * @param title  Title
     * @param desc   描述
     * @param bitmap 封面图
     * @param path   路径
     */
    public void sendMiniAppMsg(String title, String desc, Bitmap bitmap, String path) {
        // Works like the three-argument overload, except the caller supplies the whole page path,
        // so no invite or channel query is added.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://h5.miniapp.example"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";  // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径 ;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;              // 小程序消息title
        msg.description = desc;          // 小程序消息desc
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        msg.thumbData = bmpToByteArray(thumbBmp, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    // bitmap to byte
    public byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compresses into memory as JPEG at quality 60, so the byte count depends on the image
        // content as well as its size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, output);
        if (needRecycle) {
            // Recycling here is safe for the result, because compress has already written the
            // encoded bytes into output.
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the try exists only because close
            // declares IOException.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void pay(WXPayInfo info, IPayCallback payCallback) {
        // The callback is stored before validation, so even a request rejected below replaces any
        // earlier pending callback.
        sPayCallback = payCallback;

        // A null info, or an empty partner id, prepay id, package, nonce, timestamp or sign,
        // reports 1001 and sends nothing. appid is copied without a check.
        if (info == null ||
                TextUtils.isEmpty(info.getPartnerid()) ||
                TextUtils.isEmpty(info.getPrepayid()) ||
                TextUtils.isEmpty(info.getPackageValue()) ||
                TextUtils.isEmpty(info.getNoncestr()) ||
                TextUtils.isEmpty(info.getTimestamp()) ||
                TextUtils.isEmpty(info.getSign())) {
            if (payCallback != null)
                payCallback.failed(1001, WXErrCodeEx.getMessageByCode(1001));
            return;
        }

        // Reports 1000 when WeChat is not installed or its supported API level is below the
        // threshold in check.
        if (!check()) {
            if (payCallback != null)
                payCallback.failed(1000, WXErrCodeEx.getMessageByCode(1000));
            return;
        }

        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.packageValue = info.getPackageValue();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        // Goes through this class's sendReq to the wrapped api. The payment outcome arrives later
        // via onResp, not from this call.
        sendReq(req);
    }

    /**
     * Maps the pay error code: 0 calls success, -2 calls cancel, and anything else, including -1,
     * calls failed with the code and message. If no callback is stored, the response is dropped.
     */
    public void onResp(int errorCode, String errMsg) {
        if (sPayCallback == null) {
            return;
        }

        if (errorCode == 0) { // 支付成功
            sPayCallback.success();
        } else if (errorCode == -1) {
            sPayCallback.failed(errorCode, errMsg);
        } else if (errorCode == -2) { // 取消支付
            sPayCallback.cancel();
        } else {
            sPayCallback.failed(errorCode, errMsg);
        }
        // Clearing the callback makes sure each stored callback gets at most one result.
        sPayCallback = null;
    }

    // 微信已安装且版本支持支付
    private boolean check() {
        // Both conditions must hold. The installed app's supported API level is compared with a
        // fixed minimum.
        return (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345);
    }


    /**
     * Only the constructor and its receiver register the app, so registering or unregistering
     * through this proxy throws.
     */
    @Override
    public boolean registerApp(String appId) {
        throw new RuntimeException("registerApp can not be invoked");
    }

    @Override
    public boolean registerApp(String appId, long universalLink) {
        throw new RuntimeException("registerApp can not be invoked");
    }

    @Override
    public void unregisterApp() {
        throw new RuntimeException("unregisterApp can not be invoked");
    }

    @Override
    public boolean handleIntent(Intent data, IWXAPIEventHandler handler) {
        return api.handleIntent(data, handler);
    }

    @Override
    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    @Override
    public int getWXAppSupportAPI() {
        return api.getWXAppSupportAPI();
    }

    @Override
    public boolean openWXApp() {
        return api.openWXApp();
    }

    @Override
    public boolean sendReq(BaseReq baseReq) {
        return api.sendReq(baseReq);
    }

    @Override
    public boolean sendResp(BaseResp baseResp) {
        return api.sendResp(baseResp);
    }

    @Override
    public void detach() {
        api.detach();
    }

    @Override
    public void setLogImpl(ILog iLog) {
        api.setLogImpl(iLog);
    }
}
