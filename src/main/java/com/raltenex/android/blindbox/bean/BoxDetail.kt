/*
 * Mutable detail record for a series; every parameter has a default, so it can be built with no
 * arguments.
 */
package com.raltenex.android.blindbox.bean

data class BoxDetail(
    var goods: List<BoxGood>? = listOf(),
    var goods_num: Int? = 0,
    var have_num: Int? = 0,
    var merge_items: List<Any>? = listOf(),
    var merge_name: String? = "",
    var merge_total: Int? = 0,
    var send_total: Int? = 0,
    var series_name: String? = "",
    var series_type: String? = "",
    var prize_goods: List<BoxGood>? = listOf(),
    var merge: MergeBox? = null,
    var share: Share? = null,
    var sale_num: Int = 0
)
