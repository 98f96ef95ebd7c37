package com.raltenex.android.blindbox.bean

/**
 * 商品推荐
 */
data class Recommend(
    val image: String,
    val price: String,
    val series_id:Int,
    val title: String
)
