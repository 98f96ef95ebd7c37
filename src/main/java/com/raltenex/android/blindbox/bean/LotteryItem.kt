package com.raltenex.android.blindbox.bean

/**
 * Not Parcelable. lucky_time comes after the defaulted isExpand, so positional calls must also
 * pass isExpand.
 */
data class LotteryItem(
    val goods_image: String,//商品图片
    val goods_name: String,//商品名称
    val last_cai_time: Int,
    val lottery_id: Int,//抽奖id
    val lucky_number: Long,//幸运数字
    val lucky_user_id: Int,//中奖用户ID
    val numbers: List<Long>,//号码
    val progress: String,//开奖进度
    val series: Series,
    val series_id: Int,//系列ID
    val sn: Int,//抽奖期号
    val status: Int,//抽奖状态
    var isExpand: Boolean = false,//是否展开
    var lucky_time: Long// 幸运时间
)
