/*
 * Drives the mine tab's coupon, bill, shipping-order, order-detail and tracking screens, with
 * state built beforehand through the repository calls. Each test first creates data with signIn,
 * topUp, buy and the repo awaits, then opens a screen through open and reads its tab pages as rows
 * once they have loaded. Failures come from adding endpoint paths to backend.broken, and those
 * paths must be cleared before a retry can succeed. twoOrders is the shared setup for the order
 * tests: it leaves one order shipped and one waiting, in that order.
 */
package com.raltenex.android.blindbox

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltenex.android.blindbox.activity.*
import com.raltenex.android.blindbox.bean.CouponItem
import com.raltenex.android.blindbox.bean.Order
import com.raltenex.android.blindbox.fragment.BoxsFragment
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import com.raltenex.android.blindbox.net.repo.PayRepo
import com.raltenex.android.blindbox.net.repo.UserRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J22 coupons, J23 bill, J24 shipping orders, J25 order detail, J26 tracking; all from the mine tab. */
class OrdersTest : MoneyTest() {

    /**
     * Taps the mine-tab entry with view id [id] and returns the activity that the tap started.
     * Callers cast the result to the screen they expect.
     */
    private fun open(main: android.app.Activity, id: Int): android.app.Activity {
        mineTab(main).findViewById<View>(id).performClick()
        return next(main)
    }

    @Test
    fun couponTabsShowUnusedUsedAndExpired() {
        // The order of these steps matters. Coupons are drawn first. Then one coupon is spent, by
        // passing its code from checkout into buy. The coupons still left are then expired. The
        // VIP purchase comes last, so the member coupon it grants is the only unused one.
        signIn(); topUp(); UserRepo.drawCoupons().await()
        buy(1, 1, GoodsRepo.checkout(uid, 1).await().coupons!!.first { it.name == "新人无门槛券" }.code)
        backend.expireCoupons(uid)
        PayRepo.createWxVIPOrder().await() // paid from the balance; it brings a fresh member coupon
        val main = mine()
        val c = open(main, R.id.mUserCouponLy) as CouponActivity
        // Each triple gives tab i's single coupon name, its action label and the cover visibility.
        // Only the expired tab (index 2) shows the cover.
        val expect = listOf(Triple("会员券", "去使用", View.GONE), Triple("新人无门槛券", "已使用", View.GONE), Triple("新人满减券", "已过期", View.VISIBLE))
        expect.forEachIndexed { i, (name, op, cover) ->
            tab(c, i)
            // Tab pages load asynchronously after each switch, so rows are read only once the page
            // is non-empty.
            waitUntil { rows(page(c, i)).isNotEmpty() }
            val row = page(c, i).findViewById<RecyclerView>(R.id.mRecyclerView).row(0)
            assertEquals(listOf(name), rows(page(c, i)).map { (it as CouponItem).name })
            assertEquals(op, text(row, R.id.tv_operation))
            assertEquals(cover, row.findViewById<View>(R.id.cover).visibility)
        }
        tab(c, 0)
        // Tapping the action on the unused coupon should close this screen and bring MainActivity
        // back to tab 0.
        page(c, 0).findViewById<RecyclerView>(R.id.mRecyclerView).row(0).findViewById<View>(R.id.tv_operation).performClick()
        assertTrue(c.isFinishing) // "use" goes to the home tab
        assertEquals(0, main.findViewById<com.flyco.tablayout.CommonTabLayout>(R.id.tab_layout).currentTab)
    }

    @Test
    fun billShowsPurchasesSellBacksAndTheLedger() {
        signIn(); topUp(); buy(1, 2)
        // Takes the first purchased item from the sellable list and sells it back. The bill then
        // has one purchase, one sell-back and the recharge.
        val item = BoxsRepo.getBoxChooseList(uid, "sale", 1).await()[0].items[0]
        BoxsRepo.createRecoveryOrder(uid, item.item_ids[0]).await()
        val b = open(mine(), R.id.rl_consumption) as ConsumptionBillActivity
        // A tab's page fills only after it has been selected, so all three are visited before any
        // assertion.
        for (i in 0..2) { tab(b, i); waitUntil { rows(page(b, i)).isNotEmpty() } }
        assertEquals(1, rows(page(b, 0)).size)
        assertEquals(1, rows(page(b, 1)).size)
        // The ledger lists newest first here: the sell-back, then the purchase of 2, then the
        // earlier balance top-up.
        assertEquals(listOf("回收1件商品", "购买萌宠乐园×2", "余额充值"), rows(page(b, 2)).map { (it as com.raltenex.android.blindbox.bean.BillItem).content })
    }

    @Test
    fun listsPageTwentyAtATimeUntilAllAreLoaded() {
        // 21 ledger entries is one more than the 20 rows the first page fills, which forces
        // exactly one further page.
        signIn(); repeat(21) { topUp(1) }
        val b = open(mine(), R.id.rl_consumption) as ConsumptionBillActivity
        tab(b, 2)
        waitUntil { rows(page(b, 2)).size == 20 }
        val list = page(b, 2).findViewById<RecyclerView>(R.id.mRecyclerView)
        // With the list endpoint broken, scrolling to position 20 (the footer) triggers a load
        // that fails and turns the footer into the tap-to-retry text.
        backend.broken += "v1/bill/list"
        list.scrollToPosition(20)
        waitUntil { (list.row(20) as TextView).text == "加载失败，请点我重试" }
        backend.broken.clear()
        // The endpoint is cleared before tapping, so the retry fetches the missing 21st entry.
        list.row(20).performClick()
        waitUntil { rows(page(b, 2)).size == 21 }
        // Scrolling past the end and settling gives the list a chance to ask again. The count must
        // stay 21, and the footer shows the end-of-list text.
        list.scrollToPosition(21); settle(500)
        assertEquals(21, rows(page(b, 2)).size)
        assertEquals("没有更多了", (list.row(21) as TextView).text.toString())
    }

    @Test
    fun listsThatFailToLoadShowTheErrorView() {
        signIn()
        // Breaks every list endpoint used by the bill, coupon and order screens at once.
        backend.broken += listOf("v1/box-order/list", "v1/recover-order/list", "v1/bill/list", "v1/coupon/list", "v1/order/list")
        val main = mine()
        // Each pair gives a mine-tab entry and how many tabs its screen has. Every tab must reach
        // the error view.
        for ((id, tabs) in listOf(R.id.rl_consumption to 3, R.id.mUserCouponLy to 3, R.id.mOrderly to 2)) {
            val a = open(main, id)
            for (i in 0 until tabs) { tab(a, i); waitUntil { showsError(page(a, i)) } }
        }
    }

    /** Two paid shipping orders; the first is shipped by the warehouse. */
    private fun twoOrders(): List<String> {
        // Buys two items of series 8. Each item then gets its own deliver order with card type
        // "mobile" at the first saved address. Only the first order is shipped, so the list is
        // ordered [shipped, waiting].
        signIn(); topUp(); buy(8, 2); address()
        val ids = BoxsRepo.getBoxChooseList(uid, "send", 8).await()[0].items[0].item_ids
        val orders = ids.map { PayRepo.createDeliverOrder(it, UserRepo.getAddressList(uid).await()[0].address_id!!, "mobile").await().order_id!! }
        backend.ship(orders[0])
        return orders
    }

    @Test
    fun shippedAndWaitingOrdersDetailCopyAndTracking() {
        val (shipped, waiting) = twoOrders()
        val o = open(mine(), R.id.mOrderly) as BoxOrdersActivity
        waitUntil { rows(page(o, 0)).isNotEmpty() }
        // Tab 0 holds shipped orders and tab 1 waiting ones. Each should list exactly one order.
        assertEquals(listOf(shipped), rows(page(o, 0)).map { (it as Order).order_id })
        tab(o, 1)
        waitUntil { rows(page(o, 1)).isNotEmpty() }
        assertEquals(listOf(waiting), rows(page(o, 1)).map { (it as Order).order_id })
        tab(o, 0)
        page(o, 0).findViewById<RecyclerView>(R.id.mRecyclerView).row(0).findViewById<View>(R.id.order_root).performClick()
        val d = next(o) as OrderDetailActivity
        // The detail loads asynchronously. Matching the order number confirms it belongs to the
        // shipped order.
        waitUntil { text(d, R.id.mOrderNum) == shipped }
        assertEquals("待收货", text(d, R.id.mStatusText))
        assertEquals("顺丰速运", text(d, R.id.mCompany))
        d.click(R.id.mCopy)
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts the plain order id on the clipboard as item 0.
        assertEquals(shipped, clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制订单号成功", toast())
        assertEquals("中国移动", text(d, R.id.mChargeType))
        val card = d.findViewById<RecyclerView>(R.id.mChargeRecyclerView).row(0)
        val cardNo = text(card, R.id.tv_card_id)
        card.findViewById<View>(R.id.btn_copy).performClick()
        // The card copy joins the card number and the password with a newline.
        assertEquals(cardNo + "\n" + text(card, R.id.tv_card_pwd), clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制卡号卡密", toast())
        d.click(R.id.mExpressLy)
        val e = next(d) as ExpressActivity
        waitUntil { text(e, R.id.tv_deliver_company) == "顺丰速运" }
        // For this backend the waybill number is the order id prefixed with "SF".
        assertEquals("SF$shipped", text(e, R.id.tv_waybill_number))
        assertEquals("快件已揽收", text(e.findViewById<RecyclerView>(R.id.rv_logistics).row(0), R.id.tv_status))
    }

    @Test
    fun eachItemOfAnOrderReadsItsOwnQuantity() {
        signIn(); topUp(); buy(1, 2); address()
        // Collects the item ids of every item of series 1 (the two bought) so they go into one
        // comma-joined order.
        val ids = BoxsRepo.getBoxChooseList(uid, "send", 1).await()[0].items.flatMap { it.item_ids }
        PayRepo.createDeliverOrder(ids.joinToString(","), UserRepo.getAddressList(uid).await()[0].address_id!!).await()
        val o = open(mine(), R.id.mOrderly) as BoxOrdersActivity
        tab(o, 1)
        waitUntil { rows(page(o, 1)).isNotEmpty() }
        val items = page(o, 1).findViewById<RecyclerView>(R.id.mRecyclerView).row(0).findViewById<ViewGroup>(R.id.order_container)
        // The single order shows one goods row per item, and each row reads its own quantity
        // rather than a total.
        assertEquals(listOf("x1", "x1"), (0 until items.childCount).map { text(items.getChildAt(it), R.id.tv_goods_num) })
    }

    @Test
    fun recreatedOrdersScreenHoldsOneList() {
        signIn()
        // restored() recreates the activity from its saved state. The check is that recreation
        // does not add a second BoxsFragment, and that the one tagged "home" is shown.
        val o = org.robolectric.Robolectric.buildActivity(BoxOrdersActivity::class.java).setup().restored()
        assertEquals(1, o.supportFragmentManager.fragments.count { it is BoxsFragment })
        assertTrue(o.supportFragmentManager.findFragmentByTag("home")!!.requireView().isShown)
    }

    @Test
    fun waitingCardOrderShowsItsCarrierAndNoCards() {
        // Opens the waiting order directly by order_id. Because it has not shipped, the card list
        // and the tracking entry are hidden and the send time is blank.
        val (_, waiting) = twoOrders()
        val d = org.robolectric.Robolectric.buildActivity(OrderDetailActivity::class.java,
            android.content.Intent(app, OrderDetailActivity::class.java).putExtra("order_id", waiting)).setup().get()
        waitUntil { text(d, R.id.mOrderNum) == waiting }
        assertEquals("中国移动", text(d, R.id.mDeliverType))
        assertEquals(View.GONE, d.findViewById<View>(R.id.mChargeContainer).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.mExpressLy).visibility)
        assertEquals("", text(d, R.id.mSendTime))
    }
}
