/*
 * Paged list of dan records for one series, loaded page by page as the user scrolls. lazyLoad
 * fetches the current page, and each load-more raises mPageNum and fetches the next one. Results
 * are appended to mDataList, which the adapter shares, and load-more is switched off once the item
 * count reaches the response's totalPage. Requests run on the io scheduler, deliver results on the
 * main thread, and are held in mDisposables so they are cleared when the view is destroyed.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.hukecn.base.BaseFragment

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.DanRecorderAdapter
import com.raltenex.android.blindbox.bean.Dan
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.net.repo.DanRepo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class DanRecordFragment : BaseFragment() {

    companion object {
        fun instance(series: SeriesBean): DanRecordFragment {
            return DanRecordFragment().apply { arguments = Bundle().apply { putParcelable("series", series) } }
        }
    }

    /**
     * Read on first use; requireArguments and the !! throw if the fragment was built without a
     * series in its arguments.
     */
    private val mSeriesView: SeriesBean by lazy { requireArguments().getParcelable<SeriesBean>("series")!! }
    private val mDisposables = CompositeDisposable()
    private var mPageNum = 1
    private var mDataList: ArrayList<Dan> = ArrayList()
    /**
     * Built on the mDataList instance itself, so appending to that list and notifying is all a new
     * page needs.
     */
    private var mAdapter: DanRecorderAdapter = DanRecorderAdapter(R.layout.dan_record_item, mDataList)

    override fun initView() {
        // Pull-to-refresh is off, so pages are only added and never reloaded from the first one.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableLoadmore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
            .setOnLoadmoreListener {
                mPageNum++
                loadData(mPageNum)
            }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
    }

    override fun lazyLoad() {
        loadData(mPageNum)
    }

    private fun loadData(pageNum: Int) {
        // The subscriber receives either a response or an error, with the other one null.
        val disposable = DanRepo.getDanList(mSeriesView.series_id, "series", 1, pageNum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response, err ->
                response?.let { data ->
                    requireView().findViewById<TextView>(R.id.mTvLeaveMessage).text = getString(
                        R.string.all_leave_message_count,
                        data.totalPage
                    )
                    // A page with no data adds nothing but still closes the loading footer.
                    mDataList.addAll(data.data ?: emptyList())
                    mAdapter.notifyDataSetChanged()
                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadmore()
                    // The same totalPage that the message count shows is compared with the number
                    // of items held: with a totalPage of 45 and 45 items loaded, no further
                    // load-more is offered.
                    if (mAdapter.data.size >= data.totalPage) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setLoadmoreFinished(
                            true
                        )
                    }
                }
                // A failed page ends the loading footer and is asked for again on the next load-more.
                err?.let {
                    // After page 3 fails, mPageNum goes back to 2, and the next scroll increments
                    // it and requests page 3 again.
                    mPageNum--
                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadmore(false)
                }
                err?.printStackTrace()
            }
        mDisposables.add(disposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dan_record
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes pending requests, so a late response does not reach requireView() on a
        // destroyed view; the container stays usable for a new view.
        mDisposables.clear()
    }
}
