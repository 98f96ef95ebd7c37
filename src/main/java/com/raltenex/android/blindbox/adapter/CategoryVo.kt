/*
 * Wraps a category, or marks the fixed All (1) and More (2) grid cells.
 */
package com.raltenex.android.blindbox.adapter

import com.raltenex.android.blindbox.bean.Category

class CategoryVo(val category: Category? = null, val voType: Int = Vo_Type_Data) {

    companion object {
        const val Vo_Type_Data = 3
        const val Vo_Type_All = 1
        const val Vo_Type_More = 2
    }
}
