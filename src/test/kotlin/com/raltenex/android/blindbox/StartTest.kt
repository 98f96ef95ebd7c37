package com.raltenex.android.blindbox

import android.Manifest
import com.raltenex.android.blindbox.activity.GuideActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    @Test
    fun firstStartAgreesThenGuidesIntoTheMainTabs() {
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = launch<SplashActivity>()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.mDeliverBtn).performClick()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val guide = next(splash) as GuideActivity
        assertTrue(prefs().getBoolean("isAgree", false))
        guide.findViewById<com.youth.banner.Banner<*, *>>(R.id.mBanner).setCurrentItem(2, false)
        settle(300)
        shown(guide, R.id.tv_enter).performClick()
        val main = next(guide) as MainActivity
        assertEquals(false, prefs().getBoolean("isFirst", true))
        assertEquals(0, main.findViewById<com.flyco.tablayout.CommonTabLayout>(R.id.tab_layout).currentTab)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val splash = launch<SplashActivity>()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.mRecoveryBtn).performClick()
        assertTrue(splash.isFinishing)
    }
}
