package com.raltenex.android.blindbox.bean

/**
 * 转蛋订单组列表实体类
 */
data class RecoverOrder(val amount: String, val items: List<RecoveryItem>, val order_id: String, val created_at:Long)
