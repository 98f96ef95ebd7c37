/*
 * Holds one status and time entry inside the ExpressInfo list.
 */
package com.raltenex.android.blindbox.bean

data class ExpressItem(
    var status: String? = "",
    var time: String? = ""
)
