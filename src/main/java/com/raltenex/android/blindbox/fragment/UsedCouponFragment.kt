/*
 * Shows a paged list of coupons from UserRepo.getCouponList in a RecyclerView, with
 * pull-to-refresh and scroll-to-load-more. getCouponList reloads page 1 and replaces coupontList.
 * getCouponListWithPage appends the next page. Both update the shared pageNum and totalPage
 * fields. initView must create the adapter before lazyLoad fetches anything, because every
 * callback dereferences it with !!.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.hukecn.base.BaseFragment
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.CouponListRecyclerViewAdapter
import com.raltenex.android.blindbox.bean.CouponItem
import com.raltenex.android.blindbox.net.repo.UserRepo
import kotlinx.android.synthetic.main.layout_used_coupon_fragemnt.*

class UsedCouponFragment : BaseFragment() {

    private var couponListRecyclerViewAdapter: CouponListRecyclerViewAdapter? = null
    private var totalPage = 0
    // The adapter holds this list by reference, so the screen changes by clearing or adding to it
    // and then notifying the adapter.
    private var coupontList = mutableListOf<CouponItem>()
    // Last page requested. It is reset to 1 on every full reload and bumped before each load-more
    // request.
    private var pageNum = 1

    override fun initView() {
        initRecyclerView()
    }

    private fun initRecyclerView() {

        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        couponListRecyclerViewAdapter = CouponListRecyclerViewAdapter(R.layout.coupon_list_recycler_item, coupontList)
        mRecyclerView.adapter = couponListRecyclerViewAdapter
        couponListRecyclerViewAdapter!!.state = 1

        couponListRecyclerViewAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {

            }
        }

        couponListRecyclerViewAdapter!!.setOnLoadMoreListener({
            if (coupontList.size >= totalPage) {
                couponListRecyclerViewAdapter!!.loadMoreEnd()
            } else {
                pageNum++
                getCouponListWithPage(pageNum)
            }
        }, mRecyclerView)

        // Pull-to-refresh passes refresh=true, so the status view never switches to loading or
        // error, and only the refresh spinner is finished.
        mRefreshLayout.setOnRefreshListener { getCouponList(true) }
    }

    override fun lazyLoad() {
        // The first load passes refresh=false, so the full-screen loading, empty and error states
        // are used.
        getCouponList(false)

    }

    private fun getCouponList(refresh : Boolean) {
        pageNum = 1
        UserRepo.getCouponList(pageNum, 1)
            .doOnSubscribe { if (!refresh) multipleStatusView.showLoading() }
            .doFinally { if (refresh) mRefreshLayout.finishRefresh() }
            .subscribe({
                totalPage = it.totalPage
                coupontList.clear()
                coupontList.addAll(it.data!!)
                couponListRecyclerViewAdapter!!.notifyDataSetChanged()
                if (coupontList.isEmpty()){
                    multipleStatusView.showEmpty()
                }else{
                    multipleStatusView.showContent()
                }
            },{
                if (!refresh) multipleStatusView.showError()
            })
    }

    private fun getCouponListWithPage(pageNum: Int) {
        UserRepo.getCouponList(pageNum, 1)
            .subscribe({
                totalPage = it.totalPage
                coupontList.addAll(it.data!!)
                couponListRecyclerViewAdapter!!.loadMoreComplete()
                if (coupontList.size >= totalPage) {
                    couponListRecyclerViewAdapter!!.loadMoreEnd()
                }
                couponListRecyclerViewAdapter!!.notifyDataSetChanged()
            }, {
                // The parameter shadows the field, so the qualified name is needed to roll the
                // field back. If page 3 fails, pageNum returns to 2 and the next load-more asks
                // for page 3 again.
                this@UsedCouponFragment.pageNum--
                couponListRecyclerViewAdapter!!.loadMoreFail()
            })
    }
    override fun getLayoutId(): Int {
        return R.layout.layout_used_coupon_fragemnt
    }

    companion object {

        /**
         * The arguments are an empty Bundle, and nothing is read from them here.
         */
        fun getInstance(): UsedCouponFragment {
            val fragment = UsedCouponFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
