/*
 * Lists support entries in a vertical RecyclerView and opens a detail screen for the tapped one.
 * initView binds an adapter to supportList, and start fetches the entries from UserRepo and
 * refills that same list. The success callback dereferences the adapter with !!, so initView must
 * have run before the fetch returns.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.SupportListRecyclerViewAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.SupportItem
import com.raltenex.android.blindbox.net.repo.UserRepo

class SupportActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_support
    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.mTvTitle).text = resources.getString(R.string.common_problem)
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener {
            onBackPressed()
        }

        initRecyclerView()
    }

    /**
     * The adapter holds this same list instance, so it is changed in place and never reassigned.
     */
    private var supportList: MutableList<SupportItem> = mutableListOf()
    private  var supportListRecyclerViewAdapter: SupportListRecyclerViewAdapter? = null
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        supportListRecyclerViewAdapter =
            SupportListRecyclerViewAdapter(R.layout.support_list_recycler_item, supportList)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = supportListRecyclerViewAdapter
        // Position indexes supportList directly, so the list and the adapter's data must stay the
        // same object.
        supportListRecyclerViewAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            var data: SupportItem? = supportList.get(position)
            when (view.id) {
                R.id.cl_support_item_root -> {
                    startActivity(Intent(this, SupportDetailActivity::class.java).apply {
                        // SupportDetailActivity reads this key with getLongExtra and falls back to
                        // -1 when the extra is absent.
                        putExtra("intent_support_extra", data?.support_id)
                    })
                }
                else -> {}
            }
        }
    }

    override fun start() {
        UserRepo.getSupportList()
            .doOnSubscribe {
                showLoading()
            }
            .doFinally {
                dimissLoading()
            }
            .subscribe({
                // Clearing and then refilling the list swaps the contents without replacing the
                // instance the adapter reads.
                supportList.clear()
                supportList.addAll(it)
                supportListRecyclerViewAdapter!!.notifyDataSetChanged()
            }, {

            })
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // The third argument is the overlay alpha, and 0 lays no translucent tint over
        // actionbar_bac.
        StatusBarUtil.setColor(
            this,
            resources.getColor(R.color.actionbar_bac),
            0
        )
        StatusBarUtil.setDarkMode(this)
    }
}
