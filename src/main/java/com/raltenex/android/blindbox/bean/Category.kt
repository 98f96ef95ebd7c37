/*
 * Immutable category record pairing an id, image and name with series_num.
 */
package com.raltenex.android.blindbox.bean

data class Category(
    val category_id: Long,
    val image: String,
    val name: String,
    val series_num: Int
)
