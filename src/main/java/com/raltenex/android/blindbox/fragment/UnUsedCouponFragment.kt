/*
 * Shows the user's coupons from UserRepo.getCouponList as a paged list with pull-to-refresh and
 * load-more. Tapping a row's tv_operation posts a RefreshEvent on the default EventBus and
 * finishes the host activity. The first load and refresh go through getCouponList, which resets to
 * page 1 and replaces coupontList. Load-more increments pageNum and appends through
 * getCouponListWithPage, and all these paths share coupontList, pageNum and totalPage. The adapter
 * must exist from initView before any fetch, since the callbacks reach it through !!.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.hukecn.base.BaseFragment

import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.CouponListRecyclerViewAdapter
import com.raltenex.android.blindbox.bean.CouponItem
import com.raltenex.android.blindbox.event.RefreshEvent
import com.raltenex.android.blindbox.net.repo.UserRepo

import kotlinx.android.synthetic.main.layout_unused_coupon_fragemnt.*

import org.greenrobot.eventbus.EventBus

class UnUsedCouponFragment : BaseFragment() {

    private var couponListRecyclerViewAdapter: CouponListRecyclerViewAdapter? = null

    private var totalPage = 0
    /**
     * Handed to the adapter as is; fetches clear and append to it but never reassign it.
     */
    private var coupontList: MutableList<CouponItem> = mutableListOf()
    private var pageNum = 1

    override fun initView() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        couponListRecyclerViewAdapter =
            CouponListRecyclerViewAdapter(R.layout.coupon_list_recycler_item, coupontList)
        mRecyclerView.adapter = couponListRecyclerViewAdapter
        couponListRecyclerViewAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_operation -> {
                    //去使用
                    EventBus.getDefault().post(RefreshEvent(false, 0))
                    // The safe call skips finishing if the fragment is no longer attached.
                    activity?.finish()
                }
                else -> {}
            }
        }
        couponListRecyclerViewAdapter!!.setOnLoadMoreListener({
            // No request is made once the coupon count reaches totalPage from the last response,
            // and loadMoreEnd shows the no-more footer.
            if (coupontList.size >= totalPage) {
                couponListRecyclerViewAdapter!!.loadMoreEnd()
                return@setOnLoadMoreListener
            }
            // Moved ahead before fetching, e.g. from 1 to 2; on failure it drops back to 1, so the
            // retry requests page 2 again.
            pageNum++
            getCouponListWithPage(pageNum)
        }, mRecyclerView)
        mRefreshLayout.setOnRefreshListener {
            getCouponList(true)
        }
    }

    override fun lazyLoad() {
        getCouponList(false)
    }

    private fun getCouponList(refresh: Boolean) {
        // Reset so that load-more after a refresh resumes from page 2.
        pageNum = 1
        UserRepo.getCouponList(pageNum, -1)
            .doOnSubscribe {
                // Only the first load swaps in the full-screen loading view, while refresh uses
                // the refresh header.
                if (!refresh) {
                    multipleStatusView.showLoading()
                }
            }
            .doFinally {
                // doFinally fires after success, error or disposal, so the refresh header is
                // always closed.
                if (refresh) {
                    mRefreshLayout.finishRefresh()
                }
            }
            .subscribe({
                totalPage = it.totalPage
                coupontList.clear()
                coupontList.addAll(it.data!!)
                couponListRecyclerViewAdapter!!.notifyDataSetChanged()
                // An empty result shows the empty state instead of a blank list.
                if (coupontList.isEmpty()) {
                    multipleStatusView.showEmpty()
                } else {
                    multipleStatusView.showContent()
                }

            }, {
                // A failed refresh keeps the coupons already shown.
                if (!refresh) {
                    multipleStatusView.showError()
                }
            })
    }

    private fun getCouponListWithPage(pageNum: Int) {

        UserRepo.getCouponList(pageNum, -1)
            .subscribe({
                totalPage = it.totalPage
                coupontList.addAll(it.data!!)
                couponListRecyclerViewAdapter!!.loadMoreComplete()
                // Ends paging right after the page that brings the count to totalPage, so the next
                // scroll makes no extra request.
                if (coupontList.size >= totalPage) {
                    couponListRecyclerViewAdapter!!.loadMoreEnd()
                }
                couponListRecyclerViewAdapter!!.notifyDataSetChanged()
            }, {
                // Qualified because the parameter pageNum shadows the field.
                this@UnUsedCouponFragment.pageNum--
                couponListRecyclerViewAdapter!!.loadMoreFail()
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_unused_coupon_fragemnt
    }

    companion object {
        fun getInstance(): UnUsedCouponFragment {
            val unUsedCouponFragment = UnUsedCouponFragment()
            val bundle = Bundle()
            // The bundle is empty, and this class reads no arguments.
            unUsedCouponFragment.arguments = bundle
            return unUsedCouponFragment
        }
    }
}
