/*
 * Shows a header with the user's avatar, name and three order counters above a box list that
 * supports pull-to-refresh and load-more. initView wires the header and list, then calls
 * initLoginView, which either loads data through lazyLoad or clears the list and counters for a
 * logged-out user. getBoxList resets to page 1, replaces the whole list and refreshes the
 * counters, while getBoxListWithPage appends later pages. boxList, pageNum and totalPage are
 * shared by both loading paths and the load-more listener. EventBus handlers at the end update the
 * header, re-run initLoginView or start a refresh.
 */
package com.raltenex.android.blindbox.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.hukecn.base.BaseFragment
import cn.hukecn.utils.Preference
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.classic.common.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.BoxCollectingDetailActivity
import com.raltenex.android.blindbox.activity.BoxDetailActivity
import com.raltenex.android.blindbox.activity.BoxOrdersActivity
import com.raltenex.android.blindbox.activity.LoginActivity
import com.raltenex.android.blindbox.activity.UserCenterActivity
import com.raltenex.android.blindbox.adapter.BoxListRecyclerViewAdapter
import com.raltenex.android.blindbox.bean.Box
import com.raltenex.android.blindbox.event.GoodsChangeEvent
import com.raltenex.android.blindbox.event.LoginEvent
import com.raltenex.android.blindbox.event.UserInfoEvent
import com.raltenex.android.blindbox.net.repo.BoxsRepo
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AllBoxFragment : BaseFragment() {
    /**
     * Set by getInstance and written into mTvTitle during initView.
     */
    private var mTitle: String? = null
    /**
     * One-based page counter: getBoxList resets it to 1, load-more raises it before requesting,
     * and a failed page request lowers it again.
     */
    private var pageNum = 1
    private var totalPage = 0
    /**
     * The same list instance is given to the adapter, so the fragment changes it in place with
     * clear and addAll and then notifies the adapter.
     */
    private var boxList: MutableList<Box> = ArrayList()
    private var boxListRecyclerViewAdapter: BoxListRecyclerViewAdapter? = null
    /**
     * Backed by the stored "userName" preference, where an empty value is treated as logged out.
     */
    private var userName: String by Preference("userName", "")

    override fun getLayoutId() = R.layout.layout_all_box_fragment

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.mTvTitle).text = mTitle
        initRecyclerView()
        // Must run after initRecyclerView, because the logged-out branch calls
        // notifyDataSetChanged through boxListRecyclerViewAdapter!!, which is null until then.
        initLoginView(TextUtils.isEmpty(userName).not())

        requireView().findViewById<ImageView>(R.id.mHeadImg).setOnClickListener {
            // A userid of 0 opens nothing, so the avatar leads to the user center only when a user
            // id is set.
            if (MyApplication.instance.userid != 0L) {
                val intent = Intent(mContext, UserCenterActivity::class.java)
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.mUserUnDeliverOrderLy).setOnClickListener {
            val intent = Intent(mContext, BoxOrdersActivity::class.java)
            // The two order entries open the same activity and differ only in
            // intent_deliver_type_extra, 2 here and 1 below.
            intent.putExtra("intent_deliver_type_extra", 2)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.mUserDeliverLy).setOnClickListener {
            val intent = Intent(mContext, BoxOrdersActivity::class.java)
            intent.putExtra("intent_deliver_type_extra", 1)
            startActivity(intent)
        }
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(activity)
        boxListRecyclerViewAdapter = BoxListRecyclerViewAdapter(R.layout.box_list_recycler_item, boxList)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = boxListRecyclerViewAdapter
        boxListRecyclerViewAdapter!!.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                val box = boxList[position]
                val type = boxList[position].type
                // Only clicks on box_list_root are handled, and any other child view id falls
                // through the when without action.
                when (view.id) {
                    R.id.box_list_root -> {
                        // Boxes whose type is "merge" open the collecting detail screen, and every
                        // other type, null included, opens the plain detail screen; both receive
                        // series_id.
                        if (type == "merge") {
                            val intent = Intent(activity, BoxCollectingDetailActivity::class.java)
                            intent.putExtra("series_id", box.series_id)
                            startActivity(intent)
                        } else {
                            val intent = Intent(activity, BoxDetailActivity::class.java)
                            intent.putExtra("series_id", box.series_id)
                            startActivity(intent)
                        }
                    }
                }

            }
        // Pull-to-refresh reloads page one with refresh set, so the status view keeps its current
        // content and only the refresh header is closed when loading ends.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            getBoxList(true)
        }

        boxListRecyclerViewAdapter!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Compares the number of loaded items with totalPage, so with totalPage 20 and 10
                // items held, pageNum goes from 1 to 2 and page 2 is requested; at 20 items,
                // loading ends.
                if (boxList.size >= totalPage) {
                    boxListRecyclerViewAdapter!!.loadMoreEnd()
                } else {
                    // Raised before the request so the field names the page in flight, and the
                    // error branch of getBoxListWithPage lowers it if that page fails.
                    pageNum++
                    getBoxListWithPage(pageNum)
                }
            }
        }, requireView().findViewById<RecyclerView>(R.id.mRecyclerView))
    }


    /**
     * The pageNum parameter shadows the field, which is why the error branch writes this.pageNum.
     */
    private fun getBoxListWithPage(pageNum: Int) {
        val userid = MyApplication.instance.userid
        BoxsRepo.getAllBoxs(userid, pageNum)
            .doOnSubscribe {
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showLoading()
            }.doFinally {
                // Runs on success and failure alike, so the overlay raised in doOnSubscribe is
                // always replaced by the content view.
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
            }.subscribe({
                totalPage = it.totalPage
                boxList.addAll(it.data!!)
                boxListRecyclerViewAdapter!!.loadMoreComplete()
                // Ends load-more right after the last page arrives, so the list does not fire one
                // more request.
                if (boxList.size >= totalPage) {
                    boxListRecyclerViewAdapter!!.loadMoreEnd()
                }
                boxListRecyclerViewAdapter!!.notifyDataSetChanged()
            }, {
                // The failed page is asked for again on the next load-more.
                this.pageNum--
                boxListRecyclerViewAdapter!!.loadMoreFail()
            })
    }

    companion object {
        /**
         * The title goes straight into the field, and the empty Bundle carries no arguments.
         */
        fun getInstance(title: String): AllBoxFragment {
            val fragment = AllBoxFragment()
            val args = Bundle()
            fragment.arguments = args
            fragment.mTitle = title
            return fragment
        }
    }

    override fun lazyLoad() {
        getBoxList(false)
    }

    /**
     * Starts two separate requests: the first page of boxes and the header counters. With refresh
     * false, it shows a loading overlay and shows an error state on failure. With refresh true, a
     * failure keeps the list as it was. Either way, success replaces the list and shows either the
     * empty or the content state.
     */
    private fun getBoxList(refresh: Boolean) {
        val userid = MyApplication.instance.userid
        // Resetting to 1 lets the next load-more continue with page 2 whatever was loaded before.
        pageNum = 1

        BoxsRepo.getAllBoxs(userid, pageNum)
            .doOnSubscribe {
                if (refresh.not()) {
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showLoading()
                }
            }.doFinally {
                if (refresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                }
            }.subscribe({
                totalPage = it.totalPage
                // Clearing first makes a refresh drop every appended page rather than adding page
                // one to them again.
                boxList.clear()
                boxList.addAll(it.data!!)
                boxListRecyclerViewAdapter!!.notifyDataSetChanged()
                if (boxList.isEmpty()) {
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                } else {
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }
            }, {
                if (refresh.not()) {
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }
            })
        // Errors from the counters request are ignored, so the counters keep their previous
        // values.
        BoxsRepo.getBoxInfo(userid)
            .doOnSubscribe {
            }.doFinally {
            }.subscribe({
                requireView().findViewById<TextView>(R.id.mUserUnDeliverOrder).text =
                    it.wait_send_order.toString()
                requireView().findViewById<TextView>(R.id.mUserBox).text = it.box.toString()
                requireView().findViewById<TextView>(R.id.mUserDeliverOrder).text =
                    it.wait_receive_order.toString()
            }, {})
    }

    private fun initLoginView(isLogin: Boolean) {
        // Read from the stored "headUrl" preference each time this runs.
        val headUrl: String by Preference("headUrl", "")
        if (isLogin) {
            requireView().findViewById<TextView>(R.id.mUserName).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mToLogin).visibility = View.GONE
            loadHeadImg(headUrl)
            requireView().findViewById<TextView>(R.id.mUserName).text = userName
            // For a logged-in user, both the list and the counters are fetched here as soon as the
            // view is set up or a login event arrives.
            lazyLoad()
        } else {
            ImageLoaderUtil.LoadImage(activity, R.drawable.default_avatar, requireView().findViewById(R.id.mHeadImg))
            requireView().findViewById<TextView>(R.id.mUserName).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mToLogin).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mToLogin).setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
            // Logging out empties the list and sets the three counters to "0", so no data from the
            // previous user stays on screen.
            boxList.clear()
            boxListRecyclerViewAdapter!!.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.mUserUnDeliverOrder).text = "0"
            requireView().findViewById<TextView>(R.id.mUserBox).text = "0"
            requireView().findViewById<TextView>(R.id.mUserDeliverOrder).text = "0"
        }
    }

    /**
     * Crops the avatar to a circle, caches it on disk, and shows default_avatar if loading fails.
     */
    private fun loadHeadImg(headUrl: String) {
        val options = RequestOptions()
            .fitCenter()
            .circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.default_avatar)
        ImageLoaderUtil.LoadImage(activity, headUrl, requireView().findViewById(R.id.mHeadImg), options)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userInfoEvent: UserInfoEvent) {
        // Only non-empty fields of the event are applied, so an event carrying just a new avatar
        // keeps the shown name.
        if (TextUtils.isEmpty(userInfoEvent.nickName).not()) {
            requireView().findViewById<TextView>(R.id.mUserName).text = userInfoEvent.nickName
        }
        if (TextUtils.isEmpty(userInfoEvent.headUrl).not()) {
            loadHeadImg(userInfoEvent.headUrl)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent) {
        // The event's isLogin flag drives the same switch used at startup, reloading data or
        // clearing it.
        initLoginView(loginEvent.isLogin)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(goodsChangeEvent: GoodsChangeEvent) {
        // autoRefresh shows the refresh header and fires the refresh listener, which runs
        // getBoxList(true) to reload page one and the counters.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
    }
}
