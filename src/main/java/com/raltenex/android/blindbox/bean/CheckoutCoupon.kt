/*
 * Holds one checkout coupon as five strings, parceled so it can sit in CheckoutBean's typed coupon
 * list.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class CheckoutCoupon(
    val code: String,
    val condition: String,
    val content: String,
    val name: String,
    val price: String
) : Parcelable {
    /**
     * Reads the five strings in the same order writeToParcel writes them; changing either order
     * alone would put values into the wrong fields, and a null string becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(condition)
        parcel.writeString(content)
        parcel.writeString(name)
        parcel.writeString(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckoutCoupon> {
        override fun createFromParcel(parcel: Parcel): CheckoutCoupon {
            return CheckoutCoupon(parcel)
        }

        override fun newArray(size: Int): Array<CheckoutCoupon?> {
            return arrayOfNulls(size)
        }
    }
}
