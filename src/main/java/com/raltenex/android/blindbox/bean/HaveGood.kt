/*
 * Image and count entry passed as a Parcelable. Fields are written and read in the same order,
 * image then number. A null image read back becomes empty.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class HaveGood(val image: String, val number: Int) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeInt(number)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HaveGood> {
        override fun createFromParcel(parcel: Parcel) = HaveGood(parcel)
        override fun newArray(size: Int): Array<HaveGood?> = arrayOfNulls(size)
    }
}
