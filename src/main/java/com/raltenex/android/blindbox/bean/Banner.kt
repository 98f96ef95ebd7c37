/*
 * Immutable image and link type strings plus nested LinkData, compared by value.
 */
package com.raltenex.android.blindbox.bean

data class Banner(
    val image: String,
    val link_data: LinkData,
    val link_type: String
)
