/*
 * Shows a paged list of the user's orders whose status is "wait_recieve", fetched through
 * BoxsRepo.getOrderList. lazyLoad fetches page 1 behind the status view, pull-to-refresh fetches
 * page 1 again with only the refresh spinner, and load-more appends later pages. orderList is the
 * same list the adapter shows, so each response changes it in place and then notifies the adapter.
 * pageNum and totalPage are shared between the first-page and load-more paths.
 */
package com.raltenex.android.blindbox.fragment

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.hukecn.base.BaseFragment
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.OrderDetailActivity
import com.raltenex.android.blindbox.adapter.OrderListRecyclerViewAdapter
import com.raltenex.android.blindbox.bean.Order
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import kotlinx.android.synthetic.main.layout_delivered_fragment.*

class DeliveredFragment : BaseFragment() {
    // Created in initRecyclerView; the later !! uses assume initView ran before any request or
    // callback.
    private var orderListRecyclerViewAdapter: OrderListRecyclerViewAdapter? = null
    // Never reassigned, only cleared or appended to, because the adapter holds this same instance.
    private var orderList: MutableList<Order> = mutableListOf()
    private var totalPage = 0
    // Page last requested, starting at 1; a failed load-more decrements it, so the next attempt
    // asks for the same page again.
    private var pageNum = 1

    override fun initView() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        orderListRecyclerViewAdapter =
            OrderListRecyclerViewAdapter(R.layout.order_list_recycler_item, orderList)

        mRecyclerView.adapter = orderListRecyclerViewAdapter
        // position indexes orderList directly, which works because the adapter renders that list.
        orderListRecyclerViewAdapter!!.setOnItemChildClickListener { _, view, position ->
            val order = orderList[position]
            when (view.id) {
                R.id.order_root -> {
                    val intent = Intent(activity, OrderDetailActivity::class.java)
                    intent.putExtra("order_id", order.order_id)
                    startActivity(intent)
                }
            }
        }

        mRefreshLayout.setOnRefreshListener {
            getOrders(refresh = true)
        }

        orderListRecyclerViewAdapter!!.setOnLoadMoreListener({
            // Loading stops once the loaded order count reaches the server's totalPage: with
            // totalPage 25 and 20 orders loaded, page 2 is requested; at 25 or more the footer
            // ends.
            if (orderList.size >= totalPage) {
                orderListRecyclerViewAdapter!!.loadMoreEnd()
            } else {
                pageNum += 1
                getOrdersWithPage(pageNum)
            }
        }, mRecyclerView)
    }

    override fun lazyLoad() {
        getOrders(refresh = false)
    }

    // refresh is true for pull-to-refresh, where only the spinner is used and failures stay
    // silent; false for the first load, which drives the status view.
    private fun getOrders(refresh: Boolean) {
        // Reset so the next load-more asks for page 2.
        pageNum = 1

        BoxsRepo.getOrderList(pageNum, "wait_recieve")
            .doOnSubscribe {
                if (!refresh) {
                    multipleStatusView.showLoading()
                }
            }
            .doFinally {
                if (refresh) {
                    mRefreshLayout.finishRefresh()
                }
            }
            .subscribe({
                totalPage = it.totalPage
                // Clearing first keeps a refresh from duplicating orders already shown.
                orderList.clear()
                orderList.addAll(it.data!!)
                orderListRecyclerViewAdapter!!.notifyDataSetChanged()
                if (orderList.isEmpty()) {
                    multipleStatusView.showEmpty()
                } else {
                    multipleStatusView.showContent()
                }
            }, {
                if (!refresh) {
                    multipleStatusView.showError()
                }
            })
    }

    private fun getOrdersWithPage(pageNum: Int) {
        BoxsRepo.getOrderList(pageNum, "wait_recieve")
            .subscribe({
                totalPage = it.totalPage
                orderList.addAll(it.data!!)
                orderListRecyclerViewAdapter!!.loadMoreComplete()
                if (orderList.size >= totalPage) {
                    orderListRecyclerViewAdapter!!.loadMoreEnd()
                }
                orderListRecyclerViewAdapter!!.notifyDataSetChanged()
            }, {
                // The qualifier is needed because the parameter pageNum shadows the field being
                // rolled back.
                this@DeliveredFragment.pageNum -= 1
                orderListRecyclerViewAdapter!!.loadMoreFail()
            })
    }

    companion object {
        /**
         * Each read builds a new fragment with an empty Bundle.
         */
        val instance: DeliveredFragment
            get() {
                val delivered = DeliveredFragment()
                delivered.arguments = Bundle()
                return delivered
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_delivered_fragment
    }
}
