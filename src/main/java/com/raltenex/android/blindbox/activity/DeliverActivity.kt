/*
 * Lets the user ship blind-box items that were passed in by id, and pay the freight from balance,
 * WeChat Pay or Alipay. start() loads the checkout, and initDeliverInfo fills in the address, the
 * items and the amounts, and shows either the balance button or the two external payment buttons.
 * Each create method checks the address and carrier choice, then asks PayRepo for an order. A
 * balance order finishes at once. An external order stores order_id and hands pay_info to the
 * payment SDK, whose listener either queries the order status or cancels the order. The fields
 * address_id, carrierItem, has_mobile_card, ids and order_id are written by earlier steps and read
 * by later ones, and the address can be replaced through AddressManageActivity.
 */
package com.raltenex.android.blindbox.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.Constants
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.CarrierRecyclerAdapter
import com.raltenex.android.blindbox.alipay.AliPay
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.AddressItem
import com.raltenex.android.blindbox.bean.CarrierItem
import com.raltenex.android.blindbox.bean.CheckOutResult
import com.raltenex.android.blindbox.callback.IPayCallback
import com.raltenex.android.blindbox.net.repo.DanRepo
import com.raltenex.android.blindbox.net.repo.PayRepo
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.raltenex.android.blindbox.widget.toasty.Toasty
import com.raltenex.android.blindbox.wxapi.WXAPIProxy
import com.raltenex.android.blindbox.wxapi.wxpay.WXPayInfo

import kotlinx.android.synthetic.main.activity_deliver.*

import unnamed.showToast
import unnamed.sub

/**
 * Finishes with RESULT_OK only after a balance order succeeds or a server status query reports
 * payment, and with RESULT_CANCELED after a confirmed cancel or an unpaid status.
 */
class DeliverActivity : BaseActivity() {

    // 地址
    private var address_id: Long? = null

    // 如果存在充值卡，则必须选择类型
    private var has_mobile_card = false
    /**
     * The carrier row the user checked. It stays null until a checkbox is tapped, and each create
     * method sends its id, or an empty string when it is null.
     */
    private var carrierItem: CarrierItem? = null

    /**
     * Created only when the checkout reports a mobile card. While it is null, the phone number
     * sent falls back to an empty string.
     */
    private var carrierRecyclerAdapter: CarrierRecyclerAdapter? = null

    // 盲盒item
    private var ids: String? = null

    // 创建成功后的id，用于取消订单
    private var order_id: String? = null

    override fun layoutId(): Int = R.layout.activity_deliver

    override fun initView() {
        mTvTitle.text =resources.getString(R.string.my_box_detail)
        mIvBack.setOnClickListener {
            finish()
        }

        // The balance path, shown only when the balance covers the freight.
        mPayBtn.setOnClickListener {
            createDeliverOrder()
        }

        mBtnWechatPay.setOnClickListener {
            createWxDeliverOrder()
        }

        mBtnAlipay.setOnClickListener {
            createAliDeliverOrder()
        }
        // The flag extra opens the address screen for choosing. The picked address comes back in
        // onActivityResult under the same request code.
        ry_address.setOnClickListener {
            startActivityForResult(Intent(this, AddressManageActivity::class.java)
                    .apply { putExtra("intent_address_choose_extra", true) },
                    Constants.INTENT_REQUEST_CODE_SELECT_ADDRESS)
        }

    }

    private fun initRecyclerView(carriers: MutableList<CarrierItem>) {
        mCarrierContainer.visibility = View.VISIBLE
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        carrierRecyclerAdapter = CarrierRecyclerAdapter(R.layout.carrier_list_recycler_item, carriers)
        mRecyclerView.adapter = carrierRecyclerAdapter
        // Keeps a single selection by moving the isSelected flag from the old carrier to the new
        // one. For example, checking row 0 and then row 2 leaves row 0 false and row 2 true, and
        // then the whole list is redrawn.
        carrierRecyclerAdapter?.setOnItemChildClickListener { adapter, view, position ->
            var carrierItem = carriers[position]
            if (view.id == R.id.cb_box) {
                this.carrierItem?.isSelected = false
                this.carrierItem = carrierItem
                this.carrierItem?.isSelected = true
                carrierRecyclerAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 发货
     */
    @SuppressLint("CheckResult")
    private fun createDeliverOrder() {
        // address_id is set either by the checkout result or by the address chooser. Without it no
        // request is made.
        if (address_id == null) {
            showToast(this, "请选择地址信息")
            return

        }
        var phoneNumber = carrierRecyclerAdapter?.phoneNumber ?: ""
        var carrierId = carrierItem?.id ?: ""
        // A carrier must be picked when the checkout has a mobile card. A carrier with id "custom"
        // also needs a phone number, so carrierId "custom" with an empty number shows a toast and
        // sends nothing.
        if (has_mobile_card && carrierItem == null) {
            showToast(this, "请选择充值卡发货类型")
            return
        } else if ("custom" == carrierId && TextUtils.isEmpty(phoneNumber)) {
            showToast(this, "请输入需要充值的号码")
            return
        }

        val remark = mRemarkEdit.text.toString().trim()
        // ids was read from the intent in start(), and address_id was checked above.
        PayRepo.createDeliverOrder(ids!!, address_id!!, carrierId, phoneNumber, remark)
                .compose(SchedulerUtils.ioToMain())
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe({
                    // The balance order is treated as paid on creation, so no status query
                    // follows.
                    order_id = it.order_id
                    Toasty.success(this, "支付成功", Toast.LENGTH_SHORT, true).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {

                })
    }

    /**
     * 微信支付创建订单
     */
    private fun createWxDeliverOrder() {
        if (address_id == null) {
            showToast(this, "请选择地址信息")
            return

        }
        var phoneNumber = carrierRecyclerAdapter?.phoneNumber ?: ""
        var carrierId = carrierItem?.id ?: ""
        if (has_mobile_card && carrierItem == null) {
            showToast(this, "请选择充值卡发货类型")
            return
        } else if ("custom" == carrierId && TextUtils.isEmpty(phoneNumber)) {
            showToast(this, "请输入需要充值的号码")
            return
        }

        val remark = mRemarkEdit.text.toString().trim()
        PayRepo.createWxDeliverOrder(ids!!, address_id!!, carrierId, phoneNumber, remark)
                .compose(SchedulerUtils.ioToMain())
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe({
                    // order_id must be stored before the SDK is started, because every listener
                    // callback reads it with !!.
                    order_id = it.order_id
                    payWithWx(it.pay_info)
                }, {
                })
    }

    /**
     * 支付宝支付创建订单
     */
    private fun createAliDeliverOrder() {
        if (address_id == null) {
            showToast(this, "请选择地址信息")
            return

        }
        // This checks the carrier before reading the fields, unlike the other two create methods,
        // but the toasts and early returns come out the same.
        if (has_mobile_card && carrierItem == null) {
            showToast(this, "请选择充值卡发货类型")
            return
        }
        var phoneNumber = carrierRecyclerAdapter?.phoneNumber ?: ""
        var carrierId = carrierItem?.id ?: ""
        if ("custom" == carrierId && TextUtils.isEmpty(phoneNumber)) {
            showToast(this, "请输入需要充值的号码")
            return
        }

        val remark = mRemarkEdit.text.toString().trim()
        PayRepo.createAliDeliverOrder(ids!!, address_id!!, carrierId, phoneNumber, remark)
                .compose(SchedulerUtils.ioToMain())
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe({
                    // As in the WeChat path, the order id is kept so the listener can query or
                    // cancel this order.
                    order_id = it.order_id
                    payWithAli(it.pay_info)
                }, {

                })
    }

    /**
     * Both SDK calls use the same listener, so the code after payment does not depend on the
     * channel.
     */
    private fun payWithWx(wxPayInfo: WXPayInfo) {
        WXAPIProxy.getInstance().pay(wxPayInfo, listener)
    }

    private fun payWithAli(payInfo: String) {
        AliPay.getInstance().pay(this, payInfo, listener)
    }

    /**
     * Shared by WeChat Pay and Alipay. A success is checked with the server before the result is
     * set, and a cancel or a failure also cancels the order on the server.
     */
    var listener: IPayCallback = object : IPayCallback {
        // The SDK's success report is not final; the server status decides the result.
        override fun success() {
            queryDeliverOrderStatus(order_id!!)
        }

        override fun cancel() {
            cancelDeliverOrder(order_id!!)
        }

        // The SDK code and message are dropped, and the user sees a fixed failure text.
        override fun failed(code: Int, message: String) {
            cancelDeliverOrder(order_id!!, "支付失败")
        }

    }


    @SuppressLint("CheckResult")
    private fun cancelDeliverOrder(order_id: String, msg: String = "用户取消支付") {
        PayRepo.cancelDeliverOrder(order_id)
                .compose(SchedulerUtils.ioToMain())
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe({
                    showToast(this, msg)
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }, {})
    }


    @SuppressLint("CheckResult")
    private fun queryDeliverOrderStatus(order_id: String) {
        PayRepo.queryDeliverOrderStatus(order_id)
                .compose(SchedulerUtils.ioToMain())
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe({
                    // Only status 1 counts as paid. Any other value finishes the screen as
                    // cancelled.
                    if (it.status == 1) {
                        Toasty.success(this, "支付成功", Toast.LENGTH_SHORT, true).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        showToast(this, "支付失败")
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }, {
                    // The payment may have gone through, so the user is sent to the order, not told
                    // that it failed.
                    showToast(this, "支付结果查询失败，请在订单中查看")
                })
    }

    override fun initData() {

    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun start() {
        // The user id and the item ids together select the checkout on the server.
        var userid = MyApplication.getInstance().userid

        ids = intent.getStringExtra("deliver_items")
        DanRepo.getCheckOutOrder(userid, ids!!)
                .doOnSubscribe { showLoading() }
                .doFinally { dimissLoading() }
                .subscribe({
                    initDeliverInfo(it)
                    // Only the value 1 turns on the carrier requirement and shows the carrier
                    // list. Otherwise has_mobile_card stays false and the adapter stays null.
                    if (it.has_mobile_card == 1){
                        has_mobile_card = true
                        initRecyclerView(it.carriers.toMutableList())
                    }

                }, {

                })
    }

    @SuppressLint("SetTextI18n")
    private fun initDeliverInfo(result: CheckOutResult) {
        var addressItem = result.address
        // With no address, address_id stays null, so every create method stops at its address
        // check until one is chosen.
        if (addressItem != null) {
            mUserInfo.text = addressItem.name + " " + addressItem.mobile
            mAddress.text = addressItem.address
            address_id = addressItem.address_id
        } else {
            mUserInfo.text = "暂无收货地址信息"
            mAddress.text = "请点击管理地址信息"
        }

        val balance = result.balance
        val freight = result.freight
        var baVa = balance.toDouble()
        var freVa = freight.toDouble()
        // When baVa sub freVa is not negative, only mPayBtn shows and the label prints freight as
        // the server sent it. Otherwise both external buttons show, the label prints baVa, and
        // mAdditionalPay shows freVa sub baVa. Because baVa is a Double, a balance of "5" prints
        // as "5.0".
        if (baVa sub freVa >= 0) {
            mBtnAlipay.visibility = View.GONE
            mBtnWechatPay.visibility = View.GONE
            mPayBtn.visibility = View.VISIBLE
            mBalancePay.text = "余额支付￥$freight"
        } else {
            mBtnAlipay.visibility = View.VISIBLE
            mBtnWechatPay.visibility = View.VISIBLE
            mPayBtn.visibility = View.GONE
            mBalancePay.text = "余额支付￥$baVa"
            var addPay = freVa sub baVa
            mAdditionalPay.text = "您还需要支付$addPay"
        }
        // 当前余额
        mCurBalance.text = "当前余额￥$baVa"
        // 运费
        mFreight.text = "运费￥${result.freight}"

        // 商品items
        var items = result.items
        // Each item gets its own inflated row, which is appended to mGoodsContainer in list order.
        for (item in items) {
            // Inflated with no parent, so the row's own layout params are not applied until
            // addView attaches it.
            var view = LayoutInflater.from(this).inflate(R.layout.recovery_order_item, null, false)
            var ivGoodsImage = view.findViewById<ImageView>(R.id.iv_goods_image)
            var tvGoodsName = view.findViewById<TextView>(R.id.tv_goods_name)
            var tvGoodsPrice = view.findViewById<TextView>(R.id.tv_goods_price)

            var image = item.image
            ImageLoaderUtil.LoadImage(this, image, ivGoodsImage)
            tvGoodsName.text = item.name
            tvGoodsPrice.text = item.price
            mGoodsContainer.addView(view)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled chooser or missing data leaves the current address untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                Constants.INTENT_REQUEST_CODE_SELECT_ADDRESS -> {
                    var stringExtra = data.getStringExtra("intent_address_extra")
                    // The chooser returns the address as JSON. A null extra makes Gson return
                    // null, and the address is then left unchanged.
                    var addressItem = Gson().fromJson(stringExtra, AddressItem::class.java)
                    if (addressItem != null) {
                        mUserInfo.text = addressItem.name + " " + addressItem.mobile
                        mAddress.text = addressItem.address
                        address_id = addressItem.address_id
                    }
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * After the base setup, the bar is tinted with the action bar color at alpha 0 and switched to
     * dark mode.
     */
    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }
}
