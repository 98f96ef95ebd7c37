/*
 * Packs a lottery history record, including its optional winning user, into an Android Parcel and
 * rebuilds it, so both sides must keep the same field order.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

/*
* 抽奖历史
* */
data class LotteryHistory(
    val goods_image: String,//商品图片
    val goods_name: String,//商品名称
    val lottery_id: Int,//抽奖编号
    val lucky_number: Int,//幸运数字
    val lucky_time: Long,//时间戳
    val lucky_user_id: Int,//中奖用户编号
    val sn: Int,//抽奖期号
    val user: LotteryHistoryUser?//中奖用户
) : Parcelable {
    /**
     * Reads back in writeToParcel's order: two strings, two ints, a long, two ints, then the user;
     * a null string becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(LotteryHistoryUser::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goods_image)
        parcel.writeString(goods_name)
        parcel.writeInt(lottery_id)
        parcel.writeInt(lucky_number)
        parcel.writeLong(lucky_time)
        parcel.writeInt(lucky_user_id)
        parcel.writeInt(sn)
        // A null user is written as a null marker and read back as null by the constructor.
        parcel.writeParcelable(user, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LotteryHistory> {
        override fun createFromParcel(parcel: Parcel): LotteryHistory {
            return LotteryHistory(parcel)
        }

        override fun newArray(size: Int): Array<LotteryHistory?> {
            return arrayOfNulls(size)
        }
    }


}
