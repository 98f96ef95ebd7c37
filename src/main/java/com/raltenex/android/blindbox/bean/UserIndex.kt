/*
 * Combines a text balance, banners, three integer counts and the user profile.
 */
package com.raltenex.android.blindbox.bean

data class UserIndex(
    val balance: String,
    val banner: List<Banner>,
    val box: Int,
    val coupon: Int,
    val order: Int,
    val user: User
)
