/*
 * Holds a balance, an is_first value and a list of PriceItem options.
 */
package com.raltenex.android.blindbox.bean

data class PriceIndex(
    var balance: String? = "",
    var is_first: Int? = 0,
    var price_list: List<PriceItem>? = emptyList()
)
