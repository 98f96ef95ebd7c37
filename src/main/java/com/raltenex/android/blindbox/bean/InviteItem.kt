/*
 * Immutable record of one invited user, holding avatar, nickname, integer reward and creation
 * time.
 */
package com.raltenex.android.blindbox.bean

data class InviteItem(
    val avatar: String,
    val created_at: Long,
    val nickname: String,
    val reward_price: Int,
    val user_id: Int
)
