package com.raltenex.android.blindbox.bean

/**
 * Weibo user profile (users/show); gender is "m", "f" or "n".
 */
data class SinaUserInfo(
    val id: Long,
    val screen_name: String?,
    val gender: String?,
    val avatar_hd: String?,
    val avatar_large: String?,
    val profile_image_url: String?
)
