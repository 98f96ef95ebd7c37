/*
 * Shows a VIP purchase dialog priced from a VIPInfo and drives the order flow through PayRepo.
 * Tapping recharge compares mBalance with the price, then either creates a WX order at once or
 * opens a sheet to choose a WX or Ali order. Each create call stores order_id. When online payment
 * is needed, the shared callback gets the payment result and then queries or cancels that same
 * order. Every PayRepo call shows the loading dialog on subscribe and hides it on finish, and
 * outcomes reach the caller through OnVIPRechargeListener.
 */
package com.raltenex.android.blindbox.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.tu.loadingdialog.LoadingDailog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.orhanobut.logger.Logger
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.alipay.AliPay
import com.raltenex.android.blindbox.bean.VIPInfo
import com.raltenex.android.blindbox.callback.IPayCallback
import com.raltenex.android.blindbox.net.repo.PayRepo
import com.raltenex.android.blindbox.wxapi.WXAPIProxy
import com.raltenex.android.blindbox.wxapi.wxpay.WXPayInfo

import unnamed.showToast
import unnamed.sub

class VipRechargeDialog : Dialog {

    /**
     * The caller must set this before the recharge button is tapped, because the click handler
     * unwraps it with !!. It is also the value passed to onVIPReChargeSuccess after a queried
     * online payment.
     */
    var mBalance: String? = null
    /**
     * Written by createWXOrder or createAliOrder and read by queryOrderStatus and cancelOrder, so
     * those two only work after an order was created.
     */
    private var order_id: String? = null
    private var vipRechargeListener: OnVIPRechargeListener? = null

    private var loadingDailog: LoadingDailog? = null

    /**
     * Builds the loading dialog lazily once and reuses it for every later call.
     */
    fun showLoading() {
        if (loadingDailog == null) {
            loadingDailog = LoadingDailog.Builder(myContext)
                .setMessage("请稍等...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create()
        }
        loadingDailog?.show()
    }

    /**
     * Relies on showLoading having run first, since isShowing on a null dialog would fail the !!
     * unwrap; each PayRepo chain keeps that order with doOnSubscribe before doFinally.
     */
    fun dimissLoading() {
        if (loadingDailog?.isShowing!!) {
            loadingDailog?.dismiss()
        }
    }

    interface OnVIPRechargeListener {
        fun onVIPReChargeSuccess(mBalance: String?)
        fun onVIPReChargeFail()
        fun onVIPReChargeCancel()
    }

    /**
     * Set in the constructor and used for the loading dialog, toasts, the bottom sheet, and as the
     * Activity passed to AliPay.
     */
    var myContext: Context? = null

    /**
     * Supplies R.style.custom_dialog2 as the theme.
     */
    constructor(context: Context, vipInfo: VIPInfo) : this(
        context,
        R.style.custom_dialog2,
        vipInfo
    )

    constructor(
        context: Context,
        themeStyle: Int,
        vipInfo: VIPInfo
    ) : super(context, themeStyle) {
        this.myContext = context
        initView(vipInfo)
    }

    private fun initView(vipInfo: VIPInfo) {
        setContentView(R.layout.layout_vip_recharge_dialog)
        // Outside touches don't close it; only the close image or a finished flow dismisses it.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.mRechargeBtn).setOnClickListener {
            // Both values are parsed as doubles. Because the test is strictly greater than zero, a
            // sub result of exactly zero takes the else branch to the payment sheet.
            val parseDouble = mBalance!!.toDouble()
            // Balance above the price: order directly; otherwise let the user pick a payment method
            if (sub(parseDouble, vipInfo.vip_price!!.toDouble()) > 0) {
                createWXOrder()
            } else {
                showBottomSheetDialog()
            }
        }

        findViewById<ImageView>(R.id.mCloseImg).setOnClickListener {
            dismiss()
        }
        val mPriceView = findViewById<TextView>(R.id.mPrice)
        mPriceView.text = vipInfo.vip_price

    }

    fun setOnVIPRechargeListener(vipRechargeListener: OnVIPRechargeListener) {
        this.vipRechargeListener = vipRechargeListener
    }


    /**
     * Runs after the payment callback reports success. It confirms the order on the server, then
     * reports mBalance, not a balance from the response, to the listener. Errors are only logged
     * and the dialog stays open.
     */
    private fun queryOrderStatus() {
        PayRepo.queryVIPOrder(order_id!!)
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }.subscribe(
                        {
                            myContext!!.showToast("支付成功")
                            vipRechargeListener?.onVIPReChargeSuccess(mBalance)
                            dismiss()
                        },
                        { e -> Logger.i("createWxPay", e.cause) }
                )
    }

    /**
     * Runs when payment is cancelled, telling the server to drop order_id before calling
     * onVIPReChargeCancel.
     */
    private fun cancelOrder() {
        PayRepo.cancelVIPOrder(order_id!!)
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }.subscribe(
                        {
                            vipRechargeListener?.onVIPReChargeCancel()
                            myContext!!.showToast("用户取消支付")
                            dismiss()
                        },
                        { e -> Logger.i("createWxPay", e.cause) }
                )
    }

    /**
     * When need_online_pay is 1, pay_info goes to WXAPIProxy. Any other value counts as paid at
     * once and reports the balance returned with the order.
     */
    private fun createWXOrder() {
        PayRepo.createWxVIPOrder()
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }.subscribe(
                        {
                            order_id = it.order_id
                            if (it.need_online_pay == 1) {
                                payWithWechat(it.pay_info)
                            } else {
                                dismiss()
                                vipRechargeListener?.onVIPReChargeSuccess(it.balance)
                                myContext!!.showToast("支付成功")
                            }
                        },
                        { e -> Logger.i("createWxPay", e.cause) }
                )
    }

    /**
     * Only starts Ali payment when need_online_pay is 1.
     */
    private fun createAliOrder() {
        PayRepo.createAliVIPOrder()
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }.subscribe(
                        ({
                            order_id = it.order_id
                            if (it.need_online_pay == 1) {
                                payWithAli(it.pay_info)
                            }
                        }),
                        { e -> Logger.i("createWxPay", e.cause) }
                )
    }


    /**
     * myContext must be an Activity here, or the cast throws.
     */
    private fun payWithAli(payInfo: String?) {
        AliPay.getInstance().pay(myContext as Activity, payInfo, callback)
    }


    private fun payWithWechat(payInfo: WXPayInfo?) {
        WXAPIProxy.getInstance().pay(payInfo, callback)
    }

    /**
     * Shared by both payment paths, so the follow-up query or cancel uses the order_id stored by
     * the latest create call. failed does not dismiss the dialog.
     */
    var callback = object : IPayCallback {
        override fun failed(code: Int, message: String) {
            Logger.i("wxPay", "failed")
            myContext!!.showToast("支付失败")
            vipRechargeListener?.onVIPReChargeFail()
        }

        override fun cancel() {
            Logger.i("wxPay", "cancel")
            cancelOrder()
        }

        override fun success() {
            queryOrderStatus()
            Logger.i("wxPay", "success")
        }
    }


    /**
     * Builds a new sheet on each call; each button dismisses it before creating its order.
     */
    private fun showBottomSheetDialog() {
        val bottomSheetDialog = BottomSheetDialog(myContext!!)
        bottomSheetDialog.setContentView(R.layout.layout_bottom_dialog_pay)
        val wxPayBtn = bottomSheetDialog.findViewById<LinearLayout>(R.id.mWXPayBtn)
        wxPayBtn?.setOnClickListener {
            bottomSheetDialog.dismiss()
            createWXOrder()
        }
        val aliPayBtn = bottomSheetDialog.findViewById<LinearLayout>(R.id.mAliPayBtn)
        aliPayBtn?.setOnClickListener {
            bottomSheetDialog.dismiss()
            createAliOrder()
        }
        bottomSheetDialog.show()
    }
}
