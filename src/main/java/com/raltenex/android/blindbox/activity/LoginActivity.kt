/*
 * Drives the login screen, which offers phone plus SMS code login and sign-in through WeChat,
 * Weibo and Alipay; each of these first checks the agreement checkbox. The third-party paths all
 * log in through UserRepo.loginByWeChat with a type and an id. When need_bind_mobile is 0, they
 * store the user id and token in Preference-delegated fields, post LoginEvent and RefreshEvent on
 * EventBus, and finish. Otherwise they start BindMobileActivity with the provider's data. WeChat's
 * code arrives through onNewIntent, and Weibo's result arrives through onActivityResult, which
 * forwards it to the SsoHandler made in initData. The agreement links open WebActivity with URLs
 * built from a Setting that is either cached as JSON or fetched.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast

import cn.hukecn.utils.Preference

import com.alipay.sdk.app.AuthTask
import com.google.gson.Gson
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.raltenex.android.blindbox.Constants
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.AlphaPageImageAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.AuthResult
import com.raltenex.android.blindbox.bean.ImageBean
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.bean.SinaUserInfo
import com.raltenex.android.blindbox.bean.WxUserInfo
import com.raltenex.android.blindbox.event.LoginEvent
import com.raltenex.android.blindbox.event.RefreshEvent
import com.raltenex.android.blindbox.net.SinaApiRepo
import com.raltenex.android.blindbox.net.WxApiRepo
import com.raltenex.android.blindbox.net.exception.ApiException
import com.raltenex.android.blindbox.net.repo.SettingRepo
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.utils.RegexUtils
import com.raltenex.android.blindbox.widget.ZoomOutSlideTransformer
import com.raltenex.android.blindbox.wxapi.WXAPIProxy

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus

import unnamed.showToast

class LoginActivity : BaseActivity() {


    /**
     * Set inside loginWithWx's chain and serialized to JSON into BindMobileActivity's intent when
     * the server asks for a phone bind.
     */
    private var wxUserInfo: WxUserInfo? = null
    /**
     * Delegated to Preference under key "userId" with default -1. The token, userName, headUrl,
     * setting and isAgree fields follow the same pattern, each with its own key and default.
     */
    private var userId by Preference("userId", -1L)
    private var token by Preference("token", "")
    private var userName by Preference("userName", "")
    private var headUrl by Preference("headUrl", "")
    /**
     * Holds a Setting serialized with Gson. An empty string means nothing is cached, and
     * toWebActivity uses that to decide whether to fetch first.
     */
    private var setting by Preference("setting", "")
    /**
     * The TextWatcher keeps mobile current, and the countdown view's click sends the SMS to it.
     * The code field is only used to prefill the verification input.
     */
    private var mobile = ""
    private var code = ""
    private var isAgree by Preference("isAgree", false)

    /**
     * Created in initData after WbSdk.install. Weibo authorization reaches SelfWbAuthListener only
     * once onActivityResult passes results to this handler.
     */
    var mSsoHandler: SsoHandler? = null

    override fun layoutId(): Int = R.layout.activity_login

    override fun initData() {
        WbSdk.install(
            this,
            AuthInfo(
                this,
                "YOUR_SINA_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"
            )
        )//初始化WbSdk

        mSsoHandler = SsoHandler(this)
    }

    override fun initView() {
        // Checks run in order: phone format, then a non-empty code, then the agreement box. The
        // first failure shows a toast and returns, so an empty phone never reaches the code check.
        tv_login.setOnClickListener {
            val mobile = mMobileEdit.text.toString().trim()
            val verifyCode = mVerifyCodeEdit.text.toString().trim()
            if (TextUtils.isEmpty(mobile) || !RegexUtils.isMobilePhoneNumber(mobile)) {
                showToast("手机号格式错误")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(verifyCode)) {
                showToast("验证码不能为空")
                return@setOnClickListener
            }
            if (!mCbSelect.isChecked) {
                showToast(resources.getString(R.string.please_agreement_tip))
                return@setOnClickListener
            }
            login(mobile, verifyCode)
        }
        // Starts disabled. Prefilling the phone field fires the TextWatcher below only after it is
        // attached, so on first show the button stays off until a valid number is typed.
        mCountDownTextView.isEnabled = false
        mMobileEdit.setText(mobile)
        mVerifyCodeEdit.setText(code)
        initCountDownTextView()
        mWxLogin.setOnClickListener {
            if (!mCbSelect.isChecked) {
                showToast(resources.getString(R.string.please_agreement_tip))
                return@setOnClickListener
            }
            // The code that loginWithWx needs is read from the "code" extra in onNewIntent, not
            // returned here.
            WXAPIProxy.getInstance().getWxToken()
        }
        mSinaLogin.setOnClickListener {
            if (!mCbSelect.isChecked) {
                showToast(resources.getString(R.string.please_agreement_tip))
                return@setOnClickListener
            }
            // The result comes back through onActivityResult, then reaches SelfWbAuthListener.
            mSsoHandler?.authorizeClientSso(SelfWbAuthListener())
        }
        mAliLogin.setOnClickListener {
            if (!mCbSelect.isChecked) {
                showToast(resources.getString(R.string.please_agreement_tip))
                return@setOnClickListener
            }
            loginWithAli()
        }
        mMobileEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every edit. It refreshes mobile and enables the countdown button only while
            // the text passes RegexUtils.isMobilePhoneNumber, so the SMS request is only reachable
            // with a valid number.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mobile = mMobileEdit.text.toString().trim()
                if (RegexUtils.isMobilePhoneNumber(mobile)) {
                    mCountDownTextView.isEnabled = true
                } else {
                    mCountDownTextView.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        mCbSelect.isChecked = isAgree
        // Only presses by the user are saved to isAgree. A check change made from code, with the
        // button not pressed, leaves the stored value alone.
        mCbSelect.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                isAgree = isChecked
            }
        }
        updateAgreementView()
    }

    private fun updateAgreementView() {
        val serviceAgreement = resources.getString(R.string.service_agreement)
        val privacyPolicy = resources.getString(R.string.privacy_policy)
        val agreementTip = String.format(
            resources.getString(R.string.agreement_tip),
            serviceAgreement,
            privacyPolicy
        )
        val spannableString = SpannableString(agreementTip)
        val serviceStart = agreementTip.indexOf(serviceAgreement)
        val serviceEnd = agreementTip.indexOf(serviceAgreement) + serviceAgreement.length
        val privacyStart = agreementTip.indexOf(privacyPolicy)
        val privacyEnd = agreementTip.indexOf(privacyPolicy) + privacyPolicy.length
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFFF")),
            serviceStart,
            serviceEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFFF")),
            privacyStart,
            privacyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toWebActivity(Constants.TYPE_USER_AGREEMENT)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Drops the default link underline, so the links are marked only by the white
                // color span.
                ds.isUnderlineText = false
            }
        }, serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toWebActivity(Constants.TYPE_PRIVACY_AGREEMENT)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what lets ClickableSpan taps reach onClick. Setting highlightColor
        // to 0 removes the tap highlight behind the link.
        mTvAgreement.movementMethod = LinkMovementMethod.getInstance()
        mTvAgreement.highlightColor = 0
        mTvAgreement.text = spannableString
    }

    /**
     * The URL is h5_base_url + "article/view?id=" + an article id: privacy_agreement for
     * TYPE_PRIVACY_AGREEMENT, user_agreement for any other type. A base of "B/" with id 7 gives
     * "B/article/view?id=7". If nothing is cached, the Setting is fetched with the loading view,
     * stored in MyApplication and as JSON, and then used.
     */
    private fun toWebActivity(type: Int) {
        if (setting.isEmpty()) {
            SettingRepo.getSetting().doOnSubscribe { showLoading() }.doFinally { dimissLoading() }
                .subscribe({
                    MyApplication.instance.setting = it
                    setting = Gson().toJson(it)
                    if (type == Constants.TYPE_PRIVACY_AGREEMENT) {
                        val privacyPolicyUrl = it.h5_base_url + "article/view?id=" + it.article.privacy_agreement
                        val intent = Intent(this, WebActivity::class.java)
                        intent.putExtra("intent_web_url_extra", privacyPolicyUrl)
                        startActivity(intent)
                    } else {
                        val serviceAgreementUrl = it.h5_base_url + "article/view?id=" + it.article.user_agreement
                        val intent = Intent(this, WebActivity::class.java)
                        intent.putExtra("intent_web_url_extra", serviceAgreementUrl)
                        startActivity(intent)
                    }
                }, {

                })
        } else {
            // This local Setting shadows the JSON string field, which is why the source is read as
            // this.setting.
            val setting = Gson().fromJson(this.setting, Setting::class.java)
            if (type == Constants.TYPE_PRIVACY_AGREEMENT) {
                val privacyPolicyUrl = setting.h5_base_url + "article/view?id=" + setting.article.privacy_agreement
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("intent_web_url_extra", privacyPolicyUrl)
                startActivity(intent)
            } else {
                val serviceAgreementUrl = setting.h5_base_url + "article/view?id=" + setting.article.user_agreement
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("intent_web_url_extra", serviceAgreementUrl)
                startActivity(intent)
            }
        }
    }

    /**
     * Only intents with a "code" extra start the WeChat login. Others are ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val code = intent!!.getStringExtra("code")
        code?.let {
            loginWithWx(it)
        }
    }

    /**
     * Unlike the third-party paths, this one never checks need_bind_mobile. It always stores id,
     * token, nickname and avatar, posts LoginEvent then RefreshEvent, and closes. An error's
     * message, if any, is shown as a toast.
     */
    private fun login(mobile: String, verifyCode: String) {
        UserRepo.loginByMobile(mobile, verifyCode)
            .doOnSubscribe {
                showLoading()
            }.doFinally {
                dimissLoading()
            }
            .subscribe({
                userId = it.user_id
                token = it.access_token!!
                userName = it.nickname!!
                headUrl = it.avatar!!
                EventBus.getDefault().post(LoginEvent(true))
                EventBus.getDefault().post(RefreshEvent(false, 2))
                finish()
            }, {
                it.message?.let { it1 -> showToast(it1) }
            })
    }

    private fun sendVerificationCode(mobile: String) {
        UserRepo.sendVerificationCode(mobile)
            .doOnSubscribe {
                showLoading()
            }.doFinally {
                dimissLoading()
            }
            .subscribe({
                showToast("短信已发送")
                // The countdown view is configured with seconds as its unit, so this counts down
                // 60 seconds.
                mCountDownTextView.startCountDown(60)
            }, {

            })
    }

    /**
     * The chain exchanges the code for an access token and openid, fetches the WeChat profile,
     * then logs in with its unionid. The profile is kept in wxUserInfo so the bind branch can pass
     * it on.
     */
    private fun loginWithWx(code: String) {
        WxApiRepo.getAccessToken(
            "YOUR_WX_APP_ID",
            "YOUR_WX_APP_SECRET",
            code,
            "authorization_code"
        ).doFinally {
            dimissLoading()
        }.doOnSubscribe {
            showLoading()
        }.flatMap {
            WxApiRepo.getWxUserInfo(it.access_token, it.openid)
        }.flatMap { wxUserInfo ->
            this.wxUserInfo = wxUserInfo
            UserRepo.loginByWeChat(unionid = wxUserInfo.unionid!!)
        }.subscribe({
            // A value of 0 means the account is ready. This branch saves userId and token and
            // copies userId to MyApplication, but leaves userName and headUrl unchanged. Any other
            // value goes to phone binding with type "wechat".
            if (it.need_bind_mobile == 0) {
                userId = it.user_id
                token = it.access_token!!
                MyApplication.instance.userid = userId
                EventBus.getDefault().post(RefreshEvent(false, 2))
                EventBus.getDefault().post(LoginEvent(true))
                finish()
            } else {
                val intent = Intent(this, BindMobileActivity::class.java)
                intent.putExtra("intent_key_wx_extra", Gson().toJson(wxUserInfo))
                intent.putExtra("intent_login_type_extra", "wechat")
                startActivity(intent)
                finish()
            }
        }, {

        })
    }

    /**
     * Loading the background banner is the only work done here.
     */
    override fun start() {
        getLoginBac()
    }

    private fun initBanner(images: List<ImageBean>) {
        val alphaPageImageAdapter = AlphaPageImageAdapter(images)
        // Registers the banner with this activity's lifecycle, disables swiping, and loops every
        // 5000 ms.
        mBanner.addBannerLifecycleObserver(this)
            .setAdapter(alphaPageImageAdapter)
            .setPageTransformer(ZoomOutSlideTransformer())
            .setUserInputEnabled(false)
            .setLoopTime(5000)
    }

    private fun getLoginBac() {
        SettingRepo.getLoginBacImage()
            .doOnSubscribe { }.doFinally { }
            .subscribe({
                // A null image list leaves the banner unset.
                it?.let {
                    initBanner(it)
                }
            }, {

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler?.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Only onSuccess continues the login. Cancel and failure just show a long toast.
     */
    inner class SelfWbAuthListener : WbAuthListener {
        override fun onSuccess(token: Oauth2AccessToken) {
            loginWithSina(token)
        }

        override fun cancel() {
            Toast.makeText(this@LoginActivity, "取消登录", Toast.LENGTH_LONG).show()
        }

        override fun onFailure(errorMessage: WbConnectErrorMessage) {
            Toast.makeText(this@LoginActivity, errorMessage.errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    private var sinaUserInfo: SinaUserInfo? = null
    /**
     * Fetches the Weibo profile with the token and uid, then logs in through loginByWeChat with
     * type "sina" and the Weibo uid.
     */
    private fun loginWithSina(sinaToken: Oauth2AccessToken) {
        SinaApiRepo.getSinaUserInfo(sinaToken.token, sinaToken.uid, "")
            .doFinally {
                dimissLoading()
            }.doOnSubscribe {
                showLoading()
            }.flatMap {
                sinaUserInfo = it
                UserRepo.loginByWeChat("sina", sinaToken.uid!!)
            }.subscribe({
                if (it.need_bind_mobile == 0) {
                    userId = it.user_id
                    // Here the stored token is the Weibo token, not the server's access_token that
                    // the WeChat and Alipay paths save.
                    token = sinaToken.token!!
                    MyApplication.instance.userid = userId
                    EventBus.getDefault().post(LoginEvent(true))
                    EventBus.getDefault().post(RefreshEvent(false, 2))
                    finish()
                } else {
                    val intent = Intent(this, BindMobileActivity::class.java)
                    intent.putExtra("intent_key_sina_extra", Gson().toJson(sinaUserInfo))
                    intent.putExtra("intent_login_type_extra", "sina")
                    startActivity(intent)
                    finish()
                }
            }, {

            })

    }

    /**
     * Holds the latest Alipay result, because the bind branch reads its authCode again after the
     * chain has moved on to the login response.
     */
    var authResult: AuthResult? = null
    /**
     * Gets an auth string from the server and passes it to AuthTask.authV2 with loading shown. The
     * chain continues only when resultStatus is "9000" and resultCode is "200". Any other pair
     * becomes an ApiException, which ends the chain before the login call.
     */
    private fun loginWithAli() {
        UserRepo.getAliAuthStr().doOnSubscribe {

        }.doFinally {

        }.flatMap {
            val alipay: AuthTask = AuthTask(this)
            val authResultMap: Map<String, String> = alipay.authV2(it, true)
            authResult = AuthResult(authResultMap, true)
            if (TextUtils.equals(authResult!!.resultStatus, "9000") && TextUtils.equals(
                    authResult!!.resultCode,
                    "200"
                )
            ) {
                Observable.just(authResult)
            } else {
                Observable.error(ApiException(404, ""))
            }
        }.flatMap {
            // Logs in with type "ali" and the Alipay authCode.
            UserRepo.loginByWeChat("ali", it.authCode!!)
        }.compose(SchedulerUtils.ioToMain())
            .subscribe({
                if (it.need_bind_mobile == 0) {
                    userId = it.user_id
                    token = it.access_token!!
                    MyApplication.instance.userid = userId
                    EventBus.getDefault().post(LoginEvent(true))
                    EventBus.getDefault().post(RefreshEvent(false, 2))
                    finish()
                } else {
                    // Unlike the WeChat and Weibo bind branches, this one passes only the authCode
                    // string, not a serialized profile.
                    val intent = Intent(this, BindMobileActivity::class.java)
                    intent.putExtra("intent_key_ali_extra", authResult?.authCode)
                    intent.putExtra("intent_login_type_extra", "ali")
                    startActivity(intent)
                    finish()
                }
            }, {

            })
    }

    /**
     * Idle text and countdown text are set here, with a SECONDS interval unit. Taps call
     * sendVerificationCode, which starts the count after the SMS request succeeds.
     */
    private fun initCountDownTextView() {
        mCountDownTextView.setNormalText("获取验证码")
            .setCountDownText("重新获取(", "s)")
            .setCloseKeepCountDown(false)
            .setCountDownClickable(false)
            .setShowFormatTime(false)
            .setIntervalUnit(TimeUnit.SECONDS)
            .setOnCountDownStartListener {
            }
            .setOnCountDownTickListener {
                // will run in every onTick
            }
            .setOnCountDownFinishListener {
                // will run in onFinish
            }
            .setOnClickListener {
                // Uses the mobile field kept current by the TextWatcher, not a fresh read of the
                // input.
                sendVerificationCode(mobile)
            }
    }
}
