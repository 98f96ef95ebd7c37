/*
 * Shows the user's collected items in a two-column grid, with pull-to-refresh, paged load-more and
 * per-item cancel. One `collectList` is shared with the adapter and changed in place, so every
 * load and every removal is followed by an adapter notify. `getCollectList` resets paging and
 * replaces the list. `getCollectListWithPage` appends the next page. `pageNum` and `totalPage`
 * decide when load-more stops. `initView` must build the adapter before `start` triggers the first
 * load, because the result callbacks force-unwrap it.
 */
package com.raltenex.android.blindbox.activity

import androidx.recyclerview.widget.GridLayoutManager

import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.CollectListRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.CollectItem
import com.raltenex.android.blindbox.net.repo.UserRepo

import kotlinx.android.synthetic.main.activity_my_clloection.*

class MyCollectionActivity : BaseActivity() {

    // Created in `initRecyclerView`; every later use force-unwraps it, so it must exist before any
    // load or click callback runs.
    private var collectListRecyclerViewAdapter: CollectListRecyclerViewAdapter? = null

    // Overwritten from each response; load-more stops once the list size reaches this value.
    private var totalPage: Int = 0
    // The same instance is handed to the adapter and never reassigned, so the adapter sees each
    // in-place change after a notify.
    private var collectList: MutableList<CollectItem> = ArrayList()
    // Page to request next: reset to 1 on a full load, raised by load-more, and lowered again if
    // that page fails.
    private var pageNum: Int = 1



    override fun layoutId() = R.layout.activity_my_clloection
    override fun isNeedEventBus() = true
    override fun initData() {

    }

    override fun initView() {
        mTvTitle.text = resources.getString(R.string.my_collection)
        mIvBack.setOnClickListener {
            onBackPressed()
        }

        initRecyclerView()
    }

    override fun start() {
        getCollectList(false)
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = GridLayoutManager(this, 2)
        collectListRecyclerViewAdapter = CollectListRecyclerViewAdapter(R.layout.collect_list_recycler_item, collectList)
        mRecyclerView.adapter = collectListRecyclerViewAdapter
        // Position `i` indexes `collectList` directly, because the adapter shows that same list.
        collectListRecyclerViewAdapter!!.setOnItemChildClickListener { adapter, view, i ->
            val collectItem = collectList[i]
            when (view.id) {
                //点击取消收藏
                R.id.iv_delete -> {
                    cancelCollect(collectItem)
                }
            }
        }

        collectListRecyclerViewAdapter!!.setOnLoadMoreListener({
            // For example, with totalPage 10 and 10 items loaded, load-more ends; with 6 items
            // loaded, page 2 is requested.
            if (collectList.size >= totalPage) {
                collectListRecyclerViewAdapter!!.loadMoreEnd()
            } else {
                pageNum += 1
                getCollectListWithPage(pageNum)
            }
        }, mRecyclerView)

        mRefreshLayout.setOnRefreshListener {
            getCollectList(true)
        }
    }

    private fun getCollectList(refresh: Boolean) {
        // Every full load or refresh restarts paging from the first page.
        pageNum = 1
        UserRepo.getCollectList(pageNum)
                .doOnSubscribe {
                    // Pull-to-refresh has its own indicator, so the full-screen loading view is
                    // shown only on the first load.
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
                    // Clearing and refilling keeps the list object shared with the adapter.
                    collectList.clear()
                    collectList.addAll(it.data!!)
                    collectListRecyclerViewAdapter!!.notifyDataSetChanged()
                    if (collectList.isEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        multipleStatusView.showContent()
                    }

                }, {
                    // A failed first load shows the error view; a failed refresh keeps the list.
                    if (!refresh) multipleStatusView.showError()
                })
    }

    private fun getCollectListWithPage(pageNum: Int) {
        UserRepo.getCollectList(pageNum)
                .subscribe({
                    totalPage = it.totalPage
                    collectList.addAll(it.data!!)
                    collectListRecyclerViewAdapter!!.loadMoreComplete()
                    // Checked after appending, so the last page ends load-more without needing
                    // another scroll.
                    if (collectList.size >= totalPage) {
                        collectListRecyclerViewAdapter!!.loadMoreEnd()
                    }
                    collectListRecyclerViewAdapter!!.notifyDataSetChanged()
                }, {
                    // The failed page is asked for again when the user retries.
                    this.pageNum = pageNum - 1
                    collectListRecyclerViewAdapter!!.loadMoreFail()
                })
    }

    private fun cancelCollect(collectItem: CollectItem) {
        UserRepo.cancelCollect(collectItem.series_id!!)
                .doOnSubscribe {
                    showLoading()
                }
                .doFinally {
                    dimissLoading()
                }
                .subscribe({
                    // The item is removed only when the result is 1; any other value, or an error,
                    // leaves the list unchanged.
                    if (it == 1) {
                        collectList.remove(collectItem)
                        collectListRecyclerViewAdapter!!.notifyDataSetChanged()
                    }
                }, {})
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Tints the status bar with the action-bar colour, passing 0 as the alpha argument, and
        // then switches it to dark mode.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac),0)
        StatusBarUtil.setDarkMode(this)
    }
}
