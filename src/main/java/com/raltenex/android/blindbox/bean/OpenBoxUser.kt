/*
 * Immutable value holding avatar, nickname and a Long user id.
 */
package com.raltenex.android.blindbox.bean

data class OpenBoxUser(
    val avatar: String,
    val nickname: String,
    val user_id: Long
)
