/*
 * Shows the user's messages in a paged, pull-to-refresh RecyclerView and opens the screen each
 * message links to. start() runs the first load, which resets pageNum and replaces messageList
 * with page 1. Reaching the end of the list fires the adapter's load-more listener, which adds
 * later pages through getMessagesWithPage. Both loads store totalPage from the response, and the
 * load-more listener compares it with the list size to decide whether to ask for more. The adapter
 * is built on this same messageList instance, so each load changes the list and then calls
 * notifyDataSetChanged.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.MessageListRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.MessageItem
import com.raltenex.android.blindbox.net.repo.UserRepo
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseActivity() {

    // Handed to the adapter as its data, so clearing or adding here changes what the RecyclerView
    // shows once it is notified.
    private var messageList: MutableList<MessageItem> = mutableListOf()
    private var messageListRecyclerViewAdapter: MessageListRecyclerViewAdapter? = null

    // The last page requested, counting from 1; load-more raises it before each request.
    private var pageNum = 1

    private var totalPage: Int = 0

    override fun layoutId(): Int {
        return R.layout.activity_message
    }

    override fun initView() {
        mTvTitle.text = resources.getString(R.string.msg_center)

        mIvBack.setOnClickListener { onBackPressed() }

        initRecyclerView()
    }

    override fun initData() {}

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        messageListRecyclerViewAdapter = MessageListRecyclerViewAdapter(
            R.layout.message_list_recycler_item,
            messageList
        )
        mRecyclerView.adapter = messageListRecyclerViewAdapter

        messageListRecyclerViewAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val messageItem = messageList[position]
            when (view.id) {
            }
        }

        messageListRecyclerViewAdapter!!.setOnLoadMoreListener({
            // Compares the count of loaded items with totalPage from the last response; once that
            // is reached, the adapter is told no more data exists and no request is made.
            if (messageList.size >= totalPage) {
                messageListRecyclerViewAdapter!!.loadMoreEnd()
            } else {
                pageNum = pageNum + 1
                getMessagesWithPage(pageNum)
            }
        }, mRecyclerView)

        // Handles taps on the tv_view child by branching on the item's link type; any other type
        // starts nothing.
        messageListRecyclerViewAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = messageList[position]
            when (view.id) {
                R.id.tv_view -> {
                    val linkType = item.link.link_type
                    val linkId = item.link.link_data.id
                    if ("series" == linkType) {
                        val intent = Intent(this, SeriesDetailActivity::class.java)
                        // The link id is passed as a Long under the key the target activity is
                        // given here.
                        intent.putExtra("extra_series_id", linkId.toLong())
                        startActivity(intent)
                    } else if ("article" == linkType) {
                        var intent = Intent(this, AboutActivity::class.java)
                        startActivity(intent)
                    } else if ("support" == linkType) {
                        var intent = Intent(this, SupportDetailActivity::class.java)
                        intent.putExtra("intent_support_extra", linkId.toLong())
                        startActivity(intent)
                    } else if ("page" == linkType) { // 无跳转
                    } else if ("lottery" == linkType) {
                        val setting = MyApplication.getInstance().setting
                        val intent = Intent(this, BrowserActivity::class.java)
                        intent.putExtra(
                            "extra_url",
                            setting!!.h5_base_url + "lottery/verify?lottery_id=" + linkId + "&platform=android"
                        )
                        startActivity(intent)
                    }
                }
            }
        }

        mRefreshLayout.setOnRefreshListener {
            // A pull-to-refresh starts again from page 1; passing true skips the loading view and
            // stops the refresh animation when the request ends.
            getMessages(true)
        }

    }

    override fun start() {
        getMessages()
    }

    private fun getMessages(refresh: Boolean = false) {
        // Reset first so a later load-more goes on from page 2.
        this.pageNum = 1
        val userId = MyApplication.getInstance().userid
        // The unread-message result is not used; flatMap only asks for the list once that call
        // emits, and a failure in either call goes to the error handler.
        UserRepo.getUnReadMsg()
            .flatMap { UserRepo.getMessageList(userId, 1, pageNum) }
            .doOnSubscribe {
                if (!refresh) multipleStatusView.showLoading()
            }
            .doFinally {
                if (refresh) mRefreshLayout.finishRefresh()
            }
            .subscribe({
                it?.let { pageData ->
                    totalPage = pageData.totalPage
                    val oList = pageData.data
                    if (oList == null || oList.isEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        multipleStatusView.showContent()
                        // Clearing and then adding replaces the whole list rather than appending
                        // to it.
                        messageList.clear()
                        messageList.addAll(oList)
                        messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                    }
                }
            }, {
                // A failed first load shows the error view; a failed refresh keeps the list.
                if (!refresh) multipleStatusView.showError()
            })


    }

    private fun getMessagesWithPage(page: Int) {
        val userId = MyApplication.getInstance().userid
        UserRepo.getMessageList(userId, 1, page)
            .doOnSubscribe { }
            .doFinally { mRefreshLayout.finishRefresh() }
            .subscribe({
                it?.let {
                    totalPage = it.totalPage
                    // Ends the load-more spinner before the new page is added.
                    messageListRecyclerViewAdapter!!.loadMoreComplete()
                    messageList.addAll(it.data!!)
                    if (messageList.size >= totalPage) {
                        messageListRecyclerViewAdapter!!.loadMoreEnd()
                    }
                    messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                }
            }, {
                // The failed page is asked for again when the user retries.
                pageNum = page - 1
                // The adapter shows its failed state; a retry fires the load-more listener again,
                // which raises pageNum back to the failed page.
                messageListRecyclerViewAdapter!!.loadMoreFail()
            })


    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Colors the status bar with the action bar color at alpha 0, then switches it to dark
        // mode.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

}
