/*
 * Bottom sheet that lists checkout coupons plus a trailing entry for using none, and returns the
 * confirmed choice through a callback. instance() packs the list and the starting index into the
 * arguments. onCreate copies them into mCouponList, appends the no-coupon entry and selects it
 * when the index is out of range. onViewCreated shows the list with the current index marked, and
 * each tap moves that mark.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.CouponSelectAdapter
import com.raltenex.android.blindbox.bean.CheckoutCoupon

import java.util.ArrayList

/**
 * The coupon list and starting index come in through the arguments Bundle that instance() fills.
 */
class CouponFragment : BottomSheetDialogFragment() {

    /**
     * Holds only the coupons from the arguments; mCouponList holds these plus the no-coupon entry,
     * and every index refers to mCouponList.
     */
    var data: List<CheckoutCoupon> = listOf()
    private var mCheckedIndex = -1

    private var mOnClick: ((coupon: CheckoutCoupon) -> Unit)? = null
    private val mCouponList: ArrayList<CheckoutCoupon> = ArrayList()

    companion object {
        fun instance(couponList: List<CheckoutCoupon>, checkIndex: Int): CouponFragment {
            return CouponFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("couponList", ArrayList(couponList))
                    putInt("checkIndex", checkIndex)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback cannot be kept across recreation, so a re-created sheet closes and the
        // coupon is picked again from the checkout.
        if (mOnClick == null) dismiss()
        data = arguments?.getParcelableArrayList<CheckoutCoupon>("couponList") ?: listOf()
        mCheckedIndex = arguments?.getInt("checkIndex") ?: -1
        for (item in data) {
            mCouponList.add(item)
        }
        // Trailing entry for choosing not to use a coupon
        mCouponList.add(CheckoutCoupon("", "", "", getString(R.string.unuse_coupon), ""))
        // The check is against data, not mCouponList, so any index outside the real coupons
        // selects the trailing entry: with 3 coupons and a checkIndex of -1, the index becomes 3.
        if (mCheckedIndex < 0 || mCheckedIndex >= data.size) {
            mCheckedIndex = mCouponList.size - 1
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.mIvClose).setOnClickListener { dismiss() }
        requireView().findViewById<RecyclerView>(R.id.mCouponRecyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val couponAdapter = CouponSelectAdapter(R.layout.coupon_select_item, mCouponList, mCheckedIndex)
        couponAdapter.setOnItemClickListener { _, _, position ->
            couponAdapter.mCheckedItemIndex = position
            // Both the adapter's mark and mCheckedIndex are updated, so the redraw shows the tap
            // and confirm sends the same item.
            mCheckedIndex = position
            couponAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.mCouponRecyclerView).adapter = couponAdapter
        requireView().findViewById<Button>(R.id.mBtnConfirm).setOnClickListener {
            dismiss()
            // The no-coupon entry is passed like any other item: it carries the unuse_coupon text
            // and empty strings for its other values.
            mOnClick?.invoke(mCouponList[mCheckedIndex])
        }
    }

    fun show(fm: FragmentManager, onClick: (coupon: CheckoutCoupon) -> Unit) {
        mOnClick = onClick
        show(fm, "couponDialog")
    }

}
