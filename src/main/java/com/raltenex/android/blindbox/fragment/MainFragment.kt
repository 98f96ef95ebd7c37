package com.raltenex.android.blindbox.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.hukecn.base.BaseFragment

import com.scwang.smartrefresh.header.MaterialHeader
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.BrowserActivity
import com.raltenex.android.blindbox.activity.MessageActivity
import com.raltenex.android.blindbox.activity.SearchActivity
import com.raltenex.android.blindbox.activity.SeriesDetailActivity
import com.raltenex.android.blindbox.activity.SeriesListActivity
import com.raltenex.android.blindbox.adapter.BannerImageAdapter
import com.raltenex.android.blindbox.adapter.CategoryAdapter
import com.raltenex.android.blindbox.adapter.CategoryVo
import com.raltenex.android.blindbox.adapter.LotteryAdapter
import com.raltenex.android.blindbox.adapter.NavAdapter
import com.raltenex.android.blindbox.adapter.RecommendAdapter
import com.raltenex.android.blindbox.adapter.SerialAdapter
import com.raltenex.android.blindbox.adapter.SubjectAdapter
import com.raltenex.android.blindbox.bean.Banner as BannerPage
import com.raltenex.android.blindbox.bean.HomePage
import com.raltenex.android.blindbox.bean.LinkData
import com.raltenex.android.blindbox.bean.Lottery
import com.raltenex.android.blindbox.bean.PageData
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.event.LoginEvent
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.net.websocket.JnzzWebSocket
import com.raltenex.android.blindbox.widget.dialog.CategoryBottomDialog
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.itemdecoration.MarginDecoration
import com.youth.banner.listener.OnBannerListener

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_main_fragment.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.safeLet

class MainFragment : BaseFragment() {
    private var headView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The header is inflated once per attach with no parent. Every init method below fills
        // this same view again on each reload.
        headView = LayoutInflater.from(context).inflate(R.layout.main_fragment_header, null, false)
    }

    companion object {
        /**
         * The arguments Bundle stays empty, and the title is kept only in the field.
         */
        fun getInstance(title: String): MainFragment {
            val sf = MainFragment()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_main_fragment
    }

    /**
     * The header exists only after onAttach, so earlier calls change nothing.
     */
    fun updateLotteryIndexName(name: String) {
        headView?.let {
            val tv = it.findViewById<TextView>(R.id.lotteryName)
            tv?.text = name
        }
    }

    fun updateTitle(name: String) {
        mTvTitle.text = name
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    private var mMaterialHeader: MaterialHeader? = null
    var mCompositeDispose = CompositeDisposable()
    private lateinit var mSerialAdapter: SerialAdapter
    private var mTitle: String? = null
    private var mDanmakuFragment: DanmakuFragment? = null
    var mCheckedCategoryPosition: Int = 0
    private var mSerialList = ArrayList<Serial>()
    private var pageNum = 1

    override fun initView() {
        initRecyclerView()
        initRefreshView()
    }

    override fun lazyLoad() {
        loadData(pullDown = false)
    }

    private fun initRecyclerView() {
        contentRecyclerView.layoutManager = GridLayoutManager(activity, 2)

        contentRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Even positions form the left column and get a left margin, odd positions get a
                // right margin. Every cell gets the same bottom gap.
                val column = parent.getChildLayoutPosition(view) % 2
                if (column % 2 == 0) {
                    outRect.left = mContext!!.resources.getDimensionPixelSize(R.dimen.dp_5)
                } else {
                    outRect.right = mContext!!.resources.getDimensionPixelSize(R.dimen.dp_5)
                }
                outRect.bottom = mContext!!.resources.getDimensionPixelSize(R.dimen.dp_15)
            }
        })

        mSerialAdapter =
            SerialAdapter(mSerialList, R.layout.main_fragment_recyclerview_serial_item)
        // Both click handling and load-more read mSerialList, the list this adapter holds. It is
        // changed in place and never replaced.
        contentRecyclerView.adapter = mSerialAdapter
        mSerialAdapter.setOnItemChildClickListener { adapter, view, position ->
            val intent = Intent(activity, SeriesDetailActivity::class.java)
            intent.putExtra(
                "extra_series_id",
                mSerialList[position].series_id
            )
            activity?.startActivity(intent)
        }
    }

    private fun initRefreshView() {
        mRefreshLayout.setEnableLoadmore(true)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableHeaderTranslationContent(true)
        mMaterialHeader = mRefreshLayout.refreshHeader as MaterialHeader?
        mMaterialHeader?.setShowBezierWave(true)
        mRefreshLayout.setPrimaryColorsId(R.color.color_translucent, R.color.actionbar_bac)
        // Refresh and load-more read the category from categoryVoAllList at the checked index. The
        // list is filled by initCategory after a successful home page load; until then they load
        // all categories.
        mRefreshLayout.setOnRefreshListener {
            loadData(categoryVoAllList.getOrNull(mCheckedCategoryPosition)?.category?.category_id, pullDown = true)
        }
        mRefreshLayout.setOnLoadmoreListener {
            loadSeries(categoryVoAllList.getOrNull(mCheckedCategoryPosition)?.category?.category_id, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCompositeDispose.clear()
    }

    /**
     * The hidden state is passed on to the danmaku child, which is not told through this
     * fragment's own lifecycle.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mDanmakuFragment?.onHiddenChanged(hidden)
    }

    /**
     * Refresh resets to page 1 and re-enables load-more. Otherwise the page number goes up before
     * the request, so the request fetches the next page.
     */
    fun loadSeries(categoryId: Long? = null, isRefresh: Boolean) {
        if (isRefresh) {
            pageNum = 1
            mRefreshLayout.setLoadmoreFinished(false)
        } else {
            pageNum++
        }

        val disposable = GoodsRepo.getSerialsList(null, categoryId, null, null, pageNum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BiConsumer { data, error ->
                data?.let {
                    // A refresh replaces the list, while a load-more appends to it. Either way the
                    // load-more footer is closed once data arrives.
                    if (isRefresh) {
                        mSerialList.clear()
                    }
                    data.data?.let { it1 ->
                        mSerialList.addAll(it1)
                    }
                    mSerialAdapter.notifyDataSetChanged()
                    mRefreshLayout.finishLoadmore()
                    // Load-more turns off once the current page reaches the total. With totalPage
                    // 3, it stops after page 3 is appended.
                    if (pageNum >= data.totalPage)
                        mRefreshLayout.setLoadmoreFinished(true)
                }
                // A failed page ends the loading footer and is asked for again on the next load-more.
                error?.let {
                    if (!isRefresh) pageNum--
                    mRefreshLayout.finishLoadmore(false)
                }
                error?.printStackTrace()
            })
        mCompositeDispose.add(disposable)
    }

    private fun loadData(categoryId: Long? = null, pullDown: Boolean) {
        pageNum = 1
        mRefreshLayout.setLoadmoreFinished(false)
        // The home page and the first series page are zipped. Either request failing skips the
        // content and shows the error view, and nothing from the other request is used.
        val disposable = Single.zip(
            GoodsRepo.getHomePage(),
            GoodsRepo.getSerialsList(null, categoryId, null, null, pageNum),
            BiFunction { homepage: HomePage, serials: PageData<List<Serial>> -> Pair(homepage, serials) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // A first load shows the full-screen loading state. A pull-down already shows the
                // refresh header, so it is skipped there.
                if (!pullDown) multipleStatusView.showLoading()
            }
            .subscribe(BiConsumer { pair, error ->
                pair?.let {
                    // headView is the same inflated view on every reload. Old headers are removed
                    // before it is added again, so a reload doesn't stack the header.
                    mSerialAdapter.removeAllHeaderView()
                    initHeadView(it.first)
                    mSerialAdapter.addHeaderView(headView)

                    multipleStatusView.showContent()
                    if (pullDown) mRefreshLayout.finishRefresh()
                    mSerialList.clear()
                    // This list is tied to the first page, since loadData always resets pageNum to
                    // 1 before the zip.
                    if (pageNum >= it.second.totalPage)
                        mRefreshLayout.setLoadmoreFinished(true)
                    it.second.data?.let { it1 ->
                        mSerialList.addAll(it1)
                    }
                    mSerialAdapter.notifyDataSetChanged()

                    // 弹幕
                    mDanmakuFragment =
                        childFragmentManager.findFragmentById(R.id.fragment_danmaku) as DanmakuFragment
                    mDanmakuFragment?.start(0L, "home", 2)
                } ?: error?.let {
                    multipleStatusView.showError()
                    if (pullDown) mRefreshLayout.finishRefresh()
                }
            })
        mCompositeDispose.add(disposable)

        getMsgCount()
    }

    private fun getMsgCount() {
        // With a userid of 0 the unread request is skipped. The same request runs again when a
        // login event arrives.
        if (MyApplication.getInstance().userid == 0L)
            return

        val disposable = UserRepo.getUnReadMsg()
            .subscribe({
                // Any unread count above zero reveals the dot on the header's message icon.
                if (it != null && it.unread_count > 0) {
                    headView?.let { it1 ->
                        val mUnreadot = it1.findViewById<View>(R.id.mUnreadot)
                        mUnreadot.visibility = View.VISIBLE
                    }
                }
            }, {})
        mCompositeDispose.add(disposable)
    }

    private fun initHeadView(homePage: HomePage) {
        initSerachKeywords(homePage)
        initBanner(homePage)
        initNav(homePage)
        initLottery(homePage)
        initSubject(homePage)
        initCategory(homePage)
        initRecommend(homePage)
    }

    private fun initSerachKeywords(homePage: HomePage) {
        safeLet(headView, activity) { _headView: View, _activity: Activity ->
            val iv_message_center = _headView.findViewById<ImageView>(R.id.iv_message_center)
            iv_message_center.setOnClickListener {
                _activity.startActivity(Intent(activity, MessageActivity::class.java))
            }
            val textView = _headView.findViewById<TextView>(R.id.search_keywords)
            // An empty keyword list leaves the search hint as laid out. Otherwise only the first
            // keyword is shown.
            if (homePage.keywords.isNotEmpty()) {
                val keywords = homePage.keywords[0]
                textView.text = keywords.keyword
            }

            val search = _headView.findViewById<View>(R.id.search)
            search.setOnClickListener {
                val intent = Intent(activity, SearchActivity::class.java)
                _activity.startActivity(intent)
            }
        }
    }

    private fun initBanner(homePage: HomePage) {
        safeLet(headView, activity) { _headView: View, _activity: Activity ->
            val banner = _headView.findViewById<Banner<BannerPage, BannerImageAdapter>>(R.id.banner)

            val listener = OnBannerListener<BannerPage?> { data, position ->
                val bannerPage = homePage.banner[position]
                gotoLinkTypeView(bannerPage.link_type, bannerPage.link_data)
            }

            val adapter = BannerImageAdapter(homePage.banner)
            adapter.setOnBannerListener(listener)
            banner.addBannerLifecycleObserver(activity)
                .setAdapter(adapter)
                .indicator = CircleIndicator(activity)
        }
    }

    private fun initNav(homePage: HomePage) {
        headView?.let {
            val recyclerView = it.findViewById<RecyclerView>(R.id.navRecyclerView)
            recyclerView.layoutManager = GridLayoutManager(activity, 3)
            val adapter =
                NavAdapter(homePage.nav, R.layout.main_fragment_nav_griditem)
            // Click positions index homePage.nav, the same list passed to NavAdapter.
            adapter.setOnItemClickListener { _, _, position ->
                val nav = homePage.nav[position]
                gotoLinkTypeView(nav.link_type, nav.link_data)
            }
            recyclerView.adapter = adapter
        }
    }

    private fun initLottery(homePage: HomePage) {
        safeLet(headView, activity) { _headView: View, _activity: Activity ->
            val recyclerView = _headView.findViewById<RecyclerView>(R.id.lotteryRecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            // The check keeps reloads from adding another spacing decoration to the same
            // RecyclerView each time initHeadView runs.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        val position = parent.getChildAdapterPosition(view)
                        val size = parent.childCount - 1
                        when (position) {
                            0 -> { //如果是第一个 添加右边间隔
                                outRect.right =
                                    _activity.resources.getDimensionPixelSize(R.dimen.dp_5)
                            }
                            size -> { //如果是最后一个 添加左边间隔
                                outRect.left = _activity.resources.getDimensionPixelSize(R.dimen.dp_5)
                            }
                            else -> {
                                outRect.left = _activity.resources.getDimensionPixelSize(R.dimen.dp_5)
                                outRect.right =
                                    _activity.resources.getDimensionPixelSize(R.dimen.dp_5)
                            }
                        }
                    }
                })
            }

            // The adapter and the click handler share this list. The websocket updates below
            // change it in place, so a click position always indexes the rows on screen.
            val lotteries = ArrayList<Lottery>()
            // A null lottery hides the whole section. The adapter is still set, with an empty
            // list, so later websocket data can fill it.
            if (homePage.lottery == null) {
                val lotteryLy = _headView.findViewById<LinearLayout>(R.id.lotteryLy)
                lotteryLy.visibility = View.GONE
            } else {
                val lotteryLy = _headView.findViewById<LinearLayout>(R.id.lotteryLy)
                lotteryLy.visibility = View.VISIBLE
                lotteries.addAll(homePage.lottery)
            }
            val adapter = LotteryAdapter(R.layout.main_fragment_lottery_griditem, lotteries)
            adapter.setOnItemClickListener { _, _, position ->
                // the list shown may have been replaced by websocket updates
                val lottery = lotteries[position]
                val intent = Intent(activity, SeriesDetailActivity::class.java)
                intent.putExtra("extra_series_id", lottery.series_id.toLong())
                _activity.startActivity(intent)
            }
            recyclerView.adapter = adapter
            // Each push replaces the whole lottery list rather than merging into it. The
            // subscription is disposed with the fragment's other requests.
            val disposable = JnzzWebSocket.onLottery()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    lotteries.clear()
                    lotteries.addAll(it)
                    adapter.notifyDataSetChanged()
                }, {})
            mCompositeDispose.add(disposable)
        }
    }

    private fun initSubject(homePage: HomePage) {
        safeLet(headView, activity) { _headView: View, _activity: Activity ->
            val subjectName = _headView.findViewById<TextView>(R.id.subjectName)
            subjectName.text = homePage.subject.name

            val tv_find_more = _headView.findViewById<TextView>(R.id.tv_find_more)
            tv_find_more.setOnClickListener {
                val intent = Intent(_activity, SeriesListActivity::class.java)
                startActivity(intent)
            }

            val recyclerView = _headView.findViewById<RecyclerView>(R.id.subjectRecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            // The same guard as the lottery row keeps spacing from stacking on reload.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        val position = parent.getChildAdapterPosition(view)
                        val size = parent.childCount - 1
                        when (position) {
                            0 -> { //如果是第一个 添加右边间隔
                                outRect.right =
                                    _activity.resources.getDimensionPixelSize(R.dimen.dp_5)
                            }
                            size -> { //如果是最后一个 添加左边间隔
                                outRect.left = _activity.resources.getDimensionPixelSize(R.dimen.dp_5)
                            }
                            else -> {
                                outRect.left = _activity.resources.getDimensionPixelSize(R.dimen.dp_5)
                                outRect.right =
                                    _activity.resources.getDimensionPixelSize(R.dimen.dp_5)
                            }
                        }
                    }
                })
            }

            // Clicks index homePage.subject.items, the list this adapter shows.
            val adapter = SubjectAdapter(R.layout.main_fragment_subject_griditem, homePage.subject.items.toMutableList())
            adapter.setOnItemClickListener { _, _, position ->
                val intent = Intent(_activity, SeriesDetailActivity::class.java)
                intent.putExtra("extra_series_id", homePage.subject.items[position].series_id.toLong())
                _activity.startActivity(intent)
            }
            recyclerView.adapter = adapter
        }
    }

    private fun initCategory(homePage: HomePage) {
        headView?.let { _headView ->
            val recyclerView = _headView.findViewById<RecyclerView>(R.id.categoryRecyclerView)
            recyclerView.layoutManager = GridLayoutManager(activity, CategoryAdapter.SPAN_COUNT)
            val categories = ArrayList<CategoryVo>()
            categories.add(CategoryVo(null, CategoryVo.Vo_Type_All))
            // The row has six columns: the "all" entry plus up to five more. With more than five
            // categories it shows the first four and a trailing "more" entry. With eight
            // categories the row is [all, c0, c1, c2, c3, more], and the full list below is [all,
            // c0 … c7].
            if (homePage.categories.size > 5) {
                // subList(0, 4) takes the first four categories, indexes 0 to 3.
                for (category in homePage.categories.subList(0, 4)) {
                    categories.add(CategoryVo(category))
                }
                categories.add(CategoryVo(null, CategoryVo.Vo_Type_More))
            } else {
                for (category in homePage.categories) {
                    categories.add(CategoryVo(category))
                }
            }
            val adapter = CategoryAdapter(
                R.layout.main_fragment_category_item,
                mCheckedCategoryPosition,
                categories
            )

            // This is the full list used by the bottom dialog, refresh and load-more. It starts with the
            // same "all" entry as the row, so indexes 0 to 4 point at the same category in both
            // lists. That lets one mCheckedCategoryPosition serve both.
            categoryVoAllList.clear()
            categoryVoAllList.add(CategoryVo(null, CategoryVo.Vo_Type_All))
            for (category in homePage.categories) {
                categoryVoAllList.add(CategoryVo(category))
            }
            adapter.setOnItemChildClickListener { _, _, position ->
                if (position == 5) {
                    CategoryBottomDialog(
                        activity!!, mCheckedCategoryPosition, categoryVoAllList
                    ) {
                        mCheckedCategoryPosition = it
                        adapter.checkedPosition = it
                        adapter.notifyDataSetChanged()

                        val recommendRecyclerView = _headView.findViewById<RecyclerView>(R.id.recommendRecyclerView)
                        // The recommend list is shown only under the "all" entry, index 0, and
                        // hidden for any specific category.
                        if (it == 0) {
                            recommendRecyclerView.visibility = View.VISIBLE
                        } else {
                            recommendRecyclerView.visibility = View.GONE
                        }
                        loadSeries(categoryVoAllList[it].category?.category_id,true)
                    }.show()
                } else {
                    mCheckedCategoryPosition = position
                    adapter.checkedPosition = position
                    adapter.notifyDataSetChanged()

                    val recommendRecyclerView = _headView.findViewById<RecyclerView>(R.id.recommendRecyclerView)
                    if (position == 0) {
                        recommendRecyclerView.visibility = View.VISIBLE
                    } else {
                        recommendRecyclerView.visibility = View.GONE
                    }
                    // The short row's category at this index is the same one categoryVoAllList
                    // holds at that index, because of the shared "all" prefix.
                    loadSeries(categories[position].category?.category_id,true)
                }
            }
            recyclerView.adapter = adapter
        }
    }

    val categoryVoAllList = ArrayList<CategoryVo>()

    private fun initRecommend(homePage: HomePage) {
        safeLet(headView, activity) { _headView: View, _activity: Activity ->
            val recyclerView = _headView.findViewById<RecyclerView>(R.id.recommendRecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // The same guard as the lottery row keeps spacing from stacking on reload.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(MarginDecoration(_activity.resources.getDimension(R.dimen.dp_4).toInt()))
            }
            val adapter = RecommendAdapter(R.layout.main_fragment_recommend_item, homePage.recommend)
            // Clicks index homePage.recommend, the list this adapter shows.
            adapter.setOnItemClickListener { _, _, position ->
                val intent = Intent(activity, SeriesDetailActivity::class.java)
                intent.putExtra("extra_series_id", homePage.recommend[position].series_id.toLong())
                activity?.startActivity(intent)
            }
            recyclerView.adapter = adapter
        }
    }

    /**
     * Only "series" and "article" link types do anything. Any other type is ignored.
     */
    fun gotoLinkTypeView(linkType: String, linkData: LinkData) {
        when (linkType) {
            "series" -> {
                val intent = Intent(activity, SeriesDetailActivity::class.java)
                intent.putExtra("extra_series_id", linkData.id.toLong())
                activity?.startActivity(intent)
            }
            "article" -> {
                // An article is fetched first and opened only if data comes back. A failed fetch
                // opens nothing.
                GoodsRepo.getImageArticleView(linkData.id.toLong())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BiConsumer { data, error ->
                        data?.let {
                            val intent = Intent(activity, BrowserActivity::class.java)
                            intent.putExtra("extra_title", data.title)
                            intent.putExtra("extra_content", data.content)
                            activity?.startActivity(intent)
                        }
                    })
            }
        }
    }

    /**
     * On login the unread count is fetched so the header dot can appear without a reload. Logout
     * events do nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent) {
        if (loginEvent.isLogin)
            getMsgCount()
    }
}
