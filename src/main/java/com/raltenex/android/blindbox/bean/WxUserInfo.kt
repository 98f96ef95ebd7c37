/*
 * Holds a WeChat user profile as read-only nullable properties and makes it Parcelable; writing
 * and reading a parcel carry no data, so a copy rebuilt from a parcel has every property null.
 */
package com.raltenex.android.blindbox.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * WeChat user profile; the fields are filled in from the server's JSON response.
 */
class WxUserInfo() : Parcelable {
    val openid: String? = null
    val nickname: String? = null
    val sex: Long? = null
    val language: String? = null
    val city: String? = null
    val province: String? = null
    val country: String? = null
    val headimgurl: String? = null
    val privilege: List<String>? = null
    val unionid: String? = null

    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel,
            flags: Int) = with(dest) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WxUserInfo> = object : Parcelable.Creator<WxUserInfo> {
            override fun createFromParcel(source: Parcel): WxUserInfo = WxUserInfo(source)
            override fun newArray(size: Int): Array<WxUserInfo?> = arrayOfNulls(size)
        }
    }
}
