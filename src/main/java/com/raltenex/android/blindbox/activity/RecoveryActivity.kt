/*
 * Lists a user's box items grouped by series in a three-column grid, lets the user tick items, and
 * either sells them through a confirmation dialog or hands them to DeliverActivity. start()
 * fetches the list for the current action and flattens it into header and item sections that share
 * a groupId; the adapter reads the same recoveryList instance, so it is always changed in place.
 * Pressing the action button gathers the ticked non-header sections into selectList. Selling
 * removes the sold sections and posts a GoodsChangeEvent; delivery removes selectList only when
 * DeliverActivity returns RESULT_OK.
 */
package com.raltenex.android.blindbox.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.Constants
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.RecoveryListRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.BoxChooseListItem
import com.raltenex.android.blindbox.bean.RecoveryItem
import com.raltenex.android.blindbox.bean.RecoveryResult
import com.raltenex.android.blindbox.bean.RecoverySection
import com.raltenex.android.blindbox.bean.RecoveryTotal
import com.raltenex.android.blindbox.event.GoodsChangeEvent
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import com.raltenex.android.blindbox.widget.dialog.RecoveryDialog
import com.raltenex.android.blindbox.widget.toasty.Toasty

import kotlinx.android.synthetic.main.activity_recovery.*

import org.greenrobot.eventbus.EventBus

import unnamed.add
import unnamed.showToast

class RecoveryActivity : BaseActivity() {
    //"sale": 回收  其他：下单发货
    private var action:String?=null

    /**
     * Built in initRecyclerView and forced non-null afterwards, so that method must run before any
     * code that calls notify on it.
     */
    private var recoveryListRecyclerViewAdapter: RecoveryListRecyclerViewAdapter? =
        null


    /**
     * The adapter is given this exact list, so it is cleared and refilled rather than reassigned,
     * or the grid would stop following it.
     */
    private var recoveryList: MutableList<RecoverySection> = mutableListOf()


    /**
     * Rebuilt on every button press and kept after starting DeliverActivity, so onActivityResult
     * can remove the same sections once delivery succeeds.
     */
    var selectList= arrayListOf<RecoverySection>()



    //命中商品ID
    var goods_id=-1L

    override fun initView() {
        mTvTitle.text = resources.getString(R.string.my_box_detail)
        mIvBack.setOnClickListener {
            finish()
        }
        mLayoutStatusView = multipleStatusView
        initRecyclerView()


        // Only the exact value "sale" selects selling; null or any other value takes the delivery
        // path, both here and in the button handler.
        action=intent.getStringExtra("action")
        if ("sale"==action){
            mRecoveryBtn.text="不想要了"
            val drawables = resources.getDrawable(R.drawable.ic_recovery)
            mRecoveryBtn.setCompoundDrawablesWithIntrinsicBounds(drawables, null, null, null)
            mRecoveryBtn.compoundDrawablePadding = 10
        }else{
            mRecoveryBtn.text="下单发货"
            val drawables = resources.getDrawable(R.drawable.ic_send)
            mRecoveryBtn.setCompoundDrawablesWithIntrinsicBounds(drawables, null, null, null)
            mRecoveryBtn.compoundDrawablePadding = 10
        }


        llyt_recovery.setOnClickListener {
            selectList.clear()

            for (t in recoveryList){
                // Headers can be marked selected by select-all or pre-selection, so they are
                // skipped to keep only real items.
                if (t.isSelected&&!t.isHeader){
                    selectList.add(t)
                }
            }

            // This return also guarantees that the id-joining code below never runs on an empty
            // list.
            if (selectList.size==0){
                showToast(this,"请选择商品")
                return@setOnClickListener
            }

            if ("sale"==action){
                showCreateOrderDialog(selectList)
            }else{
                toDeliverActivity(selectList)
            }




        }

    }


    private fun toDeliverActivity(sections: ArrayList<RecoverySection>){

        val buffer=StringBuffer()
        for (item in sections){
            buffer.append(item.t.id)
            buffer.append(",")
        }

        // Drops the trailing comma, e.g. ids 5 and 9 give "5,9," and then "5,9"; this needs at
        // least one section.
        val itemIds=buffer.substring(0,buffer.length-1)

        val intent=Intent(this,DeliverActivity::class.java)
        intent.putExtra("deliver_items",itemIds)
        startActivityForResult(intent,Constants.INTENT_REQUEST_CODE_DELIVER)
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        recoveryListRecyclerViewAdapter = RecoveryListRecyclerViewAdapter(
            R.layout.recovery_section_recycler_item,
            R.layout.recovery_title_recycler_item,
            recoveryList
        )
        mRecyclerView.adapter = recoveryListRecyclerViewAdapter
        // pos indexes recoveryList directly, which works because the adapter shows this same list.
        recoveryListRecyclerViewAdapter!!.setOnItemChildClickListener { adapter, view, pos ->
            val mboxItemInfo = recoveryList[pos]
            when (view.id) {
                R.id.order_root -> {
                    mboxItemInfo.isSelected=!mboxItemInfo.isSelected
                    recoveryListRecyclerViewAdapter?.notifyItemChanged(pos)
                }

                // Every non-header item in the tapped section's group is set to the opposite of
                // that section's current state, and then the section itself flips, so the whole
                // group ends up matching it.
                R.id.tv_select_all->{
                    for (t in recoveryList){
                        if (t.groupId==mboxItemInfo.groupId&&!t.isHeader)
                            t.isSelected=!mboxItemInfo.isSelected
                    }

                    mboxItemInfo.isSelected=!mboxItemInfo.isSelected
                    recoveryListRecyclerViewAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_recovery
    }

    override fun start() {
        val userId = MyApplication.getInstance().userid

        // With no series_id extra the request falls back to 1.
        val series_id = intent.getLongExtra("series_id", 1L)

        goods_id=intent.getLongExtra("goods_id",-1L)

        // action is read from the intent in initView; a missing one asks for the delivery list.
        BoxsRepo.getBoxChooseList(userId, action ?: "send",series_id)
            .doOnSubscribe {
                showLoading()
            }
            .doFinally {
                dimissLoading()
            }
            .subscribe({ list: List<BoxChooseListItem> ->
                val sections = mutableListOf<RecoverySection>()
                //start group id
                var groupId=1

                // groupId starts at 1 and is raised before use, so the first series gets 2, the
                // second 3, and so on; items share their header's id so select-all can find them.
                for (seriesItem in list) {
                    groupId++
                    val seriesSection=RecoverySection(true,seriesItem.series_name)
                    sections.add(seriesSection)
                    seriesSection.groupId=groupId

                    for (item in seriesItem.items){
                        // Each id becomes its own cell, so an item with three item_ids shows three
                        // identical tiles that can be sold or sent one by one.
                        for (id in item.item_ids){
                            val recoveryItem= RecoveryItem()
                            recoveryItem.image=item.image
                            recoveryItem.name=item.name
                            recoveryItem.normal=item.normal
                            recoveryItem.recover_price=item.recover_price
                            recoveryItem.id=id
                            recoveryItem.goods_id=item.goods_id
                            recoveryItem.groupId=groupId
                            val section=RecoverySection(recoveryItem)
                            section.groupId=groupId

                            // Pre-selects every copy of the goods passed in the intent together
                            // with its series header; with the default -1 this matches only an
                            // item whose goods_id is -1.
                            if (section.t.goods_id!=null&&section.t.goods_id==goods_id){
                                section.isSelected=true
                                seriesSection.isSelected=true
                            }
                            sections.add(section)
                        }
                    }

                }

                // Replaces the previous contents rather than appending, so calling start again
                // does not duplicate rows.
                recoveryList.clear()
                recoveryList.addAll(sections)
                // The empty view is shown, but the adapter is still notified so stale rows are
                // cleared.
                if (recoveryList.size==0){
                    mLayoutStatusView?.showEmpty()
                }
                recoveryListRecyclerViewAdapter!!.notifyDataSetChanged()
            }) {
                mLayoutStatusView?.showError()
            }
    }

    private fun showCreateOrderDialog(items: List<RecoverySection>){

        // Sums every selected item's recover_price; each price must be non-null because it is
        // forced with !!.
        var total=0.0
        items.forEach {
            total = add(total,it.t.recover_price!!.toDouble())
        }
        // The dialog receives both the item count and the total, e.g. two items at 3.5 and 2.0
        // give RecoveryTotal(2, 5.5).
        val price=RecoveryTotal(items.size,total)

        val dialog=RecoveryDialog(this,price)
        dialog.setOnDialogClickListener(object :RecoveryDialog.OnDialogClickListener{
            override fun onCancel(dialog: DialogInterface?) {
                dialog?.dismiss()
            }

            // The order is created only after the user confirms; cancelling leaves the selection
            // unchanged.
            override fun onSure(dialog: DialogInterface?) {
                dialog?.dismiss()
                //确定出售
                createRecoveryOrder(items)
            }
        })

        dialog.show()
    }

    private fun createRecoveryOrder(items: List<RecoverySection>){

        val userId = MyApplication.getInstance().userid

        val buffer=StringBuffer()
        for (item in items){
            buffer.append(item.t.id)
            buffer.append(",")
        }

        val itemIds=buffer.substring(0,buffer.length-1)

        // Sends the same comma-joined id format that toDeliverActivity uses.
        BoxsRepo.createRecoveryOrder(userId, itemIds)
            .doOnSubscribe {
                showLoading()
            }
            .doFinally {
                dimissLoading()
            }
            .subscribe({ result: RecoveryResult ->
                Toasty.success(this, "售卖成功",Toast.LENGTH_SHORT,true).show()
                // Removes only the sold item sections; series headers stay even when every item
                // under them is gone.
                recoveryList.removeAll(items)
                recoveryListRecyclerViewAdapter!!.notifyDataSetChanged()

                //更新goods_list
                EventBus.getDefault()
                    .post(GoodsChangeEvent())

            }) {
                // On failure the list and selection stay as they were, so the user can try again.
                showToast(this, "售卖失败")
            }
    }




    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // The status bar color is set after the base setup so it overrides it.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac),0)
        StatusBarUtil.setDarkMode(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result, such as the user backing out, leaves the list unchanged and keeps
        // selectList until the next button press rebuilds it.
        if (resultCode==Activity.RESULT_OK&&requestCode==Constants.INTENT_REQUEST_CODE_DELIVER){
            recoveryList.removeAll(selectList)
            recoveryListRecyclerViewAdapter!!.notifyDataSetChanged()
            selectList.clear()
        }

    }

}
