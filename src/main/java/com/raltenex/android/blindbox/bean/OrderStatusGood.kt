/*
 * Holds an order line's image, id, name and count as a Parcelable, writing and reading the four
 * fields in one fixed order.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class OrderStatusGood(
    val image: String,
    val item_id: String,
    val name: String,
    val number: Int
):Parcelable {
    /**
     * Reads in writeToParcel's order, and turns a null string into an empty one so the non-null
     * properties always get a value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(item_id)
        parcel.writeString(name)
        parcel.writeInt(number)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel hands the Parcel to the secondary constructor.
     */
    companion object CREATOR : Parcelable.Creator<OrderStatusGood> {
        override fun createFromParcel(parcel: Parcel): OrderStatusGood {
            return OrderStatusGood(parcel)
        }

        override fun newArray(size: Int): Array<OrderStatusGood?> {
            return arrayOfNulls(size)
        }
    }

}
