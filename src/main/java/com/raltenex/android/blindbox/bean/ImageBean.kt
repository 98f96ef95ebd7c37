/*
 * Plain data holding one image string.
 */
package com.raltenex.android.blindbox.bean

data class ImageBean(val image: String)
