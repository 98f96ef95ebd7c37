package com.raltenex.android.blindbox.event

/**
 * desc   : 刷新事件
 */
class RefreshEvent(
    var isRefresh: Boolean = false,
    var position: Int = -1,
    var selecteditem: Int = -1,
    var data: Any? = null
)
