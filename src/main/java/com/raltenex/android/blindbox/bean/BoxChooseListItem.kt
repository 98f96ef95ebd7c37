/*
 * Groups BoxChooseItem entries under one series name; neither field may be null.
 */
package com.raltenex.android.blindbox.bean

data class BoxChooseListItem(
    val items: List<BoxChooseItem>,
    val series_name: String
)
