/*
 * Feeds a banner with one page per TextBean: the banner asks onCreateHolder for a holder built
 * from the vertical_text_item layout, then calls onBindView to put that item's title into the
 * holder's message view.
 */
package com.raltenex.android.blindbox.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.TextBean
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class TopLineAdapter(mDatas: List<TextBean>) :
    BannerAdapter<TextBean, TopLineAdapter.TopLineHolder>(mDatas) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): TopLineHolder {
        // The parent is forced non-null, so a null parent throws here instead of inflating.
        val view = BannerUtils.getView(parent!!, R.layout.vertical_text_item)
        return TopLineHolder(view)
    }

    override fun onBindView(holder: TopLineHolder, data: TextBean, position: Int, size: Int) {
        holder.message.text = data.title
    }

    class TopLineHolder(view: View) : RecyclerView.ViewHolder(view) {
        var message: TextView = view.findViewById(R.id.message)
    }
}
