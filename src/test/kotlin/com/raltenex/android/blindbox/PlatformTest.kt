/*
 * Covers the WeChat pay return path and push-notification deep links. rechargePage opens the
 * recharge screen from the mine tab. payWithWechat taps WeChat pay and reads the resulting private
 * recharge_id. wechatReturns builds a PayResp bundle, sends it through MMessageActV2 and builds
 * WXPayEntryActivity from the intent that send started. The steps must run in that order: pay
 * first so a recharge exists, optionally mark it paid on the backend, then deliver the response.
 * The push tests feed JSON payloads through intent data or the JMessageExtra extra and check which
 * id each screen resolves.
 */
package com.raltenex.android.blindbox

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltenex.android.blindbox.activity.BrowserActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.activity.RechargeActivity
import com.raltenex.android.blindbox.activity.SeriesDetailActivity
import com.raltenex.android.blindbox.activity.SupportDetailActivity
import com.raltenex.android.blindbox.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PlatformTest : AppTest() {

    /** The recharge screen as a user opens it from the "mine" tab. */
    private fun rechargePage(): RechargeActivity {
        val main = mine()
        main.supportFragmentManager.findFragmentByTag("mine")!!.requireView().findViewById<android.view.View>(R.id.mRechargeBtn).performClick()
        val page = next(main) as RechargeActivity
        // Four children means all price tiers have been bound, so the screen is ready for a pay
        // tap.
        waitUntil { page.findViewById<RecyclerView>(R.id.mRecyclerView).childCount == 4 }
        return page
    }

    /** Taps WeChat pay; this phone has no WeChat, so the app reports a failure at once. Returns the order. */
    private fun payWithWechat(page: RechargeActivity): String {
        // The count is taken before the tap, so the wait ends only on a new toast and not on one
        // left from earlier.
        val toasts = ShadowToast.shownToastCount()
        page.click(R.id.mBtnWechatPay)
        waitUntil { ShadowToast.shownToastCount() > toasts }
        // recharge_id is a private field read by reflection. Renaming it in RechargeActivity
        // breaks this helper.
        return page.javaClass.getDeclaredField("recharge_id").apply { isAccessible = true }.get(page) as String
    }

    /** WeChat hands its pay result back the way its SDK sends one. */
    private fun wechatReturns(code: Int): Activity {
        // The SDK's own PayResp.toBundle writes the code into the bundle, and a fixed prepay id is
        // set alongside it.
        val bundle = Bundle().also { PayResp().apply { errCode = code; prepayId = "p" }.toBundle(it) }
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; targetClassName = WXPayEntryActivity::class.java.name; content = "weixin://sendresp"; this.bundle = bundle
        })
        // Robolectric records the started intent instead of launching it, so the entry activity is
        // built from that intent by hand.
        val intent = shadowOf(app as Application).nextStartedActivity
        return Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun wechatPaySuccessCompletesThePaidRecharge() {
        login("13800003001")
        val page = rechargePage()
        // The order is marked paid on the server before WeChat reports code 0, so the status check
        // that follows finds it paid.
        backend.markPaid(payWithWechat(page))
        // WXPayEntryActivity finishes as soon as it has passed the result on.
        assertTrue(wechatReturns(0).isFinishing)
        waitUntil { toast() == "充值成功" }
        assertEquals("10.00", page.findViewById<TextView>(R.id.mUserBalance).text.toString())
    }

    @Test
    fun wechatCancelAndOtherCodesReachTheCallbackOnce() {
        login("13800003002")
        val page = rechargePage()
        payWithWechat(page)
        // -2 is the cancel code and maps to the cancel toast.
        wechatReturns(-2)
        assertEquals("用户取消支付", toast())
        payWithWechat(page)
        val toasts = ShadowToast.shownToastCount()
        wechatReturns(-5)
        // The -5 code must show exactly one toast. The success response sent after it must add
        // none, because the pending callback has already been used.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("支付失败", toast())
        wechatReturns(0)
        settle(500)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    /**
     * Builds a push payload whose n_extras.id is always a string, for example "4" for push(4).
     */
    private fun push(id: Any) = """{"msg_id":"1","n_title":"t","n_content":"c","n_extras":{"id":"$id"}}"""

    @Test
    fun notificationOpensSeriesHelpArticleAndLotteryPage() {
        launch<MainActivity>()
        // The deep-link screens are opened only after MainActivity has stored its "setting"
        // preference.
        waitUntil { prefs().getString("setting", "")!!.isNotEmpty() }
        val series = launch<SeriesDetailActivity>(Intent(app, SeriesDetailActivity::class.java).putExtra("JMessageExtra", push(4)))
        waitUntil { series.mSeriesView?.series_id == 4L }
        val help = launch<SupportDetailActivity>(Intent(app, SupportDetailActivity::class.java).putExtra("JMessageExtra", push(2)))
        waitUntil { help.findViewById<TextView>(R.id.mTitle).text == "如何发货" }
        // For the lottery page the payload arrives as the intent's data URI. The WebView loads the
        // verify URL built from baseUrl and the id 9.
        val lottery = launch<BrowserActivity>(Intent(app, BrowserActivity::class.java).setData(Uri.parse(push(9))))
        assertEquals(backend.baseUrl + "lottery/verify?lottery_id=9&platform=android",
            shadowOf(lottery.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
    }

    @Test
    fun pushPayloadIdComesFromDataFirstThenTheExtraElseFallsBack() {
        // Each case launches SupportDetailActivity and reads the id it resolved. Data beats the
        // extra (3 over 2). The extra alone gives 2. A non-numeric id, malformed JSON or a payload
        // without n_extras gives 0. No payload at all gives -1.
        fun id(intent: Intent) = launch<SupportDetailActivity>(intent.setClass(app, SupportDetailActivity::class.java)).supporId
        assertEquals(3L, id(Intent().setData(Uri.parse(push(3))).putExtra("JMessageExtra", push(2))))
        assertEquals(2L, id(Intent().putExtra("JMessageExtra", push(2))))
        assertEquals(0L, id(Intent().setData(Uri.parse("""{"n_extras":{"id":"x"}}"""))))
        assertEquals(0L, id(Intent().putExtra("JMessageExtra", "{not json")))
        assertEquals(0L, id(Intent().putExtra("JMessageExtra", """{"msg_id":"1"}""")))
        assertEquals(-1L, id(Intent()))
    }
}
