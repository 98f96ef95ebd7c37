package com.raltenex.android.blindbox.bean

/**
 * One cabinet item offered for sale or shipping; also a recover-order line.
 */
class RecoveryItem {
    var image: String? = null
    var name: String? = null
    var normal: Int? = null
    var recover_price: String? = null
    var id: String? = null
    var goods_id: Long? = null
    var groupId: Int? = null
}
