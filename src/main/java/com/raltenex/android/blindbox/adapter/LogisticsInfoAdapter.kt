/*
 * The adapter inflates the layout resource given by the caller for every row. Each row needs
 * tv_status and tv_time views. It keeps the caller's list itself, so changes must be made to that
 * list and then signalled to the adapter.
 */
package com.raltenex.android.blindbox.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.ExpressItem

/**
 * The parcel timeline: one row per tracking step with its status and time.
 */
class LogisticsInfoAdapter(
    private val context: Context,
    @LayoutRes private val layoutRes: Int,
    private val data: MutableList<ExpressItem>
) : RecyclerView.Adapter<LogisticsInfoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.status.text = data[position].status
        holder.time.text = data[position].time
    }

    override fun getItemCount() = data.size

    /**
     * The two views are looked up once per holder, and binding reuses them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val status: TextView = view.findViewById(R.id.tv_status)
        val time: TextView = view.findViewById(R.id.tv_time)
    }
}
