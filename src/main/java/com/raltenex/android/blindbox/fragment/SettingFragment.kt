/*
 * Drives the profile tab: it shows the user's name, avatar, balance, counts, banner and sound,
 * music and danmaku switches, and opens the related screens. initView wires the click and switch
 * listeners, restores the switch states from stored preferences, then calls initLoginView, which
 * picks the logged-in or guest layout from the stored user name. When logged in, initLoginView
 * calls lazyLoad, which zips the user-index and VIP-status requests into one result and then calls
 * getSetting to fill the customer-service line from cached JSON or the network. Every subscription
 * goes into mDisposables, which onDestroyView clears. Login and profile events from EventBus, and
 * recharge results from onActivityResult, update the shown values afterwards.
 */
package com.raltenex.android.blindbox.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.hukecn.base.BaseFragment
import cn.hukecn.utils.Preference

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.raltenex.android.blindbox.Constants
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.AboutActivity
import com.raltenex.android.blindbox.activity.BoxOrdersActivity
import com.raltenex.android.blindbox.activity.ConsumptionBillActivity
import com.raltenex.android.blindbox.activity.CouponActivity
import com.raltenex.android.blindbox.activity.CustomerActivity
import com.raltenex.android.blindbox.activity.FeedBackActivity
import com.raltenex.android.blindbox.activity.InvitationActivity
import com.raltenex.android.blindbox.activity.LoginActivity
import com.raltenex.android.blindbox.activity.MessageActivity
import com.raltenex.android.blindbox.activity.MyCollectionActivity
import com.raltenex.android.blindbox.activity.RechargeActivity
import com.raltenex.android.blindbox.activity.SettingActivity
import com.raltenex.android.blindbox.activity.SupportActivity
import com.raltenex.android.blindbox.activity.UserCenterActivity
import com.raltenex.android.blindbox.adapter.BannerImageAdapter
import com.raltenex.android.blindbox.bean.Banner
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.bean.UserIndex
import com.raltenex.android.blindbox.bean.VIPInfo
import com.raltenex.android.blindbox.bean.VIPStatus
import com.raltenex.android.blindbox.event.HideDanmakuEvent
import com.raltenex.android.blindbox.event.LoginEvent
import com.raltenex.android.blindbox.event.RefreshEvent
import com.raltenex.android.blindbox.event.UserInfoEvent
import com.raltenex.android.blindbox.net.repo.SettingRepo
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.raltenex.android.blindbox.widget.dialog.VipRechargeDialog
import com.youth.banner.indicator.CircleIndicator

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.layout_setting_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingFragment : BaseFragment() {

    companion object {
        /**
         * The title is assigned straight to the new instance's mTitle field; the Bundle attached
         * as arguments carries no entries.
         */
        fun getInstance(title: String): SettingFragment {
            var fragment: SettingFragment = SettingFragment()
            val bundle = Bundle()
            fragment.mTitle = title
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mTitle: String? = null
    /**
     * Last known balance text, refreshed from the user index, from recharge results and from a
     * successful VIP recharge; it is passed into the VIP dialog so the dialog starts from the
     * current figure.
     */
    private var mBalance: String? = null
    /**
     * Parsed app configuration, null until getSetting has read the cache or received the network
     * result.
     */
    private var settingDetail: Setting? = null
    private val mDisposables = CompositeDisposable()


    /**
     * Each of these properties is read and written through the Preference delegate under the given
     * key, and yields the given default when nothing is stored.
     */
    private var isPlaySound by Preference("play_sound", false)
    private var isPlayMusic by Preference("play_bac_music", true)
    private var openDanmaku by Preference("openDanmaku", true)
    /**
     * getSetting goes to the network while this is empty and parses it otherwise, so once it has
     * been filled the configuration comes from here.
     */
    private var settingJson by Preference("setting", "")
    /**
     * initView counts the user as logged in when this holds a non-empty value.
     */
    private var userName by Preference("userName", "")
    private var mobile by Preference("mobile", "")
    private var headUrl by Preference("headUrl", "")

    override fun getLayoutId(): Int {
        return R.layout.layout_setting_fragment
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun initView() {

        rl_consumption.setOnClickListener {
            startActivity(Intent(getMContext(), ConsumptionBillActivity::class.java))
        }

        rl_collect.setOnClickListener {
            startActivity(Intent(getMContext(), MyCollectionActivity::class.java))
        }

        rl_feedback.setOnClickListener {
            startActivity(Intent(getMContext(), FeedBackActivity::class.java))
        }
        rl_invite.setOnClickListener {
            startActivity(Intent(getMContext(), InvitationActivity::class.java))
        }
        rl_about.setOnClickListener {
            startActivity(Intent(getMContext(), AboutActivity::class.java))
        }

        rl_problems.setOnClickListener {
            startActivity(Intent(getMContext(), SupportActivity::class.java))
        }


        mSettingImg.setOnClickListener {
            val intent = Intent(getMContext(), SettingActivity::class.java)
            intent.putExtra("intent_nick_name_extra", mUserName.text.toString())
            intent.putExtra("intent_mobile_extra", mobile)
            startActivity(intent)
        }

        mMsgImg.setOnClickListener {
            startActivity(Intent(getMContext(), MessageActivity::class.java))
        }

        // The new balance comes back in onActivityResult, matched by this request code.
        mRechargeBtn.setOnClickListener {
            startActivityForResult(
                Intent(getMContext(), RechargeActivity::class.java),
                Constants.INTENT_REQUEST_CODE_RECHARGE
            )
        }

        mUserCouponLy.setOnClickListener {
            startActivity(Intent(getMContext(), CouponActivity::class.java))
        }

        mSoundSwitch.setOnCheckedChangeListener { button, b ->
            isPlaySound = b
        }

        mBacMusicSwitch.setOnCheckedChangeListener { button, b ->
            isPlayMusic = b
            if (b) {
                if (settingDetail != null) {

                }
            }
        }

        // The isPressed check keeps the danmaku state from being saved or broadcast by
        // programmatic changes, such as the isChecked assignment below; only a real tap posts
        // HideDanmakuEvent.
        mDanmuSwitch.setOnCheckedChangeListener { button, b ->
            //点击的时候
            if (button.isPressed) {
                if (b) {
                    openDanmaku = true
                    EventBus.getDefault().post(HideDanmakuEvent(false))

                } else {
                    openDanmaku = false
                    EventBus.getDefault().post(HideDanmakuEvent(true))
                }
            }
        }

        // The listeners are already attached, so these assignments fire them whenever the stored
        // value differs from the current state: sound and music write the same value back, and
        // danmaku ignores it because the button is not pressed.
        mSoundSwitch.isChecked = isPlaySound
        mBacMusicSwitch.isChecked = isPlayMusic
        mDanmuSwitch.isChecked = openDanmaku


        mOrderly.setOnClickListener {
            startActivity(Intent(getMContext(), BoxOrdersActivity::class.java))
        }

        // Instead of opening a screen, this posts a RefreshEvent with selecteditem 1 for whichever
        // subscriber handles tab selection.
        mBoxsly.setOnClickListener {
            EventBus.getDefault()
                .post(RefreshEvent(selecteditem = 1))
        }

        mHeadImg.setOnClickListener {
            var intent = Intent(getMContext(), UserCenterActivity::class.java)
            intent.putExtra("intent_nick_name_extra", mUserName.text.toString())
            intent.putExtra("intent_nick_name_extra", mUserName.text.toString())
            startActivity(intent)
        }


        initLoginView(!TextUtils.isEmpty(userName))

        rl_customer.setOnClickListener {
            loginService()
        }

    }


    /**
     * Passes the name currently on screen, so it can be blank if the profile has not loaded yet.
     */
    private fun loginService() {
        val intent = Intent(getMContext(), CustomerActivity::class.java)
        intent.putExtra("intent_nick_name_extra", mUserName.text.toString())
        startActivity(intent)
    }

    /**
     * Any banner click, whatever the item or position, starts the VIP recharge flow.
     */
    private fun initBanner(banners: List<Banner>) {
        mBanner.addBannerLifecycleObserver(this)//添加生命周期观察者
            .setAdapter(BannerImageAdapter(banners, 1))
            .setIndicator(CircleIndicator(activity))
        mBanner.setOnBannerListener { data, position ->

            //走VIP充值逻辑
            queryVIPInfo()
        }
    }

    private fun queryVIPInfo() {
        // The loading indicator shows on subscribe, and doFinally hides it after success or error
        // alike. A null result opens no dialog, and errors are dropped with no message.
        val disposable = SettingRepo.queryVIPInfo()
            .doOnSubscribe {
                showLoading()
            }.doFinally {
                dimissLoading()
            }.subscribe({
                it?.run {
                    showReChargeDialog(this)
                }
            }, {

            })
        mDisposables.add(disposable)
    }

    private fun showReChargeDialog(vipInfo: VIPInfo) {
        // The fragment must be attached when this runs, because activity!! throws otherwise.
        VipRechargeDialog(activity!!, vipInfo).apply {
            mBalance = this@SettingFragment.mBalance
            setOnVIPRechargeListener(object : VipRechargeDialog.OnVIPRechargeListener {
                override fun onVIPReChargeSuccess(balance: String?) {
                    // A successful recharge updates the balance and shows the VIP tag right here,
                    // without fetching the user index again.
                    this@SettingFragment.mBalance = balance
                    this@SettingFragment.mUserBalance.text = balance
                    this@SettingFragment.mVIPTag.visibility = View.VISIBLE
                }

                override fun onVIPReChargeCancel() {

                }

                override fun onVIPReChargeFail() {
                }
            })
        }.show()
    }

    /**
     * Besides filling the views, this saves nickname, avatar and mobile to preferences, so on the
     * next start initView treats the user as logged in and initLoginView can show the cached
     * avatar at once.
     */
    private fun initUserInfo(userIndex: UserIndex) {
        userIndex.user.run {
            mUserName.text = this.nickname
            // For example, a user_id of 42 is shown as "ID:42".
            mUserId.text = "ID:" + this.user_id
            loadHeadImg(this.avatar)

            this@SettingFragment.userName = this.nickname
            this@SettingFragment.headUrl = this.avatar
            this@SettingFragment.mobile = this.mobile
        }
        mBalance = userIndex.balance
        mUserBalance.text = userIndex.balance
        mUserCoupon.text = userIndex.coupon.toString()
        mUserOrder.text = userIndex.order.toString()
        mUserBox.text = userIndex.box.toString()
    }

    private fun loadHeadImg(headUrl: String) {
        val options = RequestOptions()
            .fitCenter()
            .circleCrop()
            .error(R.drawable.default_avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        ImageLoaderUtil.LoadImage(activity, headUrl, mHeadImg, options)
    }

    private fun initLoginView(isLogin: Boolean) {
        // This local delegate hides the headUrl field and reads the avatar URL stored under the
        // same key.
        val headUrl by Preference("headUrl", "")

        if (isLogin) {
            mUserName.visibility = View.VISIBLE
            mToLogin.visibility = View.GONE
            mUserId.visibility = View.VISIBLE
            val options = RequestOptions()
                .fitCenter()
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.default_avatar)
            // The cached avatar appears straight away; lazyLoad then fetches fresh data and
            // reloads it through initUserInfo.
            ImageLoaderUtil.LoadImage(activity, headUrl, mHeadImg, options)
            lazyLoad()
        } else {
            //没有登录
            mUserId.visibility = View.GONE
            mUserName.visibility = View.GONE
            mToLogin.visibility = View.VISIBLE
            ImageLoaderUtil.LoadImage(activity, R.drawable.default_avatar, mHeadImg)
            mVIPTag.visibility = View.GONE
            // In the guest layout every counter is reset to "0", so no figures from a previous
            // session stay on screen after logout.
            mUserBalance.text = "0"
            mUserCoupon.text = "0"
            mUserOrder.text = "0"
            mUserBox.text = "0"
            mToLogin.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
    }

    override fun lazyLoad() {
        // zip emits only after both requests succeed; if either fails, the empty error handler
        // runs and no view changes.
        val disposable = Single.zip(
            UserRepo.getUserIndex(),
            UserRepo.getVIPStatus(),
            BiFunction<UserIndex, VIPStatus, Pair<UserIndex, VIPStatus>> { userIndex, vipStatus ->
                return@BiFunction Pair(userIndex, vipStatus)
            }).doOnSubscribe {
        }.doFinally {
            //subscribe方法执行完成后执行
        }.subscribe({
            it.first.run {
                // Inside run, it is still the Pair, so it.first is the same UserIndex as this.
                if (!it.first.banner.isNullOrEmpty()) {
                    mBanner.visibility = View.VISIBLE
                    initBanner(it.first.banner)
                } else {
                    mBanner.visibility = View.GONE
                }

                initUserInfo(this)
            }

            it.second.run {
                // The tag is only ever made visible here; any other vip value leaves its current
                // visibility as it is.
                if (this.vip == 1) {
                    mVIPTag.visibility = View.VISIBLE
                }
            }

        }, {

        })
        mDisposables.add(disposable)
        // getSetting starts right after the zip is subscribed, without waiting for its result, so
        // the two loads run side by side.
        getSetting()
    }


    private fun getSetting() {
        if (TextUtils.isEmpty(settingJson)) {
            // MyApplication.instance.setting is assigned only on this network path; the cached
            // branch below sets only the fragment's own copy.
            val disposable = SettingRepo.getSetting().doOnSubscribe {

            }.doFinally {

            }.subscribe({
                it?.run {
                    //获取到了配置 存到全局
                    MyApplication.instance.setting = it
                    settingDetail = it
                    settingJson = Gson().toJson(it)

                    mCustomer.text = "联系客服：" + it.service_tel
                }
            }, {

            })
            mDisposables.add(disposable)
        } else {
            // The safe call on service_tel allows for fromJson returning null.
            settingDetail = Gson().fromJson(settingJson, Setting::class.java)
            mCustomer.text = "联系客服：" + settingDetail?.service_tel
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the result code and the request code must match. If data or the extra is missing,
        // balance is null and the balance text is cleared.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.INTENT_REQUEST_CODE_RECHARGE) {
            //刷新余额
            val balance = data?.getStringExtra("intent_balance_extra")
            mUserBalance.text = balance
            mBalance = balance
        }
    }


    /**
     * Handlers run on the main thread. Empty fields are skipped, so an event carrying only a new
     * avatar keeps the current name, and the reverse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userInfoEvent: UserInfoEvent) {
        if (!TextUtils.isEmpty(userInfoEvent.nickName)) {
            mUserName.text = userInfoEvent.nickName
        }
        if (!TextUtils.isEmpty(userInfoEvent.headUrl)) {
            loadHeadImg(userInfoEvent.headUrl)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent) {
        // Redraws the whole header for login or logout; a login therefore calls lazyLoad again.
        initLoginView(loginEvent.isLogin)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared rather than disposed: a new view loads again through lazyLoad.
        mDisposables.clear()
    }

}
