/*
 * Shows the spending bill screen as three tabbed pages (purchased, recovery and bill) that the
 * slide tab layout links to a view pager. initView builds the fragment list and hands it to the
 * tab layout together with the titles, and no data is loaded here.
 */
package com.raltenex.android.blindbox.activity

import androidx.fragment.app.Fragment
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.fragment.BillFragment
import com.raltenex.android.blindbox.fragment.PurChasedFragment
import com.raltenex.android.blindbox.fragment.RecoveryFragment
import kotlinx.android.synthetic.main.activity_consumption_bill.*

/**
 * Description: 消耗账单
 */
class ConsumptionBillActivity : BaseActivity() {

    // Titles are matched to mFragments by index, so both must keep the same order and length.
    private val mTitles = arrayOf("购买", "回收", "账单")

    private val mFragments = ArrayList<Fragment>()


    override fun layoutId(): Int {
        return R.layout.activity_consumption_bill
    }

    override fun initView() {
        mTvTitle.text = resources.getString(R.string.spending_bill)

        mIvBack.setOnClickListener { onBackPressed() }

        mFragments.add(PurChasedFragment.getInstance())
        mFragments.add(RecoveryFragment.getInstance())
        mFragments.add(BillFragment.getInstance())

        mSlideTablayout.setViewPager(mViewpager, mTitles, this, mFragments)


    }

    override fun initData() {

    }

    override fun start() {

    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    // Tells BaseActivity this screen wants EventBus, although this class declares no subscriber
    // method of its own.
    override fun isNeedEventBus(): Boolean {
        return true
    }
}
