/*
 * Renders a selectable carrier list in which each row's checkbox mirrors item.isSelected, and rows
 * that are out of stock are greyed, disabled and labelled as such. Only a selected row whose id is
 * "custom" shows a phone field. Text typed into a row's phone field is stored in the adapter-level
 * phoneNumber for the caller to read. Checkbox taps go to the child-click listener, so the caller
 * changes isSelected and refreshes the list.
 */
package com.raltenex.android.blindbox.adapter

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.CarrierItem

/**
 * 运营商列表
 *
 */
class CarrierRecyclerAdapter(layoutResId: Int, dataList: List<CarrierItem>) :
    BaseQuickAdapter<CarrierItem, BaseViewHolder?>(layoutResId, dataList) {

    /**
     * One field is shared by every row and holds the latest text typed into any row's phone field.
     * It stays empty until something is typed.
     */
    var phoneNumber = ""

    override fun convert(helper: BaseViewHolder, item: CarrierItem) {
        helper.setChecked(R.id.cb_box, item.isSelected)
        // Only status 1 counts as in stock; any other value greys the row out and disables its
        // checkbox.
        val isGoods = item.status == 1
        if (!isGoods) {
            helper.setText(R.id.tv_name, item.name + "（暂时无货）")
        } else {
            helper.setText(R.id.tv_name, item.name)
        }
        (helper.getView<CheckBox>(R.id.cb_box)).isEnabled = isGoods
        if (!isGoods) {
            helper.getView<CheckBox>(R.id.cb_box).setBackgroundResource(R.drawable.ic_choose_unenable)
        } else {
            helper.getView<CheckBox>(R.id.cb_box).setBackgroundResource(R.drawable.selector_address_default_set_bac)
        }
        if (!isGoods) {
            helper.setTextColor(R.id.tv_name, Color.GRAY)
        } else {
            helper.setTextColor(R.id.tv_name, Color.BLACK)
        }

        if (item.isSelected && "custom" == item.id) {
            helper.setGone(R.id.phone_edit, true)
        } else {
            helper.setGone(R.id.phone_edit, false)
        }
        helper.getView<EditText>(R.id.phone_edit)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    phoneNumber = s.toString()
                }

            })

        helper.addOnClickListener(R.id.cb_box)
    }
}
