/*
 * Shows a checkout bottom sheet for buying a quantity of boxes from a series. It reads the series,
 * the checkout data and a flag from its arguments, then builds one quantity button per option and
 * a coupon picker. Changing the quantity or the chosen coupon re-runs calculatePrice.
 * calculatePrice compares the amount due with the balance and shows either a balance pay button or
 * the WeChat and Alipay buttons. A successful payment closes the sheet and opens the box-opening
 * screen, and pending payment requests are disposed when the view is destroyed.
 */
package com.raltenex.android.blindbox.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.core.view.get

import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.OpenMultiBoxActivity
import com.raltenex.android.blindbox.bean.CheckoutBean
import com.raltenex.android.blindbox.bean.CheckoutCoupon
import com.raltenex.android.blindbox.bean.OrderStatus
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.net.repo.PayRepo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.util.Locale

import kotlin.properties.Delegates

import unnamed.safeLet
import unnamed.showToast

/**
 * Built through instance(), which puts the inputs into arguments where they survive recreation;
 * the framework re-creates it through the no-arg constructor.
 */
class CheckoutFragment : BottomSheetDialogFragment() {

    /**
     * Read from the arguments in onCreate; a missing key leaves it null, and then price and
     * payment code fall back to zero or do nothing.
     */
    internal var mSeriesView: SeriesBean? = null
    internal var mCheckoutDialogBean: CheckoutBean? = null
    /**
     * The China locale formats amounts as yuan, so a float of 24.7 is shown as ¥24.70.
     */
    internal val mCurrencyFormatter = NumberFormat.getCurrencyInstance(Locale.CHINA)
    /**
     * Holds every payment subscription so onDestroyView can cancel those still running.
     */
    internal val mDisposables = CompositeDisposable()

    /**
     * Starts at 0, so the first quantity picked in initOpenBoxNum counts as a change and fills in
     * the prices. Assigning the current value again does not recalculate.
     */
    var mQty by Delegates.observable(0) { _, old, new ->
        if (old != new) {
            calculatePrice()
        }
    }
    /**
     * Chooses which list of quantities initOpenBoxNum shows. It is set only through
     * setIsFromSingle and is not kept in the arguments.
     */
    private var fromSingle = false
    /**
     * Kept from onCreateView so createButton can inflate the quantity buttons.
     */
    private var inflater: LayoutInflater? = null

    /**
     * Like mQty, it recalculates only when the coupon actually changes; null means no coupon.
     */
    internal var mCheckedCoupon by Delegates.observable<CheckoutCoupon?>(null) { _, old, new ->
        if (old != new) {
            calculatePrice()
        }
    }

    private var mAllowSingle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSeriesView = arguments?.getParcelable("series")
        mCheckoutDialogBean = arguments?.getParcelable("checkoutDialogBean")
        // If there are no arguments or the key is missing, this is false.
        mAllowSingle = arguments?.getBoolean("allowSingle") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.inflater = inflater
        return inflater.inflate(R.layout.fragment_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The close icon only dismisses the sheet and starts no request.
        requireView().findViewById<ImageView>(R.id.mIvFork).setOnClickListener {
            this@CheckoutFragment.dismiss()
        }

        // Builds the quantity buttons first. Picking the first one sets mQty, which gives the
        // first price calculation.
        initOpenBoxNum()
        initCoupon()
    }

    private fun initCoupon() {
        requireView().findViewById<LinearLayout>(R.id.mCouponContainer).setOnClickListener {
            activity?.let { act ->
                val checkedIndex =
                    mCheckoutDialogBean?.coupons?.indexOf(mCheckedCoupon) ?: -1
                CouponFragment
                    .instance(mCheckoutDialogBean?.coupons ?: listOf(), checkedIndex)
                    .show(act.supportFragmentManager) { coupon ->
                        val checkedIndex =
                            mCheckoutDialogBean?.coupons?.indexOf(coupon) ?: -1
                        // Only a coupon found in the checkout list is kept. A null or unknown
                        // result clears the choice and the label, and the observer on
                        // mCheckedCoupon then reprices in both cases.
                        if (checkedIndex >= 0) {
                            mCheckedCoupon = coupon
                            requireView().findViewById<TextView>(R.id.mTvCoupon).text =
                                getString(
                                    R.string.coupon_price, mCurrencyFormatter.format(
                                        mCheckedCoupon?.price?.toFloat() ?: 0.0f
                                    )
                                )
                        } else {
                            mCheckedCoupon = null
                            requireView().findViewById<TextView>(R.id.mTvCoupon).text = ""
                        }
                    }
            }
        }
    }

    /**
     * Fills in the price and payment views from the series price, mQty, the coupon and the
     * balance. For example, price 9.9 × 3 = 29.7, minus a 5 coupon gives 24.7 to pay. With balance
     * 10 the extra-payment branch shows 14.7 due by WeChat or Alipay; with balance 30 it offers
     * the balance button for 24.7. The try/catch keeps a call made without a view, where
     * requireView throws, from crashing.
     */
    internal fun calculatePrice() {
        try {
            val orderPrice = (mSeriesView?.price?.toFloat() ?: 0.0f) * mQty
            requireView().findViewById<TextView>(R.id.mTvOrderPrice).text =
                mCurrencyFormatter.format(orderPrice)

            val balance = mCheckoutDialogBean?.balance?.toFloat() ?: 0.0f
            val coupon = mCheckedCoupon?.price?.toFloat() ?: 0.0f
            var payment = orderPrice - coupon
            // A coupon larger than the order gives 0, not a negative amount, so any balance of 0
            // or more then goes to the balance branch.
            if (payment < 0) {
                payment = 0F
            }

            requireView().findViewById<TextView>(R.id.mTvBalance).text =
                getString(
                    R.string.current_payment, mCurrencyFormatter.format(
                        balance
                    )
                )

            // Only when the balance is strictly lower than the amount due are the two external
            // payment methods offered; an exactly equal balance pays from balance.
            if (balance < payment) {
                requireView().findViewById<TextView>(R.id.mTvPaymentPrice).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.mTvPaymentPrice).text =
                    getString(
                        R.string.balance_payment, mCurrencyFormatter.format(
                            balance
                        )
                    )

                requireView().findViewById<TextView>(R.id.mTvThirdPay).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mTvThirdPay).text =
                    getString(R.string.extra_payment, mCurrencyFormatter.format(payment - balance))

                requireView().findViewById<Button>(R.id.mBtnPaymentImmediate).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.mBtnWechatPay).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.mBtnAlipay).visibility = View.VISIBLE

                requireView().findViewById<LinearLayout>(R.id.mBtnWechatPay)
                    .visibility = View.VISIBLE
                // setOnClickListener replaces the listener set by the previous calculation, so
                // only one listener is active. The lambda reads mQty and mCheckedCoupon when it is
                // clicked, so it uses the current choice.
                requireView().findViewById<LinearLayout>(R.id.mBtnWechatPay)
                    .setOnClickListener {
                        // Without a series there is no series_id to pay for, so the click does
                        // nothing.
                        mSeriesView?.let {
                            mDisposables.add(
                                PayRepo
                                    .doWeChatPay(it.series_id, mQty, mCheckedCoupon?.code)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSubscribe {
                                        // doOnSubscribe shows the loading overlay when the request
                                        // starts, and doFinally hides it after success, error or
                                        // disposal.
                                        showLoading("正在支付...")
                                    }
                                    .doFinally {
                                        dimissLoading()
                                    }
                                    .subscribe { t1: OrderStatus?, t2: Throwable? ->
                                        t1?.let {
                                            dismiss()
                                            gotoPayment(t1)
                                        }
                                        t2?.let {
                                            it.printStackTrace()
                                            showToast("支付失败")
                                        }
                                    }
                            )
                        }
                    }

                requireView().findViewById<LinearLayout>(R.id.mBtnAlipay)
                    .visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.mBtnAlipay)
                    .setOnClickListener {
                        // Alipay also needs the host activity to launch its payment flow, so both
                        // the series and the activity must be non-null.
                        safeLet(mSeriesView, activity) { series, act ->
                            mDisposables.add(
                                PayRepo
                                    .doAliPay(act, series.series_id, mQty, mCheckedCoupon?.code)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSubscribe {
                                        showLoading("正在支付...")
                                    }
                                    .doFinally {
                                        dimissLoading()
                                    }
                                    .subscribe { t1: OrderStatus?, t2: Throwable? ->
                                        t1?.let {
                                            dismiss()
                                            gotoPayment(t1)
                                        }
                                        t2?.let {
                                            it.printStackTrace()
                                            showToast("支付失败")
                                        }
                                    }
                            )
                        }
                    }
            } else {
                // In this branch the balance covers everything, so the label shows the full amount
                // due, not the balance.
                requireView().findViewById<TextView>(R.id.mTvPaymentPrice).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.mTvPaymentPrice).text =
                    getString(
                        R.string.balance_payment, mCurrencyFormatter.format(
                            payment
                        )
                    )

                requireView().findViewById<TextView>(R.id.mTvThirdPay).visibility = View.GONE

                requireView().findViewById<Button>(R.id.mBtnPaymentImmediate).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.mBtnPaymentImmediate)
                    .setOnClickListener {
                        mSeriesView?.let {
                            // Pays the balance case through the same PayRepo.doWeChatPay call but
                            // shows no loading overlay. An error shows the throwable's message,
                            // falling back to the fixed text.
                            mDisposables.add(
                                PayRepo
                                    .doWeChatPay(it.series_id, mQty, mCheckedCoupon?.code)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { t1: OrderStatus?, t2: Throwable? ->
                                        t1?.let {
                                            dismiss()
                                            gotoPayment(t1)
                                        }
                                        t2?.let {
                                            it.printStackTrace()
                                            showToast(it.message ?: "支付失败")
                                        }
                                    }
                            )
                        }
                    }
                // Hides the external methods that an earlier calculation with a lower balance may
                // have shown.
                requireView().findViewById<LinearLayout>(R.id.mBtnWechatPay).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.mBtnAlipay).visibility = View.GONE
            }
            // Re-applied after each recalculation, so the window stays without its dim background.
            initWindow()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun initWindow() {
        super.initWindow()
        // Clearing the dim flag after the base setup leaves the screen behind the sheet
        // undarkened.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Uses the container only for layout params and does not attach, because the caller adds the
     * button itself. It needs onCreateView to have stored the inflater; otherwise casting null to
     * Button throws.
     */
    private fun createButton(): Button {
        return inflater?.inflate(
            R.layout.open_num_btn_payment_dialog,
            requireView().findViewById(R.id.mOpenNumContainer),
            false
        ) as Button
    }

    /**
     * Puts one button in the container per quantity, each tagged with its value. Clicking a button
     * deselects all siblings, selects it and sets mQty, which reprices. initQty, if given, selects
     * the matching button. With no initQty, as in onViewCreated, the first button is selected.
     */
    private fun initOpenBoxNum(initQty: Int? = null) {
        var isSelected = false

        // fromSingle must be set before the view is created to affect this choice.
        if (fromSingle) {
            mSeriesView?.single_qty_items?.forEach { item ->
                val button = createButton()
                button.text = button.resources.getString(R.string.open_num_box, item.value)
                button.tag = item.value
                button.setOnClickListener {
                    val container = requireView().findViewById<LinearLayout>(R.id.mOpenNumContainer)
                    container.children.forEach { it.isSelected = false }
                    button.isSelected = true
                    mQty = item.value
                }
                if (initQty == item.value) {
                    button.isSelected = true
                    mQty = item.value
                    isSelected = true
                }
                requireView().findViewById<LinearLayout>(R.id.mOpenNumContainer)
                    .addView(button)
            }
        } else {
            mSeriesView?.qty_items?.forEach { item ->
                val button = createButton()
                button.text = button.resources.getString(R.string.open_num_box, item.value)
                button.tag = item.value
                button.setOnClickListener {
                    val container = requireView().findViewById<LinearLayout>(R.id.mOpenNumContainer)
                    container.children.forEach { it.isSelected = false }
                    button.isSelected = true
                    mQty = item.value
                }
                if (initQty == item.value) {
                    button.isSelected = true
                    mQty = item.value
                    isSelected = true
                }
                requireView().findViewById<LinearLayout>(R.id.mOpenNumContainer)
                    .addView(button)
            }
        }

        // Only lottery series get a custom button, whose text and tag take whatever quantity
        // ChooseOpenBoxQtyFragment returns.
        if (mSeriesView?.type == "lottery") {
            val button = createButton()
            button.text = button.resources.getString(R.string.custom)
            button.setOnClickListener {
                mSeriesView?.let { series ->
                    ChooseOpenBoxQtyFragment.instance(series)
                        .show(childFragmentManager) { qty ->
                            button.text =
                                button.resources.getString(R.string.open_num_box, qty)
                            button.tag = qty
                            val container =
                                requireView().findViewById<LinearLayout>(R.id.mOpenNumContainer)
                            container.children.forEach { it.isSelected = false }
                            button.isSelected = true
                            mQty = qty
                        }
                }
            }
            // An initQty that matched no preset button is shown on the custom button instead.
            if (initQty != null && !isSelected) {
                button.text = resources.getString(R.string.open_num_box, initQty)
                button.tag = initQty
                button.isSelected = true
                mQty = initQty
            }
            requireView().findViewById<LinearLayout>(R.id.mOpenNumContainer)
                .addView(button)
        }

        if (initQty == null) {
            // With an empty container nothing is selected and mQty stays 0, so no price is ever
            // calculated.
            if (requireView().findViewById<LinearLayout>(R.id.mOpenNumContainer).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.mOpenNumContainer)[0].isSelected =
                    true
                // The untagged custom button yields 0, which equals the starting mQty, so no
                // recalculation happens in that case.
                mQty = requireView().findViewById<LinearLayout>(R.id.mOpenNumContainer)[0].tag as? Int
                    ?: 0
            }
        }
    }

    private fun openMultiBoxActivity(
        series: SeriesBean,
        count: Int,
        coupon: String?,
        orderStatus: OrderStatus?
    ) {
        activity?.let {
            val intent = Intent(it, OpenMultiBoxActivity::class.java)
            intent.putExtra("series", series)
            intent.putExtra("count", count)
            intent.putExtra("coupon", coupon)
            intent.putExtra("orderStatus", orderStatus)
            // Started from the host activity with request code 100, so that activity receives the
            // result and this fragment does not.
            it.startActivityForResult(intent,100)
        }
    }

    internal fun gotoPayment(orderStatus: OrderStatus?) {
        // More than one box goes to the multi-box activity. A quantity of 1, or the 0 left when
        // nothing was picked, shows the single-box dialog. In both cases a missing coupon is
        // passed as an empty code.
        if (mQty > 1) {
            mSeriesView?.let {
                openMultiBoxActivity(it, mQty, mCheckedCoupon?.code ?: "", orderStatus)
            }
        } else {
            safeLet(activity, mSeriesView) { act, series ->
                OpenSingleBoxFragment.instance(series, mQty, mCheckedCoupon?.code ?: "", orderStatus)
                    .show(act.supportFragmentManager, "openBoxDialog")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels payment requests still running so their callbacks do not touch a destroyed view.
        if (mDisposables.isDisposed.not()) {
            mDisposables.dispose()
        }
    }

    companion object {

        /**
         * The argument keys must match the ones read in onCreate.
         */
        fun instance(
            seriesView: SeriesBean,
            checkoutDialogBean: CheckoutBean,
            allowSingle: Boolean
        ): CheckoutFragment = CheckoutFragment().apply {
            arguments = Bundle().apply {
                putParcelable("series", seriesView)
                putParcelable("checkoutDialogBean", checkoutDialogBean)
                putBoolean("allowSingle", allowSingle)
            }
        }
    }

    /**
     * Call before the fragment's view is created, since initOpenBoxNum reads the flag only once,
     * from onViewCreated.
     */
    public fun setIsFromSingle(fromSingle:Boolean){
        this.fromSingle=fromSingle
    }
}
