/*
 * Plain data holding one keyword, which may be null.
 */
package com.raltenex.android.blindbox.bean

data class History(val keyword: String?)
