/*
 * Immutable user profile with avatar, mobile, nickname and integer id, all non-null.
 */
package com.raltenex.android.blindbox.bean

data class User(
    val avatar: String,
    val mobile: String,
    val nickname: String,
    val user_id: Int
)
