/*
 * Support article content, id, title and view count, each nullable with defaults.
 */
package com.raltenex.android.blindbox.bean

data class SupportItemDetail(
    var content: String? = "",
    var support_id: Int? = 0,
    var title: String? = "",
    var view_num: Int? = 0
)
