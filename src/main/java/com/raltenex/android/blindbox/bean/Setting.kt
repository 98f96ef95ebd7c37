/*
 * Immutable settings record holding sixteen strings (app name, audio, tips, URL, phone, share
 * text), plus an Article and an Int server_time.
 */
package com.raltenex.android.blindbox.bean

data class Setting(
    val app_name: String,
    val article: Article,
    val bg_audio: String,
    val click_audio: String,
    val open_audio: String,
    val open_hide_audio: String,
    val series_page_tip: String,
    val server_time: Int,
    val share_description: String,
    val share_image: String,
    val share_title: String,
    val wait_send_tip: String,
    val h5_base_url: String,
    val index_lottery_title: String,
    val service_tel: String,
    val android_share_title: String,
    val android_share_image: String,
    val android_share_description: String
)
