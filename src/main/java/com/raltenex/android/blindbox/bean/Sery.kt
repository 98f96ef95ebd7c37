/*
 * Immutable series record: two image strings, four Int counts, name, type and Long series_id.
 */
package com.raltenex.android.blindbox.bean

data class Sery(
    val image: String,
    val bar_image: String,
    val goods_num: Int,
    val have_num: Int,
    val have_total_num: Int,
    val largess_goods_num: Int,
    val name: String,
    val series_id: Long,
    val type: String
)
