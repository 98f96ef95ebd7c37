/*
 * Shows recovery orders as a paged list with the same refresh and load-more flow as
 * PurChasedFragment, fetched through BoxsRepo.getRecoveryOrderList. getOrders loads page 1 and
 * replaces orderList, while getOrdersWithPage appends later pages and rolls pageNum back on
 * failure. The adapter and both loaders share orderList, pageNum and totalPage.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.hukecn.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.RecoveryOrderListRecyclerViewAdapter
import com.raltenex.android.blindbox.bean.RecoverOrder
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import kotlinx.android.synthetic.main.layout_recovery_fragment.*

class RecoveryFragment : BaseFragment() {

    private var orderListRecyclerViewAdapter: RecoveryOrderListRecyclerViewAdapter? = null

    // Load-more ends once orderList.size reaches this value from the last response.
    private var totalPage: Int = 0

    // The adapter holds this instance, so it is refilled in place and not reassigned.
    private var orderList: MutableList<RecoverOrder> = ArrayList()

    private var pageNum = 1

    override fun initView() {
        initRecyclerView()
    }

    override fun lazyLoad() {
        getOrders(false)
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        orderListRecyclerViewAdapter = RecoveryOrderListRecyclerViewAdapter(R.layout.recovery_order_list_recycler_item, orderList)
        mRecyclerView.adapter = orderListRecyclerViewAdapter
        // Child clicks are registered, but this branch has no cases, so a tap changes nothing.
        orderListRecyclerViewAdapter!!.setOnItemChildClickListener { _, view, _ ->
            when(view.id) {
                
            }
        }
        orderListRecyclerViewAdapter!!.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (orderList.size >= totalPage) {
                orderListRecyclerViewAdapter!!.loadMoreEnd()
            } else {
                // The page is incremented before the request, and getOrdersWithPage decrements it
                // if the request fails.
                pageNum++
                getOrdersWithPage(pageNum)
            }
        }, mRecyclerView)
        mRefreshLayout.setOnRefreshListener {
            getOrders(true)
        }
    }

    private fun getOrders(refresh: Boolean) {
        // Every full reload restarts paging at page 1.
        pageNum = 1
        BoxsRepo.getRecoveryOrderList(pageNum)
            .doOnSubscribe {
                // A refresh relies on the pull-down spinner instead of the status view's loading
                // state.
                if (!refresh) {
                    multipleStatusView.showLoading()
                }
            }
            .doFinally {
                // This runs whether the request succeeds or fails, so the refresh indicator is
                // always closed.
                if (refresh) {
                    mRefreshLayout.finishRefresh()
                }
            }
            .subscribe({
                totalPage = it.totalPage
                // Clearing first means a refresh replaces the old pages instead of adding to them.
                orderList.clear()
                orderList.addAll(it.data!!)
                orderListRecyclerViewAdapter!!.notifyDataSetChanged()
                if (orderList.isEmpty()) {
                    multipleStatusView.showEmpty()
                } else {
                    multipleStatusView.showContent()
                }
            }, {
                // An error during refresh leaves the shown list untouched.
                if (!refresh) {
                    multipleStatusView.showError()
                }
            })
    }

    private fun getOrdersWithPage(pageNum: Int) {
        BoxsRepo.getRecoveryOrderList(pageNum)
            .doOnSubscribe {

            }
            .doFinally {

            }
            .subscribe({
                if (it != null) {
                    totalPage = it.totalPage
                    orderList.addAll(it.data!!)
                    orderListRecyclerViewAdapter!!.loadMoreComplete()
                    // If this page fills the list up to totalPage, the footer switches to its end
                    // state and no further load-more calls are made.
                    if (orderList.size >= totalPage) {
                        orderListRecyclerViewAdapter!!.loadMoreEnd()
                    }
                    orderListRecyclerViewAdapter!!.notifyDataSetChanged()
                }
            }, {
                // On failure the page is stepped back, for example from 3 to 2, so the next
                // load-more requests page 3 again, and loadMoreFail shows the footer's failed
                // state.
                this@RecoveryFragment.pageNum--
                orderListRecyclerViewAdapter!!.loadMoreFail()
            })
    }

    override fun getLayoutId() = R.layout.layout_recovery_fragment

    companion object {
        fun getInstance(): RecoveryFragment {
            val fragment = RecoveryFragment()
            // The fragment is given an empty Bundle, and nothing in it is read here.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
