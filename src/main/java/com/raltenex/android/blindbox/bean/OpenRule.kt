/*
 * Parcelable pair of content text and template number; writeToParcel writes the string then the
 * int, and CREATOR rebuilds it through the Parcel constructor in that order.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class OpenRule(
    val content: String,
    val template: Int
) : Parcelable {
    /**
     * A null string read from the parcel becomes empty content.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeInt(template)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OpenRule> {
        override fun createFromParcel(parcel: Parcel): OpenRule {
            return OpenRule(parcel)
        }

        override fun newArray(size: Int): Array<OpenRule?> {
            return arrayOfNulls(size)
        }
    }
}
