package com.raltenex.android.blindbox.event

/**
 * desc   : 商品变化事件
 */
class GoodsChangeEvent
