/*
 * Immutable update record: version, platform, content, download URL, size as text and bytes, and a
 * force_update integer.
 */
package com.raltenex.android.blindbox.bean

class UpdateInfo(
    val content: String,
    val file_size: String,
    val file_size_byte: Int,
    val file_url: String,
    val force_update: Int,
    val platform: String,
    val version: String
)
