/*
 * Shows paged open-box records for a single series, which instance(series) places in the
 * arguments. lazyLoad loads page 1 behind the status view, pull-to-refresh reloads page 1, and
 * load-more appends later pages to recordList, the list the adapter renders. Each request runs on
 * the io scheduler and delivers on the main thread. Every subscription goes into one
 * CompositeDisposable, which is cleared when the view is destroyed, so late results do not touch
 * views that are gone.
 */
package com.raltenex.android.blindbox.fragment

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.hukecn.base.BaseFragment
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.UserCenterActivity
import com.raltenex.android.blindbox.adapter.OpenBoxRecordAdapter
import com.raltenex.android.blindbox.bean.OpenBoxRecord
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_open_box_record.*

class OpenBoxRecordFragment : BaseFragment() {
    companion object {
        fun instance(series: SeriesBean): OpenBoxRecordFragment {
            // The "series" key must match the one seriesView reads.
            return OpenBoxRecordFragment().apply { arguments = Bundle().apply { putParcelable("series", series) } }
        }
    }

    // Read on first use; it throws if the fragment has no arguments or no series under "series".
    private val seriesView: SeriesBean by lazy { requireArguments().getParcelable<SeriesBean>("series")!! }
    private var openBoxRecordAdapter: OpenBoxRecordAdapter? = null
    private val disposables = CompositeDisposable()
    // Mutated in place because the adapter holds this same instance.
    private var recordList: MutableList<OpenBoxRecord> = mutableListOf()
    private var totalPage = 0
    private var pageNum = 1


    override fun getLayoutId(): Int {
        return R.layout.fragment_open_box_record
    }

    override fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        openBoxRecordAdapter = OpenBoxRecordAdapter(R.layout.open_box_record_item, recordList)
        mRecyclerView!!.adapter = openBoxRecordAdapter
        openBoxRecordAdapter!!.setOnLoadMoreListener({
            // Ends loading once the record count reaches totalPage; otherwise it moves pageNum
            // forward before requesting.
            if (recordList.size >= totalPage) {
                openBoxRecordAdapter!!.loadMoreEnd()
            } else {
                pageNum++
                getRecordListWithPage(pageNum)
            }
        }, mRecyclerView)

        openBoxRecordAdapter!!.setOnItemChildClickListener { _, view, position ->
            val record: OpenBoxRecord = recordList[position]
            when (view.id) {
                R.id.mIvUserAvatar -> {
                    val intent = Intent(context, UserCenterActivity::class.java)
                    // Passes the tapped record's user id under "intent_user_id_extra".
                    intent.putExtra("intent_user_id_extra", record.user.user_id)
                    startActivity(intent)
                }
            }
        }

        mRefreshLayout.setOnRefreshListener {
            loadData(refresh = true)
        }
    }

    // In the subscribe callback, result is set on success and err on failure; each branch checks
    // for its own case.
    private fun getRecordListWithPage(pageNum: Int) {
        val disposable = GoodsRepo.getOpenBoxRecords(seriesView.series_id, pageNum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            }
            .subscribe { result, err ->
                if (result != null) {
                    totalPage = result.totalPage
                    // Appends the page, so earlier pages stay in the list.
                    recordList.addAll(result.data!!)
                    openBoxRecordAdapter!!.loadMoreComplete()
                    if (recordList.size >= totalPage) {
                        openBoxRecordAdapter!!.loadMoreEnd()
                    }
                    openBoxRecordAdapter!!.notifyDataSetChanged()
                }
                // A failed page is asked for again when the footer is tapped.
                if (err != null) {
                    // this is the fragment, and the field is rolled back past the shadowing
                    // parameter.
                    this.pageNum--
                    openBoxRecordAdapter!!.loadMoreFail()
                }
            }
        disposables.add(disposable)

    }


    override fun lazyLoad() {
        loadData(refresh = false)
    }

    private fun loadData(refresh: Boolean) {
        // Reset so the next load-more requests page 2.
        pageNum = 1
        val disposable = GoodsRepo.getOpenBoxRecords(seriesView.series_id, pageNum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Only the first load shows the loading view; a refresh relies on the spinner.
                if (!refresh) {
                    multipleStatusView.showLoading()
                }
            }
            .doFinally {
                if (refresh) {
                    mRefreshLayout.finishRefresh()
                }
            }
            .subscribe { result, err ->
                if (result != null) {
                    // Content is shown even when the page has no records.
                    multipleStatusView.showContent()
                    totalPage = result.totalPage
                    // Clearing first replaces the list, so a refresh does not duplicate records.
                    recordList.clear()
                    recordList.addAll(result.data!!)
                    openBoxRecordAdapter?.notifyDataSetChanged()
                }

                if (err != null) {
                    // Unlike the loading view, the error view is also shown when a refresh fails.
                    multipleStatusView.showError()
                }
            }
        disposables.add(disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes pending requests but leaves the container usable if the view is created
        // again.
        disposables.clear()
    }

}
