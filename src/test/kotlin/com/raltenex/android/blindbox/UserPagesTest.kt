package com.raltenex.android.blindbox

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.weblibrary.Activity.KFFileDownloadActivity
import com.example.weblibrary.Activity.KFWebViewActivity
import com.raltenex.android.blindbox.activity.BoxDetailActivity
import com.raltenex.android.blindbox.activity.BrowserActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.activity.UserCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UserPagesTest : AppTest() {

    /**
     * Returns the main activity together with the root view of the fragment tagged "mine",
     * selected as tab index 2.
     */
    private fun mineTab(): Pair<MainActivity, View> {
        val main = launch<MainActivity>()
        mainTab(main, 2)
        // The fragment and its view exist only after the tab switch's transaction runs, so the
        // safe call keeps the poll from throwing meanwhile.
        waitUntil { main.supportFragmentManager.findFragmentByTag("mine")?.view != null }
        return main to main.supportFragmentManager.findFragmentByTag("mine")!!.requireView()
    }

    private fun View.switch(id: Int) = findViewById<CompoundButton>(id)

    @Test
    fun switchesSaveSoundMusicAndDanmakuAndHideTheHomeDanmaku() {
        val (main, mine) = mineTab()
        assertFalse(mine.switch(R.id.mSoundSwitch).isChecked)
        mine.switch(R.id.mSoundSwitch).performClick()
        mine.switch(R.id.mBacMusicSwitch).performClick()
        // The danmaku switch is pressed before the click because an unpressed change saves
        // nothing, as the next test shows.
        mine.switch(R.id.mDanmuSwitch).apply { isPressed = true; performClick() }
        assertTrue(prefs().getBoolean("play_sound", false))
        // The click stores false against a default of true, so the music switch started out
        // checked.
        assertFalse(prefs().getBoolean("play_bac_music", true))
        assertFalse(prefs().getBoolean("openDanmaku", true))
        // INVISIBLE keeps the danmaku view's space in the layout while hiding it.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.mDanmakuView).visibility)
    }

    @Test
    fun switchesShowSavedValuesAndAnUnpressedDanmakuChangeSavesNothing() {
        prefs().edit().putBoolean("play_sound", true).putBoolean("play_bac_music", false).putBoolean("openDanmaku", false).commit()
        val (_, mine) = mineTab()
        assertTrue(mine.switch(R.id.mSoundSwitch).isChecked)
        assertFalse(mine.switch(R.id.mBacMusicSwitch).isChecked)
        assertFalse(mine.switch(R.id.mDanmuSwitch).isChecked)
        // Setting isChecked in code leaves the switch unpressed, so openDanmaku must stay false.
        mine.switch(R.id.mDanmuSwitch).isChecked = true
        assertFalse(prefs().getBoolean("openDanmaku", true))
    }

    @Test
    fun avatarOpensTheUsersHomePage() {
        val uid = login("13800002001")
        recharge(uid, 4)
        buy(2, 2)
        val (main, mine) = mineTab()
        // The "ID:" text appears only after the user info loads.
        waitUntil { mine.findViewById<TextView>(R.id.mUserId).text == "ID:$uid" }
        mine.findViewById<View>(R.id.mHeadImg).performClick()
        val home = next(main) as UserCenterActivity
        waitUntil { home.findViewById<TextView>(R.id.mUserId).text == "ID:$uid" }
        // The name is "用户" followed by the phone number's last four digits, so 13800002001 gives
        // 用户2001.
        assertEquals("用户2001", home.findViewById<TextView>(R.id.mUserName).text.toString())
        // After the purchases above the account shows one series and two recent items.
        assertEquals(1, home.findViewById<RecyclerView>(R.id.mSeriesRecyclerView).adapter!!.itemCount)
        assertEquals(2, home.findViewById<RecyclerView>(R.id.mRecentRecyclerView).adapter!!.itemCount)
    }

    private fun browser(): BrowserActivity {
        val uid = login("13800002002")
        recharge(uid, 4)
        buy(5, 1)
        val main = launch<MainActivity>()
        // The extra must be a Long, since getLongExtra returns its default for an Int stored under
        // the same key.
        val detail = launch<BoxDetailActivity>(android.content.Intent(app, BoxDetailActivity::class.java).putExtra("series_id", 5L))
        val history = detail.findViewById<RecyclerView>(R.id.mHistoryRecyclerView)
        // Clicks only once the single history row is laid out, no adapter update is pending and
        // the settings are saved.
        waitUntil { (history.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size == 1 && history.childCount > 0 && !history.hasPendingAdapterUpdates() && prefs().getString("setting", "")!!.isNotEmpty() }
        history.getChildAt(0).findViewById<View>(R.id.tv_view_detail).performClick()
        main.finish()
        return next(detail) as BrowserActivity
    }

    @Test
    fun verifyPageLinkOpensTheUsersHomePage() {
        val page = browser()
        val web = page.findViewById<WebView>(R.id.mWebView)
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(backend.baseUrl + "lottery/verify?lottery_id="))
        // A true return means the app handled the uniwebview link itself instead of loading it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "uniwebview://userHomePage?user_id=${prefs().getLong("userId", 0)}"))
        val home = next(page) as UserCenterActivity
        waitUntil { home.findViewById<TextView>(R.id.mUserName).text == "用户2002" }
    }

    @Test
    fun bridgeParsesMethodAndParametersAndLeavesOtherLinksToThePage() {
        val page = browser()
        val web = page.findViewById<WebView>(R.id.mWebView)
        val client = shadowOf(web).webViewClient
        // A parameter with no value, "flag", must not stop user_id=42 from being read as a Long.
        assertTrue(client.shouldOverrideUrlLoading(web, "uniwebview://userHomePage?flag&user_id=42"))
        assertEquals(42L, shadowOf(page).nextStartedActivity.getLongExtra("intent_user_id_extra", 0))
        assertTrue(client.shouldOverrideUrlLoading(web, "uniwebview://close"))
        assertTrue(client.shouldOverrideUrlLoading(web, "uniwebview://userHomePage"))
        // Without user_id the home page still opens, but with no extra, so the default -1 comes
        // back.
        assertEquals(-1L, shadowOf(page).nextStartedActivity.getLongExtra("intent_user_id_extra", -1))
        // This pop empties the queue, showing that "close" started no activity.
        assertNull(shadowOf(page).nextStartedActivity)
        // An ordinary http link is not overridden, so the WebView loads it.
        assertFalse(client.shouldOverrideUrlLoading(web, backend.baseUrl + "article/view?id=1"))
    }

    @Test
    fun customerServiceOpensTheChatAndDownloadsAFile() {
        val (main, mine) = mineTab()
        mine.findViewById<View>(R.id.rl_customer).performClick()
        val customer = next(main)
        // The customer entry finishes itself at once and forwards to the chat page.
        assertTrue(customer.isFinishing)
        val chat = next(customer) as KFWebViewActivity
        val web = chat.findViewById<WebView>(com.example.weblibrary.R.id.webView)
        assertTrue(shadowOf(web).lastLoadedUrl.contains("nick_name="))
        // MIXED_CONTENT_NEVER_ALLOW keeps a secure page from loading insecure sub-resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        val file = backend.fileUrl + "img/chat-file.png"
        // Calls the download listener directly, as a tap on a file link would: URL, empty user
        // agent and disposition, MIME type and a length of 2048.
        shadowOf(web).downloadListener.onDownloadStart(file, "", "", "image/png", 2048)
        val download = next(chat) as KFFileDownloadActivity
        assertEquals("chat-file.png", download.findViewById<TextView>(com.example.weblibrary.R.id.tv_file_name).text.toString())
        // 2048 bytes is 2048 / 1024 = 2 K, shown to two decimals.
        assertEquals("2.00K", download.findViewById<TextView>(com.example.weblibrary.R.id.tv_file_size).text.toString())
        val btn = download.findViewById<TextView>(com.example.weblibrary.R.id.btn)
        assertEquals("下载", btn.text.toString())
        btn.performClick()
        // The label turns from "下载" (download) to "打开" (open) once the download finishes, so the
        // test polls for it.
        waitUntil { btn.text.toString() == "打开" }
    }
}
