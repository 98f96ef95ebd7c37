/*
 * Immutable data class for one message; every property is non-null, so each field must be
 * supplied.
 */
package com.raltenex.android.blindbox.bean

data class MessageItem(
    val avatar: String,
    val category: String,
    val content: String,
    val created_at: Long,
    val id: Int,
    val link: Link,
    val message_id: Int,
    val nickname: String,
    val status: Int,
    val title: String,
    val user_id: Int,
    val ssage_id: Long
)
