/*
 * Draws a horizontal category bar whose first kind of row is a fixed "all" label and whose other
 * rows show a category name. The row at checkedPosition is drawn bold and larger with its
 * underline visible, and every other row is reset to normal style.
 */
package com.raltenex.android.blindbox.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R

class SeriesListCategoryAdapter(resId:Int, var checkedPosition: Int, dataList: MutableList<SeriesListCategoryVo>) :
    BaseQuickAdapter<SeriesListCategoryVo, BaseViewHolder>(resId, dataList)
{
    override fun convert(helper: BaseViewHolder?, item: SeriesListCategoryVo?) {
        // A voType matching neither constant leaves the name text as it was on the recycled
        // holder.
        when(item?.voType){
            SeriesListCategoryVo.Vo_Type_All -> {helper?.setText(R.id.categoryName, R.string.all)}
            SeriesListCategoryVo.Vo_Type_Data -> {
                helper?.setText(R.id.categoryName,item?.category?.name)
            }
        }
        // checkedPosition is compared with each holder's adapter position while binding, so
        // changing it shows nothing until the affected rows are rebound.
        if (helper != null && checkedPosition == helper.adapterPosition) {
            helper.getView<View>(R.id.categoryLine).visibility = View.VISIBLE
            val name = helper.getView<TextView>(R.id.categoryName)
            name.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            name.textSize = 15f
        } else {
            // Every style that the selected branch sets is reset here, so a recycled row never
            // keeps bold text or a visible underline.
            helper?.getView<View>(R.id.categoryLine)?.visibility = View.INVISIBLE
            helper?.getView<TextView>(R.id.categoryName)?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            helper?.getView<TextView>(R.id.categoryName)?.textSize = 13f
        }
    }
}
