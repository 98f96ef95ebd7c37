/*
 * Mutable invite record where every field has a default, so it can be built with no arguments, and
 * the nullable fields start as empty or zero.
 */
package com.raltenex.android.blindbox.bean

data class InviteListItem(
    var created_at: Long = 0,
    var nickname: String? = "",
    var parent_id: Int? = 0,
    var reward: String? = "",
    var series_id: Int? = 0,
    var user_id: Int? = 0
)
