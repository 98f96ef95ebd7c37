/*
 * Hosts two tabs, shipped and awaiting shipment, over a ViewPager. The type given to getInstance
 * picks which tab opens first.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.hukecn.base.BaseFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.scwang.smartrefresh.header.MaterialHeader
import com.raltenex.android.blindbox.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.layout_boxs_fragment.*

class BoxsFragment : BaseFragment() {
    var addMaterialDialog: MaterialDialog? = null

    private var mMaterialHeader: MaterialHeader? = null
    private var totalPage = 0
    // 1 opens the first tab and any other value opens the second.
    private var mType = 1

    companion object {
        private val TAG = BoxsFragment::class.simpleName

        fun getInstance(type: Int): BoxsFragment {
            val mFragment = BoxsFragment()
            val bundle = Bundle()
            mFragment.arguments = bundle
            // Kept in a field, not in the bundle, so a fragment the system recreates falls back to
            // 1.
            mFragment.mType = type
            return mFragment
        }
    }


    private val disposeBag = CompositeDisposable()
    private var pageNum = 1
    // Index-aligned with mFragments: title i labels fragment i.
    private val mTitles = arrayOf("已发货", "待发货")
    private val mFragments = ArrayList<Fragment>()


    override fun getLayoutId(): Int {
        return R.layout.layout_boxs_fragment
    }

    override fun lazyLoad() {
    }

    override fun initView() {
        mFragments.add(DeliveredFragment.instance)
        mFragments.add(UnDeliverFragment.getInstance())
        mSlideTablayout.setViewPager(mViewpager, mTitles, activity, mFragments)
        mSlideTablayout.setTabSpaceEqual(true)
        if (mType == 1) {
            mViewpager.currentItem = 0
        } else {
            mViewpager.currentItem = 1
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any subscriptions that were added to the bag.
        if (!disposeBag.isDisposed)
            disposeBag.dispose()
    }
}
