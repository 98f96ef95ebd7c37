/*
 * Shows the user's wait_send orders as a paged list and opens OrderDetailActivity when a row's
 * order_root child is tapped. lazyLoad and pull-to-refresh both call getOrders, which resets to
 * page 1 and replaces orderList, while the adapter's load-more callback advances pageNum and
 * appends through getOrdersWithPage. These paths share orderList, pageNum and totalPage. initView
 * must run before any fetch, because the callbacks reach the adapter through !!.
 * multipleStatusView shows loading, empty, content or error for the first load only.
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

import kotlinx.android.synthetic.main.layout_un_delivered_fragment.*

class UnDeliverFragment : BaseFragment() {

    private var orderListRecyclerViewAdapter: OrderListRecyclerViewAdapter? = null

    private var totalPage = 0
    // The adapter is given this very instance, and the fetch methods clear and append to it but
    // never reassign it.
    private var orderList: MutableList<Order> = mutableListOf()
    private var pageNum = 1

    override fun initView() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        orderListRecyclerViewAdapter =
            OrderListRecyclerViewAdapter(R.layout.order_list_recycler_item, orderList)
        mRecyclerView.adapter = orderListRecyclerViewAdapter
        orderListRecyclerViewAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val order = orderList[position]
            when (view.id) {
                R.id.order_root -> {
                    val intent = Intent(activity, OrderDetailActivity::class.java)
                    intent.putExtra("order_id", order.order_id)
                    startActivity(intent)
                }
                else -> {}
            }
        }
        mRefreshLayout.setOnRefreshListener {
            getOrders(true)
        }
        orderListRecyclerViewAdapter!!.setOnLoadMoreListener({
            // No request is made once the loaded order count reaches totalPage from the last
            // response.
            if (orderList.size >= totalPage) {
                orderListRecyclerViewAdapter!!.loadMoreEnd()
                return@setOnLoadMoreListener
            }
            // Advanced before the request, e.g. from 1 to 2; a failed page rolls it back, so the
            // next scroll asks for page 2 again.
            pageNum++
            getOrdersWithPage(pageNum)
        }, mRecyclerView)
    }

    override fun lazyLoad() {
        getOrders(false)
    }

    private fun getOrders(refresh: Boolean) {
        // Reset so that a later load-more starts again from page 2.
        pageNum = 1
        BoxsRepo.getOrderList(pageNum, "wait_send")
            .doOnSubscribe {
                // Pull-to-refresh has its own indicator, so the full-screen loading view is only
                // for the first load.
                if (!refresh) {
                    multipleStatusView.showLoading()
                }
            }
            .doFinally {
                // doFinally runs after success, error or disposal, so the refresh spinner always
                // stops.
                if (refresh) {
                    mRefreshLayout.finishRefresh()
                }
            }
            .subscribe({
                totalPage = it.totalPage
                orderList.clear()
                orderList.addAll(it.data!!)
                orderListRecyclerViewAdapter!!.notifyDataSetChanged()
                if (orderList.isEmpty()) {
                    multipleStatusView.showEmpty()
                } else {
                    multipleStatusView.showContent()
                }

            }, {
                // A failed refresh leaves the current list on screen.
                if (!refresh) {
                    multipleStatusView.showError()
                }
            })
    }

    private fun getOrdersWithPage(pageNum: Int) {
        BoxsRepo.getOrderList(pageNum, "wait_send")
            .subscribe({
                totalPage = it.totalPage
                orderList.addAll(it.data!!)
                orderListRecyclerViewAdapter!!.loadMoreComplete()
                if (orderList.size >= totalPage) {
                    orderListRecyclerViewAdapter!!.loadMoreEnd()
                }
                orderListRecyclerViewAdapter!!.notifyDataSetChanged()
            }, {
                // Qualified because the parameter pageNum shadows the field.
                this@UnDeliverFragment.pageNum--
                orderListRecyclerViewAdapter!!.loadMoreFail()
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_un_delivered_fragment
    }

    companion object {
        fun getInstance(): UnDeliverFragment {
            val unDeliverFragment = UnDeliverFragment()
            val bundle = Bundle()
            // The bundle is empty; nothing in this class reads arguments.
            unDeliverFragment.arguments = bundle
            return unDeliverFragment
        }
    }
}
