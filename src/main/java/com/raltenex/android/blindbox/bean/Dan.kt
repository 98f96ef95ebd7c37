/*
 * Holds one text item with its color, page, position, series and author, plus an optional embedded
 * author profile.
 */
package com.raltenex.android.blindbox.bean

data class Dan(
    val color: String,
    val content: String,
    val created_at: Int,
    val dan_id: Int,
    val page: String,
    val pos: String,
    val series_id: Int,
    val user: DanUser?,
    val user_id: Int
)
