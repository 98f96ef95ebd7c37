/*
 * Plain data pair of a title and its content text.
 */
package com.raltenex.android.blindbox.bean

data class ImageArticle(val title: String, val content: String)
