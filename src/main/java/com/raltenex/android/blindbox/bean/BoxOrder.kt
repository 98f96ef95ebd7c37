/*
 * Immutable order record; created_at is a Long and item_id is text.
 */
package com.raltenex.android.blindbox.bean

data class BoxOrder(
    val created_at: Long,
    val image: String,
    val item_id: String,
    val name: String,
    val normal: Int,
    val number: Int
)
