/*
 * Lets a user's token, profile fields, VIP values and binding value travel between Android
 * components inside a Parcel. writeToParcel writes nine values in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

class UserInfo(
    val access_token: String?,
    val avatar: String?,
    val gender: Int,
    val mobile: String?,
    val need_bind_mobile: Int,
    val nickname: String?,
    val user_id: Long,
    val vip: Int,
    val vip_expire_at: Long
) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel wrote them, so reordering either side shifts
     * every later value; a null string written comes back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readLong(),
        source.readInt(),
        source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(access_token)
        writeString(avatar)
        writeInt(gender)
        writeString(mobile)
        writeInt(need_bind_mobile)
        writeString(nickname)
        writeLong(user_id)
        writeInt(vip)
        writeLong(vip_expire_at)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> =
            object : Parcelable.Creator<UserInfo> {
                override fun createFromParcel(source: Parcel): UserInfo =
                    UserInfo(source)

                override fun newArray(size: Int): Array<UserInfo?> =
                    arrayOfNulls(size)
            }
    }
}
