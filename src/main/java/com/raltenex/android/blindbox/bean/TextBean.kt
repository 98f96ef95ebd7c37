/*
 * Plain data holding a single title, which may be null.
 */
package com.raltenex.android.blindbox.bean

data class TextBean(val title: String?)
