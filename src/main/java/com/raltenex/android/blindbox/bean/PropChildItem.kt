package com.raltenex.android.blindbox.bean

/**
 * des:道具实体
 */
data class PropChildItem(
    var goods_id: Int? = 0,
    var image: String? = "",
    var name: String? = ""
)
