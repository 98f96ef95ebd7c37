package com.raltenex.android.blindbox.wxapi.wxpay;

/**
 * Messages for the client-side pay errors WXAPIProxy reports.
 */
public class WXErrCodeEx {
    public static String getMessageByCode(int code) {
        switch (code) {
            case 1000:
                return "未安装微信或微信版本过低";
            case 1001:
                return "支付参数错误";
            default:
                return "未知错误";
        }
    }
}
