/*
 * Carries a checkout summary (balance, an optional coupon list and the order amount) as a
 * Parcelable, so it can be passed between Android components and rebuilt in write order.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class CheckoutBean(
    val balance: String,
    val coupons: MutableList<CheckoutCoupon>?,
    val order_amount: String
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly; a null string becomes an empty string, so
     * balance and order_amount are never null after a round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.createTypedArrayList(CheckoutCoupon.CREATOR),
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(balance)
        parcel.writeTypedList(coupons)
        parcel.writeString(order_amount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckoutBean> {
        override fun createFromParcel(parcel: Parcel): CheckoutBean {
            return CheckoutBean(parcel)
        }

        override fun newArray(size: Int): Array<CheckoutBean?> {
            return arrayOfNulls(size)
        }
    }
}
