/*
 * Mutable share record; every field has a default, so Share() needs no arguments.
 */
package com.raltenex.android.blindbox.bean

data class Share(
    var box_share_image: String = "",
    var box_share_title: String = "",
    var path: String = ""
)
