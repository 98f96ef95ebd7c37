/*
 * Immutable record of one choosable good, with its item id list, a separate length field and price
 * text.
 */
package com.raltenex.android.blindbox.bean

data class BoxChooseItem(
    val image: String,
    val item_ids: List<String>,
    val item_length: Int,
    val name: String,
    val normal: Int,
    val goods_id: Long,
    val recover_price: String
)
