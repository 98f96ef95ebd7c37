/*
 * Robolectric tests that drive the help, about, feedback, message centre, collection and invite
 * screens through their views against the backend held by AppTest, then check texts, toasts,
 * started activities and list sizes. A test opens a screen with launch or mine, or by clicking a
 * row. The result of next(...) is cast to the screen that the click opens. waitUntil and settle
 * give asynchronous loads time to finish before any assertion. Endpoint paths added to
 * backend.broken are the ones a test expects to fail. Where a test clears them again, the order of
 * break, act and clear decides what it checks.
 */
package com.raltenex.android.blindbox

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltenex.android.blindbox.activity.AboutActivity
import com.raltenex.android.blindbox.activity.LoginActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.activity.MessageActivity
import com.raltenex.android.blindbox.activity.MyCollectionActivity
import com.raltenex.android.blindbox.activity.SplashActivity
import com.raltenex.android.blindbox.activity.SupportDetailActivity
import com.raltenex.android.blindbox.net.repo.UserRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HelpAndMessagesTest : AppTest() {

    /**
     * toString is needed because TextView.text is a CharSequence, and a spanned one would never
     * equal a plain String.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.mRecyclerView)

    /**
     * Collects every ClickableSpan over the whole text and clicks the i-th, as a tap on that link
     * would. The text must be Spanned or the cast throws, and i must be below the span count.
     */
    private fun tapLink(view: TextView, i: Int) = (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java)[i].onClick(view)

    /**
     * Reads the URL most recently loaded by the WebView on the activity that next(from) returns.
     * The Robolectric shadow records the URL passed to loadUrl, so the test can compare it with
     * the expected address.
     */
    private fun webUrl(from: Activity) = shadowOf(next(from).findViewById<WebView>(R.id.mWebView)).lastLoadedUrl

    /** Scrolls to the list's end, where its footer asks for the next page. */
    private fun toEnd(rv: RecyclerView) {
        // itemCount - 1 is the last adapter position, the footer row in these lists. settle then
        // lets the load that the scroll triggers run.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        settle(1000)
    }

    @Test
    fun agreementLinksOpenTheArticlePages() {
        val splash = launch<SplashActivity>()
        tapLink(ShadowDialog.getLatestDialog().findViewById(R.id.mTvAgreement), 0)
        // The splash link starts its activity later than the click, so the test waits for one to
        // be queued before reading the URL.
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(backend.baseUrl + "article/view?id=4", webUrl(splash))
        val login = launch<LoginActivity>()
        tapLink(login.findViewById(R.id.mTvAgreement), 1)
        assertEquals(backend.baseUrl + "article/view?id=3", webUrl(login))
    }

    @Test
    fun aboutShowsTheVersionAndFindsNoNewerOne() {
        val main = mine()
        main.click(R.id.rl_about)
        val about = next(main) as AboutActivity
        assertEquals("v1.0.0", text(about, R.id.mVersion))
        about.click(R.id.rl_update)
        // The version check answers after the click, so the test waits for the toast before
        // comparing its text.
        waitUntil { toast() != null }
        assertEquals("已经是最新版本", toast())
    }

    @Test
    fun aboutAgreementRowsWaitForTheSettings() {
        // With the settings request failing, neither agreement row has anything to open, so the
        // test checks that both clicks start no activity.
        backend.broken.add("v1/server/setting")
        val about = launch<AboutActivity>()
        settle(500)
        about.click(R.id.rl_privacyAgreement)
        about.click(R.id.rl_userAgreement)
        assertNull(shadowOf(about).nextStartedActivity)
    }

    @Test
    fun sendsFeedbackButNotAnEmptyOne() {
        login("13900070301")
        val main = mine()
        main.click(R.id.rl_feedback)
        val feedback = next(main)
        feedback.click(R.id.mBtnUpload)
        // The first upload, with no content typed, must be turned down with a toast. Only the
        // second one, with both fields filled, finishes the screen.
        assertEquals("请输入建议内容", toast())
        feedback.type(R.id.mContentEdit, "希望多些系列")
        feedback.type(R.id.mMobileEdit, "13900070301")
        feedback.click(R.id.mBtnUpload)
        waitUntil { feedback.isFinishing }
        assertEquals("反馈成功", toast())
    }

    @Test
    fun readsAHelpArticle() {
        val main = mine()
        main.click(R.id.rl_problems)
        val support = next(main)
        list(support).row(0).findViewById<View>(R.id.cl_support_item_root).performClick()
        val detail = next(support) as SupportDetailActivity
        // Title and content arrive after the screen opens, so the test waits on the title before
        // checking how the content starts.
        waitUntil { text(detail, R.id.mTitle) == "如何开盒" }
        assertTrue(text(detail, R.id.mContent).startsWith("进入系列详情"))
    }

    @Test
    fun messageCentreShowsTheDotAndPagesTheList() {
        val user = login("13900070302")
        // Link payload shared by all 24 messages: a page link with id "0" and an empty image and
        // title.
        val none = mapOf("link_type" to "page", "link_data" to mapOf("id" to "0", "image" to "", "title" to ""))
        repeat(24) { backend.message(user, "通知$it", "内容$it", none) }
        val main = launch<MainActivity>()
        waitUntil { main.findViewById<View>(R.id.mUnreadot)?.isShown == true }
        main.click(R.id.iv_message_center)
        val messages = next(main) as MessageActivity
        val rv = list(messages)
        // The first page shows 20 message rows plus the footer at index 20, which makes 21 rows.
        waitUntil { rv.adapter!!.itemCount == 21 }
        // Breaking the list request before the scroll makes the next-page load fail, so the footer
        // at 20 shows the retry text. Clearing the break before tapping it lets the retry load the
        // rest.
        backend.broken.add("v1/message/list")
        toEnd(rv)
        assertEquals("加载失败，请点我重试", (rv.row(20) as TextView).text.toString())
        backend.broken.clear()
        rv.row(20).performClick()
        // After the retry, the messages plus the footer make 26 rows, with the footer at 25 and
        // the last message at 24.
        waitUntil { rv.adapter!!.itemCount == 26 }
        toEnd(rv)
        assertEquals("没有更多了", (rv.row(25) as TextView).text.toString())
        rv.row(24).findViewById<View>(R.id.tv_view).performClick()
        assertEquals(1L, shadowOf(messages).nextStartedActivity.getLongExtra("intent_support_extra", 0))
    }

    @Test
    fun messagesAndCollectionShowAnErrorWhenTheirListFails() {
        login("13900070305")
        backend.broken.addAll(listOf("v1/message/list", "v1/collect/list"))
        // Both screens start with their list requests broken, and each must end up showing its
        // error view.
        listOf(launch<MessageActivity>(), launch<MyCollectionActivity>()).forEach { screen ->
            waitUntil { showsError(screen.window.decorView) }
        }
    }

    @Test
    fun collectionListsEndsAfterOnePageAndRemoves() {
        login("13900070303")
        // Adds series 1, 2 and 3 one after another, and each add waits for its success before the
        // next starts. A failed add leaves done false, so that wait does not pass.
        listOf(1L, 2L, 3L).forEach { id -> var done = false; UserRepo.addCollect(id).subscribe({ done = true }, {}); waitUntil { done } }
        val main = mine()
        main.click(R.id.rl_collect)
        val collection = next(main)
        val rv = list(collection)
        // Three collections plus the footer make 4 rows, with the footer at index 3. Deleting row
        // 0 brings the count to 3 and moves the next item up to row 0.
        waitUntil { rv.adapter!!.itemCount == 4 }
        toEnd(rv)
        assertEquals("没有更多了", (rv.row(3) as TextView).text.toString())
        assertEquals("数码惊喜", rv.row(0).findViewById<TextView>(R.id.tv_goods_name).text.toString())
        rv.row(0).findViewById<View>(R.id.iv_delete).performClick()
        waitUntil { rv.adapter!!.itemCount == 3 }
        assertEquals("星空漫游", rv.row(0).findViewById<TextView>(R.id.tv_goods_name).text.toString())
    }

    @Test
    fun invitePageShowsTheRewardAndNoInvitees() {
        login("13900070304")
        val main = mine()
        main.click(R.id.rl_invite)
        val invite = next(main)
        waitUntil { text(invite, R.id.mReward) == "￥0.00" }
        // A user with no invitees still has exactly one row in this list.
        assertEquals(1, list(invite).adapter!!.itemCount)
        invite.click(R.id.mInvite)
        settle(500)
        // Tapping invite must leave the screen open.
        assertFalse(invite.isFinishing)
    }
}
