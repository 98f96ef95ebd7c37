/*
 * Immutable order holding an ItemOrder list plus string id and status.
 */
package com.raltenex.android.blindbox.bean

data class Order(
    val items: List<ItemOrder>,
    val order_id: String,
    val status: String
)
