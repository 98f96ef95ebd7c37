/*
 * Robolectric tests that drive the account screens through their views against the test backend.
 * They check the saved preferences, toasts and screen state that result. Most tests log in by
 * phone through settings, which waits until the mine tab shows the default name built from the
 * number's last four digits before opening settings. Each test uses its own phone number, and
 * backend.captcha looks codes up by number.
 */
package com.raltenex.android.blindbox

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.raltenex.android.blindbox.activity.BindMobileActivity
import com.raltenex.android.blindbox.activity.EditInfoActivity
import com.raltenex.android.blindbox.activity.LoginActivity
import com.raltenex.android.blindbox.activity.SettingActivity
import com.raltenex.android.blindbox.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class AccountTest : AppTest() {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Typing the number and tapping the countdown asks the app to send a code; the helper polls
     * the backend until it has recorded one for that number and returns it.
     */
    private fun sendCode(a: Activity, mobile: String): String {
        a.type(R.id.mMobileEdit, mobile)
        a.click(R.id.mCountDownTextView)
        waitUntil { backend.captcha(mobile) != null }
        return backend.captcha(mobile)!!
    }

    /** Logs in, opens the mine tab and its account settings. */
    private fun settings(mobile: String): Pair<Activity, SettingActivity> {
        login(mobile)
        val main = mine()
        // Waiting for both the name and the saved mobile means the login is fully stored before
        // settings opens; for example, 13900070009 gives 用户0009.
        waitUntil { text(main, R.id.mUserName) == "用户" + mobile.takeLast(4) && prefs().getString("mobile", "") == mobile }
        main.click(R.id.mSettingImg)
        return main to next(main) as SettingActivity
    }

    @Test
    fun logsInByPhoneAndSmsCodeFromTheMineTab() {
        val main = mine()
        main.click(R.id.mToLogin)
        val login = next(main) as LoginActivity
        // The code is read from the backend, so no real SMS is involved.
        login.type(R.id.mVerifyCodeEdit, sendCode(login, "13900070001"))
        waitUntil { toast() == "短信已发送" }
        // The agreement box must be ticked before login proceeds, as the next test shows.
        login.findViewById<CheckBox>(R.id.mCbSelect).isChecked = true
        login.click(R.id.tv_login)
        waitUntil { login.isFinishing }
        val p = prefs()
        assertTrue(p.getLong("userId", 0) > 0)
        assertTrue(p.getString("token", "")!!.isNotEmpty())
        assertEquals("用户0001", p.getString("userName", ""))
        assertTrue(p.getString("headUrl", "")!!.startsWith(backend.fileUrl))
        waitUntil { text(main, R.id.mUserName) == "用户0001" }
    }

    @Test
    fun loginNeedsAValidNumberTheAgreementAndTheRightCode() {
        val login = launch<LoginActivity>()
        login.type(R.id.mMobileEdit, "1390007")
        // Seven digits fail the mobile check, so the send-code button stays disabled.
        assertFalse(login.findViewById<TextView>(R.id.mCountDownTextView).isEnabled)
        login.type(R.id.mVerifyCodeEdit, "123456")
        // Login rejects the malformed number before it checks the agreement.
        login.click(R.id.tv_login)
        assertEquals("手机号格式错误", toast())
        val code = sendCode(login, "13900070002")
        login.click(R.id.tv_login)
        // With a valid number and a sent code but the box unticked, both phone and Alipay login
        // stop at the agreement tip.
        assertEquals(app.getString(R.string.please_agreement_tip), toast())
        login.click(R.id.mAliLogin)
        assertEquals(app.getString(R.string.please_agreement_tip), toast())
        login.findViewById<CheckBox>(R.id.mCbSelect).isChecked = true
        // Chooses a code different from the real one, so the backend has to refuse it.
        login.type(R.id.mVerifyCodeEdit, if (code == "111111") "222222" else "111111")
        login.click(R.id.tv_login)
        waitUntil { toast() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertFalse(prefs().contains("userId"))
    }

    @Test
    fun wechatLoginFindsNoWechatAndItsReturnedCodeCannotBeExchanged() {
        val ctl = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = ctl.get()
        login.findViewById<CheckBox>(R.id.mCbSelect).isChecked = true
        login.click(R.id.mWxLogin)
        // No WeChat app is present here, so tapping the button starts no activity.
        settle(300)
        assertNull(shadowOf(app as Application).nextStartedActivity)
        // WeChat answers a granted sign-in at <package>.wxapi.WXEntryActivity
        val resp = Bundle().also { SendAuth.Resp().apply { code = "wx-code" }.toBundle(it) }
        // Sends this package a granted SendAuth response carrying the code wx-code, in the way
        // WeChat would.
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = resp })
        // Takes the intent that the send started and adds the token extra before WXEntryActivity
        // is built from it.
        val fromWx = shadowOf(app as Application).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWx).setup().get()
        // The entry screen finishes right after handling, and its forwarded intent targets
        // LoginActivity.
        assertTrue(entry.isFinishing)
        val back = shadowOf(entry).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        // Delivers the forwarded intent to the existing LoginActivity through onNewIntent, as the
        // single-top forward would.
        ctl.newIntent(back)
        // wx-code cannot be exchanged, so the test waits up to 20 seconds for the latest dialog to
        // close and then finds no login stored.
        waitUntil(20000) { ShadowDialog.getLatestDialog()?.isShowing == false }
        assertFalse(login.isFinishing)
        assertFalse(prefs().contains("userId"))
    }

    @Test
    fun weiboLoginReportsTheMissingApp() {
        val login = launch<LoginActivity>()
        login.findViewById<CheckBox>(R.id.mCbSelect).isChecked = true
        login.click(R.id.mSinaLogin)
        waitUntil { toast() != null }
        // Without the Weibo client, the app toasts that it is missing and stays on the login
        // screen.
        assertEquals("未安装微博客户端", toast())
        assertFalse(login.isFinishing)
    }

    @Test
    fun alipayLoginIsNotAuthorised() {
        val login = launch<LoginActivity>()
        login.findViewById<CheckBox>(R.id.mCbSelect).isChecked = true
        login.click(R.id.mAliLogin)
        // Three seconds lets any asynchronous authorisation attempt end; afterwards nothing has
        // been started and nothing stored.
        settle(3000)
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(prefs().contains("userId"))
    }

    @Test
    fun bindsAPhoneAfterAWechatLogin() {
        val main = mine()
        // JSON in the shape of WeChat user info, passed to the bind screen together with the
        // wechat login type.
        val wx = """{"unionid":"wx-union-7","openid":"wx-open-7","nickname":"微信七","sex":1,"headimgurl":"${backend.baseUrl}img/wx7.png"}"""
        val bind = launch<BindMobileActivity>(android.content.Intent(app, BindMobileActivity::class.java)
            .putExtra("intent_login_type_extra", "wechat").putExtra("intent_key_wx_extra", wx))
        bind.type(R.id.mVerifyCodeEdit, sendCode(bind, "13900070008"))
        bind.click(R.id.tv_login)
        waitUntil { bind.isFinishing }
        assertTrue(prefs().getLong("userId", 0) > 0)
        // After binding, the mine tab shows the WeChat nickname instead of a phone-based default
        // name.
        waitUntil { text(main, R.id.mUserName) == "微信七" }
    }

    @Test
    fun changesThePhoneNumber() {
        val (_, setting) = settings("13900070009")
        assertEquals("13900070009", text(setting, R.id.mMobile))
        setting.click(R.id.rl_mobile)
        // Settings opens the bind screen for a result, so the test builds that activity from the
        // recorded intent.
        val req = shadowOf(setting).nextStartedActivityForResult
        val bind = Robolectric.buildActivity(BindMobileActivity::class.java, req.intent).setup().get()
        bind.type(R.id.mVerifyCodeEdit, sendCode(bind, "13900070019"))
        bind.click(R.id.tv_login)
        waitUntil { bind.isFinishing }
        assertEquals("绑定成功", toast())
        assertEquals("13900070019", prefs().getString("mobile", ""))
        // Returning the bind screen's result to settings makes it show the new number.
        shadowOf(setting).receiveResult(req.intent, shadowOf(bind).resultCode, shadowOf(bind).resultIntent)
        assertEquals("13900070019", text(setting, R.id.mMobile))
    }

    @Test
    fun logOutClearsTheAccountAndKeepsStartFlags() {
        val (main, setting) = settings("13900070010")
        setting.click(R.id.mBtnExit)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("已退出该账号", toast())
        assertTrue(setting.isFinishing)
        val p = prefs()
        // Logout removes the account keys but keeps isFirst and isAgree, so the start-up flags
        // survive.
        assertFalse(p.contains("userId") || p.contains("token") || p.contains("userName") || p.contains("headUrl"))
        assertEquals(false, p.getBoolean("isFirst", true))
        assertEquals(true, p.getBoolean("isAgree", false))
        // The mine tab goes back to its logged-out state, with the login entry shown.
        assertTrue(shown(main, R.id.mToLogin).isShown)
    }

    @Test
    fun changesTheAvatar() {
        val (_, setting) = settings("13900070011")
        setting.click(R.id.mHeadEdit)
        assertTrue(shadowOf(setting).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib"))
        val crop = File(app.cacheDir, "crop.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Calls the picture selector's result listener directly with a cropped path, as if the
        // user had picked and cropped an image; the upload then sets headUrl under the backend's
        // upload path.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { cutPath = crop.path }))
        waitUntil { prefs().getString("headUrl", "")!!.startsWith(backend.fileUrl + "upload/") }
    }

    @Test
    fun editsTheNicknameAndRefusesAnEmptyOne() {
        val (main, setting) = settings("13900070012")
        setting.click(R.id.rl_nickname)
        val edit = next(setting) as EditInfoActivity
        assertEquals("用户0012", text(edit, R.id.mNickNameEdit))
        // Whitespace alone counts as empty, so saving is refused with a toast.
        edit.type(R.id.mNickNameEdit, "  ")
        edit.click(R.id.mBtnSave)
        assertEquals("昵称不能为空", toast())
        edit.type(R.id.mNickNameEdit, "小七")
        edit.click(R.id.mBtnSave)
        waitUntil { edit.isFinishing }
        assertEquals("小七", prefs().getString("userName", ""))
        assertEquals("小七", text(setting, R.id.mNickName))
        // The new nickname reaches the saved prefs, the settings row and the mine tab.
        assertEquals("小七", text(main, R.id.mUserName))
    }
}
