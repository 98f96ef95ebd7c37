package com.raltenex.android.blindbox.net

/**
 * The `_meta` block of paged lists.
 */
data class Meta(
    val totalCount: Int,
    val pageCount: Int,
    val currentPage: Int,
    val perPage: Int
)
