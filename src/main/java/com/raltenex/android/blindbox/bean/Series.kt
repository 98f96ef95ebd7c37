/*
 * Immutable holder of a series' image, name and Int series_id.
 */
package com.raltenex.android.blindbox.bean

data class Series(
    val image: String,
    val name: String,
    val series_id: Int
)
