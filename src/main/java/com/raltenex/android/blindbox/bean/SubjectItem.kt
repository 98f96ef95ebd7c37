/*
 * Immutable record of an item's image, name, text price and series id.
 */
package com.raltenex.android.blindbox.bean

data class SubjectItem(
    val image: String,
    val name: String,
    val price: String,
    val series_id: String
)
