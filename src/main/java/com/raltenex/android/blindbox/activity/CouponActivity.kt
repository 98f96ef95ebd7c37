/*
 * Shows coupons in three equal-width tabs for unused, used and expired coupons, each a fragment in
 * a view pager. start also reads a support id from the intent and loads that support entry through
 * UserRepo, writing its title and HTML content into mTitle and mContent. The loading indicator
 * covers the request, and failures are dropped without any message.
 */
package com.raltenex.android.blindbox.activity

import android.text.Html
import androidx.fragment.app.Fragment
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.fragment.OverDueCouponFragment
import com.raltenex.android.blindbox.fragment.UnUsedCouponFragment
import com.raltenex.android.blindbox.fragment.UsedCouponFragment
import com.raltenex.android.blindbox.net.repo.UserRepo
import kotlinx.android.synthetic.main.activity_coupon.*

class CouponActivity : BaseActivity() {

    private val mTitles = arrayOf("未使用", "已使用", "已过期")

    private val mFragments = ArrayList<Fragment>()

    override fun layoutId(): Int {
        return R.layout.activity_coupon
    }

    override fun initView() {
        mTvTitle.text = resources.getString(R.string.coupon)

        mIvBack.setOnClickListener { onBackPressed() }

        mFragments.add(UnUsedCouponFragment.getInstance())
        mFragments.add(UsedCouponFragment.getInstance())
        mFragments.add(OverDueCouponFragment.getInstance())

        mSlideTablayout.setViewPager(mViewpager, mTitles, this, mFragments)
        // Equal tab spacing splits the width evenly among the three titles.
        mSlideTablayout.isTabSpaceEqual = true
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun start() {
        // The id is -1 when the extra is missing, and that value is still sent to
        // getSupportDetail.
        val supportId = intent.getLongExtra("intent_support_extra", -1)

        // doOnSubscribe and doFinally pair up, so the loading indicator is hidden on success, on
        // error and on disposal.
        UserRepo.getSupportDetail(supportId)
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe(
                        {
                            mTitle.text = it.title
                            // Html.fromHtml turns the content's markup into styled text for the
                            // view.
                            mContent.text = Html.fromHtml(it.content!!)
                        },
                        {}
                )
    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }
}
