/*
 * Immutable lottery entry where price and progress are strings while series_id and sn are
 * integers.
 */
package com.raltenex.android.blindbox.bean

data class Lottery(
    val goods_price: String,
    val lottery_image: String,
    val name: String,
    val progress: String,
    val series_id: Int,
    val sn: Int
)
