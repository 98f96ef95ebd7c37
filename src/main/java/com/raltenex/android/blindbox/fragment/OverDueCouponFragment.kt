/*
 * Shows a paged list of coupons, each page requested from UserRepo.getCouponList with status -3.
 * lazyLoad and pull-to-refresh both call getCouponList, which reloads page 1 and replaces the
 * list. Scrolling to the end calls getCouponListWithPage, which appends the next page. coupontList
 * is the same list instance the adapter displays, so every load changes it in place and then
 * notifies the adapter. pageNum holds the last page requested and is shared between both loaders.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.hukecn.base.BaseFragment
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.CouponListRecyclerViewAdapter
import com.raltenex.android.blindbox.bean.CouponItem
import com.raltenex.android.blindbox.net.repo.UserRepo
import kotlinx.android.synthetic.main.layout_overdue_coupon_fragemnt.*

class OverDueCouponFragment : BaseFragment() {

    private var couponListRecyclerViewAdapter: CouponListRecyclerViewAdapter? = null

    private var totalPage: Int = 0

    private var coupontList: MutableList<CouponItem> = mutableListOf()

    private var pageNum = 1

    override fun initView() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        couponListRecyclerViewAdapter =
            CouponListRecyclerViewAdapter(R.layout.coupon_list_recycler_item, coupontList)
        // The same -3 status code passed to every getCouponList request in this class.
        couponListRecyclerViewAdapter!!.state = -3
        mRecyclerView.adapter = couponListRecyclerViewAdapter
        couponListRecyclerViewAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
            }
        }
        couponListRecyclerViewAdapter!!.setOnLoadMoreListener({
            // Paging stops once the number of loaded items reaches the totalPage value from the
            // last response.
            if (coupontList.size >= totalPage) {
                couponListRecyclerViewAdapter!!.loadMoreEnd()
            } else {
                pageNum++
                getCouponListWithPage(pageNum)
            }
        }, mRecyclerView)

        mRefreshLayout.setOnRefreshListener {
            getCouponList(true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_overdue_coupon_fragemnt
    }

    override fun lazyLoad() {
        getCouponList(false)
    }

    private fun getCouponList(refresh: Boolean) {
        // Resetting to 1 makes the next load-more request page 2 after a reload.
        pageNum = 1
        UserRepo.getCouponList(pageNum, -3)
            .doOnSubscribe {
                // The full-screen loading view is only shown on the first load, because
                // pull-to-refresh shows its own indicator.
                if (!refresh) multipleStatusView.showLoading()
            }
            .doFinally {
                if (refresh) {
                    // doFinally runs after both success and error, so the refresh indicator always
                    // stops.
                    mRefreshLayout.finishRefresh()
                }
            }
            .subscribe({ pageData ->
                totalPage = pageData.totalPage
                // Clearing and refilling keeps the list instance the adapter holds, so
                // notifyDataSetChanged sees the new items.
                coupontList.clear()
                coupontList.addAll(pageData.data!!)
                couponListRecyclerViewAdapter!!.notifyDataSetChanged()
                if (coupontList.isEmpty()) {
                    multipleStatusView.showEmpty()
                } else {
                    multipleStatusView.showContent()
                }
            }, {
                // A failed refresh keeps the current content, and only a failed first load shows
                // the error view.
                if (!refresh) multipleStatusView.showError()
            })
    }

    private fun getCouponListWithPage(pageNum: Int) {
        UserRepo.getCouponList(pageNum, -3)
            .subscribe({ pageData ->
                totalPage = pageData.totalPage
                coupontList.addAll(pageData.data!!)
                couponListRecyclerViewAdapter!!.loadMoreComplete()
                if (coupontList.size >= totalPage) {
                    couponListRecyclerViewAdapter!!.loadMoreEnd()
                }
                couponListRecyclerViewAdapter!!.notifyDataSetChanged()
            }, {
                // Rolling back lets the next load-more retry the same page: if page 3 fails,
                // pageNum goes back to 2 and the next trigger asks for 3 again.
                this@OverDueCouponFragment.pageNum--
                couponListRecyclerViewAdapter!!.loadMoreFail()
            })
    }

    companion object {

        fun getInstance(): OverDueCouponFragment {
            val fragment = OverDueCouponFragment()
            // The arguments bundle is left empty.
            fragment.arguments = Bundle()
            return fragment
        }
    }

}
