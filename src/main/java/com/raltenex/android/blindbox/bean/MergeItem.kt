package com.raltenex.android.blindbox.bean

/**
 * 待合成的盒子商品
 */
data class MergeItem(
    var goods_id: Int? = 0,
    var image: String? = "",
    var name: String? = "",
    var qty: Int? = 0,
    var series_id: Int? = 0,
    var type: String? = ""
)
