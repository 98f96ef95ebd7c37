/*
 * Groups PropChildItem entries under a nickname and prop_id, and every field defaults to empty or
 * zero.
 */
package com.raltenex.android.blindbox.bean

data class PropItem(
    var items: List<PropChildItem> = emptyList(),
    var nickname: String = "",
    var prop_id: Int = 0
)
