/*
 * Name and image goods entry passed as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same order, name then image. A null string read back becomes empty.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class Good(val name: String, val image: String) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(image)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Good> {
        override fun createFromParcel(parcel: Parcel) = Good(parcel)
        override fun newArray(size: Int): Array<Good?> = arrayOfNulls(size)
    }
}
