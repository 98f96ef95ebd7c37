/*
 * Immutable holder for a single name, compared by that name alone.
 */
package com.raltenex.android.blindbox.bean

data class Item(
    val name: String
)
