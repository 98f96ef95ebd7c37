package com.raltenex.android.blindbox.event

/**
 * desc   : 是否屏蔽弹幕
 */
class HideDanmakuEvent(var hiden: Boolean = false)
