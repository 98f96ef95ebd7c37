/*
 * Shows recharge price options in a two-column grid, lets the user pick one and pay through WeChat
 * or Alipay, then asks the server whether the recharge went through and shows the new balance.
 * start() loads the price list and current balance and preselects the first option, and tapping a
 * grid item moves the selection. Each pay button creates a recharge order through UserRepo, keeps
 * its recharge_id, and hands the returned pay info to the payment SDK with the shared callback.
 * When that callback reports success, queryOrderStatus confirms the order, and pressing back
 * returns the displayed balance to the caller.
 */
package com.raltenex.android.blindbox.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.jaeger.library.StatusBarUtil
import com.orhanobut.logger.Logger
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.PriceListRecyclerViewAdapter
import com.raltenex.android.blindbox.alipay.AliPay
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.PriceItem
import com.raltenex.android.blindbox.callback.IPayCallback
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.wxapi.WXAPIProxy
import com.raltenex.android.blindbox.wxapi.wxpay.WXPayInfo

import kotlinx.android.synthetic.main.activity_recharge.*

import unnamed.showToast

class RechargeActivity : BaseActivity() {
    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun layoutId(): Int {
        return R.layout.activity_recharge
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.mTvTitle)
        tvTitle.text = resources.getString(R.string.recharge_center)

        val mIvBack = findViewById<ImageView>(R.id.mIvBack)
        mIvBack.setOnClickListener {
            onBackPressed()
        }

        initRecyclerView()
    }

    private var priceList: MutableList<PriceItem> = mutableListOf()
    private var curPriceItem: PriceItem? = null
    private var priceListRecyclerViewAdapter: PriceListRecyclerViewAdapter? = null

    /**
     * The caller receives whatever balance the label currently shows under "intent_balance_extra"
     * with RESULT_OK. If the label is empty, for example because the index request failed, the
     * result is RESULT_CANCELED instead.
     */
    override fun onBackPressed() {
        val balance: String = mUserBalance.text.toString().trim()
        if (TextUtils.isEmpty(balance)) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            val intent = Intent()
            intent.putExtra("intent_balance_extra", balance)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = GridLayoutManager(this, 2)

        priceListRecyclerViewAdapter =
            PriceListRecyclerViewAdapter(R.layout.price_list_recycler_item, priceList)

        mRecyclerView.adapter = priceListRecyclerViewAdapter

        // Clearing the old item's flag before setting the new one keeps at most one option
        // selected, because curPriceItem always tracks the single marked item. A full
        // notifyDataSetChanged redraws both the old cell and the new one.
        priceListRecyclerViewAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = priceList[position]
            when (view.id) {
                R.id.fl_price_root -> {
                    curPriceItem?.isSelected = false
                    curPriceItem = item
                    curPriceItem?.isSelected = true
                    priceListRecyclerViewAdapter!!.notifyDataSetChanged()
                }
            }
        }

        // When nothing is selected, as with an empty price list, both pay buttons do nothing.
        mBtnWechatPay.setOnClickListener {
            if (curPriceItem != null) {
                createWxPay(curPriceItem!!.price_id!!)
            }
        }

        mBtnAlipay.setOnClickListener {
            if (curPriceItem != null) {
                createAliPay(curPriceItem!!.price_id!!)
            }
        }
    }

    private fun createAliPay(price_id: Int) {
        val userid = MyApplication.getInstance().userid
        // The loading indicator appears on subscribe, and doFinally hides it after either success
        // or error. recharge_id is stored before the SDK is launched so the success callback can
        // query that order.
        UserRepo.createAliReCharge(userid, price_id).doOnSubscribe {
            showLoading()
        }.doFinally() {
            dimissLoading()
        }.subscribe({
            recharge_id = it.recharge_id
            payWithAli(it.pay_info)
        }) {
            Logger.i("createWxPay", it.cause)
        }
    }

    /**
     * Both payment paths share this callback. A success from the SDK is not taken as proof of
     * payment and only triggers a server-side status check.
     */
    var callback: IPayCallback = object : IPayCallback {
        override fun failed(code: Int, message: String?) {
            Logger.i("wxPay", "failed")
            showToast("支付失败")
        }

        override fun cancel() {
            Logger.i("wxPay", "cancel")
            showToast("用户取消支付")
        }

        override fun success() {
            Logger.i("wxPay", "success")
            queryOrderStatus(recharge_id!!)
        }
    }


    private fun payWithAli(pay_info: String?) {
        AliPay.getInstance().pay(this, pay_info, callback)
    }

    private var recharge_id: String? = null

    private fun createWxPay(price_id: Int) {
        val userid = MyApplication.getInstance().userid
        UserRepo.createWxReCharge(userid, price_id).doOnSubscribe {
            showLoading()
        }.doFinally() {
            dimissLoading()
        }.subscribe({
            recharge_id = it.recharge_id
            payWithWechat(it.pay_info)
        }) {
            Logger.i("createWxPay", it.cause)
        }
    }

    private fun payWithWechat(pay_info: WXPayInfo?) {
        WXAPIProxy.getInstance().pay(pay_info, callback)
    }

    /**
     * Only status 1 counts as a completed recharge, and every other value is reported as a
     * failure. The balance label, which onBackPressed passes back, changes only on success.
     */
    private fun queryOrderStatus(recharge_id: String) {
        UserRepo.checkRechargeStatus(recharge_id).doOnSubscribe {
            showLoading()
        }.doFinally() {
            dimissLoading()
        }.subscribe({
            if (it.status == 1) {
                mUserBalance.text = it.balance
                showToast("充值成功")
            } else {
                showToast("充值失败")
            }
        }) {
            Logger.i("createWxPay", it.cause)
        }
    }

    /**
     * Clearing the list before adding the new items keeps repeated loads from piling up
     * duplicates. The first option is preselected so the pay buttons work without a tap first.
     */
    override fun start() {
        val userid = MyApplication.getInstance().userid
        UserRepo.getRechargeIndex(userid).doOnSubscribe {
            showLoading()
        }.doFinally {
            dimissLoading()
        }.subscribe({
            priceList.clear()
            priceList.addAll(it.price_list!!)
            if (priceList.size > 0) {
                curPriceItem = priceList[0]
                curPriceItem!!.isSelected = true
            }
            // The server sends is_first as an integer, and only 1 becomes true for the adapter.
            priceListRecyclerViewAdapter!!.is_first = it.is_first == 1
            mUserBalance.text = it.balance
            priceListRecyclerViewAdapter!!.notifyDataSetChanged()
        }) {
            // errors are ignored
        }
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Gives the status bar the action bar colour, and dark mode switches the status bar icons
        // to their dark style.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }


    override fun initData() {

    }

}
