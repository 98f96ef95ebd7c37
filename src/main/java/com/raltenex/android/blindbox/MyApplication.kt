/*
 * An Application subclass that, when the process starts, stores itself as a global singleton. It
 * then initializes logging, the WeChat proxy, JPush, crash reporting, a global RxJava error
 * handler and the VP53 SDK, in that order. It also exposes a user id persisted through a
 * Preference delegate. It holds a Setting object cached in memory, which is parsed from JSON
 * stored under the "setting" preference the first time it is read. Other screens reach this state
 * through instance, so they depend on onCreate having run first.
 */
package com.raltenex.android.blindbox

import androidx.multidex.MultiDexApplication

import cn.hukecn.utils.Preference
import cn.jpush.android.api.JPushInterface

import com.example.weblibrary.CallBack.InitCallback
import com.example.weblibrary.Manager.VP53Manager
import com.google.gson.Gson
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.bugly.crashreport.CrashReport
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.utils.SPUtils
import com.raltenex.android.blindbox.wxapi.WXAPIProxy

import io.reactivex.plugins.RxJavaPlugins

import kotlin.properties.Delegates

class MyApplication : MultiDexApplication() {

    companion object {
        /**
         * The property is backed by Delegates.notNull, so reading instance before onCreate assigns
         * it throws IllegalStateException. The JvmName gives Java callers a getter named
         * instance().
         */
        @get:JvmName("instance")
        var instance: MyApplication by Delegates.notNull()
            private set

        fun getInstance() = instance
    }

    /**
     * Persisted under the key "userId" with a default of 0L, so every read and write goes through
     * the Preference delegate rather than a plain field.
     */
    private var userId: Long by Preference("userId", 0L)
    private var mSetting: Setting? = null

    override fun onCreate() {
        super.onCreate()

        //  初始化启动
        instance = this
        //  初始化log
        initConfig()
        //  初始化微信
        WXAPIProxy.init(this)
        // 初始化极光推送
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        // 初始化bug上报
        CrashReport.initCrashReport(this)
        // 接收rxjava错误
        setRxJavaErrorHandler()
        // 初始化VP53
        initVP53()
    }

    private fun setRxJavaErrorHandler() {
        // RxJava errors that cannot be delivered to a subscriber arrive here, where they are
        // printed and logged.
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            throwable.printStackTrace()
            Logger.e("MyApplication", "MyApplication setRxJavaErrorHandler " + throwable.message)
        }
    }

    private fun initConfig() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)  // (Optional) Whether to show thread info or not
            .methodCount(0)         // (Optional) How many method line to show
            .methodOffset(7)        // (Optional) Hides internal method calls up to offset
            .tag("PLog")   // (Optional) Global tag for every log
            .build()
        // isLoggable returns true for every priority and tag, so all log levels are printed
        // whatever the build type.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return true
            }
        })
    }

    private fun initVP53() {
        SPUtils.init(this, "53SDK")
        VP53Manager.getInstance().initSDK(Constants.VP53_APP_ID, Constants.VP53_COMPANY_ID, true, this, object : InitCallback {
            override fun onInitSuccess() {
                VP53Manager.getInstance().registerPush("", "")
            }

            override fun onInitError(msg: String) {

            }
        })
    }

    /**
     * A public wrapper around the delegated userId, so assigning userid also writes the stored
     * preference.
     */
    var userid: Long
        @JvmName("userid") get() = userId
        set(value) {
            userId = value
        }

    // 全局 setting 信息
    fun getSetting(): Setting? {
        // On the first read, the JSON stored under "setting" is parsed into mSetting, and later
        // reads return that cached object. While mSetting stays null, every call parses the
        // preference again.
        if (mSetting == null) {
            var settingConfig by Preference("setting", "")
            mSetting = Gson().fromJson<Setting>(settingConfig, Setting::class.java)
        }
        return mSetting
    }

    /**
     * This replaces only the in-memory copy and does not write the preference. AboutActivity
     * stores the JSON itself.
     */
    fun setSetting(setting: Setting) {
        mSetting = setting
    }

    fun getUserid() = userid

    /**
     * The getter goes through getSetting, so lazy loading applies. Setting null clears the cache,
     * and the next read parses the preference again.
     */
    var setting: Setting?
        @JvmName("setting") get() = getSetting()
        @JvmName("setting") set(value) {
            mSetting = value
        }
}
