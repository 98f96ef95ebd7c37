/*
 * Drives the address screens through the UI against the backend. Addresses are seeded straight
 * through UserRepo. The management list is then reached from the mine tab's settings, or launched
 * directly in choose mode. Each edit screen is built by hand from the Intent the list started for
 * a result, and the test hands its result back with receiveResult. The tests then wait on the list
 * rows for the reloaded data, covering validation, the region picker, default switching, editing,
 * deleting and returning a choice to the caller.
 */
package com.raltenex.android.blindbox

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.raltenex.android.blindbox.activity.AddressEditActivity
import com.raltenex.android.blindbox.activity.AddressManageActivity
import com.raltenex.android.blindbox.bean.AddressItem
import com.raltenex.android.blindbox.net.repo.UserRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AddressTest : AppTest() {

    /**
     * Creates one address per street, in order, for the user id that login saved in prefs, and
     * blocks on each before the next. The error handler does nothing, so a failed create only ends
     * in the waitUntil timeout.
     */
    private fun addresses(vararg streets: String) = streets.forEach { street ->
        var done = false
        UserRepo.createAddress(prefs().getLong("userId", 0), 330000, 330100, 330106, street, "收件人", "13900070100", 0).subscribe({ done = true }, {})
        waitUntil { done }
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.mRecyclerView)

    /**
     * Flattens a view tree depth first, parent before its children, so dialog widgets can be found
     * by type without knowing their ids.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Opens address management from the mine tab's account settings. */
    private fun manage(mobile: String, vararg streets: String): AddressManageActivity {
        // Login must come first, because addresses reads the user id it stores.
        login(mobile)
        addresses(*streets)
        val main = mine()
        main.click(R.id.mSettingImg)
        // next builds whatever activity the settings icon started; the address row then starts
        // AddressManageActivity, which the cast assumes.
        val setting = next(main)
        setting.click(R.id.rl_address_manage)
        return next(setting) as AddressManageActivity
    }

    @Test
    fun addsAnAddressWithTheProvincePicker() {
        val manage = manage("13900070101")
        settle(1000)
        manage.click(R.id.mBtnAdd)
        // Taking the started-for-result record keeps its Intent, which receiveResult needs later
        // to route the edit screen's answer back.
        val req = shadowOf(manage).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(AddressEditActivity::class.java, req.intent).setup().get()
        // With every field empty, saving must stop at the personal-info toast. With name, phone
        // and street filled but no region, the next save stops at the address toast instead, so
        // the checks run in that order.
        edit.click(R.id.mBtnSave)
        assertEquals("请填写个人信息", toast())
        edit.type(R.id.mNameEdit, "张三")
        edit.type(R.id.mMobileEdit, "13900070101")
        edit.type(R.id.mDetailAreaEdit, "文三路1号")
        edit.click(R.id.mBtnSave)
        assertEquals("请选择地址", toast())
        settle(500)
        edit.click(R.id.mAreaEdit)
        val picker = views(ShadowDialog.getLatestDialog().window!!.decorView)
        // The picker holds several ListViews. The second is taken as the city column, and clicking
        // its position 1 changes the city before the dialog's confirm button, found by its label,
        // is tapped.
        val cities = picker.filterIsInstance<ListView>()[1]
        cities.performItemClick(cities, 1, 1)
        picker.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        // Only the first six characters are compared, the province and city part; any text after
        // them is ignored.
        assertEquals("浙江省宁波市", edit.findViewById<TextView>(R.id.mAreaEdit).text.toString().take(6))
        edit.click(R.id.mBtnSave)
        // Saving goes through the backend, so the edit screen finishes only once that answer
        // arrives.
        waitUntil { edit.isFinishing }
        shadowOf(manage).receiveResult(req.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        val row = list(manage).row(0)
        assertTrue(row.findViewById<TextView>(R.id.tv_address).text.startsWith("浙江省宁波市"))
        // The user had no addresses before, so the only row is the new one, and it is expected to
        // be marked default.
        assertTrue(row.findViewById<View>(R.id.iv_default).isSelected)
    }

    @Test
    fun managesDefaultEditAndDelete() {
        // Two addresses are created in order, so the second one is row 1.
        val manage = manage("13900070102", "一号", "二号")
        val rv = list(manage)
        // Outside choose mode, tapping a row must not close the screen.
        rv.row(1).findViewById<View>(R.id.cl_address_item_root).performClick()
        assertFalse(manage.isFinishing)
        rv.row(1).findViewById<View>(R.id.iv_default).performClick()
        waitUntil { rv.row(1).findViewById<View>(R.id.iv_default).isSelected }
        // Making row 1 the default clears the mark on row 0, so only one row is default at a time.
        assertFalse(rv.row(0).findViewById<View>(R.id.iv_default).isSelected)
        rv.row(1).findViewById<View>(R.id.tv_edit).performClick()
        val req = shadowOf(manage).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(AddressEditActivity::class.java, req.intent).setup().get()
        assertEquals("二号", edit.findViewById<TextView>(R.id.mDetailAreaEdit).text.toString())
        edit.type(R.id.mDetailAreaEdit, "二号楼")
        edit.click(R.id.mBtnSave)
        waitUntil { edit.isFinishing }
        shadowOf(manage).receiveResult(req.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitUntil { rv.row(1).findViewById<TextView>(R.id.tv_address).text.endsWith("二号楼") }
        // Editing the default address keeps it the default.
        assertTrue(rv.row(1).findViewById<View>(R.id.iv_default).isSelected)
        rv.row(0).findViewById<View>(R.id.tv_delete).performClick()
        // Deleting row 0 leaves one row, the edited one, now at position 0.
        waitUntil { rv.adapter!!.itemCount == 1 }
        assertTrue(rv.row(0).findViewById<TextView>(R.id.tv_address).text.endsWith("二号楼"))
    }

    @Test
    fun editingSplitsOffTheWholeStreetEvenWhenItNamesADistrict() {
        // The street contains the character 区, which the expected area text also ends with. The
        // edit screen must still keep the whole street in the detail field and show only the
        // region in the area field.
        val manage = manage("13900070104", "幸福小区3号")
        list(manage).row(0).findViewById<View>(R.id.tv_edit).performClick()
        val edit = Robolectric.buildActivity(AddressEditActivity::class.java, shadowOf(manage).nextStartedActivityForResult.intent).setup().get()
        assertEquals("幸福小区3号", edit.findViewById<TextView>(R.id.mDetailAreaEdit).text.toString())
        assertEquals("浙江省杭州市西湖区", edit.findViewById<TextView>(R.id.mAreaEdit).text.toString())
    }

    @Test
    fun choosingAnAddressReturnsItToTheCaller() {
        login("13900070103")
        addresses("三号")
        // The choose flag makes a row tap return the address instead of opening anything.
        val manage = launch<AddressManageActivity>(Intent(app, AddressManageActivity::class.java).putExtra("intent_address_choose_extra", true))
        list(manage).row(0).findViewById<View>(R.id.cl_address_item_root).performClick()
        assertTrue(manage.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(manage).resultCode)
        // The chosen address comes back as JSON in the result extra and is parsed with Gson into
        // an AddressItem.
        val chosen = Gson().fromJson(shadowOf(manage).resultIntent.getStringExtra("intent_address_extra"), AddressItem::class.java)
        assertTrue(chosen.address!!.endsWith("三号"))
        // The tap started no other screen.
        assertNull(shadowOf(manage).nextStartedActivity)
    }
}
