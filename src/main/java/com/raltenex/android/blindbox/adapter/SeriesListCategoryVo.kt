package com.raltenex.android.blindbox.adapter

import com.raltenex.android.blindbox.bean.Category

/**
 * A data row by default; the "all" row passes Vo_Type_All and no category.
 */
class SeriesListCategoryVo (val category: Category? = null,
                            val voType: Int = Vo_Type_Data
) {
    companion object {
        /**
         * SeriesListCategoryAdapter tells the rows apart by these values.
         */
        const val Vo_Type_All = 1;
        const val Vo_Type_Data = 3;
    }
}
