/*
 * Covers the series list, search, the series detail screen and the sheets opened from its menu.
 * List contents are read from adapter data and compared by series name. The info sheet is the
 * DialogFragment tagged "dialog" under the menu fragment. Its tabs are child fragments looked up
 * by tag, which both tab helpers wait on. Load failures come from backend.broken. Socket listener
 * counts show what the detail page subscribes to and releases.
 */
package com.raltenex.android.blindbox

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltenex.android.blindbox.activity.BrowserActivity
import com.raltenex.android.blindbox.activity.FeedBackActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.activity.SearchActivity
import com.raltenex.android.blindbox.activity.SearchResultActivity
import com.raltenex.android.blindbox.activity.SeriesDetailActivity
import com.raltenex.android.blindbox.activity.SeriesListActivity
import com.raltenex.android.blindbox.bean.LotteryHistory
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.fragment.BrowserFragment
import com.raltenex.android.blindbox.fragment.MainFragment
import com.raltenex.android.blindbox.fragment.OpenBoxRuleFragment
import com.raltenex.android.blindbox.fragment.SeriesBottomMenuFragment
import com.raltenex.android.blindbox.net.repo.DanRepo
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import com.raltenex.android.blindbox.utils.MediaPlayerUtils
import com.hazz.kotlinmvp.net.RetrofitManager
import android.media.MediaPlayer
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class SeriesTest : ShopTest() {

    /**
     * Names of the Serial items currently held by the list's adapter.
     */
    private fun names(list: RecyclerView) = list.data<Serial>().map { it.name }

    @Test
    fun seriesListFiltersByCategoryAndCollects() {
        login("13900000031")
        val main = home()
        shown(main, R.id.tv_find_more).performClick()
        val list = next(main) as SeriesListActivity
        val grid = list.findViewById<RecyclerView>(R.id.contentRecyclerView)
        waitUntil { grid.data<Serial>().isNotEmpty() }
        // Category index 2 narrows the grid to its three series.
        list.findViewById<RecyclerView>(R.id.mCategory).tap(2)
        waitUntil { names(grid) == listOf("星空漫游", "星座卡册", "四季卡册") }
        val count = grid.data<Serial>()[0].collect_num
        // Collecting raises is_collect to 1 and collect_num by one.
        grid.tap(0, R.id.seriesCollect)
        waitUntil { grid.data<Serial>()[0].is_collect == 1 }
        assertEquals(count + 1, grid.data<Serial>()[0].collect_num)
        val before = grid.data<Serial>()[0]
        // Re-selecting the category reloads fresh objects, which is why the wait is on !== before.
        // The server must have kept both the collect flag and the raised count.
        list.findViewById<RecyclerView>(R.id.mCategory).tap(2)
        waitUntil { grid.data<Serial>()[0] !== before }
        assertEquals(count + 1, grid.data<Serial>()[0].collect_num)
        assertEquals(1, grid.data<Serial>()[0].is_collect)
        grid.tap(0, R.id.seriesCollect)
        // Tapping again uncollects and brings the count back to its original value.
        waitUntil { grid.data<Serial>()[0].is_collect == 0 }
        assertEquals(count, grid.data<Serial>()[0].collect_num)
    }

    @Test
    fun tappingTheSelectedSortFlipsItsDirection() {
        val list = launch<SeriesListActivity>()
        val grid = list.findViewById<RecyclerView>(R.id.contentRecyclerView)
        waitUntil { grid.data<Serial>().isNotEmpty() }
        // Child 3 of the sort bar is the price sort.
        val price = list.findViewById<ViewGroup>(R.id.mSortConditionContainer).getChildAt(3) as TextView
        price.performClick()
        waitUntil { names(grid).firstOrNull() == "四季卡册" }
        // The first tap sorts by price ascending. A second tap on the same sort flips it to
        // descending, which reorders all five series.
        assertEquals("价格↑", price.text)
        price.performClick()
        waitUntil { names(grid).firstOrNull() == "数码惊喜" }
        assertEquals("价格↓", price.text)
        assertEquals(listOf("数码惊喜", "话费卡", "星空漫游", "萌宠乐园", "幸运一番赏"), names(grid))
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        val list = launch<SeriesListActivity>()
        val grid = list.findViewById<RecyclerView>(R.id.contentRecyclerView)
        waitUntil { grid.data<Serial>().size == 5 }
        val refresh = list.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.mRefreshLayout)
        // With the list endpoint broken, a load-more leaves the five loaded items untouched.
        backend.broken.add("v1/series/list")
        refresh.autoLoadMore()
        settle(2000)
        assertEquals(5, grid.data<Serial>().size)
        backend.broken.clear()
        refresh.autoLoadMore()
        // After recovery the count reaches 8. The retried request fetched the page that failed
        // instead of skipping past it.
        waitUntil { grid.data<Serial>().size == 8 }
    }

    @Test
    fun searchByHotAndHistoryTagsThenClearHistory() {
        login("13900000032")
        val main = home()
        shown(main, R.id.search).performClick()
        var search = next(main) as SearchActivity
        val hot = search.findViewById<ViewGroup>(R.id.mHotTagLayout)
        waitUntil { hot.childCount > 0 }
        // Searching "星" matches two series and also saves it as a history tag.
        search.type(R.id.mSearchEdit, "星")
        search.click(R.id.mTvSearch)
        val result = next(search) as SearchResultActivity
        val grid = result.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { names(grid) == listOf("星空漫游", "星座卡册") }
        grid.tap(1, R.id.iv_collect)
        waitUntil { grid.data<Serial>()[1].is_collect == 1 }
        // A new SearchActivity reads the saved history, so "星" appears as a tag.
        search = launch()
        val history = search.findViewById<ViewGroup>(R.id.mHistoryTagLayout)
        waitUntil { history.childCount > 0 }
        history.getChildAt(0).performClick()
        // A history tag starts the result screen with its own text as the "search" extra.
        assertEquals("星", shadowOf(search).nextStartedActivity.getStringExtra("search"))
        search.findViewById<ViewGroup>(R.id.mHotTagLayout).getChildAt(0).performClick()
        assertEquals(search.hotDataSource[0], shadowOf(search).nextStartedActivity.getStringExtra("search"))
        search.click(R.id.mClearHistory)
        waitUntil { history.childCount == 0 }
        // A fresh screen after clearing still shows no history, so the clear was persisted.
        search = launch()
        settle(1000)
        assertEquals(0, search.findViewById<ViewGroup>(R.id.mHistoryTagLayout).childCount)
    }

    @Test
    fun blankSearchStartsNothingAndNoMatchShowsTheEmptyView() {
        val search = launch<SearchActivity>()
        // Whitespace-only input starts nothing.
        search.type(R.id.mSearchEdit, "   ")
        search.click(R.id.mTvSearch)
        assertNull(shadowOf(search).nextStartedActivity)
        search.type(R.id.mSearchEdit, "没有这个")
        search.click(R.id.mTvSearch)
        val result = next(search) as SearchResultActivity
        val grid = result.findViewById<RecyclerView>(R.id.recyclerview)
        settle(1500)
        assertTrue(grid.data<Serial>().isEmpty())
        // No results leave the data empty, while the adapter reports one item: the empty view.
        assertEquals(1, grid.adapter!!.itemCount)
    }

    @Test
    fun seriesDetailShowsShelfFollowsLotteryPushesAndPlaysMusic() {
        val uid = login("13900000033")
        // Registers the background audio URL with a 1000 ms duration so the shadow player can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${backend.baseUrl}audio/bg.wav"), ShadowMediaPlayer.MediaInfo(1000, 0))
        val s = series(4)
        assertEquals("幸运一番赏", s.findViewById<TextView>(R.id.mSeriesName).text.toString())
        assertEquals("￥19.90", s.findViewById<TextView>(R.id.mTvPrice).text.toString())
        // The shelf pager starts at item 5000.
        assertEquals(5000, s.findViewById<ViewPager>(R.id.mViewpager).currentItem)
        val progress = s.findViewById<TextView>(R.id.mTvLotteryProgress)
        val before = progress.text.toString()
        settle(1000)
        // A paid order on lottery series 4 should change the progress text without reloading the
        // page.
        paidOrder(uid, 4, 1)
        waitUntil { progress.text.toString() != before }
        // The player is a private field of the MediaPlayerUtils singleton, read by reflection.
        val player = MediaPlayerUtils::class.java.getDeclaredField("player").apply { isAccessible = true }.get(MediaPlayerUtils.getInstance()) as MediaPlayer
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        assertTrue(player.isLooping)
    }

    @Test
    fun closedSeriesPageLeavesNoListenersOnTheSocket() {
        // Counts the listeners on this series' "series:4" and "dan:4" socket events, or 0 when
        // there is no socket.
        fun count() = socket()?.let { it.listeners("series:4").size + it.listeners("dan:4").size } ?: 0
        val before = count()
        val page = Robolectric.buildActivity(SeriesDetailActivity::class.java, Intent(app, SeriesDetailActivity::class.java).putExtra("extra_series_id", 4L)).setup()
        // Opening the page adds one listener per event, two in all.
        waitUntil { count() == before + 2 }
        page.pause().stop().destroy()
        // Destroying the page must remove both listeners again.
        assertEquals(before, count())
    }

    @Test
    fun infoSheetTabsShowDetailRecordsDanmakuRuleAndPastResults() {
        val uid = login("13900000034")
        paidOrder(uid, 4, 1)
        val s = series(4)
        val menu = menu(s)
        menu.requireView().findViewById<View>(R.id.mLlSeriesDetail).performClick()
        settle(300)
        val sheet = menu.childFragmentManager.findFragmentByTag("dialog") as DialogFragment
        val view = sheet.requireView()
        // Local helper: taps a sheet tab and waits until the child fragment with that tag is
        // visible.
        fun tab(id: Int, tag: String): Fragment {
            view.findViewById<View>(id).performClick()
            waitUntil { sheet.childFragmentManager.findFragmentByTag(tag)?.isVisible == true }
            return sheet.childFragmentManager.findFragmentByTag(tag)!!
        }
        // The sheet opens on its "detail" tab.
        waitUntil { sheet.childFragmentManager.findFragmentByTag("detail")?.isVisible == true }
        val records = tab(R.id.ll_view_open_box, "open-box").requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil { records.adapter!!.itemCount > 0 }
        tab(R.id.ll_view_dan_record, "dan-record")
        tab(R.id.ll_view_rule, "open_rule")
        tab(R.id.ll_view_lottery_history, "past_reveal")
    }

    /**
     * The info sheet: the DialogFragment tagged "dialog" under the menu fragment.
     */
    private fun sheet(host: FragmentActivity) = menu(host).childFragmentManager.findFragmentByTag("dialog") as DialogFragment

    /** Taps tab [id] of the info sheet and returns its fragment once shown. */
    private fun DialogFragment.tab(id: Int, tag: String): Fragment {
        requireView().findViewById<View>(id).performClick()
        waitUntil { childFragmentManager.findFragmentByTag(tag)?.isVisible == true }
        return childFragmentManager.findFragmentByTag(tag)!!
    }

    @Test
    fun shelfAndSheetsComeBackWhenTheScreenIsRecreated() {
        val c = Robolectric.buildActivity(SeriesDetailActivity::class.java, Intent(app, SeriesDetailActivity::class.java).putExtra("extra_series_id", 4L)).setup()
        waitUntil { c.get().mSeriesView != null }
        // The open-box record entry opens the sheet on its "open-box" tab. Two more tabs and the
        // bullet-chat sheet are opened before recreating.
        menu(c.get()).requireView().findViewById<View>(R.id.mTvOpenBoxRecord).performClick()
        settle(300)
        sheet(c.get()).tab(R.id.ll_view_dan_record, "dan-record")
        sheet(c.get()).tab(R.id.ll_view_lottery_history, "past_reveal")
        menu(c.get()).requireView().findViewById<View>(R.id.mRlSendDan).performClick()
        settle(300)
        val r = c.restored()
        // More than two children means the shelf was rebuilt after restore.
        waitUntil { (shown(r, R.id.mBoxContainer) as ViewGroup).childCount > 2 }
        assertNotNull(menu(r).childFragmentManager.findFragmentByTag("bulletChatFragment")?.view)
        val dan = sheet(r).tab(R.id.ll_view_dan_record, "dan-record").requireView()
        waitUntil { dan.findViewById<TextView>(R.id.mTvLeaveMessage).text.isNotEmpty() }
        // The restored sheet holds each visited tab once, in the order they were opened, with no
        // duplicates.
        assertEquals(listOf("open-box", "dan-record", "past_reveal"), sheet(r).childFragmentManager.fragments.map { it.tag })
    }

    @Test
    fun openBoxRecordsRetryAPageThatFailed() {
        // 21 paid orders give 21 open-box records, one more than the first page of 20.
        paidOrder(login("13900021003"), 1, 21)
        val s = series(1)
        menu(s).requireView().findViewById<View>(R.id.mTvOpenBoxRecord).performClick()
        settle(300)
        val list = sheet(s).tab(R.id.ll_view_open_box, "open-box").requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil { list.data<Any>().size == 20 }
        backend.broken.add("v1/box-order/list-by-series")
        list.scrollToPosition(20)
        // Scrolling onto the footer with the endpoint broken fails the load and shows the retry
        // text. Tapping it after clearing loads past 20.
        waitUntil { (list.row(20) as TextView).text == "加载失败，请点我重试" }
        backend.broken.clear()
        list.row(20).performClick()
        waitUntil { list.data<Any>().size > 20 }
    }

    @Test
    fun danRecordsRetryAPageThatFailed() {
        val uid = login("13900021002")
        repeat(21) { DanRepo.sendBulletChat(uid, 3, "弹幕$it").blockingGet() }
        // totalPage read back from the repository is the count the list must finally reach.
        val total = DanRepo.getDanList(3, "series", 1).blockingGet().totalPage
        val s = series(3)
        menu(s).requireView().findViewById<View>(R.id.mLlDanRecord).performClick()
        settle(300)
        val dan = sheet(s).tab(R.id.ll_view_dan_record, "dan-record").requireView()
        val list = dan.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil { list.adapter!!.itemCount == 20 }
        val refresh = dan.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        backend.broken.add("v1/dan/list")
        refresh.autoLoadMore()
        // Waits for the failed load-more to return the layout to RefreshState.None before trying
        // again.
        waitUntil { refresh.state == RefreshState.None }
        backend.broken.clear()
        refresh.autoLoadMore()
        waitUntil { list.adapter!!.itemCount == total }
    }

    @Test
    fun sentBulletCommentIsConfirmedAndPlaysOnTheSeries() {
        login("13900000036")
        val s = series(2)
        val menu = menu(s)
        menu.requireView().findViewById<View>(R.id.mRlSendDan).performClick()
        settle(300)
        val sheet = menu.childFragmentManager.findFragmentByTag("bulletChatFragment") as DialogFragment
        sheet.requireView().findViewById<android.widget.EditText>(R.id.mEtChatContent).setText("好看的盒子")
        sheet.requireView().findViewById<View>(R.id.mBtnSend).performClick()
        waitUntil { toast() == "发送成功" }
        val danmaku = s.findViewById<View>(R.id.mDanmakuView)
        // Danmaku take time to scroll in, so this wait allows up to 10000.
        waitUntil(10000) { "好看的盒子" in danmakus(danmaku) }
    }

    @Test
    fun openBoxRuleShowsTheSeriesRuleOrTheLotteryRule() {
        val normal = series(1)
        normal.click(R.id.mBtnOpenBoxRule)
        settle(300)
        val web = normal.supportFragmentManager.findFragmentByTag("OpenBoxRuleFragment")!!.requireView().findViewById<WebView>(R.id.mWebView)
        // Series 1 shows its own rule text, while lottery series 4 shows the lottery rule.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("隐藏款概率较低"))
        val lottery = series(4)
        lottery.click(R.id.mBtnOpenBoxRule)
        settle(300)
        val web2 = lottery.supportFragmentManager.findFragmentByTag("OpenBoxRuleFragment")!!.requireView().findViewById<WebView>(R.id.mWebView)
        assertTrue(shadowOf(web2).lastLoadDataWithBaseURL.data.contains("满20份开奖"))
    }

    @Test
    fun ruleAndDetailSheetsComeBackAfterAProcessRestore() {
        val series = GoodsRepo.getSeriesView(1).blockingGet()
        // A plain screen hosts the sheets: the fragment manager restores them whatever screen showed them.
        val host = Robolectric.buildActivity(FeedBackActivity::class.java).setup()
        OpenBoxRuleFragment.instance(series).show(host.get().supportFragmentManager)
        BrowserFragment.instance(series.content).show(host.get().supportFragmentManager)
        settle(300)
        // restored() recreates the host from saved state. Both sheets must reload their WebView
        // content from their saved arguments.
        val fm = host.restored().supportFragmentManager
        settle(300)
        fun page(tag: String) = shadowOf(fm.findFragmentByTag(tag)!!.requireView().findViewById<WebView>(R.id.mWebView)).lastLoadDataWithBaseURL.data
        assertTrue(page("OpenBoxRuleFragment").contains("隐藏款概率较低"))
        assertTrue(page("BrowserFragment").contains(series.content))
    }

    @Test
    fun pastResultsListDrawnRoundsAndOpenTheVerifyPage() {
        val uid = login("13900000041")
        // Buys the series' max_buy_num so the round fills and a past result exists.
        paidOrder(uid, 5, GoodsRepo.getSeriesView(5).blockingGet().lottery!!.max_buy_num)
        val s = series(5)
        s.click(R.id.mBtnPastRevealed)
        settle(300)
        val past = s.supportFragmentManager.findFragmentByTag("revealedDialog")!!.requireView().findViewById<RecyclerView>(R.id.mRevealedRecyclerView)
        waitUntil { (past.adapter?.itemCount ?: 0) > 0 }
        val round = past.data<LotteryHistory>()[0]
        past.tap(0)
        waitUntil { shadowOf(s).peekNextStartedActivity() != null }
        val browser = next(s) as BrowserActivity
        // Tapping a past round opens BrowserActivity on that round's verify URL.
        assertTrue(browser.intent.getStringExtra("extra_url")!!.endsWith("lottery/verify?lottery_id=${round.lottery_id}&platform=android"))
    }
}
