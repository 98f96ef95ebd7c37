package com.raltenex.android.blindbox.bean

/**
 * 合成结果
 */
data class MergeResult(
    var deleted_at: Int? = 0,
    var full: Int? = 0,
    var goods_id: Int? = 0,
    var image: String? = "",
    var name: String? = "",
    var normal: Int? = 0,
    var open_image: String? = "",
    var open_name: String? = "",
    var price: String? = "",
    var qty: Int? = 0,
    var rank: Int? = 0,
    var sale_num: Int? = 0,
    var series_id: Int? = 0,
    var series_type: String? = "",
    var type: String? = "",
    var virtual: Int? = 0
)
