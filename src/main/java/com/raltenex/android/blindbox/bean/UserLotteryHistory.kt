/*
 * Holds one lottery record: the prize goods, numbers, series and its winning result.
 */
package com.raltenex.android.blindbox.bean

/**
 * Only isExpand has a default (false); it and lucky_time are the only fields that can be
 * reassigned.
 */
data class UserLotteryHistory(
    val goods_image: String,
    val goods_name: String,
    val lottery_id: Int,
    val lucky_number: Long,
    val lucky_user_id: Int,
    val numbers: List<Int>,
    val series: Series,
    val series_id: Int,
    val sn: Int,
    val status: Int,
    val progress: String,
    var isExpand: Boolean=false,
    var lucky_time: Long
)
