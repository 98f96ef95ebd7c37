/*
 * Holds a submitted feedback entry with its contact fields and replying admin id; every property
 * defaults, so it can be built empty.
 */
package com.raltenex.android.blindbox.bean

data class FeedBackResult(
    var content: String? = "",
    var created_at: Int? = 0,
    var feedback_id: Int? = 0,
    var mobile: String? = "",
    var qq: String? = "",
    var reply_admin_id: Int? = 0,
    var user_id: String? = "",
    var wechat_id: String? = ""
)
