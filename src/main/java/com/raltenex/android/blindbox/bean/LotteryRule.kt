/*
 * Sends a lottery rule's content text and template number through a Parcel and rebuilds it from
 * one.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

/*
* 抽奖规则
* */
data class LotteryRule(val content: String, val template: Int) : Parcelable {
    /**
     * Reads content then template, mirroring writeToParcel; a null content string turns into an
     * empty one.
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

    companion object CREATOR : Parcelable.Creator<LotteryRule> {
        override fun createFromParcel(parcel: Parcel): LotteryRule {
            return LotteryRule(parcel)
        }

        override fun newArray(size: Int): Array<LotteryRule?> {
            return arrayOfNulls(size)
        }
    }

}
