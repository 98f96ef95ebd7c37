/*
 * Shows the goods series that match a keyword in a two-column grid. The first keyword comes from
 * the "search" extra in start(). Later ones come from the search button, and each query replaces
 * the whole result list. searchList is the list the adapter was built on, so it is the shared
 * state: getSearchList refills it and the child-click handler indexes it. Tapping an item's
 * collect icon calls UserRepo.addCollect, and a result of 1 flips that item's is_collect flag.
 */
package com.raltenex.android.blindbox.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.SearchListRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import com.raltenex.android.blindbox.net.repo.UserRepo
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseActivity() {


    private var searchListRecyclerViewAdapter: SearchListRecyclerViewAdapter? = null
    // pageNum only goes up in the load-more listener.
    private var pageNum = 1
    // The load-more check compares the result count to this value. While it is 0, any size (at
    // least 0) passes the check, so loadMoreEnd is called.
    private var totalPage = 0
    // It is passed to the adapter constructor, so changing it in place and then calling
    // notifyDataSetChanged updates the grid.
    private var searchList: MutableList<Serial> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRecyclerView()

        mTvSearch.setOnClickListener(View.OnClickListener {
            val searchtext : String = mSearchEdit.text.trim().toString()
            // Unlike SearchActivity, there is no emptiness check here, so blank text is sent as
            // the keyword.
            getSearchList(searchtext)
        })

    }

    private fun initRecyclerView() {
        recyclerview.layoutManager = GridLayoutManager(this, 2)
        searchListRecyclerViewAdapter = SearchListRecyclerViewAdapter(R.layout.search_list_recycler_item, searchList)
        recyclerview.adapter = searchListRecyclerViewAdapter
        searchListRecyclerViewAdapter!!.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val serial = searchList[position]
            if (view.id == R.id.iv_collect) {
                addCollect(serial)
            }
        }
        searchListRecyclerViewAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, _ ->
        }
        searchListRecyclerViewAdapter!!.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (searchList.size >= totalPage) {
                searchListRecyclerViewAdapter!!.loadMoreEnd()
            } else {
                pageNum++
            }
        }, recyclerview)
        // The adapter shows this view whenever searchList is empty, including after a search with
        // no hits.
        val emptyView = layoutInflater.inflate(R.layout.empty_view, null, false)
        searchListRecyclerViewAdapter!!.emptyView = emptyView
    }


    override fun layoutId() =  R.layout.activity_search_result

    override fun initView() {
        var titletext : TextView = findViewById(R.id.mTvTitle)
        titletext.text = resources.getString(R.string.search_result)
        val backView: ImageView = findViewById(R.id.mIvBack)
        backView.setOnClickListener{ onBackPressed() }

    }
    
    override fun initData() {
    }

    override fun start() {
        // This is null if the extra is missing; getSearchList takes String? and passes it on
        // unchanged.
        val search = intent.getStringExtra("search")
        mSearchEdit.setText(search)
        getSearchList(search)
    }

    private fun getSearchList(searchtext : String?) {
        val userid = MyApplication.getInstance().userid
        GoodsRepo.getSerialsList(searchtext, user_id = userid)
                .compose(SchedulerUtils.ioToMain())
                .doOnSubscribe {
                    showLoading()
                }
                .doFinally {
                    dimissLoading()
                }
                .subscribe({
                    // The list is cleared before the null check, so a null response or null data
                    // empties the grid.
                    searchList.clear()
                    if(it != null &&  it.data != null)
                        searchList.addAll(it.data!!)
                    searchListRecyclerViewAdapter!!.notifyDataSetChanged()
                }, {
                })
    }

    private fun addCollect(item : Serial) {
        UserRepo.addCollect(item.series_id)
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe({
                    // Only a result of 1 changes state. 0 becomes 1, and any other value becomes 0
                    // (is_collect 2 turns into 0). The whole grid is then redrawn.
                    if (it == 1) {
                        if (item.is_collect == 0) {
                            item.is_collect = 1
                        } else {
                            item.is_collect = 0
                        }
                        searchListRecyclerViewAdapter!!.notifyDataSetChanged()
                    }
                }, {

                })
    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

}
