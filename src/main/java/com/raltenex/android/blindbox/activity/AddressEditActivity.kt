/*
 * Lets the user create a new address or edit an existing one, then sends it through UserRepo and
 * closes with RESULT_OK on success. initData picks the mode: an AddressItem serialized as JSON in
 * the intent extra means editing and fills the form, and no extra means adding. start loads the
 * province, city and district tree from province.json off the main thread into three parallel
 * lists. showPickerView shows those lists and stores the chosen area's three ids. The save button
 * checks the form and calls addAddress or editAddress according to the mode.
 */
package com.raltenex.android.blindbox.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color.BLACK
import android.text.TextUtils
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.AddressItem
import com.raltenex.android.blindbox.bean.AreaBean
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.utils.GetJsonDataUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import kotlinx.android.synthetic.main.activity_address_edit.*
import org.json.JSONArray
import unnamed.showToast

class AddressEditActivity : BaseActivity(){
    /**
     * The address being edited, parsed from the intent extra; it is set only in edit mode, so
     * editAddress can read its address_id with !!.
     */
    private var item: AddressItem? = null
    private var isEdit: Boolean = false
    /**
     * Provinces with their nested children; the picker's first column, and the source of the ids
     * read on selection.
     */
    private var options1Items = ArrayList<AreaBean>()
    /**
     * City names per province, with the same outer index as options1Items.
     */
    private var options2Items = ArrayList<ArrayList<String>>()
    /**
     * District names per city per province, indexed as [province][city][district] to match the two
     * lists above.
     */
    private var options3Items = ArrayList<ArrayList<ArrayList<String>>>()
    /**
     * The area ids start null. They are set together, either from the edited item or from one
     * picker selection, so save checks only province_id before unwrapping all three.
     */
    private var city_id: Int?=null
    private var province_id: Int?=null
    private var district_id: Int?=null
    private val gson = Gson()

    //是否默认地址
    private var  isDefalut: Int =0

    override fun initData() {
        var json = intent.getStringExtra("intent_address_extra")
        if (!TextUtils.isEmpty(json)) {
            // In edit mode isEdit turns on here, so the save button sends an update instead of a
            // create.
            item = gson.fromJson(json, AddressItem::class.java)
            isEdit = true
            mNameEdit.setText(item!!.name)
            mMobileEdit.setText(item!!.mobile)
            val strAddress = item!!.address!!
            // The stored address is the area followed by the street, which the item also holds on
            // its own. For "广东省深圳市南山区科技园" with street "科技园" the area is "广东省深圳市南山区"
            // and the detail is "科技园".
            val street = item!!.street ?: ""
            mAreaEdit.text = strAddress.removeSuffix(street)
            mDetailAreaEdit.setText(street)
            province_id=item!!.province_id
            city_id=item!!.city_id
            district_id=item!!.district_id
            //0=不是默认，1-是默认
            mSwitch.isChecked=item!!.default!=0
            // isDefalut follows the switch as 1 or 0, which is the form the repo calls receive.
            isDefalut = if (mSwitch.isChecked) 1 else 0
        }else{
            isEdit = false
        }
    }

    override fun layoutId(): Int = R.layout.activity_address_edit

    override fun initView() {
        mTvTitle.text=resources.getString(R.string.add_address)
        mIvBack.setOnClickListener {
            onBackPressed()
        }
        mBtnSave.setOnClickListener {
            val name = mNameEdit.text.toString().trim()
            val phone = mMobileEdit.text.toString().trim()
            val street = mDetailAreaEdit.text.toString().trim()
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(street)) {
                showToast("请填写个人信息")
                return@setOnClickListener
            }
            // A new address gets no area ids until the picker is used, so this stops save before
            // the !! unwraps below.
            if (province_id == null) {
                showToast("请选择地址")
                return@setOnClickListener
            }
            if(!isEdit){
                addAddress(province_id!!,city_id!!, district_id!!, street, name, phone, isDefalut)
            }else{
                editAddress(item!!.address_id!!,province_id!!,city_id!!, district_id!!, street, name, phone, isDefalut)
            }
        }
        mAreaEdit.setOnClickListener {
            //先隐藏键盘
            hideSoftKeyboard(this)
            showPickerView()
        }
        mSwitch.setOnCheckedChangeListener { compoundButton, b ->
            isDefalut = if (b) 1 else 0
        }
    }
    override fun start() {
        // The area lists fill in asynchronously, and the picker uses whatever they hold when it
        // opens.
        parseAreaJson()
    }

    private fun showPickerView() {// 弹出选择器
        val pvOptions: OptionsPickerView<Any> = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                val tx = ((if (options1Items.size > 0) options1Items[options1].getPickerViewText() else "")
                        + (if (options2Items.size > 0 && options2Items[options1]
                        .size > 0
                ) options2Items[options1][option2] else "") +
                        if (options2Items.size > 0 && options3Items[options1]
                                .size > 0 && options3Items[options1][option2].size > 0
                        ) options3Items[options1][option2][options3] else "")
                province_id= options1Items[options1].id
                city_id=  options1Items[options1].children[option2].id
                district_id=options1Items[options1].children[option2].children[options3].id
                mAreaEdit.text = tx
            })
            .setTitleText("城市选择")
            .setDividerColor(BLACK)
            .setTextColorCenter(BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<Any>()
        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
    }

    /**
     * 添加地址
     */
    @SuppressLint("CheckResult")
    private fun addAddress(
        province_id: Int,
        city_id: Int,
        district_id: Int,
        street: String,
        name: String,
        phone: String,
        isDefalut: Int
    ) {
        val user=MyApplication.getInstance()
        val userid = user.getUserid()
        // The loading dialog shows on subscribe and closes in doFinally, on success or failure.
        // Success sets RESULT_OK and finishes, so the launching screen gets the result in its
        // callback.
        UserRepo.createAddress(userid, province_id, city_id, district_id, street, name, phone, isDefalut)
            .doOnSubscribe { it -> showLoading() }
            .doFinally { dimissLoading() }
            .subscribe({ it ->
                setResult(Activity.RESULT_OK)
                finish()
            }, {

            })
    }
    /**
     * 编辑地址
     */
    @SuppressLint("CheckResult")
    private fun editAddress(
        id:Long,
        province_id: Int,
        city_id: Int,
        district_id: Int,
        street: String,
        name: String,
        phone: String,
        isDefalut: Int
    ) {
        val user=MyApplication.getInstance()
        val userid = user.getUserid()
        // Same flow as addAddress, but the update also carries the edited item's address_id.
        UserRepo.updateAddress(userid,id,province_id, city_id, district_id, street, name, phone, isDefalut)
            .doOnSubscribe { it -> showLoading() }
            .doFinally { dimissLoading() }
            .subscribe({ it ->
                setResult(Activity.RESULT_OK)
                finish()
            }, {

            })
    }

    //省市区
    @SuppressLint("CheckResult")
    private fun parseAreaJson() {
        Observable.create(ObservableOnSubscribe<ArrayList<AreaBean>> { emitter ->
            val JsonData: String = GetJsonDataUtil.getJson(MyApplication.getInstance(), "province.json")
            val jsonBean = ArrayList<AreaBean>()
            val jsonArray = JSONArray(JsonData)
            val gson: Gson = Gson()
            for (i in 0 until jsonArray.length()) {
                val bean: AreaBean =
                    gson.fromJson<AreaBean>(jsonArray.get(i).toString(), AreaBean::class.java)
                jsonBean.add(bean)
            }
            emitter.onNext(jsonBean)
            emitter.onComplete()
        })
            .compose(SchedulerUtils.ioToMain())
            .doOnSubscribe { it -> showLoading() }
            .doFinally { dimissLoading() }
            .subscribe({
                // The province list is replaced whole, while the two name lists below are appended
                // to one province at a time to keep their indexes in step with it.
                this.options1Items = it
                /**
                 * 添加城市数据
                 */
                for (i in it.indices) {//遍历省份
                    val city:ArrayList<String> = arrayListOf()//该省的城市列表（第二级）
                    val districts:ArrayList<ArrayList<String>> = arrayListOf()//该省的所有地区列表（第三极）
                    // For a province with two cities of three districts each, city ends as two
                    // names and districts as two lists of three names.
                    for (c in it[i].children.indices) {
                        val cityName: String = it[i].children[c].name
                        city.add(cityName)//添加城市
                        val childs:ArrayList<String> = arrayListOf()
                        /**
                         * 添加该城市所有地区数据
                         */
                        for (cc in it[i].children[c].children) {
                            childs.add(cc.name)
                        }
                        districts.add(childs)
                    }
                    /**
                     * 添加城市数据
                     */
                    options2Items.add(city)
                    /**
                     * 添加地区数据
                     */options3Items.add(districts)
                }
            }, {

            })
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // The bar is tinted with the action bar colour at alpha 0, so the colour is fully opaque,
        // and then set to dark mode.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac),0)
        StatusBarUtil.setDarkMode(this)
    }
}
