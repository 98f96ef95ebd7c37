/*
 * Holds the search page's history and hot lists, empty by default but nullable.
 */
package com.raltenex.android.blindbox.bean

data class SearchIndex(
    var history: List<History>? = emptyList(),
    var hot: List<Hot>? = emptyList()
)
