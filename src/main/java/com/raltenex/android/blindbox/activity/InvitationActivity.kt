/*
 * Shows an invite-friends screen that lists invitees fetched from UserRepo with the total reward,
 * and lets the user share a WeChat mini program. initView wires the back and invite buttons and
 * builds the recycler view around inviteList. start fetches the list and refills that same list,
 * then notifies the adapter, with a loading indicator shown for the request. Sharing first loads
 * the configured share image as a bitmap through Glide, then hands it with the title and
 * description to WXAPIProxy.
 */
package com.raltenex.android.blindbox.activity

import android.graphics.Bitmap
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.InviteListRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.InviteItem
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.wxapi.WXAPIProxy

import kotlinx.android.synthetic.main.activity_invitation.*

class InvitationActivity : BaseActivity() {

    private var invListRecyclerViewAdapter: InviteListRecyclerViewAdapter? = null
    private val inviteList = arrayListOf<InviteItem>()

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_invitation
    }

    override fun initData() {

    }

    override fun initView() {
        mTvTitle.text = resources.getString(R.string.invite_friends)
        mIvBack.setOnClickListener {
            onBackPressed()
        }
        mInvite.setOnClickListener {
            shareMiniApp()
        }
        initRecyclerView()
    }

    private fun shareMiniApp() {
        // When no setting has been loaded, tapping invite does nothing.
        MyApplication.instance.setting?.let {
            val showImageTarget = object : SimpleTarget<Bitmap>() {
                // The message is sent only after the bitmap arrives, so a failed image load means
                // nothing is shared.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    WXAPIProxy.getInstance()
                        .sendMiniAppMsg(it.android_share_title,it.android_share_description, resource)
                }
            }
            Glide.with(this)
                .asBitmap()
                .load(it.android_share_image)
                .into(showImageTarget)
        }
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is given inviteList itself, which is why start refills that list in place
        // rather than replacing it.
        invListRecyclerViewAdapter = InviteListRecyclerViewAdapter(R.layout.invite_list_recycler_item, inviteList)
        mRecyclerView.adapter = invListRecyclerViewAdapter
        invListRecyclerViewAdapter?.let {
            val emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null)
            it.emptyView = emptyView
        }
    }

    override fun start() {
        UserRepo.getInviteList()
            .doOnSubscribe {
                showLoading()
            }
            .doFinally { dimissLoading() }
            .subscribe({
                // Clearing first keeps repeated start calls from appending duplicates.
                inviteList.clear()
                inviteList.addAll(it.children)
                // This relies on initRecyclerView having already created the adapter.
                invListRecyclerViewAdapter!!.notifyDataSetChanged()
                // For example, an invite_reward_price of 12.5 displays as ￥12.5.
                mReward.text = "￥${it.invite_reward_price}"
            }, {
                // errors are ignored
            })
    }
}
