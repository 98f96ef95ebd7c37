/*
 * Four immutable Int fields; as a data class, equality compares all four.
 */
package com.raltenex.android.blindbox.bean

data class Article(
    val open_rule: Int,
    val order_detail: Int,
    val privacy_agreement: Int,
    val user_agreement: Int
)
