/*
 * Plain class, not a data class, so equality is by reference; only blockingState, ip and remark
 * can be reassigned.
 */
package com.raltenex.android.blindbox.bean

class AssetEntity(
    var blockingState: Int,
    val confirm: Int,
    val connectMode: Any,
    val device: Any,
    val first_time: String,
    val hostname: Any,
    val id: Int,
    var ip: String,
    val last_time: String,
    val mac: String,
    var remark: String)
