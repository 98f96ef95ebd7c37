package com.raltenex.android.blindbox.bean

/**
 * 盒子信息
 */
data class MergeBox(
    var day: Int? = 0,
    var day_progress: Int = 0,
    var finish_tip: String? = "",
    var goods_progress: Int = 0,
    var have_merge_goods_num: Int = 0,
    var invite_list: List<InviteListItem> = emptyList(),
    var items: List<MergeItem> = emptyList(),
    var name: String? = "",
    var process_tip: String? = "",
    var prop: List<PropItem>? = emptyList(),
    var total: Int? = 0
)
