/*
 * Covers the cabinet tab of MainActivity and the series screens it opens: owned boxes, lottery
 * entries, collection merges and friend props. Each test logs in, funds the account with recharge
 * and buys boxes straight through the order call. Only then does it open the tab, so the UI loads
 * state the backend already holds. Rows are matched by series name and tapped only after the list
 * has settled, and next builds the screen each tap starts. Backend calls such as getBoxDetail, and
 * the broken path set, let a test wait for or force a server state.
 */
package com.raltenex.android.blindbox

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.raltenex.android.blindbox.activity.BoxCollectingDetailActivity
import com.raltenex.android.blindbox.activity.BoxDetailActivity
import com.raltenex.android.blindbox.activity.LoginActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.event.GoodsChangeEvent
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import com.hazz.kotlinmvp.net.RetrofitManager
import com.raltenex.android.blindbox.widget.dialog.MergeSuccessDialog
import com.raltenex.android.blindbox.widget.dialog.PropSuccessDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CabinetTest : AppTest() {

    /**
     * Tab 1 hosts the fragment tagged "discovery". Its view exists only after the tab switch
     * commits, so the wait must come before requireView.
     */
    private fun cabinet(): Pair<MainActivity, View> {
        val main = launch<MainActivity>()
        mainTab(main, 1)
        waitUntil { main.supportFragmentManager.findFragmentByTag("discovery")?.view != null }
        val view = main.supportFragmentManager.findFragmentByTag("discovery")!!.requireView()
        return main to view
    }

    private fun rows(view: View) = view.findViewById<RecyclerView>(R.id.mRecyclerView)

    /**
     * Returns the laid-out child whose name matches, but returns null while the list still has
     * adapter updates pending or a layout requested. The caller then retries rather than tapping a
     * row that is about to be rebound.
     */
    private fun row(list: RecyclerView, name: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.tv_goods_name)?.text == name }?.takeIf { !list.hasPendingAdapterUpdates() && !list.isLayoutRequested }

    /** Taps the cabinet row of this series name and builds the screen it opens. */
    private fun open(main: MainActivity, view: View, name: String): Activity {
        // The pause lets a load that has already started land before rows are searched.
        settle(500)
        waitUntil { row(rows(view), name) != null }
        row(rows(view), name)!!.findViewById<View>(R.id.box_list_root).performClick()
        return next(main)
    }

    /**
     * Counts the adapter's data, not the laid-out children, so rows off screen are included.
     */
    private fun RecyclerView.size() = (adapter as BaseQuickAdapter<*, *>).data.size

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun cabinetShowsOwnedSeriesAndOneSeriesWithItsGoodsAndLotteryEntries() {
        val uid = login("13800001001")
        recharge(uid, 4)
        // Three boxes of series 1 plus one of series 5 make 4 boxes across two series, hence the
        // counter of 4 and two rows.
        buy(1, 3)
        buy(5, 1)
        val (main, view) = cabinet()
        waitUntil { view.findViewById<TextView>(R.id.mUserBox).text == "4" }
        assertEquals(2, rows(view).size())
        // A box bought after the tab loaded appears only after a pull-to-refresh, which raises the
        // rows to 3 and the counter to 5.
        buy(8, 1)
        view.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        waitUntil { rows(view).size() == 3 && view.findViewById<TextView>(R.id.mUserBox).text == "5" }
        val detail = open(main, view, "数码抽签") as BoxDetailActivity
        waitUntil { text(detail, R.id.mGoodTitle) == "数码抽签(1/4)" }
        assertEquals("批量发货(1)", text(detail, R.id.mDeliverTv))
        // The single box owned of this series gives one lottery history entry, and the lottery
        // title is visible.
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.mHistoryRecyclerView).size())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.mLotteryTitle).visibility)
        val grid = detail.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The grid cell of an owned goods is the one whose count label is visible.
        fun owned() = (0 until grid.childCount).map { grid.getChildAt(it) }.firstOrNull { it.findViewById<View>(R.id.tv_goods_num).visibility == View.VISIBLE }
        waitUntil { owned() != null && !grid.hasPendingAdapterUpdates() }
        val owned = owned()!!
        owned.findViewById<View>(R.id.iv_goods_image).performClick()
        // Tapping the image opens a dialog that names that goods and shows its count of one.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(owned.findViewById<TextView>(R.id.tv_goods_name).text, dialog.findViewById<TextView>(R.id.mGoodsName).text)
        assertEquals("x1", dialog.findViewById<TextView>(R.id.mGoodsNum).text.toString())
    }

    @Test
    fun lotteryEntriesPageOnAgainAfterAGoodsChangeReloads() {
        val uid = login("13800001004")
        repeat(39) { recharge(uid, 4) }
        buy(4, GoodsRepo.getSeriesView(4).blockingGet().lottery!!.max_buy_num) // what is left of the open round
        repeat(20) { buy(4, 20) } // 21 rounds in all: one more entry than a page
        val (main, view) = cabinet()
        val detail = open(main, view, "幸运一番赏") as BoxDetailActivity
        val history = detail.findViewById<RecyclerView>(R.id.mHistoryRecyclerView)
        fun toEnd() { history.scrollToPosition(history.adapter!!.itemCount - 1); settle(500) }
        // The first page holds 20 entries. Scrolling to the last loaded one asks for the next
        // page, which brings the 21st.
        waitUntil { history.size() >= 20 }
        toEnd()
        waitUntil { history.size() == 21 }
        val first = (history.adapter as BaseQuickAdapter<*, *>).data[0]
        // A GoodsChangeEvent makes the screen reload the history. The identity check on the first
        // item detects the new list even when its items are equal to the old ones.
        EventBus.getDefault().post(GoodsChangeEvent())
        waitUntil { (history.adapter as BaseQuickAdapter<*, *>).data[0] !== first }
        // After the reload, paging must work again: scrolling to the end has to bring the list
        // back to 21.
        toEnd()
        waitUntil { history.size() == 21 }
    }

    @Test
    fun loggedOutCabinetShowsZerosAndLeadsToLogin() {
        // This test never logs in, so the tab shows its logged-out state.
        val (main, view) = cabinet()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mToLogin).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.mUserName).visibility)
        assertEquals("0", view.findViewById<TextView>(R.id.mUserBox).text.toString())
        assertEquals(0, rows(view).size())
        view.findViewById<View>(R.id.mToLogin).performClick()
        assertTrue(next(main) is LoginActivity)
    }

    @Test
    fun failedCabinetLoadShowsTheErrorView() {
        login("13800021001")
        // Every request to this path now fails; endProcess in AppTest clears the set after the
        // test.
        backend.broken.add("v1/box/list")
        val tab = cabinet().second
        waitUntil { showsError(tab) }
    }

    /**
     * Both merge buttons go through the same confirm dialog; the helper checks its message and
     * presses the positive button.
     */
    private fun confirmMerge(a: Activity, button: Int) {
        a.click(button)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("是否确认合成？", dialog.findViewById<TextView>(R.id.md_text_message).text.toString())
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
    }

    @Test
    fun fullCollectionMergesBothWaysWhileAPartOneOnlyShares() {
        val uid = login("13800001002")
        repeat(5) { recharge(uid, 4) }
        // The 150 boxes of series 7 complete its collection, as the 100% progress below asserts.
        // The 2 boxes of series 6 leave that collection short of its standard.
        buy(7, 150)
        buy(6, 2)
        val (main, view) = cabinet()
        val merge = open(main, view, "四季卡册") as BoxCollectingDetailActivity
        // With the collection complete, the share button reads as a merge button.
        waitUntil { text(merge, R.id.shareBtn) == "合成卡册" }
        assertTrue(merge.findViewById<View>(R.id.mMergeBtn).isEnabled)
        assertEquals("已完成100%", text(merge, R.id.mGoodsProgressText))
        // The first merge goes through the share button and the second through mMergeBtn. Each
        // gives a different prize and updates its own counter line, and the total then reads 2.
        confirmMerge(merge, R.id.shareBtn)
        waitUntil { ShadowDialog.getLatestDialog() is MergeSuccessDialog }
        assertEquals("恭喜您获得 四季合成奖", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mGoodsName).text.toString())
        // The draw button on the success dialog is tapped before the counter line is awaited.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mDrawBtn).performClick()
        waitUntil { text(merge, R.id.mNotMerge) == "已合成[四季合成奖]数量：1" }
        confirmMerge(merge, R.id.mMergeBtn)
        waitUntil { ShadowDialog.getLatestDialog() is MergeSuccessDialog }
        assertEquals("恭喜您获得 四季全套大奖", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mGoodsName).text.toString())
        waitUntil { text(merge, R.id.mHasMerge) == "已合成[四季全套大奖]数量：1" }
        assertEquals("累计合成：2", text(merge, R.id.mMergeTotal))

        val part = open(main, view, "星座卡册") as BoxCollectingDetailActivity
        waitUntil { text(part, R.id.mTitle) == "星座卡册" }
        assertEquals("继续收集分享", text(part, R.id.shareBtn))
        assertFalse(part.findViewById<View>(R.id.mMergeBtn).isEnabled)
        assertEquals("未达标", text(part, R.id.mGoodsStandardBtn))
        // getShownDialogs keeps every dialog shown so far, so an unchanged size shows the share
        // button on a partial collection opens nothing.
        val dialogs = ShadowDialog.getShownDialogs().size
        part.click(R.id.shareBtn)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun friendsPropShowsItsCardsOnceOnTheCollectingScreen() {
        val uid = login("13800001003")
        // The backend records a prop for series 6 from a friend, carrying two cards.
        backend.grantProp(uid, 6, "小明", listOf("白羊", "金牛"))
        val (main, view) = cabinet()
        open(main, view, "星座卡册")
        waitUntil { ShadowDialog.getLatestDialog() is PropSuccessDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("好友 小明帮你获得爆卡道具，以下卡片已放入盒柜请查收", dialog.findViewById<TextView>(R.id.mGoodsName).text.toString())
        assertEquals(2, dialog.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount)
        dialog.findViewById<View>(R.id.mDrawBtn).performClick()
        assertFalse(dialog.isShowing)
        // Waits until the backend's detail for series 6 lists no props, so the prop is gone
        // server-side before the screen is opened again.
        waitUntil { RetrofitManager.boxService.getBoxDetail(uid, 6).blockingGet().data!!.merge!!.prop!!.isEmpty() }
        val again = open(main, view, "星座卡册")
        waitUntil { text(again, R.id.mTitle) == "星座卡册" }
        settle(500)
        // The shown-dialog list spans the whole test, so a count of one means the second opening
        // showed no prop dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PropSuccessDialog })
    }
}
