package com.raltenex.android.blindbox.bean

/**
 * 回收详情
 */
data class RecoveryResult(val amount: String, val qty:Int)
