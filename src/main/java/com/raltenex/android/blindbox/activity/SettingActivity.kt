/*
 * Shows the signed-in user's settings screen and lets the user change the avatar, the nickname,
 * the mobile number and the address list, or log out. The nickname and mobile come from the
 * launching intent's extras, and the avatar comes from the stored headUrl. An avatar change runs
 * gallery pick, then crop, then multipart upload through SettingRepo, then stores the returned
 * URL, reloads the image and posts a UserInfoEvent. The mobile edit is a round trip through
 * startActivityForResult and onActivityResult. Nickname changes arrive via the EventBus subscriber
 * onEvent.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.hukecn.utils.Preference

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jaeger.library.StatusBarUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.raltenex.android.blindbox.Constants
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.event.LoginEvent
import com.raltenex.android.blindbox.event.UserInfoEvent
import com.raltenex.android.blindbox.net.repo.SettingRepo
import com.raltenex.android.blindbox.utils.GlideEngine
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.showToast

class SettingActivity : BaseActivity() {

    /**
     * In this file isFirst and isAgree are only written during logout, which restores them after
     * the preference wipe. headUrl holds the last avatar URL the upload returned.
     */
    private var isFirst: Boolean by Preference("isFirst", false)
    private var isAgree: Boolean by Preference("isAgree", false)
    private var headUrl: String by Preference("headUrl", "")

    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    /**
     * onEvent below is the EventBus subscriber this flag concerns.
     */
    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun start() {

    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.mTvTitle).text = resources.getString(R.string.setting)
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.mBtnExit).setOnClickListener {
            showExitDialog()
        }
        // If the caller leaves out either extra, the TextView receives null and shows nothing.
        val nickName = intent.getStringExtra("intent_nick_name_extra")
        findViewById<TextView>(R.id.mNickName).text = nickName
        findViewById<TextView>(R.id.mMobile).text = intent.getStringExtra("intent_mobile_extra")

        //地址管理
        findViewById<RelativeLayout>(R.id.rl_address_manage).setOnClickListener {
            startActivity(Intent(this@SettingActivity, AddressManageActivity::class.java))
        }
        //昵称修改
        findViewById<RelativeLayout>(R.id.rl_nickname).setOnClickListener {
            val intent = Intent(this@SettingActivity, EditInfoActivity::class.java)
            // Reads the nickname currently shown rather than the launch extra, so a name already
            // changed via onEvent is the one passed on.
            val nickNameStr = findViewById<TextView>(R.id.mNickName).text.toString()
            intent.putExtra("intent_nick_name_extra", nickNameStr)
            startActivity(intent)
        }
        //手机修改
        findViewById<RelativeLayout>(R.id.rl_mobile).setOnClickListener {
            val intent = Intent(this@SettingActivity, BindMobileActivity::class.java)
            intent.putExtra("intent_login_type_extra", "mobile_edit")
            // The same request code is matched in onActivityResult, which copies the new number
            // back into mMobile.
            startActivityForResult(intent, Constants.INTENT_REQUEST_CODE_EDIT_MOBILE)
        }
        // When the stored URL is empty or fails to load, the error drawable default_avatar is the
        // image shown.
        loadHeadImg(headUrl)
        findViewById<ImageView>(R.id.mHeadEdit).setOnClickListener {
            toSelectPic()
        }
    }

    private fun loadHeadImg(headUrl: String) {
        // circleCrop makes a round avatar, and DiskCacheStrategy.ALL keeps both the source and the
        // transformed image on disk.
        val options = RequestOptions().fitCenter().circleCrop().error(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        ImageLoaderUtil.LoadImage(this@SettingActivity, headUrl, findViewById(R.id.mHeadImg), options)
    }

    private fun toSelectPic() {
        // Single selection with a 200x200 free-style crop; only the cropped file's path is used
        // afterwards.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .cropImageWideHigh(200, 200)
                .selectionMode(1)
                .showCropGrid(true)
                .isEnableCrop(true)
                .freeStyleCropEnabled(true)
                .showCropFrame(true)
                .isAndroidQTransform(false)
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: MutableList<LocalMedia?>) {
                        if (result.isNotEmpty()) {
                            val localMedia = result[0]
                            // Only the first result is used, and only when a crop path exists; a
                            // result without cutPath changes nothing.
                            localMedia?.cutPath?.let { updateHeadImg(it) }
                        }
                    }

                    override fun onCancel() {}
                })
    }

    private fun updateHeadImg(path: String) {
        val file = File(path)
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The file goes up as form part "data" under its own file name, the same key passed to
        // updateAvatar.
        val imageBodyPart = MultipartBody.Part.createFormData("data", file.name, requestFile)
        // doOnSubscribe shows the spinner before the request, and doFinally hides it on success
        // and on error alike.
        SettingRepo.updateAvatar("data", imageBodyPart)
                .doFinally { dimissLoading() }
                .doOnSubscribe { showLoading() }.subscribe({ s: String? ->
                    s?.let {
                        // Persist first, then redraw, then broadcast. The event carries an empty
                        // nickname, so this activity's own onEvent ignores it and keeps the name
                        // shown.
                        headUrl = it
                        loadHeadImg(it)
                        EventBus.getDefault().post(UserInfoEvent("", it))
                    }
                }, { s -> })
    }

    /**
     * Confirms logout in a dialog that cannot be dismissed by tapping outside; the negative button
     * only cancels it.
     */
    private fun showExitDialog() {
        val materialDialog = MaterialDialog(this)
        materialDialog.title(text = "提示")
        materialDialog.message(text = "确认退出该账号？")
        materialDialog.negativeButton(text = "取消") {
            materialDialog.cancel()
        }
        materialDialog.positiveButton(text = "确定") {
            //清空存储
            Preference.clearPreference()
            EventBus.getDefault().post(LoginEvent(false))
            // Written after the wipe so the values survive it. SplashActivity's defaults are
            // isFirst true and isAgree false, so these make a later launch skip both the guide and
            // the agreement dialog.
            isFirst = false
            isAgree = true
            showToast(this, "已退出该账号")
            finish()
        }
        //触摸窗口外部不可关闭
        materialDialog.cancelOnTouchOutside(false)
        //显示对话框
        materialDialog.show()
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Sets the bar to actionbar_bac with alpha 0 (no translucency), then applies dark mode.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit, any other request or a null Intent leaves the displayed number as it
        // was.
        if (resultCode == RESULT_OK && requestCode == Constants.INTENT_REQUEST_CODE_EDIT_MOBILE && data != null) {
            val mobileExtra = data.getStringExtra("intent_mobile_extra")
            findViewById<TextView>(R.id.mMobile).text = mobileExtra
        }
    }

    /**
     * MAIN thread mode keeps the TextView update on the UI thread; an event with an empty
     * nickname, such as an avatar-only one, is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userInfoEvent: UserInfoEvent) {
        if (!TextUtils.isEmpty(userInfoEvent.nickName)) {
            findViewById<TextView>(R.id.mNickName).text = userInfoEvent.nickName
        }
    }
}
