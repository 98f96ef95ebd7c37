/*
 * Immutable value grouping icon, title, link type and link data.
 */
package com.raltenex.android.blindbox.bean

data class Nav(
    val icon: String,
    val link_data: LinkData,
    val link_type: String,
    val title: String
)
