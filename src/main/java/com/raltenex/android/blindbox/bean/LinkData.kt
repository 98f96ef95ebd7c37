/*
 * Immutable id, image and title triple, all strings, including the id.
 */
package com.raltenex.android.blindbox.bean

data class LinkData(
    val id: String,
    val image: String,
    val title: String
)
