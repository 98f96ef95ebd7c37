/*
 * Holds the items in a list and builds a padded, grey, rounded TextView for each one, reusing a
 * convertView when it is a TextView. Adding and clearing do not notify observers, so FlowTagLayout
 * rebuilds only after the caller calls notifyDataSetChanged.
 */
package com.raltenex.android.blindbox.widget.flowlayout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * One rounded text tag per item, showing the item's toString().
 */
class TagAdapter<T>(private val context: Context) : BaseAdapter() {
    private val items = ArrayList<T>()

    /** Adds the items without notifying; call notifyDataSetChanged() after. */
    fun onlyAddAll(list: List<T>) {
        items.addAll(list)
    }

    /**
     * Like onlyAddAll, this leaves the current views showing until a notify.
     */
    fun clearAll() {
        items.clear()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int): T = items[position]

    /**
     * Ids are positions, so they do not follow an item when the list changes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val density = context.resources.displayMetrics.density
        // A convertView that is not a TextView is ignored and a new TextView is made.
        return (convertView as? TextView ?: TextView(context)).apply {
            text = getItem(position).toString()
            setTextColor(Color.parseColor("#333333"))
            setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#EEEEEE"))
                cornerRadius = 14 * density
            }
        }
    }
}
