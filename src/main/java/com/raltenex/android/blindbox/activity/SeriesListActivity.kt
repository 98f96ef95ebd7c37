/*
 * Shows blind-box series in a two-column grid, filtered by a horizontal category row and ordered
 * by one of four sort headers. start() calls loadData, which fetches the categories and the first
 * series page together and fills both lists. After that, category taps, sort-header taps and
 * load-more all go through loadSeriesList, which builds its sort string from the checked SortBean.
 * mCheckedCategoryPosition, mCheckedSortCondition and pageNum are the shared state those three
 * triggers read. Collect toggles change Serial items in place and redraw, and every subscription
 * is kept in mDisposables until onDestroy.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import android.widget.TextView

import androidx.core.util.forEach
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.SerialListAdapter
import com.raltenex.android.blindbox.adapter.SeriesListCategoryAdapter
import com.raltenex.android.blindbox.adapter.SeriesListCategoryVo
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.Category
import com.raltenex.android.blindbox.bean.PageData
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.youth.banner.itemdecoration.MarginDecoration

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_series_list.*

class SeriesListActivity : BaseActivity() {
    // Index into mCategoryList; loadData puts the voType = 1 entry first, so the default 0 selects
    // that entry.
    var mCheckedCategoryPosition = 0
    // Index into mSortBeanList; the default 0 selects the first entry, whose asc is null.
    var mCheckedSortCondition = 0
    private lateinit var mSerialAdapter: SerialListAdapter
    val mCategoryList = ArrayList<SeriesListCategoryVo>()
    private val mDisposables = CompositeDisposable()
    // Same list instance the adapter was built with, so it is only cleared, appended to and
    // mutated, never reassigned.
    private var mSerialList = ArrayList<Serial>()
    // A null asc means the header has no direction: tapping it never toggles and it shows no
    // arrow. true shows ↑, and false shows ↓ and sends the key prefixed with "-".
    data class SortBean(var key: String, var name: String, var asc: Boolean? = true)
    val mSortBeanList = ArrayList<SortBean>()
    // Maps each header index to its TextView so one click handler can restyle every header.
    val sparseView = SparseArray<TextView>()
    // 1-based number of the page last requested from the server.
    private var pageNum = 1

    override fun initView() {
        mIvBack.setOnClickListener {
            finish()
        }
        mTvTitle.text = resources.getString(R.string.goods_list)
        initCategory()
        initSortCondition()
        initRecyclerView()
    }

    private fun initCategory() {
        mCategory.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mCategory.addItemDecoration(MarginDecoration(resources.getDimension(R.dimen.dp_10).toInt()))
        val categoryAdapter = SeriesListCategoryAdapter(R.layout.series_list_category_item, mCheckedCategoryPosition, mCategoryList)
        // Selects the tapped category and reloads from page 1 with the current sort. Example: with
        // price checked and asc false, the sort sent is "-price".
        categoryAdapter.setOnItemClickListener { adapter, viewHolder, position ->
            categoryAdapter.checkedPosition = position
            categoryAdapter.notifyDataSetChanged()
            mCheckedCategoryPosition = position
            val bean = mSortBeanList[mCheckedSortCondition]
            var asc = bean.asc
            var direction = bean.key
            if (asc == false) {
                direction = "-${bean.key}"
            }
            // An entry without a category sends a null category id.
            loadSeriesList(mCategoryList[position].category?.category_id, direction, true)
        }
        mCategory.adapter = categoryAdapter
    }

    private fun initSortCondition() {

        // The empty key and null asc make this entry send an empty sort string, with no direction
        // toggle.
        mSortBeanList.add(SortBean(key = "", name = "热门", asc = null))
        mSortBeanList.add(SortBean(key = "sale_num", name = "销量"))
        mSortBeanList.add(SortBean(key = "collect_num", name = "收藏"))
        mSortBeanList.add(SortBean(key = "price", name = "价格"))
        // Headers are added in list order. Only the checked one gets gold text and an arrow for
        // its current direction.
        mSortBeanList.forEachIndexed { index, sortBean ->
            val textView = layoutInflater.inflate(R.layout.sort_condition_layout_item, mSortConditionContainer, false) as TextView
            textView.text = sortBean.name
            mSortConditionContainer.addView(textView)
            if (index == mCheckedSortCondition) {
                textView.setTextColor(resources.getColor(R.color.gold))
                when (sortBean.asc) {
                    true -> {
                        textView.text = "${sortBean.name}↑"
                    }

                    false -> {
                        textView.text = "${sortBean.name}↓"
                    }
                    else -> {
                        textView.text = "${sortBean.name}"
                    }
                }
            } else {
                textView.setTextColor(resources.getColor(R.color.black))
                textView.text = "${sortBean.name}"
            }
            sparseView.append(index, textView)
        }
        // Tapping the already-checked header flips its asc (if not null). Tapping another header
        // selects it with its stored asc, and every other header goes black without an arrow.
        // Example: price checked with asc true, tap price again gives "价格↓" and "-price". Tapping
        // 销量 greys price but leaves its asc false, so selecting price later shows ↓ again.
        sparseView.forEach { position, headerView ->
            headerView.setOnClickListener {
                sparseView.forEach { key, textview ->
                    if (position == key) {
                        if (position == mCheckedSortCondition) {
                            val asc = mSortBeanList[key].asc
                            if (asc != null) {
                                mSortBeanList[key].asc = !asc
                            }
                        }
                        textview.setTextColor(resources.getColor(R.color.gold))
                        val asc = mSortBeanList[key].asc
                        when (asc) {
                            true -> {
                                textview.text = "${mSortBeanList[key].name}↑"
                            }

                            false -> {
                                textview.text = "${mSortBeanList[key].name}↓"
                            }
                            else -> {
                                textview.text = "${mSortBeanList[key].name}"
                            }
                        }
                        mCheckedSortCondition = key
                        val bean = mSortBeanList[mCheckedSortCondition]
                        var checkedAsc = bean.asc
                        var direction = bean.key
                        if (checkedAsc == false) {
                            direction = "-${bean.key}"
                        }
                        // Any header tap restarts paging at page 1 for the current category.
                        loadSeriesList(mCategoryList[mCheckedCategoryPosition].category?.category_id, direction, true)
                    } else {
                        textview.setTextColor(resources.getColor(R.color.black))
                        textview.text = "${mSortBeanList[key].name}"
                    }
                }
            }
        }
    }

    private fun initRecyclerView() {
        // Pull-to-refresh is off; only load-more at the bottom triggers paging here.
        mRefreshLayout.setEnableRefresh(false)
        mRefreshLayout.setEnableLoadmore(true)
        mRefreshLayout.setOnLoadmoreListener {
            // Same sort derivation as the category and header clicks, so the next page keeps the
            // current order.
            val bean = mSortBeanList[mCheckedSortCondition]
            var asc = bean.asc
            var direction = bean.key
            if (asc == false) {
                direction = "-${bean.key}"
            }
            loadSeriesList(mCategoryList[mCheckedCategoryPosition].category?.category_id, direction, false)
        }
        contentRecyclerView.layoutManager = GridLayoutManager(this, 2)
        contentRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Even layout positions are the left column and get a right gap; odd ones get a
                // left gap. Together they form the gutter, and every cell gets the same bottom
                // gap.
                if ((parent.getChildLayoutPosition(view) % 2) == 0) {
                    outRect.right = resources.getDimensionPixelSize(R.dimen.dp_5)
                } else {
                    outRect.left = resources.getDimensionPixelSize(R.dimen.dp_5)
                }
                outRect.bottom = resources.getDimensionPixelSize(R.dimen.dp_15)
            }

        })
        mSerialAdapter = SerialListAdapter(mSerialList, R.layout.series_list_series_item)
        contentRecyclerView.adapter = mSerialAdapter
        // A tap on the image opens the detail screen for that series. A tap on the collect view
        // adds the collect when is_collect is 0 and cancels it otherwise.
        mSerialAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mSerialList[position]
            when (view.id) {
                R.id.serialImageCardView -> {
                    startActivity(Intent(this, SeriesDetailActivity::class.java).apply {
                        putExtra("extra_series_id", mSerialList[position].series_id)
                    })
                }
                R.id.seriesCollect -> {
                    if (item.is_collect == 0) {
                        addCollect(item)
                    } else {
                        cancelCollect(item)
                    }
                }
            }
        }
    }

    override fun start() {
        // Only the first load also fetches categories; later loads go through loadSeriesList.
        loadData(null, null, true)
    }

    // With refresh, paging restarts at page 1 and the list is replaced. Otherwise pageNum is
    // advanced before the request, and the results are appended or, on failure, pageNum goes back.
    fun loadSeriesList(categoryId: Long?, sort: String, refresh: Boolean) {
        if (refresh) {
            // Clears a previous "no more pages" state so load-more works again on the new filter.
            mRefreshLayout.setLoadmoreFinished(false)
            pageNum = 1
        } else {
            // Example: after page 2 loaded, load-more requests page 3; if that fails, pageNum
            // returns to 2.
            pageNum++
        }
        val disposable = GoodsRepo.getSerialsList(null, categoryId, MyApplication.instance.userid, sort, pageNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // finishLoadmore is only needed for the load-more gesture, since refresh loads
                    // are not started by the refresh layout.
                    if (!refresh) {
                        mRefreshLayout.finishLoadmore()
                    }
                }
                .subscribe { serialList, throwable ->
                    serialList?.let {
                        if (refresh) {
                            mSerialList.clear()
                        }
                        mSerialList.addAll(serialList.data ?: emptyList())
                        mSerialAdapter.notifyDataSetChanged()
                        // Example: with totalPage 3, loading page 3 disables load-more. A
                        // totalPage of 0 disables it after page 1.
                        if (pageNum >= serialList.totalPage) {
                            mRefreshLayout.setLoadmoreFinished(true)
                        }
                    }
                    if (throwable != null && !refresh) pageNum--
                    throwable?.printStackTrace()
                }
        mDisposables.add(disposable)
    }

    // Both requests are zipped, so the screen shows content only when both succeed; if either
    // fails, the status view shows an error. The series request is made without a page argument,
    // and pageNum is set to 1 to match it.
    private fun loadData(categoryId: Long? = null, sort: String? = null, refresh: Boolean) {
        pageNum = 1
        mRefreshLayout.setLoadmoreFinished(false)
        val disposable = Single.zip(
                GoodsRepo.getSeriesCategory(),
                GoodsRepo.getSerialsList(null, categoryId, MyApplication.instance.userid, sort),
                object : BiFunction<List<Category>, PageData<List<Serial>>, Pair<List<Category>, PageData<List<Serial>>>> {
                    override fun apply(categories: List<Category>, serials: PageData<List<Serial>>): Pair<List<Category>, PageData<List<Serial>>> {
                        return Pair(categories, serials)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The loading state is shown only for a refresh load.
                    if (refresh) {
                        mStatusView.showLoading()
                    }
                }
                .subscribe { pair, throwable ->
                    if (pair != null) {
                        mStatusView.showContent()
                        // The voType = 1 entry goes in before the fetched categories, so category
                        // positions are offset by one from pair.first.
                        mCategoryList.add(SeriesListCategoryVo(voType = 1))
                        pair.first.forEach {
                            mCategoryList.add(SeriesListCategoryVo(it))
                        }
                        mCategory.adapter?.notifyDataSetChanged()
                        // pageNum is 1 here, so load-more is disabled at once when the result has
                        // a single page or none.
                        if (pageNum >= pair.second.totalPage) {
                            mRefreshLayout.setLoadmoreFinished(true)
                        }
                        pair.second.data?.let { data ->
                            mSerialList.addAll(data)
                            mSerialAdapter.notifyDataSetChanged()

                        }
                    } else if (throwable != null) {
                        mStatusView.showError()
                        // Only a refresh load finishes the refresh animation on error.
                        if (refresh) {
                            mRefreshLayout.finishRefresh()
                        }
                    }
                }
        mDisposables.add(disposable)
    }

    /**
     * 收藏盲盒
     */
    private fun addCollect(item: Serial) {
        // Shows a loading state for the request. The item is changed only when the response equals
        // 1, and errors leave it unchanged.
        val disposable = UserRepo.addCollect(item.series_id)
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe(
                        {
                            if (it == 1) {
                                // Changes the Serial object held in mSerialList directly, so
                                // redrawing the adapter shows the new count and state.
                                item.collect_num++
                                item.is_collect = 1
                                mSerialAdapter.notifyDataSetChanged()
                            }
                        },
                        {

                        }
                )
        mDisposables.add(disposable)
    }

    /**
     * 取消收藏盲盒
     */
    private fun cancelCollect(item: Serial) {
        // Unlike addCollect, any successful response decrements the count and clears is_collect,
        // whatever value it carries.
        val disposable = UserRepo.cancelCollect(item.series_id)
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe(
                        {
                            item.collect_num--
                            item.is_collect = 0
                            mSerialAdapter.notifyDataSetChanged()
                        },
                        {

                        }
                )
        mDisposables.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing after super.onDestroy cancels pending requests, so their callbacks no longer
        // update this screen's views.
        mDisposables.dispose()
    }

    override fun layoutId(): Int {
        return R.layout.activity_series_list
    }

    override fun initData() {
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Colours the status bar with alpha 0 and then applies StatusBarUtil's dark mode.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

}
