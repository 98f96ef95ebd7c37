/*
 * Holds one status text and its time; both nullable and defaulting to empty strings.
 */
package com.raltenex.android.blindbox.bean

data class Express(
    var status: String? = "",
    var time: String? = ""
)
