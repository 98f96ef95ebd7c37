package com.raltenex.android.blindbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.raltenex.android.blindbox.activity.LoginActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.server.FakeBackend
import com.raltenex.android.blindbox.wxapi.WXAPIProxy
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Base of the job tests: the app against the stand-in backend, as a user drives it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: FakeBackend by lazy { FakeBackend().apply { start() } }
    }

    val app: Context get() = RuntimeEnvironment.getApplication()

    fun prefs() = app.getSharedPreferences("blindbox", Context.MODE_PRIVATE)

    @Before
    fun pointAtBackend() {
        prefs().edit().putString("host", backend.baseHost).putString("socket_url", backend.socketUrl).commit()
    }

    /** Frames run only as waitUntil moves the looper clock, so a screen lays out between the steps a test takes. */
    @Before
    fun framesOnClock() = ShadowChoreographer.setPaused(true)

    /** Each test is a new process for the app: WXAPIProxy.init may run once per process. */
    @After
    fun endProcess() {
        WXAPIProxy::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        backend.broken.clear()
    }

    /** Runs the main looper, with its clock, while the app's background requests finish. */
    fun waitUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        waitUntil(ms + 1000) { System.currentTimeMillis() > end }
    }

    inline fun <reified A : Activity> launch(intent: Intent = Intent(app, A::class.java)): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /** The activity as the framework builds it again from its saved state, as after a rotation. */
    fun <A : Activity> ActivityController<A>.restored(): A {
        val state = android.os.Bundle()
        pause().stop().saveInstanceState(state).destroy()
        return Robolectric.buildActivity(get().javaClass, intent).setup(state).get()
    }

    /** Starts the activity that [from] started last, with the Intent the app built. */
    @Suppress("UNCHECKED_CAST")
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** The shown view with this id (lists and pagers hold several). */
    fun shown(activity: Activity, id: Int): View {
        var view: View? = null
        waitUntil { shown(activity.window.decorView, id).also { view = it } != null }
        return view!!
    }

    private fun shown(view: View, id: Int): View? {
        if (!view.isShown) return null
        if (view.id == id) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) shown(view.getChildAt(i), id)?.let { return it }
        return null
    }

    /** The app opened on its "mine" tab, where the account screens start. The tab loads its user twice
     *  (initView and onResume); the pause lets both answers land, so a late one can't overwrite a test's change. */
    fun mine(): MainActivity = launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_INDEX, 2)).also { settle() }

    /** Row [i] of a list once it is laid out. */
    fun RecyclerView.row(i: Int): View {
        waitUntil { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Gives a user balance as a recharge does: a recharge order at price tier [priceId] that the test marks paid. */
    fun recharge(userId: Long, priceId: Int) = backend.markPaid(
        com.hazz.kotlinmvp.net.RetrofitManager.userService.createWxReCharge(userId, priceId, "wechat").blockingGet().data!!.recharge_id!!)

    /** Whether the MultipleStatusView under [root] shows its error view. */
    fun showsError(root: View) = root.findViewById<android.view.ViewGroup>(R.id.multipleStatusView)
        .let { s -> (0 until s.childCount).any { (s.getChildAt(it) as? android.widget.TextView)?.text == "加载失败，点击重试" } }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Logs in by phone and the SMS code through the login screen; returns the user id. */
    fun login(mobile: String = "13800000001"): Long {
        val login = launch<LoginActivity>()
        login.type(R.id.mMobileEdit, mobile)
        login.click(R.id.mCountDownTextView)
        waitUntil { backend.captcha(mobile) != null }
        login.type(R.id.mVerifyCodeEdit, backend.captcha(mobile)!!)
        login.findViewById<android.widget.CheckBox>(R.id.mCbSelect).isChecked = true
        login.click(R.id.tv_login)
        waitUntil { prefs().getLong("userId", 0) > 0 }
        return prefs().getLong("userId", 0)
    }

    /** Opens [qty] boxes of a series, paid from the balance through the app's order call. */
    fun buy(seriesId: Long, qty: Int) = com.raltenex.android.blindbox.net.repo.PayRepo.doWeChatPay(seriesId, qty).blockingGet()

    /** Taps tab [index] of MainActivity's bottom bar. */
    fun mainTab(main: Activity, index: Int) =
        ((main.findViewById<android.view.ViewGroup>(R.id.tab_layout).getChildAt(0) as android.view.ViewGroup).getChildAt(index)).performClick()
}
