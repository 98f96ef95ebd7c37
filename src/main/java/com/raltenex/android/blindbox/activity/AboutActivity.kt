/*
 * The About screen shows the app version, links to the privacy and service agreements (opened in
 * WebActivity), a feedback entry and an update check. start loads a Setting from the JSON cached
 * under the "setting" preference. If that string is empty, it loads from SettingRepo instead,
 * stores the result in MyApplication and caches its JSON. The agreement links do nothing until
 * settingDetail is set. The update button asks SettingRepo for update info for the current version
 * name and passes any result to DownloadManager to download the APK.
 */
package com.raltenex.android.blindbox.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.hukecn.utils.Preference

import com.bindbox.appupdate.config.UpdateConfiguration
import com.bindbox.appupdate.manager.DownloadManager
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.Constants
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.bean.UpdateInfo
import com.raltenex.android.blindbox.net.repo.SettingRepo
import com.raltenex.android.blindbox.utils.AppUtils

import unnamed.showToast

class AboutActivity : BaseActivity() {

    /**
     * Stays null until start has either parsed the cached JSON or received a Setting from
     * SettingRepo. Both agreement click handlers check it first.
     */
    private var settingDetail: Setting? = null
    /**
     * The "setting" key is the same one MyApplication.getSetting reads, so JSON written here is
     * what that method parses later.
     */
    private var setting by Preference("setting", "")

    override fun layoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        findViewById<TextView>(R.id.mTvTitle).text = resources.getString(R.string.about)
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener {
            this.onBackPressed()
        }
        // 隐私协议
        findViewById<RelativeLayout>(R.id.rl_privacyAgreement).setOnClickListener(View.OnClickListener {
            // Does nothing until the settings have loaded.
            if (settingDetail == null) return@OnClickListener
            val stringBuilder = StringBuilder()
            stringBuilder.append(settingDetail!!.h5_base_url)
                .append("article/view?id=").append(settingDetail!!.article.privacy_agreement)
            val articleUrl = stringBuilder.toString()
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra(Constants.INTENT_WEB_URL_EXTRA, articleUrl)
            startActivity(intent)
        })

        // 服务协议
        findViewById<TextView>(R.id.rl_userAgreement).setOnClickListener {
            // Same URL pattern as the privacy link, but it uses article.user_agreement as the id.
            if (settingDetail == null) return@setOnClickListener
            val stringBuilder = StringBuilder()
            stringBuilder.append(settingDetail!!.h5_base_url)
                .append("article/view?id=").append(settingDetail!!.article.user_agreement)
            val articleUrl = stringBuilder.toString()
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra(Constants.INTENT_WEB_URL_EXTRA, articleUrl)
            startActivity(intent)
        }

        // 意见反馈
        findViewById<RelativeLayout>(R.id.rl_feedback).setOnClickListener {
            val intent = Intent(this@AboutActivity, FeedBackActivity::class.java)
            startActivity(intent)
        }

        // check update
        findViewById<RelativeLayout>(R.id.rl_update).setOnClickListener {
            checkUpdate()
        }

        findViewById<TextView>(R.id.mVersion).text = "v" + getVerName(this)
    }

    private fun checkUpdate() {
        // The installed version name is passed to SettingRepo.queryUpdateInfo.
        val verName = AppUtils.getVerName(this)
        SettingRepo.queryUpdateInfo(verName)
            .doOnSubscribe {
            }
            .doFinally {
            }
            .subscribe(
                { updateInfo: UpdateInfo? ->
                    if (updateInfo != null)
                        // An update starts only when the query emits a non-null UpdateInfo.
                        startUpdate(updateInfo)
                },
                {
                    // Every error from the query shows the toast saying the app is already up to
                    // date, whatever its cause.
                    showToast(this@AboutActivity, "已经是最新版本")
                })
    }

    private fun startUpdate(updateInfo: UpdateInfo) {
        // 强制更新、取消后自动安装、文字颜色
        val configuration = UpdateConfiguration()
            .setEnableLog(true).setJumpInstallPage(true).setDialogButtonTextColor(Color.WHITE)
            .setShowNotification(false).setShowBgdToast(false).setForcedUpgrade(updateInfo.force_update != 0)
        DownloadManager.getInstance(this)
            .setApkName("blindbox.apk") // 下载文件名
            .setApkUrl(updateInfo.file_url) // 下载地址
            .setSmallIcon(R.drawable.ic_launcher) // 图标
            .setShowNewerToast(true)
            .setConfiguration(configuration)
            .setApkVersionCode(AppUtils.getVerCode(this) + 1) // 版本号
            .setApkVersionName(updateInfo.version) // 版本信息
            .setApkSize(updateInfo.file_size)
            .setApkDescription(updateInfo.content)
            .download()
    }

    override fun start() {
        // When the cached JSON is empty, the Setting is fetched from SettingRepo. Otherwise the
        // cached JSON is parsed with no network call, so the cached copy is used for as long as it
        // is stored.
        if (TextUtils.isEmpty(setting)) {
            SettingRepo.getSetting()
                .doOnSubscribe {
                }
                .doFinally {
                }
                .subscribe(
                    { setting ->
                        MyApplication.instance.setSetting(setting)
                        // The fetched Setting is kept in three places: MyApplication's cache,
                        // settingDetail for the click handlers, and the preference below.
                        settingDetail = setting
                        // Once this JSON is written, the next time start runs it takes the else
                        // branch and reads the cache.
                        this.setting = Gson().toJson(setting)
                    },
                    {
                    }
                )
        } else {
            val jsonToSetting = Gson().fromJson<Setting>(setting, Setting::class.java)
            settingDetail = jsonToSetting
        }
    }

    override fun initData() {
    }

    /**
     *
     * 获取当前程序的版本名
     *
     * 这里使用的是 packageName 来得到 versionName
     */
    fun getVerName(context: Context): String? {
        // Reads versionName for this package from PackageManager. If the lookup throws
        // NameNotFoundException, the initial empty value is returned.
        var verName = ""
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            verName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return verName
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // The status bar takes the actionbar_bac colour with an alpha of 0, and
        // StatusBarUtil.setDarkMode is applied afterwards.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }
}
