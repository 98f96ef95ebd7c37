/*
 * Single mutable integer field, starting at zero, that callers overwrite after parsing.
 */
package com.raltenex.android.blindbox.bean

/**
 * 描述：未读消息 数量
 */
class UnReadCount{
    var unread_count: Int = 0

}
