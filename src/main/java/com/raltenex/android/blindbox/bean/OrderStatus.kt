/*
 * Carries an order's status, images, quantities and two nested good lists, and lets Android
 * components pass them through a Parcel.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class OrderStatus(
    val bg_image: String,
    val goods: List<OrderStatusGood>?,
    val have_goods: List<HaveGood>?,
    val image: String,
    val order_type: Int,
    val qty: Int,
    val qty_name: String,
    val status: Int,
    val total_goods_num: Int,
    val total_have_num: Int
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; a missing string becomes empty,
     * while a list written as null returns null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.createTypedArrayList(OrderStatusGood),
        parcel.createTypedArrayList(HaveGood),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * Write order must match the constructor's read order, or every later field shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bg_image)
        parcel.writeTypedList(goods)
        parcel.writeTypedList(have_goods)
        parcel.writeString(image)
        parcel.writeInt(order_type)
        parcel.writeInt(qty)
        parcel.writeString(qty_name)
        parcel.writeInt(status)
        parcel.writeInt(total_goods_num)
        parcel.writeInt(total_have_num)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework finds it when rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<OrderStatus> {
        override fun createFromParcel(parcel: Parcel): OrderStatus {
            return OrderStatus(parcel)
        }

        /**
         * Every slot in the returned array starts null.
         */
        override fun newArray(size: Int): Array<OrderStatus?> {
            return arrayOfNulls(size)
        }
    }
}
