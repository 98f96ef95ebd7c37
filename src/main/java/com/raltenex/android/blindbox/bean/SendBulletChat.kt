/*
 * Immutable data holder of nine values; only created_at and type are Int, others String.
 */
package com.raltenex.android.blindbox.bean

data class SendBulletChat(
    val color: String,
    val content: String,
    val created_at: Int,
    val dan_id: String,
    val page: String,
    val pos: String,
    val series_id: String,
    val type: Int,
    val user_id: String
)
