/*
 * Fills category grid cells from CategoryVo wrappers. Data cells show the category's name and a
 * loaded image, while the All and More cells use fixed strings and drawables. The cell at
 * checkedPosition gets a visible underline, which callers move by changing checkedPosition and
 * refreshing.
 */
package com.raltenex.android.blindbox.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class CategoryAdapter(resId: Int, checkedPosition: Int, dataList: List<CategoryVo>) :
    BaseQuickAdapter<CategoryVo, BaseViewHolder>(resId, dataList) {
    /**
     * Holds the adapter position of the highlighted cell; a value that matches no row leaves every
     * underline hidden.
     */
    var checkedPosition = checkedPosition

    override fun convert(helper: BaseViewHolder?, item: CategoryVo?) {
        val image = helper?.getView<ImageView>(R.id.categoryImage)
        when (item?.voType) {
            CategoryVo.Vo_Type_Data -> {
                helper?.setText(R.id.categoryName, item.category?.name)
                if (image != null) {
                    ImageLoaderUtil.LoadImage(mContext, item.category?.image, image)
                }
            }
            CategoryVo.Vo_Type_All -> {
                helper?.setText(R.id.categoryName, R.string.all)
                image?.setImageResource(R.drawable.ic_category_all)
            }
            CategoryVo.Vo_Type_More -> {
                helper?.setText(R.id.categoryName, R.string.more)
                image?.setImageResource(R.drawable.ic_category_more)
            }
        }

        helper?.addOnClickListener(R.id.categoryImage)

        // The More cell stays unmarked even at checkedPosition. INVISIBLE rather than GONE keeps
        // the cell's height the same whether or not it is underlined.
        if (item?.voType == CategoryVo.Vo_Type_More || helper == null || checkedPosition != helper.adapterPosition) {
            helper?.getView<View>(R.id.categoryLine)?.visibility = View.INVISIBLE
        } else {
            helper.getView<View>(R.id.categoryLine).visibility = View.VISIBLE
        }
    }

    companion object {
        const val SPAN_COUNT = 6
    }
}
