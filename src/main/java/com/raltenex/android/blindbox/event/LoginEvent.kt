package com.raltenex.android.blindbox.event

/**
 * desc   : 登陆事件
 */
class LoginEvent(var isLogin: Boolean = false)
