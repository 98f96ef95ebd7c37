/*
 * Data holder where only collect_num and is_collect are var, so they can change after
 * construction; other fields stay fixed.
 */
package com.raltenex.android.blindbox.bean

data class Serial(
    val category_id: Long,
    var collect_num: Int,
    val goods_num: Int,
    val image: String,
    var is_collect: Int,
    val name: String,
    val price: String,
    val sale_num: Int,
    val series_id: Long,
    val view_num: Int,
)
