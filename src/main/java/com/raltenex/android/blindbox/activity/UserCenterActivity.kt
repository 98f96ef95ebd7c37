/*
 * Shows a user's profile page: a title, the avatar, a blurred header background and three lists
 * (recent box orders, a series grid and lottery history). The init methods create one adapter per
 * list over the activity's own ArrayLists. start resolves the user id and fetches the home page
 * through UserRepo, and initUserInfo refills those same lists in place before notifying the
 * adapters. The adapters must exist before that result arrives, because initUserInfo dereferences
 * them with !!. Loading the avatar with Glide triggers blurUserHead, which also runs with a
 * default drawable when the fetch fails, and every Rx subscription is collected in mDisposables
 * and disposed in onDestroy.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.hukecn.utils.Preference

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.UserBoxOrderRecyclerViewAdapter
import com.raltenex.android.blindbox.adapter.UserLotteryOrderRecyclerViewAdapter
import com.raltenex.android.blindbox.adapter.UserSeriesRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.BoxOrder
import com.raltenex.android.blindbox.bean.LotteryItem
import com.raltenex.android.blindbox.bean.Sery
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.bean.UserHomePage
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.utils.FastBlur
import com.raltenex.android.blindbox.widget.MaxRecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class UserCenterActivity : BaseActivity() {

    var userBoxOrderRecyclerViewAdapter: UserBoxOrderRecyclerViewAdapter? = null
    var userLotteryOrderRecyclerViewAdapter: UserLotteryOrderRecyclerViewAdapter? =
        null
    var userSeriesRecyclerViewAdapter: UserSeriesRecyclerViewAdapter? = null

    /**
     * Persisted preference under the key "setting", holding JSON that is parsed into Setting only
     * when a lottery detail link is opened.
     */
    private var setting: String by Preference("setting", "")

    /**
     * Stays -1 until start reads it from the intent or falls back to the application's userid.
     */
    private var userId = -1L

    /**
     * These three lists are handed by reference to the adapters, so they must be changed in place
     * with clear and addAll; assigning a new list would leave the adapters showing the old one.
     */
    var seriesList: ArrayList<Sery> = arrayListOf()
    var lotteryList: ArrayList<LotteryItem> = arrayListOf()
    var boxOrderList: ArrayList<BoxOrder> = arrayListOf()

    private val mDisposables: CompositeDisposable = CompositeDisposable()

    override fun initView() {
        // The nickname passed in titles the page before the fetch finishes, and initUserInfo later
        // replaces it with the server's nickname.
        val nickName = intent.getStringExtra("intent_nick_name_extra")

        findViewById<TextView>(R.id.mTvTitle).text = resources.getString(R.string.user_center, nickName)
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener { onBackPressed() }

        initRecentRecyclerView()
        initSeriesRecyclerView()
        initLotteryRecyclerView()
    }

    private fun initRecentRecyclerView() {
        val mRecentRecyclerView = findViewById<MaxRecyclerView>(R.id.mRecentRecyclerView)
        mRecentRecyclerView.layoutManager = LinearLayoutManager(this)
        userBoxOrderRecyclerViewAdapter =
            UserBoxOrderRecyclerViewAdapter(R.layout.user_box_order_recycler_item, boxOrderList)
        mRecentRecyclerView.adapter = userBoxOrderRecyclerViewAdapter
        mRecentRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        mRecentRecyclerView.isNestedScrollingEnabled = false
    }

    private fun initSeriesRecyclerView() {
        val mSeriesRecyclerView = findViewById<MaxRecyclerView>(R.id.mSeriesRecyclerView)
        // Three columns, so for example seven series fill rows of 3, 3 and 1.
        mSeriesRecyclerView.layoutManager = GridLayoutManager(this, 3)
        userSeriesRecyclerViewAdapter =
            UserSeriesRecyclerViewAdapter(R.layout.user_series_list_recycler_item, seriesList)
        mSeriesRecyclerView.adapter = userSeriesRecyclerViewAdapter
        mSeriesRecyclerView.isNestedScrollingEnabled = false
        // position indexes seriesList directly, which works because the adapter displays that same
        // list object.
        userSeriesRecyclerViewAdapter?.setOnItemChildClickListener { _, view, position ->
            val sery = seriesList[position]
            when (view.id) {
                R.id.iv_goods_image -> {
                    val intent = Intent(this, SeriesDetailActivity::class.java)
                    intent.putExtra("extra_series_id", sery.series_id)
                    this.startActivity(intent)
                }
            }
        }
    }

    private fun initLotteryRecyclerView() {
        val mLotteryRecyclerView = findViewById<MaxRecyclerView>(R.id.mLotteryRecyclerView)
        mLotteryRecyclerView.layoutManager = LinearLayoutManager(this)
        userLotteryOrderRecyclerViewAdapter =
            UserLotteryOrderRecyclerViewAdapter(
                R.layout.user_history_lottery_recycler_item,
                lotteryList
            )
        mLotteryRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        mLotteryRecyclerView.adapter = userLotteryOrderRecyclerViewAdapter
        mLotteryRecyclerView.isNestedScrollingEnabled = false
        // Tapping the row body flips isExpand and redraws only that row, while tapping the detail
        // view opens the verification page in BrowserActivity.
        userLotteryOrderRecyclerViewAdapter!!.setOnItemChildClickListener { _, view, position ->
            val lotteryItem = lotteryList[position]
            when (view.id) {
                R.id.lottery_ly -> {
                    lotteryItem.isExpand = !lotteryItem.isExpand
                    userLotteryOrderRecyclerViewAdapter!!.notifyItemChanged(position)
                }
                R.id.tv_view_detail -> {
                    // The URL is plain concatenation, so h5_base_url must end with a path
                    // separator: with lottery id 42 the result is base +
                    // "lottery/verify?lottery_id=42&platform=android".
                    val settingData = Gson().fromJson(setting, Setting::class.java)
                    val intent = Intent(this@UserCenterActivity, BrowserActivity::class.java)
                    val lotteryId = lotteryItem.lottery_id
                    intent.putExtra(
                        "extra_url",
                        "${settingData.h5_base_url}lottery/verify?lottery_id=$lotteryId&platform=android"
                    )
                    startActivity(intent)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any pending fetch or blur, so their callbacks no longer reach views
        // after the activity is destroyed.
        if (!mDisposables.isDisposed) {
            mDisposables.dispose()
        }
    }

    override fun start() {
        userId = intent.getLongExtra(
            "intent_user_id_extra",
            MyApplication.getInstance().userid
        )
        // The lottery adapter receives the resolved id; the safe call skips this step if
        // initLotteryRecyclerView has not created the adapter yet.
        userLotteryOrderRecyclerViewAdapter?.userId = userId

        // The loading indicator is shown on subscribe, and doFinally hides it after both success
        // and error.
        val disposable = UserRepo.getUserHomePage(userId)
            .doOnSubscribe { this.showLoading() }
            .doFinally { this.dimissLoading() }
            .subscribe({
                // A null result leaves the page with its intent title and empty lists.
                if (it != null) {
                    initUserInfo(it)
                }
            }, {
                // On a failed fetch the default background is blurred instead, so the header still
                // gets a background.
                blurUserHead(null)
            })
        mDisposables.add(disposable)
    }

    // Blurs the avatar (or the default background when none is given) off the main thread
    private fun blurUserHead(resource: Drawable?) {
        // Emits a single blurred bitmap and never completes. ioToMain keeps the drawable-to-bitmap
        // conversion and the blur with radius 20 off the main thread, then delivers the result to
        // the main thread.
        val disposable = Observable.create(object : ObservableOnSubscribe<Bitmap> {
            override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
                val blurBitmap = FastBlur.doBlur(
                    if (resource == null) FastBlur.drawableToBitmap(
                        resources.getDrawable(
                            R.drawable.homepage_avatar_bac
                        )
                    ) else FastBlur.drawableToBitmap(resource), 20, true
                )
                emitter.onNext(blurBitmap)
            }
        })
            .compose(SchedulerUtils.ioToMain())
            .subscribe(Consumer {
                // The blurred bitmap becomes the header background behind the avatar.
                findViewById<ImageView>(R.id.mUserBac).setImageBitmap(it)
            })
        mDisposables.add(disposable)
    }

    private fun initUserInfo(userHomePage: UserHomePage) {
        findViewById<TextView>(R.id.mTvTitle).text =
            resources.getString(R.string.user_center, userHomePage.user.nickname)
        findViewById<TextView>(R.id.mUserName).text = userHomePage.user.nickname
        findViewById<TextView>(R.id.mUserId).text = "ID:${userHomePage.user.user_id.toString()}"
        // A custom target is used so that a loaded avatar is both shown in the circular view and
        // passed on to be blurred. The cleared and failed callbacks do nothing, so a failed load
        // leaves both views as they were.
        Glide.with(this).load(userHomePage.user.avatar)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(object : CustomViewTarget<ImageView, Drawable>(findViewById<CircleImageView>(R.id.mHeadImg)) {
                override fun onResourceCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    view?.setImageDrawable(resource)
                    blurUserHead(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                }
            })
        // Clearing first means a repeated fetch replaces the lists instead of appending
        // duplicates, and a full notifyDataSetChanged then redraws each list.
        lotteryList.clear()
        boxOrderList.clear()
        seriesList.clear()
        seriesList.addAll(userHomePage.series)
        boxOrderList.addAll(userHomePage.box_order)
        lotteryList.addAll(userHomePage.lottery)
        userBoxOrderRecyclerViewAdapter!!.notifyDataSetChanged()
        userLotteryOrderRecyclerViewAdapter!!.notifyDataSetChanged()
        userSeriesRecyclerViewAdapter!!.notifyDataSetChanged()
    }

    override fun setStatusBar() {
        // Makes the status bar transparent over the title layout so the header image shows behind
        // it.
        StatusBarUtil.setTransparentForImageView(this, findViewById<RelativeLayout>(R.id.mTitleRl))
    }

    /**
     * Left empty; the data is loaded in start.
     */
    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_user_center
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }
}
