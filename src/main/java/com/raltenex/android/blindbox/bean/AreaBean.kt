package com.raltenex.android.blindbox.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * A province from province.json, with its cities and their districts.
 */
data class AreaBean(val id: Int, val name: String, val children: List<City>) : IPickerViewData {
    override fun getPickerViewText(): String = name

    data class City(val id: Int, val name: String, val children: List<District>)

    data class District(val id: Int, val name: String)
}
