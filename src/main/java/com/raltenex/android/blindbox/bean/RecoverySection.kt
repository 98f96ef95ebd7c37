/*
 * Section row for a grouped RecyclerView list, built either as a header with text or as an item
 * wrapping one RecoveryItem.
 */
package com.raltenex.android.blindbox.bean

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * RecyclerView 支持Section 对应为实体类
 */
class RecoverySection : SectionEntity<RecoveryItem> {
    //选中分组
    var isSelected: Boolean = false
    //全选Item
    var groupId:Int? = null
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(recoveryItem: RecoveryItem) : super(recoveryItem)
}
