/*
 * Holds one shipment's tracking details and its timeline of ExpressItem entries.
 */
package com.raltenex.android.blindbox.bean

data class ExpressInfo(
    var deliverystatus: String? = "",
    var list: List<ExpressItem>? = emptyList(),
    var logo: String? = "",
    var number: String? = "",
    var type: String? = "",
    var typename: String? = ""
)
