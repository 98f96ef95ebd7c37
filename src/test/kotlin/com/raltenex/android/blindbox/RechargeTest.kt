/*
 * Checks how recharge and VIP purchases pay, and what an online payment that never completes
 * leaves behind. The mine tab opens recharge for a result. recharge builds that screen from the
 * captured request, and back replays its result into main so the mine tab refreshes its balance.
 * WeChat and Alipay payments fail at once on this device. WXAPIProxy.onResp stands in for WeChat's
 * callback, and backend.markPaid decides whether the server agrees. vipDialog opens the VIP offer
 * by tapping the mine tab's banner.
 */
package com.raltenex.android.blindbox

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.raltenex.android.blindbox.activity.RechargeActivity
import com.raltenex.android.blindbox.wxapi.WXAPIProxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J21 recharge and J48 VIP: which way each pays, and what an unpaid online payment leaves. */
class RechargeTest : MoneyTest() {

    /** Opens the recharge screen from the mine tab; returns it with the request the tab made. */
    private fun recharge(main: Activity): Pair<RechargeActivity, android.content.Intent> {
        mineTab(main).findViewById<View>(R.id.mRechargeBtn).performClick()
        // Robolectric only records a startActivityForResult. Keeping the request intent lets
        // back() deliver the result to the same request.
        val req = shadowOf(main).nextStartedActivityForResult.intent
        val r = Robolectric.buildActivity(RechargeActivity::class.java, req).setup().get()
        // Four adapter items means the price tiers have loaded.
        waitUntil { r.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 4 }
        return r to req
    }

    private fun back(main: Activity, r: RechargeActivity, req: android.content.Intent) {
        r.onBackPressed()
        // Replays the recharge screen's result code and data into main, as Android would after
        // back.
        shadowOf(main).receiveResult(req, shadowOf(r).resultCode, shadowOf(r).resultIntent)
    }

    private fun rechargeId(r: RechargeActivity) = RechargeActivity::class.java.getDeclaredField("recharge_id").apply { isAccessible = true }.get(r) as String

    @Test
    fun weChatRechargeStaysUnpaidAndCreditsNothing() {
        signIn()
        val main = mine()
        val (r, req) = recharge(main)
        // A fresh account starts at 0.00.
        assertEquals("0.00", text(r, R.id.mUserBalance))
        r.click(R.id.mBtnWechatPay)
        waitUntil { toast() != null }
        assertEquals("支付失败", toast())
        assertEquals("0.00", balance())
        back(main, r, req)
        assertEquals("0.00", text(mineTab(main), R.id.mUserBalance))
    }

    @Test
    fun alipayRechargeStaysUnpaid() {
        signIn()
        val (r, _) = recharge(mine())
        r.click(R.id.mBtnAlipay)
        waitUntil { toast() != null }
        assertEquals("支付失败", toast())
        assertEquals("0.00", balance())
    }

    @Test
    fun statusCheckCreditsOnlyARechargeTheServerHasPaid() {
        signIn()
        val main = mine()
        val (r, req) = recharge(main)
        // Selects the second price tier before paying.
        r.findViewById<RecyclerView>(R.id.mRecyclerView).row(1).findViewById<View>(R.id.fl_price_root).performClick()
        r.click(R.id.mBtnWechatPay)
        waitUntil { toast() != null }
        // The client reports success but the server still has the recharge unpaid, so the status
        // check answers with the failure toast and nothing is credited.
        WXAPIProxy.getInstance().onResp(0, "") // WeChat says paid, the server does not
        waitUntil { toast() == "充值失败" }
        assertEquals("0.00", text(r, R.id.mUserBalance))
        // A second pay attempt creates a new recharge_id. Marking that one paid before the
        // callback lets the check succeed. Tier 2 credits 50 plus 2, giving 52.00.
        r.click(R.id.mBtnWechatPay)
        waitUntil { toast() == "支付失败" }
        backend.markPaid(rechargeId(r))
        WXAPIProxy.getInstance().onResp(0, "")
        waitUntil { toast() == "充值成功" }
        assertEquals("52.00", text(r, R.id.mUserBalance)) // tier 2: 50 and 2 given
        back(main, r, req)
        // After back() the mine tab shows the same credited balance.
        assertEquals("52.00", text(mineTab(main), R.id.mUserBalance))
    }

    private fun vipDialog(main: Activity): android.app.Dialog {
        val tab = mineTab(main)
        // The banner needs to be visible and the user id loaded before tapping. A tap before then
        // may not open the VIP dialog.
        waitUntil { tab.findViewById<View>(R.id.mBanner).visibility == View.VISIBLE && text(tab, R.id.mUserId).isNotEmpty() }
        val banner = tab.findViewById<com.youth.banner.Banner<*, *>>(R.id.mBanner)
        // Gives ViewPager2 time to lay out the item at the banner's current position.
        settle(300)
        val pager = banner.viewPager2.getChildAt(0) as RecyclerView
        pager.findViewHolderForAdapterPosition(banner.currentItem)!!.itemView.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.mPrice) != null }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun vipIsPaidFromABalanceThatCoversIt() {
        signIn(); topUp()
        val main = mine()
        val dialog = vipDialog(main)
        assertEquals("30.00", (dialog.findViewById<android.widget.TextView>(R.id.mPrice)).text.toString())
        dialog.findViewById<View>(R.id.mRechargeBtn).performClick()
        waitUntil { toast() == "支付成功" }
        val tab = mineTab(main)
        // The VIP price of 30.00 is taken from the topped-up balance, leaving 185.00, and the VIP
        // tag appears.
        assertEquals("185.00", text(tab, R.id.mUserBalance))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.mVIPTag).visibility)
    }

    @Test
    fun vipWithoutBalanceGoesToThePaymentSheetAndStaysUnpaid() {
        signIn()
        val main = mine()
        for (btn in listOf(R.id.mWXPayBtn, R.id.mAliPayBtn)) {
            // Toasts are reset each round, so toast() reflects only this payment method.
            ShadowToast.reset()
            vipDialog(main).findViewById<View>(R.id.mRechargeBtn).performClick()
            // With no balance, the VIP button opens a payment sheet. That sheet becomes the latest
            // dialog.
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<View>(btn).performClick()
            waitUntil { toast() != null }
            assertEquals("支付失败", toast())
            assertEquals(View.GONE, mineTab(main).findViewById<View>(R.id.mVIPTag).visibility)
            assertEquals("0.00", balance())
        }
    }
}
