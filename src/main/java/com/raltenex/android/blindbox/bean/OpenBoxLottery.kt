/*
 * Immutable value holding three integers: sn, sn_begin and sn_end.
 */
package com.raltenex.android.blindbox.bean

data class OpenBoxLottery(
    val sn: Int,
    val sn_begin: Int,
    val sn_end: Int
)
