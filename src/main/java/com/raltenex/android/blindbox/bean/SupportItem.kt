/*
 * Support entry whose nullable id and title default to zero and empty.
 */
package com.raltenex.android.blindbox.bean

data class SupportItem(
    var support_id: Long? = 0,
    var title: String? = ""
)
