/*
 * Modal dialog that lists the coupons passed in. When the draw button is pressed, it calls
 * UserRepo.drawCoupons. A non-null result shows a success toast and closes the dialog. A touch
 * outside does not close it.
 */
package com.raltenex.android.blindbox.widget.dialog

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.NewCouponListAdapter
import com.raltenex.android.blindbox.bean.Coupon
import com.raltenex.android.blindbox.net.repo.UserRepo
import kotlinx.android.synthetic.main.layout_coupon_dialog.*
import unnamed.showToast

class CouponDialog constructor(context: Context, themeStyle: Int, couponlist: MutableList<Coupon>) : Dialog(context, themeStyle) {
    var myContext: Context? = null
    var newCouponListAdapter: NewCouponListAdapter? = null
    /**
     * Secondary constructor that applies R.style.custom_dialog2.
     */
    constructor(context: Context, couponlist: MutableList<Coupon>) : this(context, R.style.custom_dialog2, couponlist)
    /**
     * The init block runs after the property initializers above, so myContext is already set when
     * initView hands it to the layout manager.
     */
    init {
        myContext = context

        initView(couponlist)
    }

    private fun initView(couponList:MutableList<Coupon>) {
        setContentView(R.layout.layout_coupon_dialog)
        setCanceledOnTouchOutside(false)
        mRecyclerView.layoutManager = LinearLayoutManager(myContext)
        // The adapter is built over the couponList passed to the constructor.
        newCouponListAdapter = NewCouponListAdapter(R.layout.new_coupon_list_recycler_item, couponList)
        mRecyclerView.adapter = newCouponListAdapter
        mDrawBtn.setOnClickListener {
            drawCoupons()
        }
    }

    private fun drawCoupons(){
        UserRepo.drawCoupons().doOnSubscribe {
        }.doFinally {

        }.subscribe({ result ->
            if (null == result){
                // A null result leaves the dialog open and shows no toast.
                return@subscribe
            }
            myContext?.showToast("领取成功")
            dismiss()
        }, {
        })
    }
}
