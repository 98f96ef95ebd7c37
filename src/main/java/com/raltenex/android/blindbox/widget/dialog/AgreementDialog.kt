/*
 * Shows a modal agreement prompt with two tappable, highlighted phrases that each open a web page,
 * and reports the user's button choice through OnDialogListener. The constructor inflates the
 * layout and builds the styled text at once. The listener is read only when a button is pressed,
 * so it can be set after construction. Tapping a phrase builds the page URL from a Setting. The
 * JSON copy cached under the "setting" preference is used when present. Otherwise the setting is
 * fetched through SettingRepo while a loading dialog shows, stored into the application and the
 * preference, and then used.
 */
package com.raltenex.android.blindbox.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import cn.hukecn.utils.Preference
import com.android.tu.loadingdialog.LoadingDailog
import com.google.gson.Gson
import com.raltenex.android.blindbox.Constants
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.WebActivity
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.net.repo.SettingRepo
import kotlinx.android.synthetic.main.layout_agreement_dialog.*

class AgreementDialog : Dialog {
    // Context passed to the constructor; string lookups, the loading dialog and activity launches
    // all dereference it with !!, so it must be non-null after construction.
    var myContext: Context? = null
    private var onDialogListener: OnDialogListener? = null
    // Created on the first showLoading call and reused for every later request.
    private var loadingDailog: LoadingDailog? = null

    constructor(context: Context) : this(context, R.style.custom_dialog2)
    // initView runs inside the constructor, so the content view and spans exist before a caller
    // can set the listener or show the dialog.
    constructor(context: Context, themeStyle: Int) : super(context, themeStyle) {
        myContext = context
        initView()
    }

    // The loading dialog is built only once and can be cancelled with back or a touch outside it.
    fun showLoading() {
        if (null == loadingDailog) {
            loadingDailog = LoadingDailog.Builder(myContext)
                    .setMessage("请稍等...")
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .create()
        }
        loadingDailog!!.show()

    }

    fun dimissLoading() {
        if (loadingDailog?.isShowing!!) {
            loadingDailog?.dismiss()
        }
    }

    // onSure is fired by mDeliverBtn and onCancel by mRecoveryBtn.
    interface OnDialogListener {
        fun onSure()
        fun onCancel()
    }

    private fun initView() {
        setContentView(R.layout.layout_agreement_dialog)
        //点击外部取消隐藏
        setCanceledOnTouchOutside(false)
        updateAgreementView()

        // Both buttons close the dialog first and then notify the listener; with no listener set,
        // they only close it.
        mRecoveryBtn.setOnClickListener {
            dismiss()
            onDialogListener?.onCancel()
        }
        mDeliverBtn.setOnClickListener {
            dismiss()
            onDialogListener?.onSure()
        }
    }

    fun setOnDialogListener(onDialogListener: OnDialogListener) {
        this.onDialogListener = onDialogListener
    }

    private fun updateAgreementView() {
        val service_agreement = myContext!!.resources.getString(R.string.service_agreement)
        val privacy_policy = myContext!!.resources.getString(R.string.privacy_policy)
        //获取字符串
        val agreement_str = String.format(myContext!!.resources.getString(R.string.agreement_more_tip), service_agreement, privacy_policy)

        // Spans are placed by indexOf, so each range covers the first occurrence of its phrase,
        // end exclusive; e.g. a phrase starting at index 10 with 6 characters spans 10 until 16.
        val spStr: SpannableString = SpannableString(agreement_str)
        // The colour spans use the same ranges as the clickable spans added below, so the coloured
        // text is exactly the tappable text.
        spStr.setSpan(ForegroundColorSpan(Color.parseColor("#47D9FF")), agreement_str.indexOf(service_agreement),
                (agreement_str.indexOf(service_agreement) + service_agreement.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spStr.setSpan(ForegroundColorSpan(Color.parseColor("#47D9FF")), agreement_str.indexOf(privacy_policy),
                (agreement_str.indexOf(privacy_policy) + privacy_policy.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // updateDrawState skips super, so the ForegroundColorSpan colour stays in effect and the
        // only change is removing the link underline.
        val serviceClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                toWebActivity(Constants.TYPE_USER_AGREEMENT)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        spStr.setSpan(serviceClickableSpan, agreement_str.indexOf(service_agreement),
                (agreement_str.indexOf(service_agreement) + service_agreement.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        val privacyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                toWebActivity(Constants.TYPE_PRIVACY_AGREEMENT)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        spStr.setSpan(privacyClickableSpan, agreement_str.indexOf(privacy_policy),
                (agreement_str.indexOf(privacy_policy) + privacy_policy.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps on the TextView to the ClickableSpans; without it,
        // neither onClick would fire.
        mTvAgreement.movementMethod = LinkMovementMethod.getInstance()
        //解决tv无法去除点击之后的样式问题
        mTvAgreement.setHighlightColor(Color.TRANSPARENT)
        mTvAgreement.text = spStr
    }

    // Constants.TYPE_PRIVACY_AGREEMENT selects article.privacy_agreement and any other type
    // selects article.user_agreement. The URL is h5_base_url + "article/view?id=" + that id.
    private fun toWebActivity(type: Int) {
        // This local property is delegated to Preference under key "setting" with an empty
        // default; an empty value sends the call down the network branch.
        var cachedSetting: String by Preference("setting", "")
        if (TextUtils.isEmpty(cachedSetting)) {
            // The loading dialog appears on subscription and is hidden in doFinally, which runs
            // after success and after error alike.
            SettingRepo.getSetting().doOnSubscribe {
                showLoading()
            }.doFinally {
                dimissLoading()
            }.subscribe({ rsp ->
                MyApplication.getInstance().setSetting(rsp)
                // Writes the response as JSON through the same delegate, which a later call reads
                // in the non-empty branch instead of fetching again.
                cachedSetting = Gson().toJson(rsp)

                var url: String
                if (type == Constants.TYPE_PRIVACY_AGREEMENT) {//隐私政策
                    url = rsp!!.h5_base_url + "article/view?id=" + rsp!!.article!!.privacy_agreement
                } else {//用户协议
                    url = rsp!!.h5_base_url + "article/view?id=" + rsp!!.article!!.user_agreement
                }

                // WebActivity receives the URL under the extra key "intent_web_url_extra"; the
                // cached branch uses the same key.
                val webIntent = Intent(myContext, WebActivity::class.java)
                webIntent.putExtra("intent_web_url_extra", url)
                myContext!!.startActivity(webIntent)
            }, {

            })
        } else {
            var url: String
            // Rebuilds the Setting from the cached JSON, then applies the same URL rule as the
            // network branch.
            var setting = Gson().fromJson(cachedSetting, Setting::class.java)
            if (type == Constants.TYPE_PRIVACY_AGREEMENT) {//隐私政策
                url = setting!!.h5_base_url + "article/view?id=" + setting!!.article!!.privacy_agreement
            } else {//用户协议
                url = setting!!.h5_base_url + "article/view?id=" + setting!!.article!!.user_agreement
            }
            val webIntent = Intent(myContext, WebActivity::class.java)
            webIntent.putExtra("intent_web_url_extra", url)
            myContext!!.startActivity(webIntent)
        }
    }

}
