/*
 * Carries one blind-box series' data between Android components through a Parcel. writeToParcel
 * writes every field in declaration order, and the Parcel constructor reads them back in that same
 * order. CREATOR gives the framework that constructor plus an array factory. Nested goods and
 * quantity items travel as typed lists, while the lottery and rule objects travel as nullable
 * parcelables.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

data class SeriesBean(
    val bg_image: String,
    val box_border_image: String,
    val box_image: String,
    val content: String,
    val dan_total: Int,
    val desc: String,
    val goods: List<Good>,
    val goods_big_box_image: String,
    val goods_box_image: String,
    val image: String,
    val lottery: SerialViewLottery?,
    val lottery_rule: LotteryRule?,
    val name: String,
    val open_num_tip: String,
    val open_rule: OpenRule?,
    val price: String,
    val qty_items: List<QtyItem>,
    val single_qty_items: List<QtyItem>,
    val series_id: Long,
    val series_tip: String,
    val type: String,
    val banner_image: String
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together. A null string comes back as an empty string and a missing list as an empty
     * ArrayList, while lottery, lottery_rule and open_rule may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(Good.CREATOR) ?: ArrayList(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable(SerialViewLottery::class.java.classLoader),
        parcel.readParcelable(LotteryRule::class.java.classLoader),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable(OpenRule::class.java.classLoader),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(QtyItem.CREATOR) ?: ArrayList(),
        parcel.createTypedArrayList(QtyItem.CREATOR) ?: ArrayList(),
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * Swapping or inserting a write here shifts every later read in the Parcel constructor. Lists
     * go through writeTypedList so that createTypedArrayList with the matching CREATOR can rebuild
     * them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bg_image)
        parcel.writeString(box_border_image)
        parcel.writeString(box_image)
        parcel.writeString(content)
        parcel.writeInt(dan_total)
        parcel.writeString(desc)
        parcel.writeTypedList(goods)
        parcel.writeString(goods_big_box_image)
        parcel.writeString(goods_box_image)
        parcel.writeString(image)
        parcel.writeParcelable(lottery, flags)
        parcel.writeParcelable(lottery_rule, flags)
        parcel.writeString(name)
        parcel.writeString(open_num_tip)
        parcel.writeParcelable(open_rule, flags)
        parcel.writeString(price)
        parcel.writeTypedList(qty_items)
        parcel.writeTypedList(single_qty_items)
        parcel.writeLong(series_id)
        parcel.writeString(series_tip)
        parcel.writeString(type)
        parcel.writeString(banner_image)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework finds this object through the required field name CREATOR. newArray only
     * allocates null slots.
     */
    companion object CREATOR : Parcelable.Creator<SeriesBean> {
        override fun createFromParcel(parcel: Parcel): SeriesBean {
            return SeriesBean(parcel)
        }

        override fun newArray(size: Int): Array<SeriesBean?> {
            return arrayOfNulls(size)
        }
    }
}
