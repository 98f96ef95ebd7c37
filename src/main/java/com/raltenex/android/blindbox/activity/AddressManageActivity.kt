/*
 * Shows the user's saved addresses in a list, loads them through UserRepo on start, and reloads
 * them whenever AddressEditActivity returns RESULT_OK for request 100. The adapter shares the
 * addressList object, so each network callback changes that list in place and then calls
 * notifyDataSetChanged. Item clicks are routed by child view id to set-default, edit or delete.
 * When the screen is opened in choose mode, a click instead returns the tapped address as JSON to
 * the caller. Every request shows loading on subscribe and hides it when finished, and a failed
 * request leaves the list untouched.
 */
package com.raltenex.android.blindbox.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.AddressListRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.AddressItem
import com.raltenex.android.blindbox.net.repo.UserRepo
import kotlinx.android.synthetic.main.activity_address_manage.*

class AddressManageActivity : BaseActivity() {

    // True when the caller passed intent_address_choose_extra; only then does tapping an item's
    // root return that address.
    private var isSelectAddress = false
    private var addressListRecyclerViewAdapter: AddressListRecyclerViewAdapter? = null
    // This is the same instance handed to the adapter, so its contents are replaced rather than
    // the field being reassigned, which would leave the adapter showing a stale list.
    private var addressList: MutableList<AddressItem> = arrayListOf()
    private var gson = Gson()

    override fun initView() {
        isSelectAddress =
            intent.getBooleanExtra("intent_address_choose_extra", false)
        mTvTitle.text = resources.getString(R.string.address_manage)
        mIvBack.setOnClickListener { onBackPressed() }
        mBtnAdd.setOnClickListener {
            val intent = Intent(this, AddressEditActivity::class.java)
            // Request code 100 is the one onActivityResult checks before reloading.
            startActivityForResult(intent, 100)
        }

        // The adapter is created here, and the callbacks below dereference it with !!, so their
        // results must arrive after this runs.
        initRecyclerView()
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun start() {
        getAddressList()
    }

    private fun getAddressList() {
        UserRepo.getAddressList(MyApplication.instance.getUserid())
            .doOnSubscribe { showLoading() }
            .doFinally { dimissLoading() }
            .subscribe({
                // Clear then addAll keeps the adapter's reference valid; for example, 3 addresses
                // from the server replace 5 old ones.
                addressList.clear()
                addressList.addAll(it)
                addressListRecyclerViewAdapter!!.notifyDataSetChanged()

                // The empty view appears only after a successful load that returned zero
                // addresses.
                if (addressList.isEmpty()) multipleStatusView.showEmpty() else multipleStatusView.showContent()
            }, {

            })
    }

    override fun layoutId(): Int {
        return R.layout.activity_address_manage
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        addressListRecyclerViewAdapter =
            AddressListRecyclerViewAdapter(R.layout.address_list_recycler_item, addressList)
        mRecyclerView.adapter = addressListRecyclerViewAdapter
        addressListRecyclerViewAdapter!!.setOnItemChildClickListener { _, view, i ->
            val item = addressList[i]
            when (view.id) {
                // Only an item with default == 0 sends a request; tapping the current default does
                // nothing.
                R.id.iv_default -> if (item.default == 0) setDefaultAddress(item)
                R.id.tv_edit -> {
                    val intent = Intent(this, AddressEditActivity::class.java)
                    // The existing address goes to the editor as JSON, and its RESULT_OK later
                    // triggers a reload.
                    intent.putExtra("intent_address_extra", gson.toJson(item))
                    startActivityForResult(intent, 100)
                }
                R.id.tv_delete -> deleteAddress(item)
                // Outside choose mode a tap on the item root is ignored.
                R.id.cl_address_item_root -> if (isSelectAddress) {
                    //点击选择收货地址
                    val addressJson = Gson().toJson(item)
                    val intent = Intent()
                    intent.putExtra("intent_address_extra", addressJson)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun deleteAddress(item: AddressItem) {
        // address_id!! throws if the item has no id.
        UserRepo.deleteAddress(MyApplication.instance.getUserid(), item.address_id!!)
            .doOnSubscribe { showLoading() }
            .doFinally { dimissLoading() }
            .subscribe({
                // The item is removed locally only after the server confirms, so no reload is
                // needed.
                addressList.remove(item)
                addressListRecyclerViewAdapter!!.notifyDataSetChanged()
            }, {

            })
    }

    private fun setDefaultAddress(item: AddressItem) {
        UserRepo.setDefaultAddress(MyApplication.instance.getUserid(), item.address_id!!)
            .doOnSubscribe { showLoading() }
            .doFinally { dimissLoading() }
            .subscribe({
                // Every flag is cleared first, so exactly one item holds default 1 afterwards
                // without refetching the list.
                for (address in addressList) {
                    address.default = 0
                }
                item.default = 1
                addressListRecyclerViewAdapter!!.notifyDataSetChanged()
            }, {

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful edit reloads the list; a cancelled editor leaves it as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) getAddressList()
        }
    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }
}
