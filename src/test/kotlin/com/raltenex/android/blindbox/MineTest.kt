/*
 * Mine-tab tests, plus MoneyTest, an AppTest base that builds a signed-in user with balance and
 * purchases by calling the app's repos directly instead of its screens. signIn must run first: it
 * sets uid and writes the token and user fields to prefs. topUp, address and balance then pass
 * that uid. await turns an RxJava Single into a plain result by polling with waitUntil and
 * rethrows its error on the test thread. The view helpers find the mine fragment by tag, tabs by
 * child index and view-pager pages by their fragment tag.
 */
package com.raltenex.android.blindbox

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltenex.android.blindbox.activity.*
import com.raltenex.android.blindbox.net.repo.PayRepo
import com.raltenex.android.blindbox.net.repo.UserRepo
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test

/** J47: the mine tab. */
class MineTest : MoneyTest() {

    @Test
    fun mineTabShowsProfileBalanceCountsAndOpensEveryScreen() {
        signIn(); topUp(); buy(1, 2)
        val main = mine()
        val tab = mineTab(main)
        // The balance appears after the tab loads it, so the test waits on it before checking the
        // other counts.
        waitUntil { text(tab, R.id.mUserBalance) == "155.20" }
        assertEquals("ID:$uid", text(tab, R.id.mUserId))
        assertEquals("2", text(tab, R.id.mUserBox))
        assertEquals("0", text(tab, R.id.mUserOrder))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.mVIPTag).visibility)
        // Each entry must start the activity it is mapped to. nextStartedActivity removes each
        // start from the queue, so every check sees only the click just made.
        mapOf(R.id.rl_consumption to ConsumptionBillActivity::class, R.id.rl_collect to MyCollectionActivity::class,
            R.id.rl_feedback to FeedBackActivity::class, R.id.rl_invite to InvitationActivity::class, R.id.rl_about to AboutActivity::class,
            R.id.rl_problems to SupportActivity::class, R.id.mSettingImg to SettingActivity::class, R.id.mMsgImg to MessageActivity::class,
            R.id.mRechargeBtn to RechargeActivity::class, R.id.mUserCouponLy to CouponActivity::class, R.id.mOrderly to BoxOrdersActivity::class,
            R.id.mHeadImg to UserCenterActivity::class, R.id.rl_customer to CustomerActivity::class).forEach { (id, screen) ->
            tab.findViewById<View>(id).performClick()
            assertEquals(screen.java.name, org.robolectric.Shadows.shadowOf(main).nextStartedActivity.component!!.className)
        }
        // The boxes entry starts no screen; it switches MainActivity to tab 1.
        tab.findViewById<View>(R.id.mBoxsly).performClick()
        assertEquals(1, main.findViewById<com.flyco.tablayout.CommonTabLayout>(R.id.tab_layout).currentTab)
    }
}

/** Helpers of the money, order and mine tests: a signed-in user with balance and boxes, bought through the app's repos. */
abstract class MoneyTest : AppTest() {
    /**
     * Stays 0 until signIn sets it from the login result.
     */
    var uid = 0L

    fun <T> Single<T>.await(): T {
        var r: Any? = null; var e: Throwable? = null
        // Polls until either callback has run. A failure is rethrown; otherwise the value is cast
        // to T without a check.
        subscribe({ r = it }, { e = it }); waitUntil { r != null || e != null }
        e?.let { throw it }
        @Suppress("UNCHECKED_CAST") return r as T
    }

    /** Signs a new user in as the login screen does (phone and SMS code), without that screen. */
    fun signIn() {
        // Builds an 11-digit number, 139 followed by eight digits. For a non-negative nanoTime the
        // remainder lies in 0..89999999, so the part added lies in 10000000..99999999. A remainder
        // of 5, for example, gives "13910000005", so each call most likely makes a new user.
        val m = "139" + (10000000 + System.nanoTime() % 90000000)
        UserRepo.sendVerificationCode(m).await()
        // backend.captcha(m) supplies the code for that number; the !! throws if there is none.
        val u = UserRepo.loginByMobile(m, backend.captcha(m)!!).await()
        uid = u.user_id
        // commit writes to disk at once, so screens launched afterwards find the signed-in user.
        prefs().edit().putLong("userId", uid).putString("token", u.access_token).putString("userName", u.nickname).putString("headUrl", u.avatar).commit()
    }
    fun topUp(priceId: Int = 4) = recharge(uid, priceId)
    fun buy(series: Long, qty: Int, coupon: String? = "") = PayRepo.doWeChatPay(series, qty, coupon).await()
    fun address() = UserRepo.createAddress(uid, 330000, 330100, 330106, "文三路1号", "张三", "13900000000", 1).await()
    fun balance() = UserRepo.getRechargeIndex(uid).await().balance

    /**
     * The mine fragment is found by the tag "mine". The !! throws if it was never added.
     */
    fun mineTab(main: Activity) = (main as FragmentActivity).supportFragmentManager.findFragmentByTag("mine")!!.requireView()
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    /** Clicks tab [i] of a flyco tab layout. */
    fun tab(a: Activity, i: Int) = (a.findViewById<ViewGroup>(R.id.mSlideTablayout).getChildAt(0) as ViewGroup).getChildAt(i).performClick()
    /** Page [i] of the screen's view pager, once loaded. */
    fun page(a: Activity, i: Int): View {
        var view: View? = null
        // Pager pages are tagged "android:switcher:<pager id>:<position>". The loop waits until
        // that fragment exists and has a view.
        waitUntil { (a as FragmentActivity).supportFragmentManager.findFragmentByTag("android:switcher:${R.id.mViewpager}:$i")?.view.also { view = it } != null }
        return view!!
    }
    /**
     * The cast requires mRecyclerView's adapter to be a BaseQuickAdapter, whose data list this
     * returns.
     */
    fun rows(v: View): List<*> = ((v.findViewById<RecyclerView>(R.id.mRecyclerView)).adapter as BaseQuickAdapter<*, *>).data
}
