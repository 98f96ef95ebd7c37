/*
 * Shows the shipping and tracking details for one order. The order id comes from the intent extra
 * and is sent to BoxsRepo.getExpressInfo. The reply fills a vertical list of tracking entries and
 * three header labels. initRecyclerView binds the adapter to the shared expressItems list, so
 * results are copied into that same list rather than replacing it. A loading indicator is shown
 * when the request is subscribed and hidden in doFinally, whichever way the request ends.
 */
package com.raltenex.android.blindbox.activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.LogisticsInfoAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.ExpressItem
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import kotlinx.android.synthetic.main.activity_express.*

class ExpressActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_express
    }

    override fun initView() {
        mTvTitle.text = "物流信息"
        mIvBack.setOnClickListener { finish() }
        initRecyclerView()
    }

    override fun initData() {

    }

    override fun start() {
        // The same id is shown in mOrderNum and passed unchanged to the request.
        val orderId = intent.getStringExtra("intent_order_id_extra")
        mOrderNum.text = orderId
        BoxsRepo.getExpressInfo(orderId).doOnSubscribe {
            showLoading()
        }.doFinally {
            dimissLoading()
        }.subscribe({
            if (it != null){
                // Clearing and refilling in place keeps the adapter pointing at the list object it
                // was built with.
                expressItems.clear()
                expressItems.addAll(it.list!!)
                // If initRecyclerView has not run yet, the ?. call skips this refresh.
                logisticsInfoAdapter?.notifyDataSetChanged()
                tv_deliver_company.text = it.typename
                tv_waybill_number.text = it.number
                tv_logistics_status.text = it.deliverystatus
            }
        },{
        })
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // An alpha of 0 adds no translucent overlay on top of the action-bar colour.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    private fun initRecyclerView() {
        rv_logistics.layoutManager = LinearLayoutManager(this)
        rv_logistics.isFocusable = false
        // With nested scrolling off, the list does not take part in nested scrolling with a
        // parent.
        rv_logistics.isNestedScrollingEnabled = false
        // Fixed size tells RecyclerView that adapter changes never alter its own size, which
        // avoids a relayout on each refresh.
        rv_logistics.setHasFixedSize(true)
        logisticsInfoAdapter = LogisticsInfoAdapter(this, R.layout.logistics_recycler_item, expressItems)
        rv_logistics.adapter = logisticsInfoAdapter
    }

    private var logisticsInfoAdapter: LogisticsInfoAdapter? = null
    private var expressItems: MutableList<ExpressItem> = ArrayList()
}
