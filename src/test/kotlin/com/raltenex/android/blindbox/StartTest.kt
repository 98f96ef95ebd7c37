/*
 * Robolectric tests that drive the app's start-up the way a user would: the splash's agreement
 * dialog, the guide, the storage permission answers, the main tabs, the new-user coupon pack and
 * the update dialog. Tests share state only through shared preferences and the fields of
 * `backend`. The keys used here are isAgree, isFirst, host, port and setting. `appUpdate` is
 * cleared in a finally block so that no other test meets an update offer.
 */
package com.raltenex.android.blindbox

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import com.hazz.kotlinmvp.net.RetrofitManager
import com.raltenex.android.blindbox.activity.AboutActivity
import com.raltenex.android.blindbox.activity.GuideActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.activity.SplashActivity
import com.raltenex.android.blindbox.net.api.GoodsService
import com.raltenex.android.blindbox.widget.dialog.CouponDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    @Test
    fun firstStartAgreesThenGuidesIntoTheMainTabs() {
        // Granting storage beforehand lets the splash go on with no permission answer to feed in,
        // unlike the denial test, which delivers its answers by hand.
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = launch<SplashActivity>()
        // mDeliverBtn is the agreeing button, as the isAgree check after the guide opens confirms.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.mDeliverBtn).performClick()
        // The next activity is started after a delay, so it is polled for rather than read at
        // once.
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val guide = next(splash) as GuideActivity
        assertTrue(prefs().getBoolean("isAgree", false))
        // Jumps straight to page index 2 with no animation; settle then lets the pager finish
        // before tv_enter is clicked.
        guide.findViewById<com.youth.banner.Banner<*, *>>(R.id.mBanner).setCurrentItem(2, false)
        settle(300)
        shown(guide, R.id.tv_enter).performClick()
        val main = next(guide) as MainActivity
        // isFirst is written as false only once the guide is left through tv_enter.
        assertEquals(false, prefs().getBoolean("isFirst", true))
        assertEquals(0, main.findViewById<com.flyco.tablayout.CommonTabLayout>(R.id.tab_layout).currentTab)
    }

    @Test
    fun hostWithASeparatePortReachesTheBackend() {
        val (host, port) = backend.baseHost.split(":")
        // commit writes synchronously, so the values are stored before the next line builds the
        // client.
        prefs().edit().putString("host", host).putString("port", port).commit()
        // blockingGet waits for the one response; an err_code of 0 is what counts as reaching the
        // backend.
        assertEquals(0, RetrofitManager.getRetrofit().create(GoodsService::class.java).getHomePage().blockingGet().err_code)
    }

    @Test
    fun secondStartSkipsAgreementAndGuide() {
        prefs().edit().putBoolean("isAgree", true).putBoolean("isFirst", false).commit()
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = launch<SplashActivity>()
        // getLatestDialog is null only when no dialog was shown at all, so the agreement was
        // skipped.
        assertNull(ShadowDialog.getLatestDialog())
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertTrue(next(splash) is MainActivity)
    }

    @Test
    fun denyingStorageStillLeavesTheSplash() {
        prefs().edit().putBoolean("isAgree", true).putBoolean("isFirst", false).commit()
        val perm = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        // Rationale true stands for a first refusal that may still be asked again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(perm[0], true) // denied once
        var splash = launch<SplashActivity>()
        splash.onRequestPermissionsResult(0, perm, denied)
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Rationale false after a refusal stands for a permanent one, which takes the other
        // branch.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(perm[0], false) // denied for good
        splash = launch<SplashActivity>()
        shadowOf(splash).clearNextStartedActivities() // the system's permission request
        splash.onRequestPermissionsResult(0, perm, denied)
        val settings = shadowOf(splash).nextStartedActivity // the base class's settings dialog
        // Cancelling the settings screen must still let the splash move on to the main screen.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null)
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun mainLoadsSettingsAndTheNewUserCouponPack() {
        login("13900070401")
        launch<MainActivity>()
        waitUntil { ShadowDialog.getLatestDialog() is CouponDialog }
        // The settings answer is saved under "setting" and carries the backend's base URL.
        assertTrue(prefs().getString("setting", "")!!.contains(backend.baseUrl))
        val pack = ShadowDialog.getLatestDialog()
        pack.findViewById<android.view.View>(R.id.mDrawBtn).performClick()
        waitUntil { !pack.isShowing }
        assertEquals("领取成功", toast())
    }

    @Test
    fun updateIsOptionalAtStartAndForcedWhenTheServerSaysSo() {
        // 12582912 bytes is 12 × 1024 × 1024, matching "12M"; force_update 0 makes the offer
        // optional.
        val offer = mapOf("content" to "修复问题", "file_size" to "12M", "file_size_byte" to 12582912, "file_url" to backend.baseUrl + "img/app.apk",
            "force_update" to 0, "platform" to "android", "version" to "1.0.1")
        // The finally block resets the shared backend even when an assertion fails.
        try {
            backend.appUpdate = offer
            launch<MainActivity>()
            waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
            val optional = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(optional.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
            assertTrue(shadowOf(optional).isCancelable)
            // Adding a pair whose key already exists replaces that key, so only force_update
            // changes.
            backend.appUpdate = offer + ("force_update" to 1)
            launch<AboutActivity>().click(R.id.rl_update)
            // The optional dialog remains the latest until the new one shows, so the wait compares
            // by reference.
            waitUntil { ShadowDialog.getLatestDialog() !== optional }
            val forced = ShadowDialog.getLatestDialog() as AlertDialog
            assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
            assertFalse(shadowOf(forced).isCancelable)
        } finally {
            backend.appUpdate = null
        }
    }

    @Test
    fun disagreeingClosesTheApp() {
        val splash = launch<SplashActivity>()
        // mRecoveryBtn declines the agreement.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.mRecoveryBtn).performClick()
        assertTrue(splash.isFinishing)
    }
}
