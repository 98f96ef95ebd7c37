/*
 * Pairs a list id with a type value, and both are required.
 */
package com.raltenex.android.blindbox.bean

data class Visible(
    val list_id: Int,
    val type: Int
)
