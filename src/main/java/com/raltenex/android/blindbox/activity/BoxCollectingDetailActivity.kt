/*
 * Shows one series' collecting and merge progress. start fetches the box detail through BoxsRepo
 * on an IO thread, and setViewData fills the progress bars, merge grid, invite list, banner and
 * share data on the main thread. setViewData also sets canMerge, which decides whether the share
 * button opens the merge confirmation or shares. When the first fetch ends, showPropDialog shows
 * the prop list one dialog at a time, each opened by the previous dialog's dismiss listener, and
 * then reports the prop ids with updateProp. A finished merge shows a result dialog and fetches
 * the detail again, so setViewData redraws the same views.
 */
package com.raltenex.android.blindbox.activity

import android.animation.AnimatorInflater
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.BoxMergeRecyclerAdapter
import com.raltenex.android.blindbox.adapter.InviteListRecyclerAdapter
import com.raltenex.android.blindbox.adapter.TopLineAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.BoxDetail
import com.raltenex.android.blindbox.bean.BoxGood
import com.raltenex.android.blindbox.bean.InviteListItem
import com.raltenex.android.blindbox.bean.MergeBox
import com.raltenex.android.blindbox.bean.MergeItem
import com.raltenex.android.blindbox.bean.MergeResult
import com.raltenex.android.blindbox.bean.PropItem
import com.raltenex.android.blindbox.bean.TextBean
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import com.raltenex.android.blindbox.widget.dialog.MergeSuccessDialog
import com.raltenex.android.blindbox.widget.dialog.PropSuccessDialog
import com.raltenex.android.blindbox.wxapi.WXAPIProxy
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_box_collecting.*
import unnamed.generateCenterSpannableText

/**
 * Views such as mInviteBtn and mRecyclerView are bound from the activity_box_collecting layout
 * through the synthetic import, the same layout that layoutId returns.
 */
class BoxCollectingDetailActivity : BaseActivity() {
    /**
     * Set in initData from the "series_id" extra, which falls back to 1 when the extra is absent.
     * Every fetch, merge and RecoveryActivity launch reads it.
     */
    private var series_id: Long? = null
    /**
     * The merge grid's adapter holds this same list, so it is cleared and refilled in place, never
     * replaced, and then followed by notifyDataSetChanged.
     */
    private val mergeItems:MutableList<MergeItem> = mutableListOf()
    /**
     * Shared with the invite adapter in the same way as mergeItems.
     */
    private val inviteItems:MutableList<InviteListItem> = mutableListOf()
    private var mergeRecyclerAdapter: BoxMergeRecyclerAdapter? = null
    private var inviteListRecyclerAdapter: InviteListRecyclerAdapter? = null
    /**
     * True only when the last detail had day_progress >= 100 and goods_progress >= 90. It picks
     * what shareBtn does.
     */
    private var canMerge: Boolean = false
    /**
     * The share fields below stay empty until a detail with a share block arrives.
     */
    private var imageUrl: String = ""
    private var shareTile: String = ""
    private var path:String = ""
    /**
     * Filled when Glide finishes the preload started in setViewData. While it is null,
     * shareMiniApp loads the image itself before sending.
     */
    private var shareBitmap:Bitmap? = null
    /**
     * Replaced by merge.prop on each setViewData. propIndex is the position of the prop dialog
     * currently shown, and only the dismiss listener advances it.
     */
    private var prop: List<PropItem>? = null
    private var propIndex: Int = 0
    override fun initData() {
        series_id = intent.getLongExtra("series_id", 1)
    }

    override fun initView() {
        findViewById<TextView>(R.id.mTvTitle).text = resources.getText(R.string.my_box_detail)
        // Loops the heart-beat animation on the invite button as soon as the views exist.
        var animator = AnimatorInflater.loadAnimator(this, R.animator.heart_beat_anim)
        animator.setTarget(mInviteBtn)
        animator.start()
        mInviteBtn.setOnClickListener {
            shareMiniApp()
        }
        mIvBack.setOnClickListener {
            onBackPressed()
        }
        shareBtn.setOnClickListener {
            // If both thresholds are met, this asks to merge the partial card (isFull = false).
            // Otherwise it shares.
            if(canMerge){
                showMergeDialog(false)
            }else{
                shareMiniApp()
            }
        }
        mCollectBtn.setOnClickListener {
            var intent = Intent(this, SeriesDetailActivity::class.java)
            intent.putExtra("extra_series_id", series_id)
            startActivity(intent)
        }
        // Full merge. setViewData enables this button only when every item has been merged.
        mMergeBtn.setOnClickListener {
            showMergeDialog(true)
        }
        // The deliver label and mApplySend open the same RecoveryActivity screen with action
        // "send" for this series.
        mDeliverTv.setOnClickListener {
            var intent = Intent(this,RecoveryActivity::class.java)
            intent.putExtra("series_id",series_id!!)
            intent.putExtra("action","send")
            startActivity(intent)
        }
        mApplySend.setOnClickListener {
            var intent = Intent(this,RecoveryActivity::class.java)
            intent.putExtra("series_id",series_id!!)
            intent.putExtra("action","send")
            startActivity(intent)
        }
        initRecyclerView()
        initInviteListRecyclerView()
    }

    private fun shareMiniApp(){
        // A cached bitmap is sent at once. Without one, each tap starts a Glide load of imageUrl
        // and sends from its callback, so the message goes out only after the image decodes.
        if(shareBitmap != null){
            WXAPIProxy.getInstance().sendMiniAppMsg(shareTile,"",shareBitmap,path)
        }else{
            imageUrl?.let {
                var target = object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        WXAPIProxy.getInstance().sendMiniAppMsg(shareTile,"",resource,path)
                    }
                }
                Glide.with(this)
                    .asBitmap()
                    .load(it)
                    .into(target)
            }
        }
    }

    private fun initRecyclerView() {
        // Three-column grid. Nested scrolling is turned off, so the list does not scroll by itself
        // and its parent handles the gestures.
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mergeRecyclerAdapter = BoxMergeRecyclerAdapter(R.layout.box_merge_list_recycler_item, mergeItems)
        mRecyclerView.adapter = mergeRecyclerAdapter
        mRecyclerView.isNestedScrollingEnabled = false
    }

    private fun initInviteListRecyclerView() {
        mInviteRecyclerView.layoutManager = LinearLayoutManager(this)
        inviteListRecyclerAdapter = InviteListRecyclerAdapter(R.layout.merge_invite_list_recycler_item, inviteItems)
        mInviteRecyclerView.adapter = inviteListRecyclerAdapter
        mInviteRecyclerView.isNestedScrollingEnabled = false
    }

    /**
     * Vertical text banner tied to the activity lifecycle. The click listener does nothing.
     */
    private fun initBanner(mDatas:List<TextBean>) {
        //轮播
        mBanner.addBannerLifecycleObserver(this).setAdapter(TopLineAdapter(mDatas))
                .setOrientation(Banner.VERTICAL)
                .setOnBannerListener(OnBannerListener<Any?> { o, position -> })
    }

    /**
     * Because doFinally sits after observeOn and runs once the result callback returns,
     * setViewData has already stored prop when showPropDialog(0) runs. On an error the callback is
     * skipped and prop stays null, so the dialog chain does nothing.
     */
    override fun start() {
        BoxsRepo.getBoxDetail(MyApplication.getInstance().getUserid(),series_id!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object :Consumer<Disposable>{
                override fun accept(t: Disposable?) {
                    showLoading()
                }
            }).doFinally(object :Action{
                override fun run() {
                    dimissLoading()
                    showPropDialog(0)
                }
            }).subscribe(BiConsumer { boxDetail: BoxDetail?, throwable: Throwable? ->
                boxDetail?.let {
                    setViewData(it)
                }
            })
    }

    /**
     * An index inside the list shows that prop's dialog. An index past the end of a non-empty list
     * joins all prop_ids and reports them. For ids 3 and 7, the buffer holds "3,7," and the
     * substring drops the last comma, giving "3,7". An empty or null list does nothing.
     */
    private fun showPropDialog(index: Int) {
        prop?.let {
            if(index < it.size){
                var item = it.get(index)
                var dialog = PropSuccessDialog(this,item)
                dialog.setOnDismissListener(dismissListener)
                dialog.setOnDialogClickListener(object : PropSuccessDialog.OnDialogClickListener{
                    override fun onShare(dialog: DialogInterface?) {
                        shareMiniApp()
                    }
                })
                dialog.show()
            }else if(it.isNotEmpty()){
                val buffer = StringBuffer()
                it.forEach { item->
                    buffer.append(item.prop_id).append(",")
                }
                var prop_ids = buffer.toString().substring(0,buffer.toString().length-1)
                updateProp(prop_ids)
            }
        }
    }

    /**
     * Each dismiss, whether from a button or a back press, moves to the next prop. Dismissing the
     * last one leads to updateProp.
     */
    var dismissListener = DialogInterface.OnDismissListener {
        propIndex++
        showPropDialog(propIndex)
    }

    /**
     * Every view here is set from scratch on each call, so the first fetch and the refresh after a
     * merge both use it.
     */
    private fun setViewData(boxDetail: BoxDetail) {
        val mergeBox: MergeBox? = boxDetail.merge
        val boxGoods: List<BoxGood>? = boxDetail.goods
        mTitle.text = boxDetail.series_name
        //批量发货
        mDeliverTv.text = "批量发货(" + boxDetail.send_total + ")"
        val mDatas = mutableListOf<TextBean>()
        boxDetail.prize_goods?.let {
            // The quantity labels change only when at least two prize goods exist. The first good
            // fills both mHaveNumText and mHasMerge, and the second good fills mNotMerge.
            if(it.size>1){
                var firstGood = it.get(0)
                mHaveNumText.text = "数量:${firstGood.qty}"
                var secondGood = it.get(1)
                mHasMerge.text = "已合成[${firstGood.name}]数量："+firstGood.qty
                mNotMerge.text = "已合成[${secondGood.name}]数量："+secondGood.qty
            }
        }
        mergeBox?.let {
            prop = it.prop
            mCollectingProgress.setProgress(it.goods_progress)
            mProgressText.setText("已收集")
            // The remaining count is items.size minus have_merge_goods_num. With 12 items and 9
            // merged, the text gets a red, 1.1× scaled 9 and then a red, 1.1× scaled 3.
            mProgressText.append(it.have_merge_goods_num.toString().generateCenterSpannableText(Color.RED, 1.1f))
            mProgressText.append("款，仅差")
            mProgressText.append(((it.items.size - it.have_merge_goods_num).toString()).generateCenterSpannableText(Color.RED, 1.1f))
            mProgressText.append("款免费拿")

            // The same sentence is built again for the second progress text view.
            mProgressText1.setText("已收集")
            mProgressText1.append(it.have_merge_goods_num.toString().generateCenterSpannableText(Color.RED, 1.1f))
            mProgressText1.append("款，仅差")
            mProgressText1.append(((it.items.size - it.have_merge_goods_num).toString()).generateCenterSpannableText(Color.RED, 1.1f))
            mProgressText1.append("款免费拿")

            mergeItems.clear()
            mergeItems.addAll(it.items)
            mergeRecyclerAdapter?.notifyDataSetChanged()
            mDayProgress.setProgress(it.day_progress)
            mGoodsProgress.setProgress(it.goods_progress)
            mDayProgressText.setText("还差"+it.day+"天")
            mGoodsProgressText.setText("已完成"+it.goods_progress+"%")
            // Day target is 100, goods target is 90. For example, goods_progress 89 shows the
            // goods button as not reached and disabled.
            if(it.day_progress>=100){
                mDayStandardBtn.setText("已达标")
                mDayStandardBtn.isEnabled = true
            }else{
                mDayStandardBtn.setText("未达标")
                mDayStandardBtn.isEnabled = false
            }
            if(it.goods_progress>=90){
                mGoodsStandardBtn.setText("已达标")
                mGoodsStandardBtn.isEnabled = true
            }else{
                mGoodsStandardBtn.setText("未达标")
                mGoodsStandardBtn.isEnabled = false
            }
            // Both targets must be met for canMerge, which also changes the share button label.
            if(it.day_progress >= 100 && it.goods_progress>=90 ){
                canMerge = true
                shareBtn.setText("合成卡册")
            }else{
                //分享按钮
                canMerge = false
                shareBtn.setText("继续收集分享")
            }
            //领取全套按钮
            mMergeBtn.isEnabled = it.have_merge_goods_num == it.items.size

            mMergeTotal.text = "累计合成："
            mMergeTotal.append(it.total.toString().generateCenterSpannableText(Color.WHITE, 1.1f))
            val boxUsers: List<InviteListItem>? = it.invite_list
            //成功邀请开盒
            if(boxUsers != null && boxUsers.isNotEmpty()){
                inviteItems.clear()
                inviteItems.addAll(boxUsers)
                inviteListRecyclerAdapter?.notifyDataSetChanged()
                mInviteTotal.text = "成功邀请开盒："
                mInviteTotal.append(boxUsers.size.toString().generateCenterSpannableText(Color.WHITE, 1.1f))
                mInviteTotal.append("次")
            }else{
                mInviteTotal.text = "成功邀请开盒："
                mInviteTotal.append("0".generateCenterSpannableText(Color.WHITE, 1.1f))
                mInviteTotal.append("次")
            }



            // The tips are written only when present. A null tip leaves the previous text on
            // screen.
            it.finish_tip?.let {
                mApplyRemind.text = it
            }
            it.process_tip?.let {
                mProcessRemind.text = it
            }

        }
        // Enabled only when have_num is not zero. Gray text marks the disabled state.
        mApplySend.isEnabled = boxDetail.have_num != 0
        if(mApplySend.isEnabled){
            mApplySend.setTextColor(Color.WHITE)
        }else{
            mApplySend.setTextColor(Color.GRAY)
        }
        // Only the first good is used: its image goes into mGoodsImage and its name becomes the
        // first banner line.
        if (boxGoods != null && boxGoods.isNotEmpty()) {
            //奖品图片
            val good = boxGoods[0]
            ImageLoaderUtil.LoadImage(this, good.image, mGoodsImage)
            mDatas.add(TextBean(good.name))
        }
        // Stores the share title, image and path, and preloads the image into shareBitmap for the
        // next share tap.
        boxDetail.share?.let {
            shareTile = it.box_share_title
            imageUrl  = it.box_share_image
            path = it.path
            var target = object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    shareBitmap = resource
                }
            }
            Glide.with(this)
                .asBitmap()
                .load(it.box_share_image)
                .into(target)
        }

        // The banner always ends with the sent count, after the good name if there was one.
        // initBanner gets the new list on every call.
        mDatas.add(TextBean("已送出${boxDetail.sale_num}份"))

        initBanner(mDatas)
    }

    /**
     * Tapping outside does not close the dialog. Only the positive button runs a merge, with
     * isFull choosing the full or partial endpoint.
     */
    private fun showMergeDialog(isFull:Boolean) {
        MaterialDialog(this).show {
            title(text = "提示")
            message(text = "是否确认合成？")
           negativeButton(text = "取消"){
               cancel()
            }
            positiveButton(text = "确定"){
               if(isFull){
                   mergeFullCard()
               }else{
                   mergeNotFullCard()
               }
            }
            cancelOnTouchOutside(false)

        }
    }
    /**
     * The loading indicator covers the request. A result opens the success dialog and the refresh.
     * On an error only the loading indicator is hidden.
     */
    private fun mergeNotFullCard() {
        BoxsRepo.mergeNotFullCard(series_id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object :Consumer<Disposable>{
                override fun accept(t: Disposable?) {
                    showLoading()
                }
            }).doFinally(object :Action{
                override fun run() {
                    dimissLoading()
                }
            }).subscribe(BiConsumer { mergeResult: MergeResult?, throwable: Throwable? ->
                mergeResult?.let{
                    showMergeSuccessDialog(it)
                }
            })
    }

    /**
     * Same flow as mergeNotFullCard, but it calls the full-card endpoint.
     */
    private fun mergeFullCard() {
        BoxsRepo.mergeFullCard(series_id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object :Consumer<Disposable>{
                override fun accept(t: Disposable?) {
                    showLoading()
                }
            }).doFinally(object :Action{
                override fun run() {
                    dimissLoading()
                }
            }).subscribe(BiConsumer { mergeResult: MergeResult?, throwable: Throwable? ->
                mergeResult?.let{
                    showMergeSuccessDialog(it)
                }
            })
    }

    /**
     * Sends the joined prop ids in the background with no loading indicator. The result code is
     * not read.
     */
    private fun updateProp(prop_ids:String){
        BoxsRepo.updateProp(prop_ids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object :Consumer<Disposable>{
                override fun accept(t: Disposable?) {

                }
            }).doFinally(object :Action{
                override fun run() {

                }
            }).subscribe(BiConsumer { code: Int?, throwable: Throwable? ->

            })
    }

    /**
     * The dialog opens first, and the detail is then fetched again without a loading indicator so
     * that canMerge, the buttons and the lists match the server after the merge.
     */
    private fun showMergeSuccessDialog(mergeResult: MergeResult) {
        var dialog = MergeSuccessDialog(this,mergeResult)
        dialog.show()
        BoxsRepo.getBoxDetail(MyApplication.getInstance().getUserid(),series_id!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object :Consumer<Disposable>{
                override fun accept(t: Disposable?) {

                }
            }).doFinally(object :Action{
                override fun run() {

                }
            }).subscribe(BiConsumer { boxDetail: BoxDetail?, throwable: Throwable? ->
                boxDetail?.let {
                    setViewData(it)
                }
            })
    }

    override fun layoutId(): Int {
        return R.layout.activity_box_collecting
    }

    /**
     * Colors the status bar with actionbar_bac at alpha 0 and switches it to dark mode.
     */
    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this,resources.getColor(R.color.actionbar_bac),0)
        StatusBarUtil.setDarkMode(this)
    }
}
