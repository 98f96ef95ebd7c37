/*
 * Holds the avatar, nickname and id of the author that Dan embeds.
 */
package com.raltenex.android.blindbox.bean

data class DanUser(
    val avatar: String,
    val nickname: String,
    val user_id: Int
)
