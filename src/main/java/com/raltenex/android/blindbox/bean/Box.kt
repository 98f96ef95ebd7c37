/*
 * Immutable value holder for one box series: images, name, type, series id and several counts.
 */
package com.raltenex.android.blindbox.bean

data class Box(
    val bar_image: String,
    val goods_num: Int,
    val have_num: Int,
    val have_total_num: Int,
    val image: String,
    val largess_goods_num: Int,
    val name: String,
    val series_id: Long,
    val type: String
)
