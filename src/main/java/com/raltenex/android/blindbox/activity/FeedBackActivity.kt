/*
 * Collects a feedback message plus optional phone, WeChat and QQ contacts and submits them through
 * UserRepo.createFeedBack. The current user id comes from MyApplication. The upload button checks
 * only the message, then createFeedBack reads the contact fields at send time. A loading indicator
 * covers the request, and on success a toast is shown and the screen closes.
 */
package com.raltenex.android.blindbox.activity

import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.net.repo.UserRepo
import kotlinx.android.synthetic.main.activity_feed_back.*

import unnamed.showToast

class FeedBackActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun initView() {
        mTvTitle.text = resources.getString(R.string.feedback)
        mIvBack.setOnClickListener { onBackPressed() }
        mBtnUpload.setOnClickListener {
            val content = mContentEdit.text.toString()
            // Only an exactly empty message is refused; text made of spaces alone passes this
            // check.
            if (content == "") {
                showToast(this, "请输入建议内容")
                return@setOnClickListener
            }

            createFeedBack(content)
        }
    }

    private fun createFeedBack(content: String) {
        val userId = MyApplication.getInstance().userid
        // Contact fields are optional and are sent as typed, including empty strings.
        val phone = mMobileEdit.text.toString()
        val wechat = mWxEdit.text.toString()
        val qq = mQQEdit.text.toString()

        UserRepo.createFeedBack(userId, content, phone, wechat, qq)
                .doOnSubscribe {
                    showLoading()
                }.doFinally {
                    dimissLoading()
                }.subscribe({
                    showToast(this, "反馈成功")
                    finish()
                },{
                })
    }

    override fun initData() {}
    override fun start() {}

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }
}
