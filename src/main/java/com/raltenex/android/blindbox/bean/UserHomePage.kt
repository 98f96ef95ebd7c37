/*
 * Groups box orders, lottery items, Sery entries and the user; every field non-null.
 */
package com.raltenex.android.blindbox.bean

data class UserHomePage(
    val box_order: List<BoxOrder>,
    val lottery: List<LotteryItem>,
    val series: List<Sery>,
    val user: User
)
