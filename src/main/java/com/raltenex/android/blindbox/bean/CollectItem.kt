/*
 * Mutable record whose nullable fields default to zero or empty strings.
 */
package com.raltenex.android.blindbox.bean

data class CollectItem(
    var created_at: Long? = 0,
    var image: String? = "",
    var name: String? = "",
    var price: String? = "",
    var series_id: Long? = 0,
    var user_id: Long? = 0
)
