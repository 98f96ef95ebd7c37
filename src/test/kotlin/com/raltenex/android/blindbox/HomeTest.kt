/*
 * Home-page tests, plus ShopTest, an AppTest base that gives the catalogue, series and checkout
 * tests list, menu, order and socket helpers. HomeTest opens MainActivity, finds its MainFragment
 * and reads the grid's Serial data from the adapter, then drives refresh, load-more, the category
 * filters and the banner and nav taps. The lottery-tile and danmaku tests change state on the
 * backend through paidOrder and DanRepo.sendBulletChat, then wait until the screen shows the
 * change. socket and newSocket read and reset the app's shared socket.io field through reflection.
 * Failures are made by adding paths to backend.broken and are cleared again to test recovery.
 */
package com.raltenex.android.blindbox

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltenex.android.blindbox.activity.BrowserActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.activity.SeriesDetailActivity
import com.raltenex.android.blindbox.bean.Lottery
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.fragment.MainFragment
import com.raltenex.android.blindbox.fragment.SeriesBottomMenuFragment
import com.hazz.kotlinmvp.net.RetrofitManager
import com.raltenex.android.blindbox.net.repo.DanRepo
import com.raltenex.android.blindbox.net.websocket.JnzzWebSocket
import com.github.nkzawa.socketio.client.Socket
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers shared by the catalogue, series and checkout tests. */
abstract class ShopTest : AppTest() {

    /**
     * Unchecked cast: the adapter must be a BaseQuickAdapter, and its items must really be T, or
     * using an element as T throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> RecyclerView.data() = (adapter as BaseQuickAdapter<T, *>).data

    /** Taps row [i] (or its [child] view) once the list has scrolled it into view. */
    fun RecyclerView.tap(i: Int, child: Int = 0) {
        // Scrolling first makes the RecyclerView lay out row i, so row(i) can find it. A child of
        // 0 means the row itself; any other value means the view with that id inside the row.
        scrollToPosition(i)
        row(i).let { if (child == 0) it else it.findViewById(child) }.performClick()
    }

    /**
     * Returns only once the grid has more than one item, so the home data has loaded.
     */
    fun home(): MainActivity = launch<MainActivity>().also { m ->
        waitUntil { (m.findViewById<RecyclerView>(R.id.contentRecyclerView)?.adapter?.itemCount ?: 0) > 1 }
    }

    /** Opens a series from the home page's grid, as a user taps it. */
    fun series(id: Long): SeriesDetailActivity {
        val main = home()
        val grid = main.findViewById<RecyclerView>(R.id.contentRecyclerView)
        // Grid positions are the data index plus one: a series at data index 2 is tapped at row 3.
        // An unknown id gives indexOfFirst -1, which taps row 0.
        grid.tap(grid.data<Serial>().indexOfFirst { it.series_id == id } + 1, R.id.serialImageCardView)
        // Waits until mSeriesView is set before handing the screen back.
        return (next(main) as SeriesDetailActivity).also { s -> waitUntil { s.mSeriesView != null } }
    }

    /**
     * The cast throws if the fragment in that container is not a SeriesBottomMenuFragment.
     */
    fun menu(host: FragmentActivity) = host.supportFragmentManager.findFragmentById(R.id.fragment_bottom_menu) as SeriesBottomMenuFragment

    /** An order paid online, as the payment service would confirm it: created unpaid, then marked paid. */
    fun paidOrder(uid: Long, seriesId: Long, qty: Int) = backend.markPaid(RetrofitManager.payService.createWechatPayOrder(hashMapOf("user_id" to "$uid",
        "qty" to "$qty", "series_id" to "$seriesId", "payment_name" to "wechat", "platform" to "android", "coupon_code" to "")).blockingGet().data!!.order_id)

    /**
     * The getter builds the Field again on each use. get(null) and set(null, ...) below read the
     * field with no instance, so mSocket is a static field. isAccessible lets them reach it
     * although it is private.
     */
    private val socketField get() = JnzzWebSocket::class.java.getDeclaredField("mSocket").apply { isAccessible = true }

    /** The app's shared socket.io connection, once a screen has opened it. */
    fun socket() = socketField.get(null) as Socket?

    /** Closes and drops the shared socket, as a new process starts without one. */
    fun newSocket() = socket()?.close().also { socketField.set(null, null) }

    /**
     * Holds the view's monitor while copying the private danmakus list with toList, so the result
     * is a snapshot. Each item's tag must be a Map, and the result holds its "content" entries,
     * with null where a tag has none.
     */
    @Suppress("UNCHECKED_CAST")
    fun danmakus(v: View) = synchronized(v) {
        (DanmakuView::class.java.getDeclaredField("danmakus").apply { isAccessible = true }.get(v) as List<BaseDanmaku>)
            .toList().map { (it.tag as Map<*, *>)["content"] }
    }
}

class HomeTest : ShopTest() {

    /**
     * lateinit: each test must call openHome, or assign main and feed itself, before reading them.
     */
    private lateinit var main: MainActivity
    private lateinit var feed: MainFragment

    private fun openHome() {
        main = launch()
        // The feed fragment is found by type. Waiting for non-empty names means the first grid
        // load has arrived.
        feed = main.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
        waitUntil { names().isNotEmpty() }
    }

    private fun grid() = feed.requireView().findViewById<RecyclerView>(R.id.contentRecyclerView)

    private fun names() = grid().data<Serial>().map { it.name }

    @Test
    fun feedShowsItsSectionsAndPagesTheGridOnLoadMoreAndRefresh() {
        openHome()
        assertEquals("萌宠", (shown(main, R.id.search_keywords) as TextView).text)
        val banner = shown(main, R.id.banner) as Banner<*, *>
        waitUntil { ((banner.viewPager2.getChildAt(0) as RecyclerView).row(banner.viewPager2.currentItem) as ImageView).drawable != null }
        assertEquals(4, (shown(main, R.id.navRecyclerView) as RecyclerView).adapter!!.itemCount)
        assertEquals("人气推荐", (shown(main, R.id.subjectName) as TextView).text)
        // The lottery tiles hold series 4 and 5, in that order.
        assertEquals(listOf(4, 5), (shown(main, R.id.lotteryRecyclerView) as RecyclerView).data<Lottery>().map { it.series_id })
        assertEquals(listOf("萌宠乐园", "星空漫游", "数码惊喜", "幸运一番赏", "数码抽签"), names())
        val refresh = feed.requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        // Load-more appends the second page: 5 + 3 = 8 names, of which the last three are new.
        refresh.autoLoadMore()
        waitUntil { names().size == 8 }
        assertEquals(listOf("星座卡册", "四季卡册", "话费卡"), names().drop(5))
        settle(1000)
        refresh.autoRefresh()
        // Refresh resets the grid to the first page's 5 names. Also waiting for RefreshState.None
        // makes sure the refresh has ended before the decoration check.
        waitUntil { names().size == 5 && refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
        // After a load-more and a refresh, the recommend row must still carry a single item
        // decoration.
        assertEquals(1, main.findViewById<RecyclerView>(R.id.recommendRecyclerView).itemDecorationCount)
    }

    @Test
    fun failedLoadMoreEndsTheFooterAndTheNextOneFetchesThatPage() {
        openHome()
        val refresh = feed.requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        // The broken series list makes the load-more fail, and the footer returns to None. After
        // clearing, the next load-more must still fetch page two, so the names match a first
        // success: 8 in all, the same last three.
        backend.broken.add("v1/series/list")
        refresh.autoLoadMore()
        waitUntil { refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
        backend.broken.clear()
        refresh.autoLoadMore()
        waitUntil { names().size == 8 }
        assertEquals(listOf("星座卡册", "四季卡册", "话费卡"), names().drop(5))
    }

    @Test
    fun loadMoreAfterAFailedFirstLoadKeepsTheApp() {
        // With the home index broken the feed shows its error view. A load-more in that state must
        // not crash the app, and a refresh after clearing brings back the 5 names.
        backend.broken.add("v1/home/index")
        main = launch()
        feed = main.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
        waitUntil { showsError(feed.requireView()) }
        feed.requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoLoadMore()
        settle()
        backend.broken.clear()
        feed.requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        waitUntil { names().size == 5 }
    }

    @Test
    fun categoryRowAndItsMoreDialogFilterTheGrid() {
        openHome()
        val row = shown(main, R.id.categoryRecyclerView) as RecyclerView
        // The category at position 1 filters the grid to two series and hides the recommend row.
        row.tap(1, R.id.categoryImage)
        waitUntil { names() == listOf("萌宠乐园", "幸运一番赏") }
        assertEquals(View.GONE, main.findViewById<View>(R.id.recommendRecyclerView).visibility)
        // Keeps the first Serial object so the wait can tell a refreshed list by identity (!==),
        // since equal names alone would pass at once. The refreshed grid must keep the category
        // filter.
        val shownBefore = grid().data<Serial>()[0]
        feed.requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        waitUntil { grid().data<Serial>().firstOrNull().let { it != null && it !== shownBefore } }
        assertEquals(listOf("萌宠乐园", "幸运一番赏"), names())
        // Position 5 of the row opens a dialog with more categories. Choosing its item 3 filters
        // the grid and closes the dialog.
        row.tap(5, R.id.categoryImage)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.categoryRecyclerView).tap(3, R.id.categoryImage)
        waitUntil { names() == listOf("数码惊喜", "数码抽签", "话费卡") }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun bannerOpensItsSeriesAndAnArticleLinkOpensTheBrowser() {
        openHome()
        val banner = shown(main, R.id.banner) as Banner<*, *>
        (banner.viewPager2.getChildAt(0) as RecyclerView).row(banner.viewPager2.currentItem).performClick()
        // nextStartedActivity removes the banner's start from Robolectric's queue, so the later
        // peek sees only the activity the nav tap starts.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SeriesDetailActivity::class.java.name, started.component!!.className)
        assertEquals(1L, started.getLongExtra("extra_series_id", 0))
        (shown(main, R.id.navRecyclerView) as RecyclerView).tap(3)
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val browser = next(main) as BrowserActivity
        assertEquals("开盒规则", browser.intent.getStringExtra("extra_title"))
    }

    @Test
    fun lotteryTilesFollowTheWebsocket() {
        val uid = login("13900000030")
        openHome()
        val tiles = shown(main, R.id.lotteryRecyclerView) as RecyclerView
        // The progress is read after the home has loaded, so any later change comes from the paid
        // order.
        val before = tiles.data<Lottery>().first { it.series_id == 4 }.progress
        settle(1000)
        paidOrder(uid, 4, 1)
        waitUntil { tiles.data<Lottery>().first { it.series_id == 4 }.progress != before }
    }

    @Test
    fun lotteryTilesAndLiveDansBothFollowANewSocket() {
        // Drops any socket left over from an earlier test, so the updates checked here must reach
        // the screen through a newly made connection.
        newSocket()
        val uid = login("13900019001")
        openHome()
        val tiles = shown(main, R.id.lotteryRecyclerView) as RecyclerView
        val before = tiles.data<Lottery>().first { it.series_id == 4 }.progress
        val view = feed.requireView().findViewById<View>(R.id.mDanmakuView)
        settle(1000)
        paidOrder(uid, 4, 1)
        DanRepo.sendBulletChat(uid, 2, "新连接的直播弹幕").blockingGet()
        waitUntil { tiles.data<Lottery>().first { it.series_id == 4 }.progress != before }
        // Passes 10000 as the wait limit for the dan to show up in the view's list.
        waitUntil(10000) { "新连接的直播弹幕" in danmakus(view) }
    }

    @Test
    fun homeDanmakuPlaysLiveDans() {
        val uid = login("13900000035")
        openHome()
        val view = feed.requireView().findViewById<View>(R.id.mDanmakuView)
        settle(1000)
        DanRepo.sendBulletChat(uid, 2, "首页直播弹幕").blockingGet()
        waitUntil(10000) { "首页直播弹幕" in danmakus(view) }
    }

    @Test
    fun danmakuTimerEndsWithItsScreen() {
        // Counts live threads whose names start with "Timer-", the default name java.util.Timer
        // gives its thread. The series screen must add at least one, and all it added must be gone
        // after destroy.
        fun timers() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") }
        val before = timers()
        // Built with Robolectric directly, so the test can step the screen through pause, stop and
        // destroy itself.
        val series = org.robolectric.Robolectric.buildActivity(SeriesDetailActivity::class.java, Intent(app, SeriesDetailActivity::class.java).putExtra("extra_series_id", 2L)).setup()
        assertTrue(timers() > before)
        series.pause().stop().destroy()
        waitUntil { timers() == before }
    }

    @Test
    fun danmakuSwitchHidesTheOverlayHereAndOnSeriesPages() {
        openHome()
        val view = feed.requireView().findViewById<View>(R.id.mDanmakuView)
        assertEquals(View.VISIBLE, view.visibility)
        ((main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        settle(500)
        // The switch is marked pressed before the click, as a finger press would leave it.
        shown(main, R.id.mDanmuSwitch).apply { isPressed = true; performClick() }
        assertEquals(View.INVISIBLE, view.visibility)
        // Turning the switch off stores false under openDanmaku, and a series page opened
        // afterwards must also start with its overlay invisible.
        assertFalse(prefs().getBoolean("openDanmaku", true))
        val series = launch<SeriesDetailActivity>(Intent(app, SeriesDetailActivity::class.java).putExtra("extra_series_id", 2L))
        assertEquals(View.INVISIBLE, series.findViewById<View>(R.id.mDanmakuView).visibility)
    }
}
