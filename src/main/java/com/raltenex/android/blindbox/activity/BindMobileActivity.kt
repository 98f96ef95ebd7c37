/*
 * Collects a phone number and SMS verification code, then either binds that number to the current
 * account or finishes a third-party login ("wechat", "ali" or "sina") with it. initData reads the
 * login type and its matching profile extra from the intent. initView wires the submit button to
 * pick the bind or login request by that type. The code button is enabled only while the typed
 * number passes RegexUtils.isMobilePhoneNumber; clicking it requests an SMS and starts a 60-second
 * countdown. On success the Preference-backed properties (token, userId, mobile) are written and
 * the activity finishes.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import cn.hukecn.utils.Preference
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.SinaUserInfo
import com.raltenex.android.blindbox.bean.WxUserInfo
import com.raltenex.android.blindbox.event.LoginEvent
import com.raltenex.android.blindbox.event.RefreshEvent
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.utils.RegexUtils
import com.raltenex.android.blindbox.widget.CountDownTextView
import kotlinx.android.synthetic.main.activity_bind_mobile.*
import org.greenrobot.eventbus.EventBus
import unnamed.showToast
import java.util.concurrent.TimeUnit

class BindMobileActivity : BaseActivity() {
    private var sinaUserInfo: SinaUserInfo? = null
    private var wxUserInfo: WxUserInfo? = null
    private var mobile = ""
    private var code = ""
    private var authCode = ""
    /**
     * Preference delegates persist values, so assigning token or userId in login writes the stored
     * "token" and "userId" entries rather than only this field.
     */
    private var token: String by Preference("token", "")
    private var userId: Long by Preference("userId", -1L)
    /**
     * Starts as "wechat" but is replaced in initData by the intent extra; "mobile_edit" picks the
     * bind path instead of a login.
     */
    private var loginType = "wechat"
    /**
     * Persisted under "mobile"; updated only after bindMobile succeeds.
     */
    private var curMobile: String by Preference("mobile", "")

    override fun layoutId(): Int {
        return R.layout.activity_bind_mobile
    }

    override fun initData() {
        // Only "wechat", "ali" and "sina" load an extra here; for "mobile_edit" all three profile
        // fields stay unset, and the bind path does not read them.
        loginType = intent.getStringExtra("intent_login_type_extra")
        when (loginType) {
            "wechat" -> {
                val wx = intent.getStringExtra("intent_key_wx_extra")
                wxUserInfo = Gson().fromJson(wx, WxUserInfo::class.java)
            }
            "ali" -> {
                authCode = intent.getStringExtra("intent_key_ali_extra")
            }
            "sina" -> {
                val sina = intent.getStringExtra("intent_key_sina_extra")
                sinaUserInfo = Gson().fromJson(sina, SinaUserInfo::class.java)
            }
        }
    }

    override fun initView() {
        mTvTitle.text = resources.getText(R.string.bind_mobile)
        mIvBack.setOnClickListener {
            onBackPressed()
        }
        // Disabled until the text watcher below sees a number that passes the regex check.
        mCountDownTextView.isEnabled = false

        initCountDownTextView()

        tv_login.setOnClickListener {
            // This local mobile shadows the field; the field, kept up to date by the watcher, is
            // what the code button sends.
            val mobile = mMobileEdit.text.toString().trim()
            val verifyCode = mVerifyCodeEdit.text.toString().trim()
            if (TextUtils.isEmpty(mobile)) {
                showToast("手机号不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(verifyCode)) {
                showToast("验证码不能为空")
                return@setOnClickListener
            }
            when (loginType) {
                "mobile_edit" ->
                    bindMobile(mobile, verifyCode)
                "wechat" -> {
                    // The WeChat unionid travels as login's unionid argument, with sex, head image
                    // and nickname as profile data.
                    val gender = wxUserInfo?.sex.toString()
                    val code = wxUserInfo?.unionid!!
                    val avatar_url = wxUserInfo?.headimgurl!!
                    val nick_name = wxUserInfo?.nickname!!
                    login("wechat", mobile, verifyCode, gender, code, avatar_url, nick_name)
                }
                "ali" -> {
                    // The ali path sends only the auth code from the intent as unionid, with empty
                    // gender, avatar and nickname.
                    val gender = ""
                    val code = authCode
                    val avatar_url = ""
                    val nick_name = ""
                    login("ali", mobile, verifyCode, gender, code, avatar_url, nick_name)
                }
                "sina" -> {
                    // Prefer the largest available avatar
                    val avatar_url = when {
                        // Example: if avatar_hd is empty and avatar_large is "L", the second
                        // branch yields "L"; if both are empty, profile_image_url is used.
                        !sinaUserInfo?.avatar_hd.isNullOrEmpty() ->
                            sinaUserInfo?.avatar_hd
                        !sinaUserInfo?.avatar_large.isNullOrEmpty() ->
                            sinaUserInfo?.avatar_large
                        else -> sinaUserInfo?.profile_image_url
                    }!!
                    val gender = sinaUserInfo?.gender.toString()
                    // The numeric Sina id is turned into a string so it fits the unionid
                    // parameter.
                    val code = sinaUserInfo?.id?.toString()!!
                    val nick_name = sinaUserInfo?.screen_name!!
                    login("sina", mobile, verifyCode, gender, code, avatar_url, nick_name)
                }
            }
        }

        mMobileEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Stores the trimmed number in the field on every edit and toggles the code
                // button, so the button's enabled state always matches the latest text.
                mobile = mMobileEdit.text.toString().trim()
                if (RegexUtils.isMobilePhoneNumber(mobile)) {
                    mCountDownTextView.isEnabled = true
                } else {
                    mCountDownTextView.isEnabled = false
                }
            }
        })
    }

    private fun bindMobile(mobile: String, code: String) {
        // doOnSubscribe shows the loading view when the request starts; doFinally hides it after
        // either success or error.
        UserRepo.bindMobile(mobile, code)
                .doOnSubscribe {
                    showLoading()
                }
                .doFinally {
                    dimissLoading()
                }
                .subscribe({
                    showToast("绑定成功")
                    // The new number is saved and also returned to the caller as
                    // "intent_mobile_extra" with RESULT_OK.
                    curMobile = it.mobile!!
                    val intent = Intent()
                    intent.putExtra("intent_mobile_extra", it.mobile)
                    setResult(RESULT_OK, intent)
                    finish()
                }, {

                })
    }

    private fun login(
        sns_type: String,
        mobile: String,
        verifyCode: String,
        gender: String,
        unionid: String,
        headimgurl: String,
        nickname: String
    ) {
        UserRepo.loginByMobile(sns_type, mobile, verifyCode, gender, unionid, headimgurl, nickname)
                .doOnSubscribe {
                    showLoading()
                }
                .doFinally {
                    dimissLoading()
                }
                .subscribe({
                    // Credentials are stored before the events are posted, so subscribers reacting
                    // to LoginEvent(true) or RefreshEvent can read them.
                    userId = it.user_id
                    token = it.access_token!!
                    EventBus.getDefault().post(LoginEvent(true))
                    EventBus.getDefault().post(RefreshEvent(false, 2, 1, null))
                    finish()
                }, {

                })
    }

    private fun initCountDownTextView() {
        // While counting, the text reads the prefix, the remaining seconds and the suffix;
        // setCountDownClickable(false) blocks repeat taps until it ends.
        mCountDownTextView.setNormalText("获取验证码")
            .setCountDownText("重新获取(", "s)")
            .setCloseKeepCountDown(false)
            .setCountDownClickable(false)
            .setShowFormatTime(false)
            .setIntervalUnit(TimeUnit.SECONDS)
            .setOnCountDownStartListener(object : CountDownTextView.OnCountDownStartListener {
                override fun onStart() {

                }
            })
            .setOnCountDownTickListener(object : CountDownTextView.OnCountDownTickListener {
                override fun onTick(l: Long) {

                }
            })
            .setOnCountDownFinishListener(object : CountDownTextView.OnCountDownFinishListener {
                override fun onFinish() {

                }
            })
            .setOnClickListener {
                // Sends the field mobile, the last value the text watcher accepted.
                sendVerificationCode(mobile)
            }
    }

    private fun sendVerificationCode(mobile: String) {
        UserRepo.sendVerificationCode(mobile)
                .doOnSubscribe {
                    showLoading()
                }
                .doFinally {
                    dimissLoading()
                }
                .subscribe({
                    showToast("短信已发送")
                    // The countdown starts only after the server reports success, so a failed
                    // request leaves the button ready to tap again.
                    mCountDownTextView.startCountDown(60)
                }, {

                })
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Sets the status bar to the action-bar colour with zero alpha, then switches it to dark
        // mode.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    override fun start() {
    }
}
