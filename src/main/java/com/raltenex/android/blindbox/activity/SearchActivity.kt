/*
 * Runs the search entry screen. It loads the user's hot and history keywords from
 * UserRepo.getSearchIndex and shows each set as tags in its own FlowTagLayout. The first hot
 * keyword becomes the input hint. Tapping a tag, or the search button with non-blank text, opens
 * SearchResultActivity with the keyword in the "search" extra. Clearing history asks the server
 * first and empties the history tags only on success.
 */
package com.raltenex.android.blindbox.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.net.repo.UserRepo
import com.raltenex.android.blindbox.widget.flowlayout.FlowTagLayout
import com.raltenex.android.blindbox.widget.flowlayout.OnTagClickListener
import com.raltenex.android.blindbox.widget.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity()  {

    // The adapters are created in initFlowLayout, so initView must have run before any response in
    // start() uses them with !!.
    var mHotTagAdapter: TagAdapter<String>? = null
    var mHistoryTagAdapter: TagAdapter<String>? = null
    // Tag click listeners read the keyword from these lists by position, so each list has to hold
    // the same items in the same order as its adapter.
    var hotDataSource: ArrayList<String> = ArrayList()
    var historyDataSource: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun layoutId() =  R.layout.activity_search

    override fun initView() {
        var titletext : TextView = findViewById(R.id.mTvTitle)
        titletext.text = resources.getString(R.string.search)
        val backView: ImageView = findViewById(R.id.mIvBack)
        backView.setOnClickListener{ onBackPressed() }

        initFlowLayout ()

        mSearchEdit.requestFocus()

        mTvSearch.setOnClickListener(View.OnClickListener {
            // The text is trimmed before the emptiness check, so input like "   " becomes "" and
            // the search does not open.
            val searchtext : String = mSearchEdit.text.trim().toString()
            if (!TextUtils.isEmpty(searchtext)) {
                toSearchResultActivity(searchtext)
            }
        })

        mClearHistory.setOnClickListener(View.OnClickListener {
            clearHistory()
        })



    }
    
    override fun initData() {
    }

    override fun start() {
        val userid = MyApplication.getInstance().userid
        UserRepo.getSearchIndex(userid)
                .compose(SchedulerUtils.ioToMain())
                .doOnSubscribe {
                }
                .doFinally {
                }
                .subscribe({
                    // A null hot list leaves the current tags and hint as they are.
                    if(it.hot != null) {
                        // The keywords are mapped before hotDataSource is cleared, so a null
                        // keyword throws here and the empty error callback receives it while the
                        // old contents stay in place.
                        val list: List<String> = it.hot!!.map { it.keyword!! }
                        hotDataSource.clear()
                        hotDataSource.addAll(list)
                        mHotTagAdapter!!.onlyAddAll(hotDataSource)
                        mHotTagAdapter!!.notifyDataSetChanged()
                        if(!hotDataSource.isEmpty()) {
                            // For hot keywords ["a", "b"] the hint reads "a", so an empty box
                            // still suggests a term.
                            mSearchEdit.hint = hotDataSource.get(0)
                        }
                    }
                    // A null history list leaves the current history tags as they are.
                    if(it.history != null) {
                        val list: List<String> = it.history!!.map { it.keyword!! }
                        historyDataSource.clear()
                        historyDataSource.addAll(list)
                        mHistoryTagAdapter!!.onlyAddAll(historyDataSource)
                        mHistoryTagAdapter!!.notifyDataSetChanged()
                    }
                }, {
                })
    }

    // Shows the loading view while the request runs and hides it in doFinally on success or error;
    // a failed clear keeps the tags on screen.
    private fun clearHistory() {
        UserRepo.clearSearchHistory()
                .compose(SchedulerUtils.ioToMain())
                .doOnSubscribe {
                    showLoading()
                }
                .doFinally {
                    dimissLoading()
                }
                .subscribe({
                    mHistoryTagAdapter!!.clearAll()
                    mHistoryTagAdapter!!.notifyDataSetChanged()
                }, {
                })
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // The last argument is the status bar alpha, here 0.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }

    private fun initFlowLayout() {
        mHotTagAdapter = TagAdapter(this)
        mHotTagLayout.adapter = mHotTagAdapter

        mHistoryTagAdapter = TagAdapter(this)
        mHistoryTagLayout.adapter = mHistoryTagAdapter

        mHotTagLayout.setOnTagClickListener(object : OnTagClickListener{
            override fun onItemClick(parent: FlowTagLayout?, view: View?, position: Int) {
                // The position comes from the tapped tag and indexes hotDataSource directly.
                val search : String = hotDataSource.get(position)
                toSearchResultActivity(search)
            }

        })
        mHistoryTagLayout.setOnTagClickListener(object : OnTagClickListener{
            override fun onItemClick(parent: FlowTagLayout?, view: View?, position: Int) {
                // Same lookup as the hot tags, but against historyDataSource.
                val search : String = historyDataSource.get(position)
                toSearchResultActivity(search)
            }

        })

    }

    private fun toSearchResultActivity(search : String) {
        val intent = Intent(this, SearchResultActivity::class.java)
        // SearchResultActivity.start reads this "search" extra and runs it as its first query.
        intent.putExtra("search",search)
        startActivity(intent)
    }

}
