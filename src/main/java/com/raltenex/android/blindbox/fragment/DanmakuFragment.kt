/*
 * Shows a looping stream of scrolling comments with avatars over the screen. initView prepares the
 * danmaku view, which starts playing once it reports ready, and schedules a timer that adds one
 * item per second from mDanList, taking them in turn. start fills that list with past items from
 * DanRepo and inserts live ones from JnzzWebSocket. mLock guards the list and mDanIndex, which the
 * timer thread and the main thread both use. Visibility is kept in the openDanmaku preference and
 * switched by HideDanmakuEvent.
 */
package com.raltenex.android.blindbox.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle

import cn.hukecn.base.BaseFragment
import cn.hukecn.utils.Preference

import com.bumptech.glide.Glide
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.Dan
import com.raltenex.android.blindbox.event.HideDanmakuEvent
import com.raltenex.android.blindbox.net.repo.DanRepo
import com.raltenex.android.blindbox.net.websocket.JnzzWebSocket
import com.raltenex.android.blindbox.utils.MyCacheStuffer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Collections
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_danmaku.*

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DanmakuFragment : BaseFragment() {

    /**
     * Decoded once in onCreate. Used when a user has a blank avatar or the avatar fails to load.
     */
    private var mDefaultAvatar: Bitmap? = null // 默认头像
    private val mDisposables = CompositeDisposable()
    /**
     * Starts at -1 so the first tick picks index 0, because (-1 + 1) % size = 0.
     */
    private var mDanIndex = -1
    /**
     * Its own lock covers single calls only. Steps that read mDanIndex and the list together also
     * take mLock.
     */
    private val mDanList = Collections.synchronizedList(arrayListOf<Dan>()) // 同步数据集合
    private val mTimer = Timer() // 定时器
    private val mLock = Object() // 同步锁
    /**
     * Kept under the key "openDanmaku" and defaults to true. initView reads it and onEvent writes
     * it.
     */
    private var openDanmaku by Preference("openDanmaku", true)

    override fun getLayoutId(): Int {
        return R.layout.fragment_danmaku
    }

    override fun isNeedEventBus() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDefaultAvatar = BitmapFactory.decodeResource(resources, R.drawable.ic_avator)
    }

    override fun initView() {
        initDanmuku()
        showDanmuku()
        // Applies the saved visibility after prepare, so the timer keeps adding items even while
        // the view is hidden.
        if (!openDanmaku){
            mDanmakuView?.hide()
        }else{
            mDanmakuView?.show()
        }
    }

    override fun lazyLoad() {

    }

    lateinit var mDanmakuContext: DanmakuContext
    /**
     * 初始化弹幕视图
     */
    private fun initDanmuku() {
        // 设置最大显示行数
        val maxLinesPair = LinkedHashMap<Int, Int>()
        // Only right-to-left scrolling items get the 8-line limit.
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 8 // 滚动弹幕最大行数
        // 设置是否禁止重叠
        val overlappingEnablePair = LinkedHashMap<Int, Boolean>()
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        overlappingEnablePair[5] = true


        mDanmakuContext = DanmakuContext.create()
        // The proxy callbacks do nothing. Each item's drawing data comes from the map that
        // addDanmaku stores in its tag.
        mDanmakuContext
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(MyCacheStuffer(activity!!), object : BaseCacheStuffer.Proxy() {
                    override fun prepareDrawing(danmaku: BaseDanmaku?, fromWorkerThread: Boolean) {

                    }

                    override fun releaseResource(danmaku: BaseDanmaku?) {
                    }
                })
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)

        mDanmakuView.setCallback(object : DrawHandler.Callback {
            override fun updateTimer(timer: DanmakuTimer?) {

            }

            override fun drawingFinished() {

            }

            override fun danmakuShown(danmaku: BaseDanmaku?) {

            }

            // Playback starts only after the view reports that it is prepared.
            override fun prepared() {
                mDanmakuView?.start()
            }
        })
        // The parser yields an empty Danmakus, so the view starts with no items and everything
        // arrives through addDanmaku.
        mDanmakuView.prepare(defaultDanmakuParser, mDanmakuContext)
        mDanmakuView.enableDanmakuDrawingCache(true)
    }

    /**
     * The getter builds a new parser object on every access.
     */
    val defaultDanmakuParser: BaseDanmakuParser
        get() = object : BaseDanmakuParser() {
            override fun parse(): IDanmakus {
                return Danmakus()
            }
        }

    override fun onPause() {
        super.onPause()
        mDanmakuView?.pause()
    }

    override fun onResume() {
        super.onResume()
        if (mDanmakuView != null) {
            mDanmakuView!!.resume()
        }
    }

    /**
     * Runs on the timer thread. The Glide call blocks for up to 3 seconds, and a timeout or any
     * load error falls back to mDefaultAvatar.
     */
    private fun addDanmaku(dan: Dan) {
        // Nothing is added if the factory returns null.
        val danmaku: BaseDanmaku =
            mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL) ?: return
        if (mDanmakuView != null) {
            val bitmap: Bitmap? =
                if (dan.user?.avatar.isNullOrBlank()) {
                    mDefaultAvatar
                } else {
                    try {
                        Glide.with(this)
                            .asBitmap()
                            .load(dan.user?.avatar)
                            .submit()
                            .get(3L, TimeUnit.SECONDS)
                    } catch (e: Exception) {
                        mDefaultAvatar
                    }
                }
            val customData = mutableMapOf(
                "content" to dan.content,
                "bitmap" to bitmap,
            )
            mDanmakuView?.let {
                danmaku.tag = customData
                danmaku.padding = 10
                danmaku.priority =
                    1 // 一定会显示
                danmaku.isLive = false
                // Setting the time to the view's current time makes the item appear right away.
                danmaku.time = it.currentTime
                danmaku.textColor = Color.WHITE
                danmaku.textShadowColor = Color.TRANSPARENT
                it.addDanmaku(danmaku)
            }
        }
    }

    /**
     * 开启弹幕滚动
     */
    private fun showDanmuku() {
        // Cycles through the list. With 3 items and mDanIndex 2, the next index is (2 + 1) % 3 =
        // 0, so the list plays again from the start.
        mTimer.schedule(object : TimerTask() {
            override fun run() {
                var dan: Dan? = null
                // The index step and the read happen under one lock, so an insert from the socket
                // cannot shift the list between them.
                synchronized(mLock) {
                    if (mDanList.size > 0) {
                        mDanIndex = (mDanIndex + 1) % mDanList.size
                        dan = mDanList[mDanIndex]
                    }
                }
                // Called outside the lock, so a slow avatar load does not block inserts.
                dan?.let { addDanmaku(it) }
            }
        }, 1000, 1000) // 每秒发射一条弹幕
    }

    /**
     * Each call adds another pair of subscriptions and appends the history again.
     */
    fun start(seriesID: Long, inPage: String = "series", type: Int? = null) {
        loadBarrage(seriesID, inPage, type)
        listenNewDan(seriesID)
    }

    /**
     * Pauses and resumes the view just as onPause and onResume do.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            if (mDanmakuView != null) {
                mDanmakuView!!.resume()
            }
        } else {
            mDanmakuView?.pause()
        }
    }

    /**
     * 监听新弹幕
     */
    private fun listenNewDan(seriesID: Long) {
        mDisposables.add(
            JnzzWebSocket.onDan(seriesID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ d ->
                    d?.let {
                        synchronized(mLock) {
                            // Inserting at mDanIndex + 1 makes the new item the next one picked.
                            // With mDanIndex 4 it lands at 5, and the next tick computes 5. On an
                            // empty list, -1 gives position 0.
                            mDanList.add(mDanIndex + 1, it)
                        }
                    }
                }, {
                })
        )
    }

    /**
     * 加载历史弹幕
     */
    private fun loadBarrage(seriesID: Long, inPage: String, type: Int? = null) {
        mDisposables.add(
            DanRepo.getDanList(seriesID, inPage, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data, throwable ->
                    data?.let { d ->
                        synchronized(mLock) {
                            // When enable_dan is 0 nothing is added, so the timer keeps cycling
                            // over whatever the list already holds.
                            if (d.enable_dan == 0) {
                                mDanList.addAll(listOf<Dan>())
                            } else {
                                mDanList.addAll(d.data ?: listOf())
                            }
                        }
                    }
                    // Load errors are only printed, and the list stays unchanged.
                    throwable?.printStackTrace()
                }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops both the history request and the live socket subscription.
        mDisposables.dispose()
    }

    // The timer thread holds this fragment; it ends with it.
    override fun onDestroy() {
        super.onDestroy()
        // A cancelled Timer cannot take new tasks, so this instance emits nothing more.
        mTimer.cancel()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(hideDanmakuEvent: HideDanmakuEvent) {
        // Stores the inverse of hiden, so a later initView restores the same visibility.
        openDanmaku = !hideDanmakuEvent.hiden
        if (hideDanmakuEvent.hiden){
            mDanmakuView?.hide()
        }else{
            mDanmakuView?.show()
        }
    }
}
