/*
 * Shows one order's detail screen. start takes an order id from the launching intent and fetches
 * the detail through BoxsRepo, showing a loading indicator when the request is subscribed and
 * dismissing it when the stream ends. On success it refills the goods list, fills the status,
 * shipping, contact, time and remark views through initOrderInfo, and loads the order's HTML
 * content into the WebView. The status string and card_type together decide whether the
 * delivery-type section or the charge section appears. start writes into the adapter and WebView
 * that initView sets up.
 */
package com.raltenex.android.blindbox.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.CardListRecyclerViewAdapter
import com.raltenex.android.blindbox.adapter.OrderDetailListRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.CardItem
import com.raltenex.android.blindbox.bean.ItemOrder
import com.raltenex.android.blindbox.bean.OrderDetail
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_order_detail.*
import unnamed.isDebuggable
import unnamed.dateFormat
import unnamed.generateCenterSpannableText
import unnamed.showToast

class OrderDetailActivity :BaseActivity() {
    /**
     * Created in initRecyclerView over orderList; the safe calls skip the refresh if it was never
     * created.
     */
    private var orderListRecyclerViewAdapter: OrderDetailListRecyclerViewAdapter? = null
    /**
     * start clears and refills this same list instance and then calls notifyDataSetChanged,
     * relying on the adapter built over this list to show the new rows.
     */
    private var orderList:MutableList<ItemOrder> = arrayListOf()
    override fun layoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initView() {
        mTvTitle.text=resources.getString(R.string.order_detail)
        mIvBack.setOnClickListener { finish() }
        initRecyclerView()
        initWebView()
    }

    override fun initData() {

    }

    /**
     * 富文本处理逻辑
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // WebView.setWebContentsDebuggingEnabled exists only from API 19, and remote debugging is
        // turned on only in a debuggable build.
        if (Build.VERSION.SDK_INT >= 19 && isDebuggable()) {  //版本适配
            WebView.setWebContentsDebuggingEnabled(true)
        }
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.setSupportZoom(true)

        //适应屏幕，内容将自动缩放
        mWebView.settings.useWideViewPort = true
        // A scale of 1 combined with the wide viewport and overview mode lets the page start
        // zoomed out to fit the screen width instead of at its natural size.
        mWebView.setInitialScale(1)
        mWebView.settings.loadWithOverviewMode = true
        // defaultFontSize takes a whole number, so the sp_12 dimension, already converted to
        // pixels by getDimension, is rounded, e.g. 31.5 becomes 32.
        mWebView.settings.defaultFontSize=resources.getDimension(R.dimen.sp_12).roundToInt()

        mWebView.webChromeClient = WebChromeClient()

        //处理跳转
        mWebView.webViewClient = object : WebViewClient() {
        }
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager=LinearLayoutManager(this)
        orderListRecyclerViewAdapter= OrderDetailListRecyclerViewAdapter(R.layout.order_list_item,orderList)

        mRecyclerView.adapter=orderListRecyclerViewAdapter

        orderListRecyclerViewAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
            }
        }
        // With nested scrolling off, the list does not scroll on its own, so an enclosing
        // scrolling parent can move it together with the rest of the page.
        mRecyclerView.isNestedScrollingEnabled = false
    }

    override fun start() {
        // Null if the extra is missing; it is passed to getOrderDetail unchanged.
        var orderId= intent.getStringExtra("order_id")

        BoxsRepo.getOrderDetail(orderId)
            .doOnSubscribe { showLoading() }
            .doFinally { dimissLoading() }
            .subscribe({
                // A null detail skips every UI update, leaving the screen as the layout defines
                // it.
                it?.let {
                orderList.clear()
                // The non-null assertion throws if the detail carries no items list.
                orderList.addAll(it.items!!)
                orderListRecyclerViewAdapter?.notifyDataSetChanged()
                initOrderInfo(it)
                // With a null base URL, relative links and resources in the HTML resolve against
                // about:blank.
                mWebView.loadDataWithBaseURL(null, it.content, "text/html", "utf-8", null)
                }
            },{

            })
    }

    /**
     * 加载订单信息
     */
    private fun initOrderInfo(orderDetail: OrderDetail) {
        val status=orderDetail.status
        mStatusText.text=orderDetail.status_text
        // Each known status picks its icon; any other value keeps whatever image the view already
        // had.
        when(status){
            "wait_pay"->{
                mStatusImg.setImageResource(R.drawable.wait_pay)
            }
            "wait_send" -> {
                mStatusImg.setImageResource(R.drawable.wait_send)
            }

            "wait_receive" -> {
                mStatusImg.setImageResource(R.drawable.wait_receive)
            }
            "cancel" -> {
                mStatusImg.setImageResource(R.drawable.cancel)
            }
            "success" -> {
                mStatusImg.setImageResource(R.drawable.success)
            }
            else -> {
            }
        }

        mExpressLy.visibility= if(orderDetail.express==null) View.GONE else View.VISIBLE

        orderDetail.express?.let {
            mExpress.text=it.status
            mExpressTime.text=it.time
        }

        mExpressLy.setOnClickListener {
            var orderId:String= mOrderNum.text.toString().trim()
            var intent=Intent(this,ExpressActivity::class.java)
            intent.putExtra("intent_order_id_extra",orderId)
            startActivity(intent)
        }

        mUserInfo.text="${orderDetail.name} ${orderDetail.mobile}"
        mAddress.text=orderDetail.address
        mOrderNum.text=orderDetail.order_id
        mCompany.text=orderDetail.express_name
        mExpressNum.text=orderDetail.express_no
        orderDetail.created_at?.let {
            // The timestamp is treated as seconds and scaled to milliseconds for Date, e.g. 90
            // becomes 90000 ms.
            mPlaceTime.text=Date(it.toLong()*1000).dateFormat()
        }
        orderDetail.send_at?.let {
            mSendTime.text=Date(it.toLong()*1000).dateFormat()
        }
        orderDetail.paid_at?.let {
            mPayTime.text=Date(it.toLong()*1000).dateFormat()
        }

        mCopy.setOnClickListener {
            val orderId= mOrderNum.text.toString().trim()
            val clipboardManager=getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData=ClipData.newPlainText("order_id",orderId)
            clipboardManager.setPrimaryClip(clipData)
            this@OrderDetailActivity.showToast("复制订单号成功")
        }

        // 备注
        if(TextUtils.isEmpty(orderDetail.remark)){
            // An empty or null remark hides the row, so no bare label is shown.
            mRemark.visibility=View.GONE
        }else{
            mRemark.visibility=View.VISIBLE
            mRemark.text="备注:"+orderDetail.remark
        }

        // 平台消息
        if(TextUtils.isEmpty(orderDetail.admin_remark)){
            mAdminContainer.visibility=View.GONE
        }else{
            mAdminContainer.visibility=View.VISIBLE
            mAdminRemark.text=orderDetail.admin_remark
        }

        // 待发货的时候显示发货类型
        if(!TextUtils.isEmpty(orderDetail.card_type) && status== "wait_send"){
            // Shown only when the order is waiting to ship and has a card type; for custom, the
            // phone number is appended after the label.
            mDeliverContainer.visibility=View.VISIBLE
            if(orderDetail.card_type== "custom"){
                mDeliverType.text=orderDetail.card_type_label
                // The number is styled by generateCenterSpannableText in the price colour at size
                // factor 1.0 and appended, so the label stays in front of it.
                mDeliverType.append(generateCenterSpannableText(orderDetail.card_mobile, resources.getColor(R.color.price_text_color), 1.0f))
            }else{
                mDeliverType.text=orderDetail.card_type_label
            }
        }else{
            mDeliverContainer.visibility=View.GONE
        }

        // 待收货并且有类型的时候才显示卡列表
        if(!TextUtils.isEmpty(orderDetail.card_type) && status== "wait_receive"){
            // Shown only while waiting for receipt with a card type: custom orders show just the
            // target phone number, while every other type shows the type label and the card list.
            mChargeContainer.visibility=View.VISIBLE
            if(orderDetail.card_type== "custom"){
                mChargeTitle.text="已充值话费到指定手机号"
                mChargeType.visibility=View.GONE
                mChargePhone.visibility=View.VISIBLE
                mChargeRecyclerView.visibility=View.GONE
                mChargePhone.text=orderDetail.card_mobile
            }else{
                mChargePhone.visibility=View.GONE
                mChargeRecyclerView.visibility=View.VISIBLE
                mChargeType.visibility=View.VISIBLE
                mChargeTitle.text="充值卡类型"
                mChargeType.text=orderDetail.card_type_label
                initChargeRecyclerView(orderDetail.cards)
            }
        }else{
            mChargeContainer.visibility=View.GONE
        }
    }

    /**
     * 加载待收货的充值卡片列表
     */
    private fun initChargeRecyclerView(cards:List<CardItem>?) {
        // A fresh layout manager and adapter are set on every call, so reloading the detail
        // replaces the previous card list rather than adding to it.
        mChargeRecyclerView.layoutManager=LinearLayoutManager(this)
        val pendingReceiveRecyclerViewAdapter= CardListRecyclerViewAdapter(R.layout.card_order_list_item,cards)
        mChargeRecyclerView.adapter=pendingReceiveRecyclerViewAdapter
        pendingReceiveRecyclerViewAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item=cards?.get(position)
            // Only the copy button is handled; other child clicks do nothing.
            when(view.id){
                R.id.btn_copy->{
                    // The card number and password are joined on two lines; a missing item puts
                    // "null" in both places.
                    val txt="卡号：${item?.card_id}\n卡密：${item?.pwd}"
                    val clipboardManager=getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData=ClipData.newPlainText("card_id",txt)
                    clipboardManager.setPrimaryClip(clipData)
                    this@OrderDetailActivity.showToast("已复制卡号卡密")
                }
            }
        }
        mRecyclerView.isNestedScrollingEnabled = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after super.onDestroy so its resources are released when the
        // screen closes.
        mWebView.destroy()
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // The last argument is the status bar alpha; 0 applies the colour with no translucent
        // overlay, and setDarkMode then switches the status bar icons to dark.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac),0)
        StatusBarUtil.setDarkMode(this)
    }
}
