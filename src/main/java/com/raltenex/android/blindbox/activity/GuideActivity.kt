/*
 * Shows three guide images in a banner with a circle indicator that does not advance on its own.
 * When the adapter reports the enter action, the screen clears the stored isFirst flag, opens
 * MainActivity and finishes.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import cn.hukecn.utils.Preference
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.GuideImageAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {
    // Delegated to Preference under the key "isFirst" with default false, so the assignment in
    // onEnterClick goes through that delegate.
    private var isFirst by Preference("isFirst", false)

    override fun layoutId(): Int {
        return R.layout.activity_guide
    }

    override fun start() {
    }

    override fun initData() {
    }

    override fun initView() {
        initBanner()
    }

    private fun initBanner() {
        val data = ArrayList<Int>()
        data.add(R.drawable.guide_page_one)
        data.add(R.drawable.guide_page_two)
        data.add(R.drawable.guide_page_third)
        val adapter = GuideImageAdapter(data)
        mBanner
            .addBannerLifecycleObserver(this)
            .setAdapter(adapter, false)
            .setIndicator(CircleIndicator(this))
            .setOnBannerListener(object : OnBannerListener<Any?> {
            override fun OnBannerClick(data: Any?, position: Int) {

            }
        })
        // Auto-advance is turned off, so the user pages through the guide by swiping.
        mBanner.isAutoLoop(false)
        adapter.setOnEnterClickListener(object : GuideImageAdapter.onEnterClickListener {
            override fun onEnterClick() {
                // The flag is cleared before leaving. finish() removes the guide from the back
                // stack, so Back from MainActivity does not return here.
                isFirst = false
                val intent = Intent(this@GuideActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }
}
