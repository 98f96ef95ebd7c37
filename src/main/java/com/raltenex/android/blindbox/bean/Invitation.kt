/*
 * Plain data: InviteItem children plus the invite_reward_price string.
 */
package com.raltenex.android.blindbox.bean

data class Invitation(val children: List<InviteItem>, val invite_reward_price: String)
