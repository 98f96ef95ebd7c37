/*
 * Rebuilds all its children from the adapter whenever the adapter is set or reports a change, and
 * wires each child's click to the tag listener with its position. Measuring and layout share one
 * wrapping pass, arrange. onMeasure runs it without placing anything to get the height; onLayout
 * runs it again with placement. Both passes therefore break lines at the same points as long as
 * the width is the same.
 */
package com.raltenex.android.blindbox.widget.flowlayout

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays the adapter's tags out left to right, wrapping to a new line when a row is full.
 */
class FlowTagLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    /**
     * An 8dp gap, used both between tags on a line and between lines.
     */
    private val spacing = (8 * resources.displayMetrics.density).toInt()
    private var tagClickListener: OnTagClickListener? = null
    private val observer = object : DataSetObserver() {
        override fun onChanged() = reload()
        override fun onInvalidated() = reload()
    }

    var adapter: TagAdapter<*>? = null
        set(value) {
            // Unregistering from the old adapter stops its changes from rebuilding this layout.
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            reload()
        }

    fun setOnTagClickListener(listener: OnTagClickListener) {
        tagClickListener = listener
    }

    private fun reload() {
        removeAllViews()
        val tags = adapter ?: return
        for (i in 0 until tags.count) {
            // No view is recycled; each reload asks the adapter for fresh views.
            val child = tags.getView(i, null, this)
            // The listener is read at click time, so one set after the reload still applies.
            child.setOnClickListener { tagClickListener?.onItemClick(this, it, i) }
            addView(child)
        }
    }

    /** Runs the wrapping layout; places the children when [place] and returns the content height. */
    private fun arrange(maxWidth: Int, place: Boolean): Int {
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The x > 0 check places a tag wider than the row alone on its line, instead of
            // leaving an empty line above it.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                // For example, with maxWidth 300, 8px spacing and tags 120 wide, x goes 0, 128,
                // 256; 256 + 120 > 300, so the third tag starts a new line.
                y += lineHeight + spacing
                lineHeight = 0
            }
            if (place) {
                child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            }
            x += child.measuredWidth + spacing
            lineHeight = max(lineHeight, child.measuredHeight)
        }
        // No spacing is added below the last line.
        return y + lineHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // The spec's full width is used whatever the mode, so the layout always takes the offered
        // width.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = arrange(width - paddingLeft - paddingRight, false) + paddingTop + paddingBottom
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        arrange(r - l - paddingLeft - paddingRight, true)
    }
}
