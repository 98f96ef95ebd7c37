/*
 * Four Int counts made Parcelable, so the secondary constructor reads them back in the order
 * writeToParcel writes them.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class SerialViewLottery(
    val join_num: Int/* 参与抽的盲盒总数(已经出来的) */,
    val max_buy_num: Int/* 最大允许购买份数 */,
    val open_num: Int/* 系列剩余盲盒抽数 */,
    val sn: Int/* 多少抽描述 */
) : Parcelable {

    /**
     * The read order must match writeToParcel exactly, or the fields receive each other's values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(join_num)
        parcel.writeInt(max_buy_num)
        parcel.writeInt(open_num)
        parcel.writeInt(sn)
    }

    /**
     * Zero means no file descriptors or other special contents are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SerialViewLottery> {
        override fun createFromParcel(parcel: Parcel): SerialViewLottery {
            return SerialViewLottery(parcel)
        }

        /**
         * Parcel uses this to build typed arrays; every slot starts null.
         */
        override fun newArray(size: Int): Array<SerialViewLottery?> {
            return arrayOfNulls(size)
        }
    }
}
