/*
 * Pairs a LinkData payload with a textual link_type, both required and non-null.
 */
package com.raltenex.android.blindbox.bean

data class Link(
    val link_data: LinkData,
    val link_type: String
)
