/*
 * Shows one support entry's title and HTML body, fetched by id. initData resolves the id into
 * supporId, and start then requests the detail with it. Because of this shared field, initData
 * must run before start.
 */
package com.raltenex.android.blindbox.activity

import android.text.Html
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.jpush.PushJsonParse
import com.raltenex.android.blindbox.net.repo.UserRepo

class SupportDetailActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_support_detail

    }

    override fun initData() {
        // This is -1 when no extra was passed. The push checks below may still overwrite it.
        supporId = intent.getLongExtra("intent_support_extra", -1)
        // When opened from a push notification, the id comes from the push payload
        if (intent.data != null) {
            supporId = PushJsonParse.parseIntentJson(intent.dataString)
        } else if (!TextUtils.isEmpty(intent.getStringExtra("JMessageExtra"))) {
            supporId = PushJsonParse.parseIntentJson(intent.getStringExtra("JMessageExtra"))
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.mTvTitle).text = resources.getString(R.string.common_problem)
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The initial value 0 is overwritten by initData before start reads it.
     */
    var supporId = 0L
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun start() {
        UserRepo.getSupportDetail(supporId)
            .doOnSubscribe {
                showLoading()
            }
            .doFinally {
                dimissLoading()
            }
            .subscribe({
               findViewById<TextView>(R.id.mTitle).text = it.title
                // Html.fromHtml turns the HTML body into styled text. A null content would throw
                // at the !!.
                findViewById<TextView>(R.id.mContent).text = Html.fromHtml(it.content!!)
            }, {

            })
    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(
            this,
            resources.getColor(R.color.actionbar_bac),
            0
        )
        StatusBarUtil.setDarkMode(this)
    }
}
