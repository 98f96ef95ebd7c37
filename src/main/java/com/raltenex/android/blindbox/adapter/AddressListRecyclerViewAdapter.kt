/*
 * Binds each AddressItem row with the name and mobile joined by a space, plus the address. It also
 * marks the default icon when the address is the default one. The delete, edit, default-icon and
 * row-root views are registered as child clicks, so the caller handles them through the adapter's
 * item-child click listener.
 */
package com.raltenex.android.blindbox.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.AddressItem

class AddressListRecyclerViewAdapter(layoutResId: Int, data: List<AddressItem?>) : BaseQuickAdapter<AddressItem, BaseViewHolder?>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: AddressItem) {
        bindView(item, helper)
    }

    private fun bindView(bean: AddressItem, helper: BaseViewHolder) {
        bean?.let {
            helper.setText(R.id.tv_user_info, it.name + " " + it.mobile)
            helper.setText(R.id.tv_address, it.address)
            helper.addOnClickListener(R.id.tv_delete)
            helper.addOnClickListener(R.id.tv_edit)
            helper.addOnClickListener(R.id.iv_default)
            val iv_is_default = helper.getView<ImageView>(R.id.iv_default)
            // Only a default value of 1 selects the icon; 0 or any other value clears it, which
            // also resets recycled rows.
            iv_is_default.isSelected = it.default == 1
            helper.addOnClickListener(R.id.cl_address_item_root)
        }


    }
}
