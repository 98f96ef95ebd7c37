/*
 * Holds a named integer quantity and makes it Parcelable, so it can be passed between Android
 * components.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class QtyItem(val name: String, val value: Int) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them, name first and then value; a null
     * name comes back as an empty string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt()
    )

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(name)
        writeInt(value)
    }

    companion object CREATOR : Parcelable.Creator<QtyItem> {
        override fun createFromParcel(parcel: Parcel): QtyItem = QtyItem(parcel)
        override fun newArray(size: Int): Array<QtyItem?> = arrayOfNulls(size)
    }
}
