package com.raltenex.android.blindbox.bean

/**
 * Carrier option; only isSelected is mutable, and it starts false.
 */
data class CarrierItem(
    val id: String,
    val name: String,
    val status: Int,
    var isSelected: Boolean = false
)
