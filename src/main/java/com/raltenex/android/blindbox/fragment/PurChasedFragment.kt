/*
 * Shows purchased box orders as a paged list with pull-to-refresh and scroll-to-load-more.
 * getOrders fetches page 1 from BoxsRepo.getBoxOrderList and replaces orderList, and
 * getOrdersWithPage appends a later page. The two loaders share pageNum, totalPage and orderList
 * with the adapter, which holds the same list instance. initView must build the adapter before
 * either loader runs, because every use asserts it non-null.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.hukecn.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.PurChaseOrderListRecyclerViewAdapter
import com.raltenex.android.blindbox.bean.PurChaseOrder
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import kotlinx.android.synthetic.main.layout_purchased_fragment.*

class PurChasedFragment : BaseFragment() {

    private var purChaseOrderListRecyclerViewAdapter: PurChaseOrderListRecyclerViewAdapter? = null

    // The totalPage from the last response; load-more stops once orderList.size reaches this
    // value.
    private var totalPage: Int = 0

    // The adapter keeps this same instance, so it is changed in place with clear/addAll and never
    // reassigned.
    private var orderList: MutableList<PurChaseOrder> = ArrayList()

    private var pageNum = 1

    override fun initView() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        purChaseOrderListRecyclerViewAdapter = PurChaseOrderListRecyclerViewAdapter(R.layout.purchase_order_list_recycler_item, orderList)
        mRecyclerView.adapter = purChaseOrderListRecyclerViewAdapter
        // The expand icon and the price label both flip the order's collapsed flag, and
        // notifyItemChanged redraws only row i.
        purChaseOrderListRecyclerViewAdapter!!.setOnItemChildClickListener { _, view, i ->
            val order = orderList[i]
            when(view.id) {
                R.id.iv_expand -> {
                    order.isCollapse = !order.isCollapse
                    purChaseOrderListRecyclerViewAdapter!!.notifyItemChanged(i)
                }
                R.id.tv_price -> {
                    order.isCollapse = !order.isCollapse
                    purChaseOrderListRecyclerViewAdapter!!.notifyItemChanged(i)
                }
            }
        }
        purChaseOrderListRecyclerViewAdapter!!.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // For example, with totalPage 20 and 20 orders loaded, no request is made and the
            // footer shows the end state.
            if (orderList.size >= totalPage) {
                purChaseOrderListRecyclerViewAdapter!!.loadMoreEnd()
            } else {
                pageNum++
                getOrdersWithPage(pageNum)
            }
        }, mRecyclerView)
        mRefreshLayout.setOnRefreshListener {
            getOrders(true)
        }
    }

    private fun getOrdersWithPage(pageNum: Int) {
        BoxsRepo.getBoxOrderList(pageNum)
            .doOnSubscribe {

            }
            .doFinally {

            }
            .subscribe({
                if (it != null) {
                    totalPage = it.totalPage
                    orderList.addAll(it.data!!)
                    purChaseOrderListRecyclerViewAdapter!!.loadMoreComplete()
                    // loadMoreComplete re-arms the load-more listener, and loadMoreEnd right after
                    // it overrides that once the list is full.
                    if (orderList.size >= totalPage) {
                        purChaseOrderListRecyclerViewAdapter!!.loadMoreEnd()
                    }
                    purChaseOrderListRecyclerViewAdapter!!.notifyDataSetChanged()
                }
            }, {
                // This undoes the increment so a retry asks for the same page: page 3 fails,
                // pageNum returns to 2, and the next scroll requests 3 again.
                this@PurChasedFragment.pageNum--
                purChaseOrderListRecyclerViewAdapter!!.loadMoreFail()
            })
    }

    private fun getOrders(refresh: Boolean) {
        // Restarting at 1 makes later load-more calls continue from page 2.
        pageNum = 1
        BoxsRepo.getBoxOrderList(pageNum)
            .doOnSubscribe {
                // Pull-to-refresh has its own spinner, so the full-screen loading state is used
                // only for the lazy first load.
                if (!refresh) {
                    multipleStatusView.showLoading()
                }
            }
            .doFinally {
                if (refresh) {
                    // doFinally runs on success and on error, so the refresh spinner always stops.
                    mRefreshLayout.finishRefresh()
                }
            }
            .subscribe({
                if (it != null) {
                    totalPage = it.totalPage
                    orderList.clear()
                    orderList.addAll(it.data!!)
                    purChaseOrderListRecyclerViewAdapter!!.notifyDataSetChanged()
                    if (orderList.isEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        multipleStatusView.showContent()
                    }
                }
            }, {
                // A failed refresh keeps the current list, and only the first load switches to the
                // error view.
                if (!refresh) {
                    multipleStatusView.showError()
                }
            })
    }

    override fun lazyLoad() {
        getOrders(false)
    }

    override fun getLayoutId() = R.layout.layout_purchased_fragment

    companion object {
        fun getInstance(): PurChasedFragment {
            val fragment = PurChasedFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
