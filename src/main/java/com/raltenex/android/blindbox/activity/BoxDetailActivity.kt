/*
 * Shows one box series: a grid of collected goods, a list of prize goods and a paged lottery
 * history, and lets the user deliver or recycle goods through RecoveryActivity. initView reads
 * series_id and builds the three lists, each adapter wrapping a mutable list field. start() then
 * loads the box detail and history page 1 together and refills those same list instances in place
 * before notifying the adapters. Later history pages arrive through the load-more listener and
 * getHistoryListWithPage, which share pageNum and totalPage. start() dereferences series_id and
 * every adapter with !!, so it relies on initView having run first.
 */
package com.raltenex.android.blindbox.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.hukecn.utils.Preference

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.BoxDetailListRecyclerViewAdapter
import com.raltenex.android.blindbox.adapter.LotteryHistoryAdapter
import com.raltenex.android.blindbox.adapter.PrizeListRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.BoxDetail
import com.raltenex.android.blindbox.bean.BoxGood
import com.raltenex.android.blindbox.bean.PageData
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.bean.UserLotteryHistory
import com.raltenex.android.blindbox.event.GoodsChangeEvent
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import com.raltenex.android.blindbox.net.repo.LotteryRepo
import com.raltenex.android.blindbox.widget.MaxRecyclerView
import com.raltenex.android.blindbox.widget.dialog.GoodsDetailDialog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoxDetailActivity : BaseActivity() {

    /**
     * Created in initRecyclerView and used with !! from then on, so it must not be touched before
     * initView.
     */
    private var boxDetailListRecyclerViewAdapter: BoxDetailListRecyclerViewAdapter? = null
    private var prizeListRecyclerViewAdapter: PrizeListRecyclerViewAdapter? = null
    /**
     * Filled from the intent in initView. Every repo call and every RecoveryActivity intent reads
     * it with !!.
     */
    private var series_id: Long? = null
    /**
     * The adapter is built on this exact list object, so refreshes clear it and add to it rather
     * than assign a new list; a new list would leave the adapter showing the old one.
     */
    private var orderList: MutableList<BoxGood> = mutableListOf<BoxGood>()
    /**
     * JSON text kept under the "setting" preference key and parsed with Gson only when a lottery
     * detail link is opened.
     */
    private var setting by Preference("setting", "")
    /**
     * Shared with the prize adapter in the same way as orderList, so it is also refilled in place.
     */
    private var prizeList: MutableList<BoxGood> = mutableListOf<BoxGood>()

    private var lotteryRevealedAdapter: LotteryHistoryAdapter? = null
    private var historyList: MutableList<UserLotteryHistory> = mutableListOf<UserLotteryHistory>()
    /**
     * totalPage from the latest history response. Load-more stops once historyList.size reaches
     * this value.
     */
    private var totalPage = 0
    /**
     * Last history page requested. start() resets it to 1 and load-more increments it before each
     * fetch.
     */
    private var pageNum: Int = 1

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun layoutId(): Int {
        return R.layout.activity_box_detail
    }

    override fun initData() {
    }

    override fun initView() {
        // getLongExtra returns 1 when the intent carries no "series_id" extra.
        series_id = intent.getLongExtra("series_id", 1)
        findViewById<TextView>(R.id.mTvTitle).text = resources.getString(R.string.my_box_detail)
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener {
            finish()
        }

        initRecyclerView()
        initHistoryRecyclerView()
        initPrizeRecyclerView()
        // Batch delivery sends no goods_id. The per-item buttons below start the same screen with
        // the item's goods_id added.
        findViewById<LinearLayout>(R.id.mDeliverLy).setOnClickListener {

            var intent: Intent =
                Intent(this@BoxDetailActivity, RecoveryActivity::class.java)
            intent.putExtra("series_id", series_id!!)
            intent.putExtra("action", "send")
            startActivity(intent)
        }
        // Same target screen as delivery, with action "sale" in place of "send".
        findViewById<LinearLayout>(R.id.mRecoveryLy).setOnClickListener {

            var intent: Intent =
                Intent(this@BoxDetailActivity, RecoveryActivity::class.java)
            intent.putExtra("series_id", series_id!!)
            intent.putExtra("action", "sale")
            startActivity(intent)
        }
    }

    private fun initRecyclerView() {

        var mRecyclerView = findViewById<MaxRecyclerView>(R.id.mRecyclerView)

        // Three columns, so six goods fill two rows.
        mRecyclerView.layoutManager = GridLayoutManager(this@BoxDetailActivity, 3)
        boxDetailListRecyclerViewAdapter = BoxDetailListRecyclerViewAdapter(
            R.layout.box_detail_list_recycler_item,
            orderList
        )

        mRecyclerView.adapter = boxDetailListRecyclerViewAdapter
        boxDetailListRecyclerViewAdapter!!.setOnItemChildClickListener(object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // position indexes orderList directly, which is valid because the adapter was
                // built on this list.
                val item: BoxGood = orderList.get(position)

                when (view.id) {
                    R.id.btn_deliver -> {
                        var intent: Intent =
                            Intent(this@BoxDetailActivity, RecoveryActivity::class.java)
                        intent.putExtra("series_id", series_id!!)
                        intent.putExtra("action", "send")
                        intent.putExtra("goods_id", item.goods_id)

                        startActivity(intent)
                    }

                    R.id.btn_recovery -> {
                        var intent: Intent =
                            Intent(this@BoxDetailActivity, RecoveryActivity::class.java)
                        intent.putExtra("series_id", series_id!!)
                        intent.putExtra("action", "sale")
                        intent.putExtra("goods_id", item.goods_id)

                        startActivity(intent)
                    }

                    R.id.iv_goods_image -> {
                        // A null qty also opens the dialog, since null != 0 is true. Only qty 0
                        // skips it.
                        if (item.qty != 0) {
                            showGoodsDetailDialog(item)
                        }
                    }

                    R.id.tv_goods_collect -> {
                        // Acts only when qty is exactly 0 and opens the item's series detail
                        // screen. A null or positive qty does nothing.
                        if (item.qty != null) {
                            if (item.qty == 0) {
                                var intent: Intent =
                                    Intent(this@BoxDetailActivity, SeriesDetailActivity::class.java)
                                intent.putExtra(
                                    "extra_series_id",
                                    item.series_id
                                )
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        })

        mRecyclerView.isNestedScrollingEnabled = false
    }

    /**
     * The dialog's two buttons map to the two actions: onSure starts delivery ("send") and
     * onCancel starts recycling ("sale"), both for this goods_id. Each button dismisses the dialog
     * before starting RecoveryActivity.
     */
    private fun showGoodsDetailDialog(item: BoxGood) {
        var dialog = GoodsDetailDialog(this@BoxDetailActivity, item)

        dialog.setOnDialogClickListener(object : GoodsDetailDialog.OnDialogClickListener {
            override fun onSure(dialog: DialogInterface?) {
                if (dialog != null) {
                    dialog.dismiss()
                }

                var intent: Intent =
                    Intent(this@BoxDetailActivity, RecoveryActivity::class.java)
                intent.putExtra("series_id", series_id!!)
                intent.putExtra("action", "send")
                intent.putExtra("goods_id", item.goods_id)

                startActivity(intent)
            }

            override fun onCancel(dialog: DialogInterface?) {
                if (dialog != null) {
                    dialog.dismiss()
                }

                var intent: Intent =
                    Intent(this@BoxDetailActivity, RecoveryActivity::class.java)
                intent.putExtra("series_id", series_id!!)
                intent.putExtra("action", "sale")
                intent.putExtra("goods_id", item.goods_id)

                startActivity(intent)
            }
        })
        dialog.show()
    }

    /**
     * A single-column list of prize goods. Its click handler covers only delivery and the collect
     * text, with no recycling branch.
     */
    private fun initPrizeRecyclerView() {

        var mPrizeRecyclerView = findViewById<MaxRecyclerView>(R.id.mPrizeRecyclerView)


        mPrizeRecyclerView.layoutManager = LinearLayoutManager(this@BoxDetailActivity)
        prizeListRecyclerViewAdapter = PrizeListRecyclerViewAdapter(
            R.layout.prize_lottery_recycler_item,
            prizeList
        )

        mPrizeRecyclerView.adapter = prizeListRecyclerViewAdapter
        prizeListRecyclerViewAdapter!!.setOnItemChildClickListener(object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // Indexed into prizeList for the same reason as orderList above: the adapter wraps
                // that list.
                val item: BoxGood = prizeList.get(position)

                when (view.id) {
                    R.id.btn_deliver -> {
                        var intent: Intent =
                            Intent(this@BoxDetailActivity, RecoveryActivity::class.java)
                        intent.putExtra("series_id", series_id!!)
                        intent.putExtra("action", "send")
                        intent.putExtra("goods_id", item.goods_id)

                        startActivity(intent)
                    }

                    R.id.tv_goods_collect -> {
                        if (item.qty != null) {
                            if (item.qty == 0) {
                                var intent: Intent =
                                    Intent(this@BoxDetailActivity, SeriesDetailActivity::class.java)
                                intent.putExtra(
                                    "extra_series_id",
                                    item.series_id
                                )
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        })

        mPrizeRecyclerView.isNestedScrollingEnabled = false
    }

    private fun initHistoryRecyclerView() {

        var mHistoryRecyclerView = findViewById<MaxRecyclerView>(R.id.mHistoryRecyclerView)

        mHistoryRecyclerView.layoutManager = LinearLayoutManager(this)
        lotteryRevealedAdapter =
            LotteryHistoryAdapter(
                R.layout.history_lottery_recycler_item,
                historyList
            )

        mHistoryRecyclerView.adapter = lotteryRevealedAdapter

        lotteryRevealedAdapter!!.setOnItemChildClickListener(object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                val item: UserLotteryHistory = historyList.get(position)

                when (view.id) {
                    R.id.lottery_ly -> {


                        // Toggles the row's expanded flag on the shared item and redraws only that
                        // row.
                        item.isExpand = !item.isExpand

                        lotteryRevealedAdapter!!.notifyItemChanged(position)
                    }

                    R.id.tv_view_detail -> {
                        // The stored setting is parsed again on each click, so a changed
                        // preference is picked up without reopening the screen.
                        var setting =
                            Gson().fromJson<Setting>(setting, Setting::class.java)

                        var intent: Intent =
                            Intent(this@BoxDetailActivity, BrowserActivity::class.java)
                        // For lottery_id 42 the URL is h5_base_url followed by
                        // "lottery/verify?lottery_id=42&platform=android".
                        intent.putExtra(
                            "extra_url",
                            setting.h5_base_url + "lottery/verify?lottery_id=" + item.lottery_id + "&platform=android"
                        )
                        startActivity(intent)
                    }

                }
            }
        })

        // Example: totalPage 3 and two loaded items, so pageNum goes from 1 to 2 and page 2 is
        // fetched. With three items loaded, the adapter is told loading has ended.
        lotteryRevealedAdapter!!.setOnLoadMoreListener(object :
            BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                if (historyList.size >= totalPage) {
                    lotteryRevealedAdapter!!.loadMoreEnd()

                } else {
                    pageNum = pageNum + 1

                    getHistoryListWithPage(pageNum)
                }
            }
        }, mHistoryRecyclerView!!)

        mHistoryRecyclerView.addItemDecoration(
            DividerItemDecoration(
                this@BoxDetailActivity,
                DividerItemDecoration.VERTICAL
            )
        )
    }

    /**
     * Fetches one history page on an IO thread and handles the result on the main thread. The
     * parameter shadows the pageNum field, which is why the error branch writes this.pageNum.
     */
    private fun getHistoryListWithPage(pageNum: Int) {
        LotteryRepo.getUserLotteryHistory(
            series_id!!,
            pageNum
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    // Refreshed on every page, so the end check uses the latest server value.
                    totalPage = it.totalPage

                    // Appends to the list; start() is the only place that clears it.
                    historyList.addAll(it.data!!)
                    // loadMoreComplete clears the loading state first, and loadMoreEnd then
                    // overrides it when nothing more is expected.
                    lotteryRevealedAdapter!!.loadMoreComplete()

                    if (historyList.size >= totalPage) {
                        lotteryRevealedAdapter!!.loadMoreEnd()
                    }

                    lotteryRevealedAdapter!!.notifyDataSetChanged()
                },
                {
                    // The failed page is asked for again when the user retries.
                    this.pageNum = pageNum - 1
                    // Example: page 3 fails, the field drops back to 2, and the next load-more
                    // request moves it to 3 again.
                    lotteryRevealedAdapter!!.loadMoreFail()
                })
    }

    /**
     * Requests the box detail and history page 1 in parallel and combines them. If either request
     * fails, the zipped Single fails, and no list is changed.
     */
    override fun start() {

        var userid = MyApplication.getInstance().userid

        var boxDetail = BoxsRepo.getBoxDetail(userid, series_id!!)

        var history =
            LotteryRepo.getUserLotteryHistory(
                series_id!!,
                1
            )

        // Load the box details and the first page of lottery history together
        Single.zip(boxDetail, history, BiFunction {
            // Packs both results into one Pair so a single main-thread callback can update every
            // section.
            boxDetail: BoxDetail, history: PageData<List<UserLotteryHistory>> ->

            Pair(boxDetail, history)
        })
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .doOnSubscribe {
                // Shown when the chain is subscribed. doFinally hides it after success, error or
                // disposal.
                showLoading()
            }
            .doFinally {
                dimissLoading()
            }
            .subscribe(
                { pairs, _ ->
                    if (pairs != null) {
                        var boxDetail: BoxDetail = pairs.first
                        // Example: series_name "A", have_num 3 and goods_num 10 give the title
                        // "A(3/10)".
                        findViewById<TextView>(R.id.mGoodTitle).text =
                            boxDetail.series_name + "(" + boxDetail.have_num + "/" + boxDetail.goods_num + ")"

                        orderList.clear()
                        // goods is dereferenced with !!, so a response without it throws inside
                        // this callback before any of the views below are updated.
                        orderList.addAll(boxDetail.goods!!)

                        boxDetailListRecyclerViewAdapter!!.notifyDataSetChanged()

                        // The fixed label text followed by send_total in parentheses.
                        findViewById<TextView>(R.id.mDeliverTv).text = "批量发货" + "(" + boxDetail.send_total + ")"

                        prizeList.clear()

                        // Same in-place refill as orderList, so the prize adapter keeps its list
                        // reference.
                        prizeList.addAll(boxDetail.prize_goods!!)

                        prizeListRecyclerViewAdapter!!.notifyDataSetChanged()

                        var history = pairs.second

                        // Reset together with pageNum and historyList below, so load-more restarts
                        // from page 1's totals.
                        totalPage = history.totalPage

                        // Replaces the history with page 1 only. Later pages are appended by
                        // getHistoryListWithPage, from page 2 again, even after an earlier end.
                        pageNum = 1
                        historyList.clear()
                        historyList.addAll(history.data!!)
                        // Clears any loading state left by an earlier load-more before the
                        // reloaded data is shown.
                        lotteryRevealedAdapter!!.loadMoreComplete()
                        lotteryRevealedAdapter!!.notifyDataSetChanged()

                        // The history heading is hidden when page 1 returns no entries and shown
                        // again on a later refresh that has some.
                        if (historyList.isEmpty()) {
                            findViewById<TextView>(R.id.mLotteryTitle).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.mLotteryTitle).visibility = View.VISIBLE
                        }
                    }


                }
            )
    }


    override fun setStatusBar() {
        super.setStatusBar()
        // Fills the status bar with the action bar color at alpha 0, then switches it to dark
        // mode.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0);
        StatusBarUtil.setDarkMode(this)
    }

    /**
     * Runs on the main thread. Any GoodsChangeEvent reloads all three sections and resets the
     * history to page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(refreshEvent: GoodsChangeEvent) {
        start()
    }
}
