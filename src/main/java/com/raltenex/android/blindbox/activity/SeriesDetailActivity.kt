/*
 * Shows one blind-box series. The series id comes from the launch intent, where a data URI or a
 * push extra overrides the plain extra, and background music may start looping from the app
 * settings. loadData then fetches the series, fills the title, price, images, pager and child
 * fragments, and also subscribes to a websocket stream that keeps the lottery progress text
 * current. Every Rx subscription goes into mDisposables, which is disposed in onDestroy, where the
 * music is also paused. onActivityResult handles request code 100 to check out the same series
 * again.
 */
package com.raltenex.android.blindbox.activity

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView

import cn.hukecn.utils.Preference

import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.fragment.CheckoutFragment
import com.raltenex.android.blindbox.fragment.DanmakuFragment
import com.raltenex.android.blindbox.fragment.OpenBoxRuleFragment
import com.raltenex.android.blindbox.fragment.PastRevealedFragment
import com.raltenex.android.blindbox.fragment.SeriesBottomMenuFragment
import com.raltenex.android.blindbox.adapter.SeriesDetailPagerAdapter
import com.raltenex.android.blindbox.jpush.PushJsonParse
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import com.raltenex.android.blindbox.net.websocket.JnzzWebSocket
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.raltenex.android.blindbox.utils.MediaPlayerUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_series_detail.*

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class SeriesDetailActivity : BaseActivity() {
    /**
     * Holds the series load, the websocket and the checkout subscriptions, so a single dispose in
     * onDestroy cancels them all.
     */
    private val mDisposables = CompositeDisposable()
    var mSeriesID = 0L
    /**
     * Delegated to Preference under key play_bac_music and defaults to true when nothing is
     * stored.
     */
    private var isPlayMusic by Preference("play_bac_music", true)
    /**
     * Stays null until the series request succeeds, so the rule button and re-checkout do nothing
     * before then.
     */
    var mSeriesView: SeriesBean? = null

    /**
     * Resolution order is the extra, then intent.data, then a non-empty JMessageExtra. A later
     * source replaces the earlier value, and the id falls back to 0 when nothing is present.
     */
    override fun initData() {
        mSeriesID = intent.getLongExtra(EXTRA_SERIES_ID, 0)
        if (intent.data != null) {
            mSeriesID = PushJsonParse.parseIntentJson(intent.dataString)
        } else if (!TextUtils.isEmpty(intent.getStringExtra("JMessageExtra"))) {
            mSeriesID =
                PushJsonParse.parseIntentJson(intent.getStringExtra("JMessageExtra"))
        }
        // Music is configured only if the preference is on and the application already holds a
        // setting object.
        if (isPlayMusic) {
            val setting = MyApplication.instance.setting
            if (setting != null) {
                MediaPlayerUtils.getInstance().autoPlay = true
                MediaPlayerUtils.getInstance().setData(setting.bg_audio, 3)
                MediaPlayerUtils.getInstance().looping = true
            }
        }
    }

    override fun initView() {
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener { onBackPressed() }
        // Inside apply, this is the SeriesBean, so the rule dialog gets the loaded series.
        findViewById<Button>(R.id.mBtnOpenBoxRule).setOnClickListener {
            mSeriesView?.apply {
                OpenBoxRuleFragment.instance(this).show(supportFragmentManager)
            }
        }
        findViewById<ImageView>(R.id.mIvPreSeries).setOnClickListener {
            // Going back from item 0 wraps to item 100. For example, starting at 5000 and pressing
            // previous 5000 times reaches 0, and the next press jumps to 100.
            var index = mViewpager.currentItem - 1
            if (index < 0) index = 100
            mViewpager.currentItem = index
        }
        findViewById<ImageView>(R.id.mIvNextSeries).setOnClickListener {
            // No upper bound is applied here, so the pager adapter decides how far forward is
            // reachable.
            val index = mViewpager.currentItem + 1
            mViewpager.currentItem = index
        }
    }

    override fun initListener() {}

    override fun start() {
        // Uses whatever id initData resolved into mSeriesID.
        loadData(mSeriesID)
    }

    override fun onStart() {
        super.onStart()
        val mGifImageView = findViewById<GifImageView>(R.id.mGifImageView)
        (mGifImageView.drawable as GifDrawable).start()
    }

    override fun onStop() {
        super.onStop()
        val mGifImageView = findViewById<GifImageView>(R.id.mGifImageView)
        (mGifImageView.drawable as GifDrawable).stop()
    }

    // 销毁
    override fun onDestroy() {
        super.onDestroy()
        // Stops the music that initData set to autoplay and loop.
        MediaPlayerUtils.getInstance().pause()
        // Cancels pending callbacks so they no longer touch this activity's views.
        mDisposables.dispose()
    }

    private fun loadData(seriesId: Long) {
        // The request runs on the io scheduler and its result arrives on the main thread. The
        // loading state shows as soon as the subscription starts.
        val seriesDisposable = GoodsRepo.getSeriesView(seriesId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                multipleStatusView.showLoading()
            }.subscribe { bean, e ->
                if (bean != null) {
                    mSeriesView = bean
                    mTvTitle.text = bean.name
                    mSeriesName.text = bean.name
                    // Prefixes the yuan sign to the raw price value.
                    mTvPrice.text = "￥${bean.price}"
                    val seriesBottomMenuFragment =
                        supportFragmentManager.findFragmentById(R.id.fragment_bottom_menu) as SeriesBottomMenuFragment
                    seriesBottomMenuFragment.requireView()
                        .findViewById<Button>(R.id.mBtnSingleBuy).visibility = View.VISIBLE
                    // Hands the loaded series to the bottom menu fragment so its buttons act on
                    // it.
                    seriesBottomMenuFragment.mSeriesView = mSeriesView
                    // Only lottery series show the description, the progress line and the
                    // past-results button. Other types hide them with INVISIBLE, which keeps their
                    // layout space.
                    if ("lottery" == bean.type) {
                        mSeriesDesc.text = bean.desc
                        bean.lottery?.apply {
                            val format =
                                getString(R.string.lottery_statistic, sn, max_buy_num)
                            mTvLotteryProgress.text = Html.fromHtml(format)
                        }//抽签才有抽签码
                        mSeriesDesc.visibility = View.VISIBLE
                        mTvLotteryProgress.visibility = View.VISIBLE
                        findViewById<Button>(R.id.mBtnPastRevealed).visibility = View.VISIBLE
                        findViewById<Button>(R.id.mBtnPastRevealed).setOnClickListener {
                            //查看往期中签
                            loadLotteryRevealed()
                        }
                    } else {
                        mSeriesDesc.visibility = View.INVISIBLE
                        mTvLotteryProgress.visibility = View.INVISIBLE
                        findViewById<Button>(R.id.mBtnPastRevealed).visibility = View.INVISIBLE
                    }
                    ImageLoaderUtil.LoadGifImage(this, bean.bg_image, mBgImage)
                    // An empty banner URL collapses the banner with GONE instead of loading it.
                    if (!TextUtils.isEmpty(bean.banner_image)) {
                        mBannerImg.visibility = View.VISIBLE
                        ImageLoaderUtil.LoadGifImage(this, bean.banner_image, mBannerImg)
                    } else {
                        mBannerImg.visibility = View.GONE
                    }

                    mViewpager.adapter =
                        SeriesDetailPagerAdapter(supportFragmentManager, bean)
                    // Starts deep in the page range, so previous and next both have thousands of
                    // steps before reaching an edge.
                    mViewpager.currentItem = 5000
                    multipleStatusView.showContent()
                    val danmukuFragment =
                        supportFragmentManager.findFragmentById(R.id.fragment_danmuku) as DanmakuFragment
                    // Danmaku starts only after a successful load, using the same series id.
                    danmukuFragment.start(mSeriesID)
                }
                if (e != null) {
                    multipleStatusView.showError()
                }
            }
        mDisposables.add(seriesDisposable)
        // Subscribes immediately, independent of the REST result. Each pushed bean that carries a
        // lottery rewrites the progress text.
        val webSocketDisposable = JnzzWebSocket.onSeries(mSeriesID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                val lottery = bean.lottery
                if (lottery != null) {
                    val format =
                        getString(R.string.lottery_statistic, lottery.sn, lottery.max_buy_num)
                    mTvLotteryProgress.text = Html.fromHtml(format)
                }
            }, {})
        mDisposables.add(webSocketDisposable)
    }

    fun loadLotteryRevealed() {
        // The false flag is passed through unchanged to PastRevealedFragment.
        val pastRevealedFragment = PastRevealedFragment.instance(mSeriesID, false)
        pastRevealedFragment.show(supportFragmentManager)
    }

    override fun layoutId(): Int {
        return R.layout.activity_series_detail
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Sets the status bar to the action bar color with alpha 0 and switches it to dark mode.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 100 is handled here, and every other code goes to the base class.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val openBoxAgain = data.getBooleanExtra("openBoxAgain", false)
                // 再开一次
                if (openBoxAgain) {
                    mSeriesView?.apply {
                        // Inside apply, series_id and the this passed to CheckoutFragment both
                        // refer to the loaded SeriesBean, not the activity.
                        mDisposables.add(GoodsRepo.checkout(MyApplication.instance.userid, series_id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { bean, e ->
                                if (bean != null) {
                                    CheckoutFragment.instance(this, bean, false)
                                        .show(supportFragmentManager, "checkoutDialog")
                                }
                                // A failed checkout is only printed, and no dialog opens.
                                e?.printStackTrace()
                            })

                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Intent extra key read in initData as the default source of the series id.
         */
        const val EXTRA_SERIES_ID = "extra_series_id"
    }
}
