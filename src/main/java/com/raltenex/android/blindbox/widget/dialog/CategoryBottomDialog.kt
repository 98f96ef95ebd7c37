/*
 * Bottom sheet that shows categories in a grid and reports the tapped position to the caller. The
 * constructor inflates the layout, wires a CategoryAdapter that highlights checkedPosition, and
 * sizes the window to screen width and a fixed height at the bottom. show then recolours the decor
 * view and clears its padding before displaying.
 */
package com.raltenex.android.blindbox.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.CategoryAdapter
import com.raltenex.android.blindbox.adapter.CategoryVo

class CategoryBottomDialog constructor(context: Context, checkedPosition: Int, datas: MutableList<CategoryVo>, onItemClick: (position: Int) -> Unit) : Dialog(context) {
    /**
     * Last selected position; it starts from the constructor argument and is updated on each tap.
     */
    var checkedPosition = 0

    init {
        this.checkedPosition = checkedPosition
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.dialog_category_bottom, null, false)
        setContentView(view)
        var recyclerView = findViewById<RecyclerView>(R.id.categoryRecyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, CategoryAdapter.SPAN_COUNT)
        var categoryAdapter = CategoryAdapter(R.layout.main_fragment_category_item, this.checkedPosition, datas)
        // A child click stores the position here and in the adapter, redraws the grid, passes the
        // position to onItemClick, and then closes the dialog.
        categoryAdapter.setOnItemChildClickListener { _, _, position ->
            this.checkedPosition = position
            categoryAdapter.checkedPosition = position
            categoryAdapter.notifyDataSetChanged()
            onItemClick(position)
            dismiss()
        }
        recyclerView.adapter = categoryAdapter

        view.measure(0, 0)
        // A fresh LayoutParams replaces the window attributes: width is the display width in
        // pixels, height is the dp_180 dimension, and gravity places it at the bottom.
        val params = WindowManager.LayoutParams()
        params.width = context.resources.displayMetrics.widthPixels
        params.height = context.resources.getDimensionPixelSize(R.dimen.dp_180)
        params.gravity = Gravity.BOTTOM
        window?.attributes = params
    }

    /**
     * The decor padding is removed so the content reaches the window edges.
     */
    override fun show() {
        var decorView = window?.decorView
        decorView?.setBackgroundColor(context.resources.getColor(R.color.color_translucent))
        decorView?.setPadding(0, 0, 0, 0)
        super.show()
    }
}
