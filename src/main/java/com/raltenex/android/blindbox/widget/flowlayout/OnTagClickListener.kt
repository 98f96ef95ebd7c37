/*
 * Callback that FlowTagLayout invokes with itself, the clicked tag view and that tag's adapter
 * position.
 */
package com.raltenex.android.blindbox.widget.flowlayout

import android.view.View

interface OnTagClickListener {
    fun onItemClick(parent: FlowTagLayout?, view: View?, position: Int)
}
