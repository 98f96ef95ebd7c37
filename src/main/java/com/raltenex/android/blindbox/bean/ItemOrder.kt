/*
 * Immutable order entry whose image, name, order id and price are all text.
 */
package com.raltenex.android.blindbox.bean

data class ItemOrder(
    val image: String,
    val name: String,
    val order_id: String,
    val price: String
)
