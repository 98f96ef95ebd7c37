package com.raltenex.android.blindbox.event

/**
 * desc   : 用户信息
 */
data class UserInfoEvent(
    var nickName: String,
    var headUrl: String
)
