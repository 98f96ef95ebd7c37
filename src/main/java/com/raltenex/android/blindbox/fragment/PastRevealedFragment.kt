/*
 * Shows a bottom sheet that lists the past lottery results of one series. onViewCreated calls
 * initData, which reads the arguments and fetches the history on the io scheduler. The result is
 * delivered on the main thread and passed to initRecyclerView, which builds the list and its empty
 * or content state. Tapping an item fetches the settings and opens BrowserActivity on a verify
 * page for that lottery. The history request is kept in mDisposables and cleared in onDestroyView.
 * initWindow pins the sheet to the bottom at full width.
 */
package com.raltenex.android.blindbox.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.BrowserActivity
import com.raltenex.android.blindbox.adapter.LotteryRevealedAdapter
import com.raltenex.android.blindbox.bean.LotteryHistory
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.net.repo.LotteryRepo
import com.raltenex.android.blindbox.net.repo.SettingRepo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_past_revealed.*
import unnamed.showToast

/**
 * Instances come from instance(), which always sets the series id and the top bar flag in the
 * arguments, where they are kept when the framework re-creates the sheet.
 */
class PastRevealedFragment : BottomSheetDialogFragment() {

    private val mDisposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_past_revealed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initData runs here, not in onCreate, because it changes topLayout and the synthetic
        // views only exist after inflation.
        mIvClose.setOnClickListener { dismiss() }
        initData()
    }

    private fun initRecyclerView(lotteryHistoryList: ArrayList<LotteryHistory>) {

        mRevealedRecyclerView.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // An empty history shows the empty view, but the adapter is still attached.
        if (lotteryHistoryList.isEmpty()){
            multipleStatusView.showEmpty()
        }else{
            multipleStatusView.showContent()
        }

        val lotteryRevealedAdapter = LotteryRevealedAdapter(R.layout.past_revealed_item, lotteryHistoryList)
        // The settings are requested on every tap. If that request fails, setting is null and
        // nothing opens.
        lotteryRevealedAdapter.setOnItemClickListener { adapter, view, position ->
            SettingRepo.getSetting()
                .subscribe(BiConsumer<Setting?, Throwable?> { setting, _ ->
                    if(setting != null) {
                        val intent = Intent(activity, BrowserActivity::class.java)
                        // For lottery_id 42 the URL becomes h5_base_url followed by
                        // "lottery/verify?lottery_id=42&platform=android".
                        intent.putExtra("extra_url", setting.h5_base_url + "lottery/verify?lottery_id=" + lotteryHistoryList[position].lottery_id + "&platform=android")
                        startActivity(intent)
                    }
                })
        }
        mRevealedRecyclerView.adapter = lotteryRevealedAdapter
    }

    fun show(fm: FragmentManager) {
        // Shows the sheet under the tag "revealedDialog".
        show(fm, "revealedDialog")
    }

    override fun initWindow() {
        view?.let { view ->
            dialog?.window?.attributes?.let { lp ->
                view.measure(0, 0)
                context?.resources?.displayMetrics?.let { displayMetrics ->
                    lp.width = displayMetrics.widthPixels
                    // The sheet takes five sixths of the screen height, for example 1600 px on a
                    // 1920 px tall display.
                    lp.height = context!!.resources.displayMetrics.heightPixels * 5 / 6
                    lp.gravity = Gravity.BOTTOM
                    dialog?.window?.attributes = lp
                }
            }
        }
    }

    private fun initData() {
        var seriesId: Long
        // Series id
        arguments?.run {
            if (getBoolean(HIDE_TOP_BAR)) {
                topLayout.visibility = View.GONE
            } else {
                topLayout.visibility = View.VISIBLE
            }
            // Reads the series id stored by instance(). getLong returns 0 if the key is absent.
            seriesId = getLong(SERIES_ID)
            val disposable = LotteryRepo.getLotteryHistory(seriesId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showLoading()
                }
                .doFinally {
                    dimissLoading()
                }
                .subscribe(BiConsumer<List<LotteryHistory>?, Throwable?> { list: List<LotteryHistory>?, e: Throwable? ->
                    if (list != null && list is ArrayList<LotteryHistory>) {
                        initRecyclerView(list)
                    }

                    if(e != null) {
                        // The error's own message is shown if it has one, otherwise the generic
                        // loading_failure text.
                        val msg = e.message ?: getString(R.string.loading_failure)
                        showToast(msg)

                    }
                })
            // Adding the request to mDisposables lets onDestroyView dispose it if it is still
            // running.
            mDisposables.add(disposable)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes pending requests, so their callbacks cannot reach views that have been
        // destroyed. The container stays usable if the view is created again.
        mDisposables.clear()
    }

    companion object {
        private const val SERIES_ID = "series"
        private const val HIDE_TOP_BAR = "hide_top_bar"
        /**
         * Puts the series id and the top bar flag into the arguments, which initData later reads
         * under the same keys.
         */
        fun instance(seriesId: Long, hideTopBar:Boolean): PastRevealedFragment {
            val args = Bundle()
            args.putLong(SERIES_ID, seriesId)
            args.putBoolean(HIDE_TOP_BAR, hideTopBar)
            val fragment = PastRevealedFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
