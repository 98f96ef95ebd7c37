/*
 * Edits the user's nickname. The field starts with the nickname passed in the intent; save trims
 * it, rejects an empty result with a toast, and otherwise calls updateProfile. On success the
 * server's nickname is written to the userName preference and broadcast as a UserInfoEvent, then
 * the screen returns RESULT_OK and closes. On failure a toast is shown and the screen stays open.
 */
package com.raltenex.android.blindbox.activity

import android.app.Activity
import android.text.TextUtils
import cn.hukecn.utils.Preference
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.event.UserInfoEvent
import com.raltenex.android.blindbox.net.repo.UserRepo
import kotlinx.android.synthetic.main.activity_edit_info.*
import org.greenrobot.eventbus.EventBus
import unnamed.showToast

class EditInfoActivity : BaseActivity() {

    /**
     * A Preference delegate, so reads and writes go through the stored "userName" key, which is ""
     * until first set.
     */
    private var userName: String by Preference("userName", "")

    override fun initData() {

    }

    override fun initView() {
        mTvTitle.text = resources.getString(R.string.edit_nick_name)

        mIvBack.setOnClickListener { onBackPressed() }

        mNickNameEdit.setText(intent.getStringExtra("intent_nick_name_extra"))

        mBtnSave.setOnClickListener {

            // Trimming makes a name of only spaces count as empty: "  " becomes "" and shows the
            // toast.
            val name = mNickNameEdit.text.toString().trim()

            if (TextUtils.isEmpty(name)) {
                showToast(this, "昵称不能为空")
                return@setOnClickListener
            }

            updateProfile(name)

        }

    }

    /**
     * 保存
     */
    private fun updateProfile(nickname: String) {

        UserRepo.updateProfile(nickname)
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe(
                        {
                            // The nickname saved and posted is the one the server returned, not
                            // the typed text.
                            userName = it.nickname!!
                            EventBus.getDefault().post(UserInfoEvent(it.nickname!!, ""))
                            // The result is set before finish so the caller receives RESULT_OK.
                            setResult(Activity.RESULT_OK)
                            finish()
                        },
                        {
                            // Only a toast is shown, so the user can edit the name and save again.
                            showToast(this, "保存失败")
                        }
                )
    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_info
    }
}
