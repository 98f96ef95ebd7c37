/*
 * Hosts a three-tab bottom navigation screen whose tabs swap fragments inside one container. It
 * picks the starting tab from saved state or an intent extra. Startup, tab taps and EventBus
 * refresh events all go through switchFragment, which creates each fragment on first use, hides
 * the others and shows the target in one transaction. start() launches four independent network
 * requests, and their subscriptions are collected in one CompositeDisposable that onDestroy
 * disposes. A back press must be repeated within two seconds to stop media playback and finish.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent

import androidx.fragment.app.FragmentTransaction

import cn.hukecn.base.BaseFragment
import cn.hukecn.utils.Preference
import cn.jpush.android.api.JPushInterface

import com.bindbox.appupdate.config.UpdateConfiguration
import com.bindbox.appupdate.manager.DownloadManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.weblibrary.Bean.TitleTheme
import com.example.weblibrary.Manager.VP53Manager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.orhanobut.logger.Logger
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.TabEntity
import com.raltenex.android.blindbox.bean.UpdateInfo
import com.raltenex.android.blindbox.event.RefreshEvent
import com.raltenex.android.blindbox.fragment.AllBoxFragment
import com.raltenex.android.blindbox.fragment.MainFragment
import com.raltenex.android.blindbox.fragment.SettingFragment
import com.raltenex.android.blindbox.net.repo.SettingRepo
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.utils.AppUtils
import com.raltenex.android.blindbox.utils.MediaPlayerUtils
import com.raltenex.android.blindbox.widget.dialog.CouponDialog

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.showToast

class MainActivity : BaseActivity() {

    /**
     * Fragment most recently shown by switchFragment; onActivityResult and refresh events are
     * forwarded to it.
     */
    private var mCurFragment: BaseFragment? = null
    /**
     * Each cached fragment stays null until its tab is first shown, so hideFragments touches only
     * the ones that already exist.
     */
    private var mMainFragment: MainFragment? = null
    private var mBoxsFragment: AllBoxFragment? = null
    private var mSettingFragment: SettingFragment? = null
    /**
     * Index order here must match the icon arrays and the when branches in switchFragment, so only
     * positions 0, 1 and 2 map to a fragment.
     */
    private val mTitles = arrayOf("首页", "盒柜", "我的")
    companion object {
        const val EXTRA_INDEX:String = "extra_index"
    }

    /**
     * Selected tab, default 0; written on every switch and saved under "currTabIndex".
     */
    private var mIndex = 0
    /**
     * mIndex is resolved before super.onCreate: saved state is read first, and an intent extra
     * then overrides it. For example, a restored 2 with an extra of 1 opens tab 1. initTab runs
     * before currentTab is set so that the tab data exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("currTabIndex")
        }
        if (intent.hasExtra(EXTRA_INDEX)){
            mIndex = intent.getIntExtra(EXTRA_INDEX, 0)
        }
        super.onCreate(savedInstanceState)
        initTab()
        tab_layout.currentTab = mIndex
        switchFragment(mIndex)
        //获取当前registationID
        Logger.i("JPushInterfaceID" + JPushInterface.getRegistrationID(MyApplication.getInstance()))

        // The right chat bubble reuses the action bar color with white text, the left uses light
        // gray with black text, and the builder chain ends with apply().
        val manager = VP53Manager.getInstance()
        manager.chatConfigManager.setTitleBackgroundColor(resources.getColor(R.color.actionbar_bac))
                .setTitleTheme(TitleTheme.white)
                .setSystemTipsBackgroundColor(resources.getColor(R.color.system_tips_background))
                .setSystemTipsTextColor(resources.getColor(R.color.system_tips_text))
                .setRightChatBubbleBackgroundColor(resources.getColor(R.color.actionbar_bac))
                .setRightChatTextColor(Color.WHITE)
                .setRightChatBubbleRadius(0.5)
                .setLeftChatBubbleBackgroundColor(resources.getColor(R.color.lightgray))
                .setLeftChatTextColor(Color.BLACK)
                .setLeftChatBubbleRadius(0.5)
                .apply()
    }
    /**
     * Read in parallel with mTitles and mIconSelectIds by index, so all three arrays need the same
     * length or initTab goes out of bounds.
     */
    private val mIconUnSelectIds = intArrayOf(
            R.drawable.ic_home_normal, R.drawable.ic_box_normal,
            R.drawable.ic_mine_normal)
    private val mIconSelectIds = intArrayOf(
            R.drawable.ic_home_selected, R.drawable.ic_box_selected,
            R.drawable.ic_mine_selected)
    private val mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * Builds one TabEntity per title, pairing the selected and unselected icon by index. It then
     * routes taps into switchFragment; reselecting the current tab does nothing.
     */
    private fun initTab() {
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnSelectIds[i]))
        }
        tab_layout.setTabData(mTabEntities)
        tab_layout.setOnTabSelectListener(object: OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                switchFragment(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })
        Logger.d("x == 1")
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Applied after the base status bar setup so the white color with alpha 0 is the one left
        // in place.
        StatusBarUtil.setColor(this,resources.getColor(R.color.white),0)

    }

    /**
     * Hides every existing fragment, then shows the cached one for the position. If none is
     * cached, it creates the fragment with its title, adds it under a fixed tag and caches it. A
     * position outside 0..2 leaves everything hidden but still updates mIndex and the tab bar.
     */
    private fun switchFragment(position: Int) {
        val ft = supportFragmentManager.beginTransaction()
        hideFragments(ft)
        when (position){
            0 -> {
                mMainFragment?.let{
                    ft.show(it)
                    mCurFragment = it
                } ?: MainFragment.getInstance(mTitles[position]).let {
                    mMainFragment = it
                    ft.add(R.id.fl_container, it, "home")
                    mCurFragment = it
                }
            }
            1 -> {
                mBoxsFragment?.let {
                    ft.show(it)
                    mCurFragment = it
                } ?: AllBoxFragment.getInstance(mTitles[position]).let {
                    mBoxsFragment = it
                    ft.add(R.id.fl_container, it, "discovery")
                    mCurFragment = it
                }
            }
            2 -> {
                mSettingFragment?.let {
                    ft.show(it)
                    mCurFragment = it
                } ?: SettingFragment.getInstance(mTitles[position]).let {
                    mSettingFragment = it
                    ft.add(R.id.fl_container, it, "mine")
                    mCurFragment = it
                }

            }

        }
        mIndex = position
        // Keeps the tab bar in step when the switch comes from onCreate or an event rather than a
        // tap.
        tab_layout.currentTab = mIndex
        // Allowing state loss lets a switch triggered by a late event commit even after state has
        // been saved.
        ft.commitAllowingStateLoss()
    }

    private fun hideFragments(ft: FragmentTransaction) {
        mMainFragment?.let {
            ft.hide(it)
        }
        mBoxsFragment?.let {
            ft.hide(it)
        }
        mSettingFragment?.let {
            ft.hide(it)
        }
    }


    /**
     * Stores only the tab index, which onCreate reads back; the null check skips saving when the
     * tab view is absent.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        if (tab_layout != null) {
            outState.putInt("currTabIndex", mIndex)
        }
    }

    /**
     * Persisted through Preference under "setting" with an empty default; getSetting overwrites it
     * with the JSON of the latest result.
     */
    private var setting by Preference("setting","")
    private val mDisposables : CompositeDisposable = CompositeDisposable()
    /**
     * The four requests run independently; their order only sets launch order, not completion
     * order.
     */
    override fun start() {
        getSetting()
        checkUpdate()
        getNewCoupons()
        getLoginBac()
    }

    /**
     * On success, pushes the lottery title and app name into the home fragment only if it already
     * exists, then stores the JSON and shares the object with the application. Errors are
     * swallowed.
     */
    private fun getSetting() {
        val disposable = SettingRepo.getSetting().doOnSubscribe {  }
                .doFinally {  }
                .subscribe({it->
                    mMainFragment?.updateLotteryIndexName(it.index_lottery_title)
                    mMainFragment?.updateTitle(it.app_name)
                    this.setting = Gson().toJson(it)
                    MyApplication.getInstance().setSetting(it)
                },{

                })
        mDisposables.add(disposable)

    }

    /**
     * Sends the local version name; any non-null UpdateInfo starts the download flow, and errors
     * are ignored.
     */
    private fun checkUpdate() {

        val verName = AppUtils.getVerName(this)
        val disposable = SettingRepo.queryUpdateInfo(verName).doOnSubscribe {

        }.doFinally {

        }.subscribe({ updateInfo ->
            if (updateInfo != null) {
                startUpdate(updateInfo)
            }
        },{

        })
        mDisposables.add(disposable)

    }

    /**
     * Preloads every returned background image into Glide's disk cache so later screens can draw
     * it without a fetch; a null list is skipped.
     */
    private fun getLoginBac() {
        val disposable = SettingRepo.getLoginBacImage().doFinally {

        }.doOnSubscribe {

        }.subscribe({ it->
            it?.apply {
                for (bacBean in this){
                    Glide.with(this@MainActivity).load(bacBean.image).diskCacheStrategy(DiskCacheStrategy.ALL).preload()

                }
            }
        },{})
        mDisposables.add(disposable)

    }

    private fun getNewCoupons() {
        val instance = MyApplication.getInstance()
        // A userid of 0 skips the coupon request entirely.
        if (instance.userid == 0L) {
            return
        }
        val disposable = UserRepo.getNewCoupons().doOnSubscribe {

        }.doFinally {

        }.subscribe({
            // The dialog appears only for a non-null, non-empty coupon list.
            if (it != null && it.isNotEmpty()) {
                CouponDialog(this@MainActivity, it.toMutableList()).show()
            }

        },{})
        mDisposables.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!mDisposables.isDisposed){
            mDisposables.dispose()
        }
    }

    /**
     * force_update 0 gives an optional update; any other value, such as 1, hides the cancel
     * button.
     */
    private fun startUpdate(updateInfo: UpdateInfo) {
        val config : UpdateConfiguration = UpdateConfiguration().setEnableLog(true)
                //下载完成自动跳动安装页面
                .setJumpInstallPage(true)
                //设置弹窗按钮颜色.int类型，非字符串类型。
                .setDialogButtonTextColor(Color.WHITE)
                .setShowNotification(false)
                //是否显示后台下载toast
                .setShowBgdToast(false)
                //设置强制更新，不显示取消更新按钮
                .setForcedUpgrade(updateInfo.force_update != 0)
        DownloadManager.getInstance(this)
                //设置APK名称
                .setApkName("BlindBox.apk")
                //设置APK下载地址
                .setApkUrl(updateInfo.file_url)
                //设置通知栏小图标
                .setSmallIcon(R.drawable.ic_launcher)
                .setShowNewerToast(true)
                //设置更新配置
                .setConfiguration(config)
                //设置APP版本的VersionCode，取本地版本号加一
                .setApkVersionCode(AppUtils.getVerCode(this) + 1)
                //设置APP版本名称
                .setApkVersionName(updateInfo.version)
                //设置APP文件大小(Byte)
                .setApkSize(updateInfo.file_size)
                .setApkDescription(updateInfo.content) //设置APP的更新日志
                .download()
    }

    /**
     * The first back press records the time and shows a toast. A second press within 2000 ms stops
     * the media player and finishes. Both paths consume the key by returning true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断时间间隔
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                MediaPlayerUtils.getInstance().stop()
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                showToast("再按一次退出程序")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    /**
     * Starts at 0, so the first press always falls outside the window, because current time minus
     * 0 far exceeds 2000.
     */
    private var mExitTime: Long = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mCurFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A position other than -1 wins over selecteditem, with -1 meaning unset. For example,
     * position -1 with selecteditem 2 switches to tab 2. The refresh then reloads whichever
     * fragment is current after the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(refreshEvent: RefreshEvent) {
        if (refreshEvent.position != -1) {
            switchFragment(refreshEvent.position)
        } else if (refreshEvent.selecteditem != -1) {
            switchFragment(refreshEvent.selecteditem)
        }
        if (refreshEvent.isRefresh) {
            mCurFragment?.lazyLoad()
        }
    }

    override fun isNeedEventBus(): Boolean {
       return true
    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun layoutId(): Int = R.layout.activity_main
}
