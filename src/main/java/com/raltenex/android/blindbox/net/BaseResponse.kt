/*
 * Gson model of the reply envelope: error code and message, the typed payload, a _meta object and
 * an enable_dan flag.
 */
package com.raltenex.android.blindbox.net

import com.google.gson.annotations.SerializedName

data class BaseResponse<out T> (
    @SerializedName("err_code")
    val err_code: Int,
    @SerializedName("err_msg")
    val err_msg: String,
    @SerializedName("data")
    val data: T,
    @SerializedName("_meta")
    val meta: Meta,
    @SerializedName("enable_dan")
    val enable_dan: Int
    )
