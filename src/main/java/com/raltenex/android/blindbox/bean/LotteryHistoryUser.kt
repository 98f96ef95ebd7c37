/*
 * Flattens the winner's avatar, nickname and id into a Parcel, as the nested user inside
 * LotteryHistory, and rebuilds it in the same order.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

/*
* 抽奖历史中的用户信息
* */
data class LotteryHistoryUser(
    val avatar: String,//用户头像
    val nickname: String,//用户昵称
    val user_id: Int//用户编号
) : Parcelable {
    /**
     * Order must match writeToParcel: avatar, nickname, then user_id; a null string is read back
     * as empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(nickname)
        parcel.writeInt(user_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LotteryHistoryUser> {
        override fun createFromParcel(parcel: Parcel): LotteryHistoryUser {
            return LotteryHistoryUser(parcel)
        }

        override fun newArray(size: Int): Array<LotteryHistoryUser?> {
            return arrayOfNulls(size)
        }
    }


}
