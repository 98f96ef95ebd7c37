/*
 * Compile-time constants shared across the app: login type tags, Intent extra keys, activity
 * request codes, an edit type tag, article type ids, and sign-in and SDK settings for WeChat, VP53
 * and Sina. Each const val is inlined where it is used. For an Intent extra to be found, the
 * sender and the receiver must use the same key constant, so renaming a value here changes both
 * ends together.
 */
package com.raltenex.android.blindbox

object Constants {
    /**
     * 登录类型
     */
    const val LOGIN_TYPE_ALI = "ali"
    const val LOGIN_TYPE_SINA = "sina"
    const val LOGIN_TYPE_WECHAT = "wechat"

    /**
     * Intent 传参Key
     */
    const val INTENT_KEY_NAME_EXTRA = "intent_nick_name_extra"
    const val INTENT_KEY_USER_ID_EXTRA = "intent_user_id_extra"
    const val INTENT_KEY_HEAD_URL_EXTRA = "intent_head_url_extra"
    const val INTENT_KEY_LOGIN_TYPE_EXTRA = "intent_login_type_extra"
    const val INTENT_KEY_ADDRESS_EXTRA = "intent_address_extra"
    const val INTENT_KEY_ADDRESS_SELECT_EXTRA = "intent_address_choose_extra"
    const val INTENT_KEY_BALANCE_EXTRA = "intent_balance_extra"
    /**
     * The KET spelling is part of the constant names for the Ali, WeChat and Sina keys, so callers
     * must use these names exactly as written.
     */
    const val INTENT_KET_ALI_EXTRA = "intent_key_ali_extra"
    const val INTENT_KET_WX_EXTRA = "intent_key_wx_extra"
    const val INTENT_KEY_DELIVER_TYPE_EXTRA = "intent_deliver_type_extra"
    const val INTENT_KEY_SUPPORT_EXTRA = "intent_support_extra"
    const val INTENT_KEY_MOBILE_EXTRA = "intent_mobile_extra"
    const val INTENT_WEB_URL_EXTRA = "intent_web_url_extra"
    const val INTENT_KET_SINA_EXTRA = "intent_key_sina_extra"
    const val INTENT_KEY_ORDER_ID_EXTRA = "intent_order_id_extra"

    /**
     * 请求跳转码
     */
    const val INTENT_REQUEST_CODE_ADD_ADDRESS = 100
    /**
     * Each request code is a distinct number, so a result that comes back to onActivityResult can
     * be matched to the screen that was started.
     */
    const val INTENT_REQUEST_CODE_EDIT_ADDRESS = 200
    const val INTENT_REQUEST_CODE_DELIVER = 300
    const val INTENT_REQUEST_CODE_RECHARGE = 400
    const val INTENT_REQUEST_CODE_SELECT_ADDRESS = 500
    const val INTENT_REQUEST_CODE_EDIT_MOBILE = 600


    /**
     * 编辑类型
     */
    const val TYPE_EDIT_MOBILE = "mobile_edit"

    /**
     * 文章路径 1 // 服务协议  2 // 隐私协议
     */
    const val TYPE_USER_AGREEMENT = 1;
    /**
     * Article type ids: 1 is the service agreement and 2 is the privacy agreement, as the block
     * comment above states.
     */
    const val TYPE_PRIVACY_AGREEMENT = 2;

    /**
     * 微信id
     */
    const val APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * VP53
     */
    const val VP53_APP_ID = "YOUR_VP53_APP_ID"
    /**
     * Used together with VP53_APP_ID when MyApplication.initVP53 starts the VP53 SDK.
     */
    const val VP53_COMPANY_ID = "YOUR_VP53_COMPANY_ID"

    /**
     * sina key
     */
    const val SINA_APP_KEY = "YOUR_SINA_APP_KEY"
    const val REDIRECT_URL = "https://api.weibo.com/oauth2/default.html"
    /**
     * A comma-separated list of scopes requested during Sina sign-in, sent together with
     * SINA_APP_KEY and REDIRECT_URL.
     */
    const val SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"


}
