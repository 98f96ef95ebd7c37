/*
 * Drives the purchase of boxes: the checkout sheet with its quantity options, coupons and payment
 * buttons, the single and multi reveal screens and the custom quantity picker. It also checks that
 * these sheets come back after the screen is recreated. Series screens come from series and menu
 * in ShopTest, and sheets are found by their fragment tags once their views exist. Each test sets
 * up its user with newUser, then checks the sheet's sums against backend state read through
 * RetrofitManager: balance, remaining coupons and box count. Worked prices use series 1 at 29.90 a
 * box, as the sum test asserts.
 */
package com.raltenex.android.blindbox

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hazz.kotlinmvp.net.RetrofitManager
import com.raltenex.android.blindbox.activity.FeedBackActivity
import com.raltenex.android.blindbox.activity.GoodsDetailActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.activity.OpenMultiBoxActivity
import com.raltenex.android.blindbox.activity.SeriesDetailActivity
import com.raltenex.android.blindbox.bean.OrderStatus
import com.raltenex.android.blindbox.fragment.CheckoutFragment
import com.raltenex.android.blindbox.fragment.ChooseOpenBoxQtyFragment
import com.raltenex.android.blindbox.fragment.CouponFragment
import com.raltenex.android.blindbox.fragment.OpenSingleBoxFragment
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CheckoutTest : ShopTest() {

    /**
     * The default multi-buy button sits in the menu fragment's view; any other button is looked up
     * on the host. Both paths open the sheet tagged "checkoutDialog", which is returned only once
     * its view exists.
     */
    private fun checkout(host: FragmentActivity, button: Int = R.id.mBtnMultiBuy): CheckoutFragment {
        if (button == R.id.mBtnMultiBuy) menu(host).requireView().findViewById<View>(button).performClick() else host.click(button)
        waitUntil { host.supportFragmentManager.findFragmentByTag("checkoutDialog")?.view != null }
        return host.supportFragmentManager.findFragmentByTag("checkoutDialog") as CheckoutFragment
    }

    /**
     * Quantity options are children of one container in display order; index 4 is the custom
     * option.
     */
    private fun CheckoutFragment.qty(i: Int) = requireView().findViewById<ViewGroup>(R.id.mOpenNumContainer).getChildAt(i) as TextView
    private fun CheckoutFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun CheckoutFragment.shows(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    /** Picks coupon [i] in the coupon sheet the checkout opens. */
    private fun CheckoutFragment.coupon(i: Int) {
        requireView().findViewById<View>(R.id.mCouponContainer).performClick()
        settle(300)
        val sheet = requireActivity().supportFragmentManager.findFragmentByTag("couponDialog") as CouponFragment
        sheet.requireView().findViewById<RecyclerView>(R.id.mCouponRecyclerView).row(i).performClick()
        sheet.requireView().findViewById<View>(R.id.mBtnConfirm).performClick()
        settle(300)
    }

    /**
     * Reads the backend's checkout state for a series: the balance and the coupons still held.
     */
    private fun state(uid: Long, series: Long) = RetrofitManager.goodsService.checkout(uid, series).blockingGet().data!!

    private fun boxes(uid: Long) = RetrofitManager.boxService.getBoxInfo(uid).blockingGet().data!!.box

    /**
     * Logs in, then optionally recharges at a price tier and draws coupons; returns the user id
     * from login.
     */
    private fun newUser(mobile: String, priceId: Int? = null, coupons: Boolean = false) = login(mobile).also { uid ->
        priceId?.let { recharge(uid, it) }
        if (coupons) RetrofitManager.userService.drawCoupons(uid).blockingGet()
    }

    private fun single(host: FragmentActivity): OpenSingleBoxFragment {
        waitUntil { host.supportFragmentManager.findFragmentByTag("openBoxDialog")?.view != null }
        val f = host.supportFragmentManager.findFragmentByTag("openBoxDialog") as OpenSingleBoxFragment
        // The reveal is returned only once its button container is visible, waiting at most five
        // seconds.
        waitUntil(5000) { f.requireView().findViewById<View>(R.id.mIvButtonContainer).visibility == View.VISIBLE }
        return f
    }

    @Test
    fun pickingASingleBoxChecksOutOneBox() {
        newUser("13900000137")
        val s = series(1)
        menu(s).requireView().findViewById<View>(R.id.mBtnSingleBuy).performClick()
        val goods = next(s) as GoodsDetailActivity
        // The single-box picker lists 7 goods for series 1.
        assertEquals(7, goods.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount)
        val pager = goods.findViewById<ViewPager>(R.id.mViewpager)
        goods.click(R.id.mIvNextSeries)
        assertEquals(101, pager.currentItem)
        val c = checkout(goods, R.id.mBtnChooseSingleBox)
        // Checking out from the single-box picker offers only one quantity: one box.
        assertEquals(1, c.requireView().findViewById<ViewGroup>(R.id.mOpenNumContainer).childCount)
        assertEquals("开1个", c.qty(0).text.toString())
        assertEquals(1, c.mQty)
    }

    @Test
    fun checkoutPaysFromTheBalanceWithACoupon() {
        val uid = newUser("13900000138", priceId = 4, coupons = true)
        val s = series(1)
        val c = checkout(s)
        assertEquals(listOf("开1个", "开3个", "开5个", "开10个"), (0..3).map { c.qty(it).text.toString() })
        c.qty(1).performClick()
        // Three boxes at 29.90 make 89.70. Coupon row 1 takes 10.00 off, so 79.70 comes from the
        // balance.
        c.coupon(1)
        assertTrue(c.text(R.id.mTvCoupon).endsWith("10.00"))
        c.requireView().findViewById<View>(R.id.mBtnPaymentImmediate).performClick()
        waitUntil { shadowOf(s).peekNextStartedActivity() != null }
        val started = shadowOf(s).nextStartedActivityForResult
        // A balance payment for several boxes starts OpenMultiBoxActivity for a result, with
        // request code 100.
        assertEquals(OpenMultiBoxActivity::class.java.name, started.intent.component!!.className)
        assertEquals(100, started.requestCode)
        // The backend agrees: the balance is 135.30 after paying 79.70, only one coupon is left,
        // and the user holds the 3 boxes.
        assertEquals("135.30", state(uid, 1).balance)
        assertEquals(listOf("新人无门槛券"), state(uid, 1).coupons!!.map { it.name })
        assertEquals(3, boxes(uid))
    }

    @Test
    fun revealsShowWhatWasDrawnSingleThenMany() {
        val uid = newUser("13900000139", priceId = 4)
        val s = series(2)
        // With the default quantity and enough balance, paying opens the single reveal fragment.
        checkout(s).requireView().findViewById<View>(R.id.mBtnPaymentImmediate).performClick()
        val one = single(s)
        // The drawn goods comes from the OrderStatus in the fragment's arguments, and the screen
        // must show the same name.
        val drawn = one.requireArguments().getParcelable<OrderStatus>("orderStatus")!!.goods!![0].name
        assertEquals(drawn, one.requireView().findViewById<TextView>(R.id.mTvGoodsName).text.toString())
        // Opening again brings back the checkout sheet on the same series screen, where three
        // boxes are then paid for.
        one.requireView().findViewById<View>(R.id.mOpenBoxAgain).performClick()
        waitUntil { s.supportFragmentManager.findFragmentByTag("checkoutDialog")?.view != null }
        val again = s.supportFragmentManager.findFragmentByTag("checkoutDialog") as CheckoutFragment
        again.qty(1).performClick()
        again.requireView().findViewById<View>(R.id.mBtnPaymentImmediate).performClick()
        waitUntil { shadowOf(s).peekNextStartedActivity() != null }
        val result = next(s) as OpenMultiBoxActivity
        val list = result.findViewById<RecyclerView>(R.id.mLotteryGoodsRecyclerView)
        assertEquals(3, list.adapter!!.itemCount)
        // After the pause, the result list is visible.
        settle(3500)
        assertEquals(View.VISIBLE, list.visibility)
        // One box from the single reveal plus three from the multi one make 4.
        assertEquals(4, boxes(uid))
        result.click(R.id.mOpenBoxAgain)
        // The again button puts openBoxAgain as true into the result Intent.
        assertEquals(true, shadowOf(result).resultIntent.getBooleanExtra("openBoxAgain", false))
    }

    @Test
    fun aMultiOpenResultListingNoGoodsStillShows() {
        // A status whose goods list is empty. The screen must still lay out, with an empty list
        // and the again label formatted with 3.
        val status = OrderStatus("", emptyList(), emptyList(), "", 0, 3, "", 1, 0, 0)
        val result = launch<OpenMultiBoxActivity>(Intent(app, OpenMultiBoxActivity::class.java).putExtra("orderStatus", status))
        settle(1500)
        assertEquals(0, result.findViewById<RecyclerView>(R.id.mLotteryGoodsRecyclerView).adapter!!.itemCount)
        assertEquals(result.getString(R.string.open_multi_box_again, 3), result.findViewById<TextView>(R.id.mTvOpenBoxAgain).text.toString())
    }

    @Test
    fun sumsAndPayButtonsFollowQuantityCouponAndBalance() {
        newUser("13900000140", priceId = 2, coupons = true)
        val s = series(1)
        val c = checkout(s)
        // Price tier 2 leaves a balance of 52.00, enough for one box at 29.90, so only the balance
        // button shows.
        assertEquals("当前余额：¥52.00", c.text(R.id.mTvBalance))
        assertEquals("¥29.90", c.text(R.id.mTvOrderPrice))
        assertEquals("余额支付：¥29.90", c.text(R.id.mTvPaymentPrice))
        assertTrue(c.shows(R.id.mBtnPaymentImmediate))
        assertFalse(c.shows(R.id.mBtnWechatPay) || c.shows(R.id.mBtnAlipay) || c.shows(R.id.mTvThirdPay))
        c.qty(1).performClick()
        // At 3 boxes, 89.70 exceeds 52.00. The whole balance is used and 37.70 is left for a
        // third-party payment, whose two buttons replace the balance button.
        assertEquals("¥89.70", c.text(R.id.mTvOrderPrice))
        assertEquals("余额支付：¥52.00", c.text(R.id.mTvPaymentPrice))
        assertEquals("还需支付：¥37.70", c.text(R.id.mTvThirdPay))
        assertTrue(c.shows(R.id.mBtnWechatPay) && c.shows(R.id.mBtnAlipay))
        assertFalse(c.shows(R.id.mBtnPaymentImmediate))
        c.coupon(1)
        // Coupon row 1 takes 10.00 off the remaining amount: 37.70 becomes 27.70.
        assertEquals("还需支付：¥27.70", c.text(R.id.mTvThirdPay))
        c.coupon(2)
        // After picking row 2, the coupon field is empty and the amount is back to 37.70.
        assertEquals("", c.text(R.id.mTvCoupon))
        assertEquals("还需支付：¥37.70", c.text(R.id.mTvThirdPay))
    }

    @Test
    fun customQuantityStaysWithinOneAndAThousand() {
        newUser("13900000141")
        val s = series(4)
        val c = checkout(s)
        // The fifth quantity option is the custom one; it opens the number picker in the sheet's
        // child fragment manager.
        val custom = c.qty(4)
        assertEquals("自定义", custom.text.toString())
        custom.performClick()
        settle(300)
        val pick = c.childFragmentManager.findFragmentByTag("chooseOpenNumDialog") as ChooseOpenBoxQtyFragment
        val v = pick.requireView()
        val num = v.findViewById<EditText>(R.id.mEtOpenBoxNum)
        // Minus at 1 and plus at 1000 leave the number unchanged, and an empty field stays empty,
        // so the picker keeps the value between 1 and 1000.
        num.setText("1"); v.findViewById<View>(R.id.mIvMinus).performClick()
        assertEquals("1", num.text.toString())
        num.setText("1000"); v.findViewById<View>(R.id.mIvPlus).performClick()
        assertEquals("1000", num.text.toString())
        num.setText(""); v.findViewById<View>(R.id.mIvPlus).performClick(); v.findViewById<View>(R.id.mIvMinus).performClick()
        assertEquals("", num.text.toString())
        val remain = s.mSeriesView!!.lottery!!.max_buy_num
        v.findViewById<View>(R.id.mBtn10Percent).performClick()
        // The 10% button gives a tenth of the remaining boxes, rounded up: with 95 left, (95 + 9)
        // / 10 is 10.
        assertEquals("${(remain + 9) / 10}", num.text.toString())
        num.setText("1500"); v.findViewById<View>(R.id.mBtnConfirm).performClick()
        // Confirming 1500 caps the quantity at 1000. The custom option takes the new label and the
        // selection from the first option.
        assertEquals(1000, c.mQty)
        assertEquals("开1000个", custom.text.toString())
        assertTrue(custom.isSelected && !c.qty(0).isSelected)
    }

    @Test
    fun openedBoxAndQuantitySheetComeBackWhenTheScreenIsRecreated() {
        newUser("13900021004", priceId = 4)
        // The controller is kept so that restored can save and rebuild the activity.
        val c = Robolectric.buildActivity(SeriesDetailActivity::class.java, Intent(app, SeriesDetailActivity::class.java).putExtra("extra_series_id", 4L)).setup()
        waitUntil { c.get().mSeriesView != null }
        // The remaining count is read before paying and then looked for in the restored quantity
        // sheet.
        val remain = c.get().mSeriesView!!.lottery!!.max_buy_num
        checkout(c.get()).requireView().findViewById<View>(R.id.mBtnPaymentImmediate).performClick()
        val name = single(c.get()).requireView().findViewById<TextView>(R.id.mTvGoodsName).text.toString()
        // The quantity sheet is shown on top of the reveal, so both must come back after
        // recreation.
        ChooseOpenBoxQtyFragment.instance(c.get().mSeriesView!!).show(c.get().supportFragmentManager) {}
        settle(300)
        val r = c.restored()
        // The rebuilt reveal must show the same goods, and the quantity sheet must be back under
        // its tag.
        assertEquals(name, single(r).requireView().findViewById<TextView>(R.id.mTvGoodsName).text.toString())
        val qty = r.supportFragmentManager.findFragmentByTag("chooseOpenNumDialog")!!.requireView()
        assertTrue(qty.findViewById<TextView>(R.id.mTvRemainBox).text.toString().contains("$remain"))
    }

    @Test
    fun singleBoxPickerComesBackWhenTheScreenIsRecreated() {
        val s = series(1)
        menu(s).requireView().findViewById<View>(R.id.mBtnSingleBuy).performClick()
        val c = Robolectric.buildActivity(GoodsDetailActivity::class.java, shadowOf(s).nextStartedActivity).setup()
        // shown waits for the big image that is actually visible, since the pager holds several.
        shown(c.get(), R.id.mIvBigGoodsImage)
        val r = c.restored()
        // After recreation, the visible big image must load a drawable again.
        waitUntil { (shown(r, R.id.mIvBigGoodsImage) as android.widget.ImageView).drawable != null }
    }

    @Test
    fun unpaidOnlinePaymentsAreCancelledAndGiveTheCouponBack() {
        // There is no recharge, so buying three boxes needs a third-party payment.
        val uid = newUser("13900000142", coupons = true)
        val s = series(1)
        val c = checkout(s)
        c.qty(1).performClick()
        c.coupon(1)
        c.requireView().findViewById<View>(R.id.mBtnWechatPay).performClick()
        // The WeChat payment is never completed, so the app reports failure. Afterwards the
        // backend still lists both coupons, so the applied coupon came back.
        waitUntil(15000) { toast() == "支付失败" }
        assertEquals(2, state(uid, 1).coupons!!.size)
        // Resetting the toast keeps the old failure text from satisfying the next wait.
        ShadowToast.reset()
        c.requireView().findViewById<View>(R.id.mBtnAlipay).performClick()
        waitUntil(20000) { toast() == "支付失败" }
        assertEquals(2, state(uid, 1).coupons!!.size)
        // Neither payment produced any boxes.
        assertEquals(0, boxes(uid))
    }

    @Test
    fun checkoutSheetComesBackAfterAProcessRestoreAndItsCouponIsPickedAgain() {
        val uid = newUser("13900000144", priceId = 2, coupons = true)
        // A plain screen hosts the sheet: the fragment manager restores it whatever screen showed it.
        val host = Robolectric.buildActivity(FeedBackActivity::class.java).setup()
        // The sheet is built from the series view and the checkout state read from the backend. It
        // is shown under the tag the tests look it up by.
        CheckoutFragment.instance(GoodsRepo.getSeriesView(1).blockingGet(), state(uid, 1), false)
            .show(host.get().supportFragmentManager, "checkoutDialog")
        settle(300)
        (host.get().supportFragmentManager.findFragmentByTag("checkoutDialog") as CheckoutFragment)
            .requireView().findViewById<View>(R.id.mCouponContainer).performClick()
        // The coupon sheet is open when the host is saved and destroyed.
        settle(300)
        val restored = host.restored()
        settle(300)
        // The coupon sheet does not come back after the restore, while the checkout sheet does.
        assertNull(restored.supportFragmentManager.findFragmentByTag("couponDialog"))
        val c = restored.supportFragmentManager.findFragmentByTag("checkoutDialog") as CheckoutFragment
        c.qty(1).performClick()
        c.coupon(1)
        // Three boxes cost 89.70. Taking 52.00 from the balance and 10.00 off with the coupon
        // leaves 27.70, so a coupon picked after the restore still applies.
        assertEquals("还需支付：¥27.70", c.text(R.id.mTvThirdPay))
    }

    @Test
    fun lotteryOrderShowsItsLotteryNumber() {
        newUser("13900000143", priceId = 4)
        val s = series(4)
        checkout(s).requireView().findViewById<View>(R.id.mBtnPaymentImmediate).performClick()
        val one = single(s)
        // The drawn goods in the reveal's OrderStatus carries a lottery number, which must be
        // positive and shown as it is.
        val good = one.requireArguments().getParcelable<OrderStatus>("orderStatus")!!.goods!![0]
        assertEquals("${good.number}", one.requireView().findViewById<TextView>(R.id.mTvLotteryNum).text.toString())
        assertTrue(good.number > 0)
    }
}
