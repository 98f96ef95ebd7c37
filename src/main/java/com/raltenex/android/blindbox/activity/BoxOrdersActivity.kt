/*
 * Shows a title bar with a back button above a BoxsFragment placed in fl_container. The fragment
 * receives the deliver type passed in the intent.
 */
package com.raltenex.android.blindbox.activity

import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.fragment.BoxsFragment
import kotlinx.android.synthetic.main.activity_box_orders.*

class BoxOrdersActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_box_orders
    }

    override fun initView() {
        mTvTitle.text = resources.getString(R.string.order_center)
        mIvBack.setOnClickListener {
            finish()
        }
        // Adds the fragment under the tag "home", unless a recreated activity already got it back.
        if (supportFragmentManager.findFragmentByTag("home") != null) return
        val ft = supportFragmentManager.beginTransaction()
        // Falls back to 1 when the caller passes no "intent_deliver_type_extra".
        val deliverType = intent.getIntExtra("intent_deliver_type_extra", 1)
        ft.add(
            R.id.fl_container,
            BoxsFragment.getInstance(deliverType),
            "home"
        )
        // commitAllowingStateLoss commits even after state has been saved, instead of throwing, at
        // the cost that the add may be lost.
        ft.commitAllowingStateLoss()
    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    override fun initData() {
    }

    override fun start() {
    }
}
