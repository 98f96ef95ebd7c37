/*
 * Immutable wrapper around one keyword string, compared and hashed by that value.
 */
package com.raltenex.android.blindbox.bean

data class Keyword(
    val keyword: String
)
