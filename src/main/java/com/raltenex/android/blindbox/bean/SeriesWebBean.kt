/*
 * Pairs a series id with its lottery data, without Parcelable support.
 */
package com.raltenex.android.blindbox.bean

data class SeriesWebBean(
    val series_id: Int,
    val lottery: SerialViewLottery
)
