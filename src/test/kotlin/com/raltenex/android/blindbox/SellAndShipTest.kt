/*
 * Covers selling items back for balance and shipping them, starting from the cabinet tab. picker
 * walks from the cabinet tab to the first series row, then to BoxDetailActivity, then through the
 * chosen button to the RecoveryActivity item list. That list is read as RecoverySection entries, a
 * header followed by items. Cell 0 is the header with the select-all toggle. deliver selects every
 * item and builds DeliverActivity from the captured for-result intent. Money checks use BigDecimal
 * and compareTo, so scale differences such as 145.2 and 145.20 do not matter.
 */
package com.raltenex.android.blindbox

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltenex.android.blindbox.activity.BoxDetailActivity
import com.raltenex.android.blindbox.activity.DeliverActivity
import com.raltenex.android.blindbox.activity.RecoveryActivity
import com.raltenex.android.blindbox.bean.RecoverySection
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import com.raltenex.android.blindbox.wxapi.WXAPIProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

/** J45 sell items back and J46 ship them, from the cabinet tab. */
class SellAndShipTest : MoneyTest() {

    /** Cabinet tab -> the series row -> its detail -> [button]: the item picker. */
    private fun picker(button: Int): RecoveryActivity {
        val main = mine()
        (main.findViewById<com.flyco.tablayout.CommonTabLayout>(R.id.tab_layout).getChildAt(0) as android.view.ViewGroup).getChildAt(1).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("discovery")?.view != null }
        val cabinet = main.supportFragmentManager.findFragmentByTag("discovery")!!.requireView()
        cabinet.findViewById<RecyclerView>(R.id.mRecyclerView).row(0).findViewById<View>(R.id.box_list_root).performClick()
        val detail = next(main) as BoxDetailActivity
        detail.click(button)
        val picker = next(detail) as RecoveryActivity
        // The picker loads its sections asynchronously.
        waitUntil { sections(picker).isNotEmpty() }
        return picker
    }

    @Suppress("UNCHECKED_CAST")
    private fun sections(p: RecoveryActivity) = rows(p.window.decorView) as List<RecoverySection>
    private fun cell(p: RecoveryActivity, i: Int) = p.findViewById<RecyclerView>(R.id.mRecyclerView).row(i)

    @Test
    fun sellingItemsBackCreditsTheirPrice() {
        signIn(); topUp(); buy(1, 3)
        val before = BigDecimal(balance())
        val p = picker(R.id.mRecoveryLy)
        cell(p, 0).findViewById<View>(R.id.tv_select_all).performClick()
        p.click(R.id.llyt_recovery)
        val dialog = ShadowDialog.getLatestDialog()
        // Totals recover_price over the item entries only. Headers carry no item.
        val sum = sections(p).filter { !it.isHeader }.sumOf { BigDecimal(it.t.recover_price) }
        assertEquals("当前选中3个", dialog.findViewById<TextView>(R.id.mGoodsNum).text.toString())
        dialog.findViewById<View>(R.id.mDeliverBtn).performClick()
        waitUntil { toast() == "✔ 售卖成功" }
        // After a full sale only the header row remains.
        assertEquals(1, sections(p).size) // only the series header is left
        // The new balance must equal the old one plus the summed recover prices.
        assertEquals(0, (before + sum).compareTo(BigDecimal(balance())))
    }

    @Test
    fun aFailedSaleSaysSoAndKeepsTheItems() {
        signIn(); topUp(); buy(1, 1)
        val p = picker(R.id.mRecoveryLy)
        cell(p, 0).findViewById<View>(R.id.tv_select_all).performClick()
        p.click(R.id.llyt_recovery)
        // The create endpoint is broken only after the confirm dialog is up, so the failure hits
        // the sale itself.
        backend.broken.add("v1/recover-order/create")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mDeliverBtn).performClick()
        waitUntil { toast() == "售卖失败" }
        // The failed sale keeps the header and the one item.
        assertEquals(2, sections(p).size)
    }

    @Test
    fun pickerOpenedWithoutAnActionListsItemsToShip() {
        signIn(); topUp(); buy(1, 1)
        // Launched with just a series_id and no action, the picker defaults to shipping.
        val p = launch<RecoveryActivity>(Intent(app, RecoveryActivity::class.java).putExtra("series_id", 1L))
        waitUntil { sections(p).size == 2 }
        assertEquals("下单发货", text(p, R.id.mRecoveryBtn))
    }

    @Test
    fun selectAllNoneAndTheTotalsShown() {
        signIn(); topUp(); buy(1, 3)
        val p = picker(R.id.mRecoveryLy)
        p.click(R.id.llyt_recovery)
        // Confirming with nothing selected shows the select-goods prompt.
        assertEquals("请选择商品", toast())
        val all = cell(p, 0).findViewById<TextView>(R.id.tv_select_all)
        // The rows rebind after a toggle, so cell 0 is fetched again after settling rather than
        // reused.
        all.performClick(); settle(200)
        assertTrue(sections(p).all { it.isSelected })
        assertEquals("取消全选", cell(p, 0).findViewById<TextView>(R.id.tv_select_all).text.toString())
        cell(p, 0).findViewById<View>(R.id.tv_select_all).performClick(); settle(200)
        assertTrue(sections(p).none { it.isSelected })
        assertEquals("全选", cell(p, 0).findViewById<TextView>(R.id.tv_select_all).text.toString())
        // Selects the items at rows 1 and 3. The dialog totals only their two recover prices.
        cell(p, 1).findViewById<View>(R.id.order_root).performClick()
        cell(p, 3).findViewById<View>(R.id.order_root).performClick()
        p.click(R.id.llyt_recovery)
        val dialog = ShadowDialog.getLatestDialog()
        val sum = BigDecimal(sections(p)[1].t.recover_price) + BigDecimal(sections(p)[3].t.recover_price)
        assertEquals("当前选中2个", dialog.findViewById<TextView>(R.id.mGoodsNum).text.toString())
        assertEquals("变卖可得${sum.toDouble()}盲币，一经变卖不可找回", dialog.findViewById<TextView>(R.id.mGoodsPrice).text.toString())
        // This dialog button dismisses without selling, so the header and all three items stay.
        dialog.findViewById<View>(R.id.mRecoveryBtn).performClick() // changed my mind: nothing is sold
        assertTrue(!dialog.isShowing)
        assertEquals(4, sections(p).size)
    }

    /** Picks every item of the first series to ship and opens the freight screen. */
    private fun deliver(): Pair<RecoveryActivity, DeliverActivity> {
        val p = picker(R.id.mDeliverLy)
        cell(p, 0).findViewById<View>(R.id.tv_select_all).performClick()
        p.click(R.id.llyt_recovery)
        // DeliverActivity is started for a result. It is built from that request so its result
        // code can be read after paying.
        val req = shadowOf(p).nextStartedActivityForResult.intent
        val d = Robolectric.buildActivity(DeliverActivity::class.java, req).setup().get()
        // The freight text appears once the quote has loaded.
        waitUntil { text(d, R.id.mFreight).isNotEmpty() }
        return p to d
    }

    /**
     * Server-side order list, first page, filtered by status.
     */
    private fun orders(status: String) = BoxsRepo.getOrderList(1, status).await().data!!

    @Test
    fun shippingIsPaidFromABalanceThatCoversTheFreight() {
        signIn(); topUp(); buy(1, 2); address()
        val (p, d) = deliver()
        // A balance of 155.2 covers the 10 freight, so the online pay buttons are hidden and
        // paying leaves 145.20.
        assertEquals("运费￥10", text(d, R.id.mFreight))
        assertEquals("当前余额￥155.2", text(d, R.id.mCurBalance))
        assertEquals(View.GONE, d.findViewById<View>(R.id.mBtnWechatPay).visibility)
        assertEquals("张三 13900000000", text(d, R.id.mUserInfo))
        d.type(R.id.mRemarkEdit, "周末送")
        d.click(R.id.mPayBtn)
        waitUntil { toast() == "✔ 支付成功" }
        assertEquals(Activity.RESULT_OK, shadowOf(d).resultCode)
        assertEquals(1, orders("wait_send").size)
        assertEquals("145.20", balance())
    }

    @Test
    fun shippingWithoutBalanceGoesOnlineAndAnUnpaidOrderIsCancelled() {
        // The balance left after buying covers only part of the freight of 10. The screen splits
        // it into 0.1 from balance and 9.9 to pay online.
        signIn(); topUp(1); buy(5, 1); address() // 10.00 - 9.90 leaves 0.10
        // Each round re-picks the same item. That works only if the cancelled order from the
        // previous round returned it to the cabinet.
        for (btn in listOf(R.id.mBtnWechatPay, R.id.mBtnAlipay)) {
            org.robolectric.shadows.ShadowToast.reset()
            val (_, d) = deliver()
            assertEquals(View.GONE, d.findViewById<View>(R.id.mPayBtn).visibility)
            assertEquals("余额支付￥0.1", text(d, R.id.mBalancePay))
            assertEquals("您还需要支付9.9", text(d, R.id.mAdditionalPay))
            d.click(btn)
            waitUntil { d.isFinishing }
            assertEquals("支付失败", toast())
            // A failed online payment finishes the screen with RESULT_CANCELED, and the order is
            // cancelled rather than left waiting.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(d).resultCode)
            assertEquals(0, orders("wait_send").size)
            assertEquals("0.10", balance())
            assertEquals(1, BoxsRepo.getBoxChooseList(uid, "send", 5).await()[0].items.size) // the item is back in the cabinet
        }
    }

    @Test
    fun aPaidShippingWhoseStatusCannotBeReadSaysSo() {
        signIn(); topUp(1); buy(5, 1); address()
        val (_, d) = deliver()
        d.click(R.id.mBtnWechatPay)
        waitUntil { d.isFinishing }
        // The status endpoint is broken after the screen has finished, so only the follow-up check
        // triggered by onResp fails.
        backend.broken.add("v1/order/status")
        WXAPIProxy.getInstance().onResp(0, "") // WeChat says paid; the status check fails
        waitUntil { toast() == "支付结果查询失败，请在订单中查看" }
    }

    @Test
    fun rechargeCardsNeedACarrierAndTheCustomOneAPhone() {
        signIn(); topUp(); buy(8, 1); address()
        val (_, d) = deliver()
        // Series 8 items are recharge cards, so the carrier choice is shown.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.mCarrierContainer).visibility)
        val list = d.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Row 2 is out of stock and its checkbox is disabled.
        assertEquals("中国电信（暂时无货）", text(list.row(2), R.id.tv_name))
        assertTrue(!list.row(2).findViewById<View>(R.id.cb_box).isEnabled)
        d.click(R.id.mPayBtn)
        // Paying checks the carrier first and then, for the custom row 3, the phone number. The
        // toasts follow that order.
        assertEquals("请选择充值卡发货类型", toast())
        list.row(3).findViewById<View>(R.id.cb_box).performClick(); settle(200)
        val phone = list.row(3).findViewById<android.widget.EditText>(R.id.phone_edit)
        assertEquals(View.VISIBLE, phone.visibility)
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.phone_edit).visibility)
        d.click(R.id.mPayBtn)
        assertEquals("请输入需要充值的号码", toast())
        phone.setText("13911112222")
        d.click(R.id.mPayBtn)
        waitUntil { toast() == "✔ 支付成功" }
        val detail = BoxsRepo.getOrderDetail(orders("wait_send")[0].order_id!!).await()
        // The saved order records card_type "custom" with the entered number.
        assertEquals("custom" to "13911112222", detail.card_type to detail.card_mobile)
    }
}
