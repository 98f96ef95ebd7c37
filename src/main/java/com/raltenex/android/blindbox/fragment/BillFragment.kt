/*
 * Shows the user's bill records as a paged list loaded through BoxsRepo.getBillList. The first
 * load (lazyLoad) and pull-to-refresh both go through getBills, which restarts at page 1, replaces
 * billList and switches multipleStatusView between loading, empty, content and error. Load-more
 * goes through getBillsWithPage, which appends to the same list. pageNum and totalPage are shared
 * by both paths. Every response callback unwraps the adapter with !!, so initRecyclerView must
 * have run before any response is handled.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import cn.hukecn.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.BillListRecyclerViewAdapter
import com.raltenex.android.blindbox.bean.BillItem
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import kotlinx.android.synthetic.main.layout_bill_fragment.*

/** 用户消费记录 */

class BillFragment : BaseFragment() {
    // Null until initRecyclerView builds it.
    private var billListRecyclerViewAdapter: BillListRecyclerViewAdapter? = null

    // Overwritten by every response and compared with billList.size to decide when load-more
    // stops.
    private var totalPage = 0
    // The adapter is given this same list, so it is changed in place and then followed by
    // notifyDataSetChanged, never replaced.
    private var billList: MutableList<BillItem> = ArrayList()
    private var pageNum = 1

    companion object {
        fun getInstance(): BillFragment {
            // The arguments bundle stays empty; nothing is passed in.
            val mFragment = BillFragment()
            val bundle = Bundle()
            mFragment.arguments = bundle
            return mFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_bill_fragment
    }

    override fun lazyLoad() {
        getBills(false)
    }

    override fun initView() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        billListRecyclerViewAdapter = BillListRecyclerViewAdapter(R.layout.bill_list_recycler_item, billList)
        mRecyclerView.adapter = billListRecyclerViewAdapter
        billListRecyclerViewAdapter!!.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, i ->
            when (view.id) {
            }
        }
        billListRecyclerViewAdapter!!.setOnLoadMoreListener({
            // Load-more stops once billList.size reaches totalPage. Otherwise it requests the
            // next page.
            if (billList.size >= totalPage) {
                billListRecyclerViewAdapter!!.loadMoreEnd()
            } else {
                // pageNum is raised before the request, so it names the last page asked for; a
                // failed request lowers it again.
                pageNum++
                getBillsWithPage(pageNum)
            }
        }, mRecyclerView)

        // Pull-to-refresh reloads with isDrop = true, so the full-screen status view is left alone
        // and only the refresh header is closed.
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getBills(true)
            }
        })
    }


    private fun getBillsWithPage(pageNum: Int) {
        BoxsRepo.getBillList(pageNum).doOnSubscribe {
        }
            .doFinally {

            }
            .subscribe({ it ->
                it?.run {
                    // Example: totalPage 20, page 1 gave 10 items, page 2 gives 10 more; size 20
                    // >= 20, so loadMoreEnd follows loadMoreComplete.
                    this@BillFragment.totalPage = totalPage
                    billList.addAll(data!!)
                    billListRecyclerViewAdapter!!.loadMoreComplete()
                    if (billList.size >= totalPage) {
                        billListRecyclerViewAdapter!!.loadMoreEnd()
                    }
                    billListRecyclerViewAdapter!!.notifyDataSetChanged()

                }

            }, {
                this@BillFragment.pageNum--
                billListRecyclerViewAdapter!!.loadMoreFail()
            })
    }

    // isDrop is true for pull-to-refresh and false for the first load, which shows the full-screen
    // loading and error states.
    private fun getBills(isDrop: Boolean) {
        // Resetting here makes the next load-more ask for page 2 again after a refresh.
        pageNum = 1
        BoxsRepo.getBillList(pageNum).doOnSubscribe {
                    if (!isDrop)
                      multipleStatusView.showLoading()
            }
            .doFinally {
                if (isDrop)
                    mRefreshLayout.finishRefresh()
            }
            .subscribe({ it ->
                it?.run {
                    this@BillFragment.totalPage = totalPage
                    // Clearing first makes a refresh replace the rows instead of appending a
                    // second copy of page 1.
                    billList.clear()
                    billList.addAll(data!!)
                    billListRecyclerViewAdapter!!.notifyDataSetChanged()
                    // Checked after the new data is added, so an empty first page shows the empty
                    // state.
                    if (billList.isEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        multipleStatusView.showContent()
                    }
                }

            }, {
                // A failed refresh keeps the current rows on screen; doFinally still closes the
                // refresh header.
                if (!isDrop)
                    multipleStatusView.showError()
            })
    }
}
