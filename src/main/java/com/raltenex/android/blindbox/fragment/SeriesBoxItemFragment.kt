/*
 * Draws a grid of box images over a background and a border picture, one box for each position in
 * data, and lets the user raise one box or open the goods detail with a quick second tap. onCreate
 * reads the positions, series and box type from the arguments and turns them into pixel sizes, a
 * staggered row geometry and a column count. initView then places each box using that geometry.
 * The box views are cached by position in mImageViews, and the raised position is kept in
 * mCheckPosition; both live on the fragment, so a rebuilt view reuses them. When anim is set, one
 * random box plays the enter animation a second later.
 */
package com.raltenex.android.blindbox.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import cn.hukecn.base.BaseFragment

import com.bumptech.glide.request.RequestOptions
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.GoodsDetailActivity
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

class SeriesBoxItemFragment : BaseFragment() {
    /**
     * Grid indices counted row by row, so a position maps to row position / mColumn and column
     * position % mColumn.
     */
    lateinit var data: Set<Int>
    private lateinit var mSeriesView: SeriesBean
    private lateinit var boxType: BoxType
    /**
     * Set only by instance() and not stored in the arguments, so a fragment re-created by the
     * system starts with false.
     */
    var anim: Boolean = false

    private var mLastClickTime: Long = 0
    /**
     * Position of the raised box, or -1 when none is raised.
     */
    private var mCheckPosition = -1
    private val mImageViews = SparseArray<ImageView>()

    private var mWidth = 0
    private var mHeight = 0

    /**
     * Row geometry in pixels: the first box sits at the start offsets, each row below adds the row
     * increments, and each box further along a row adds the inline increments.
     */
    private var mRowStartX = 0
    private var mRowStartY = 0
    private var mRowIncX = 0
    private var mRowIncY = 0
    private var mRowInlineIncX = 0
    private var mRowInlineIncY = 0

    private var mColumn = 0

    // The inputs come from the arguments that instance() set, so a re-created fragment has them too.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if instance() was bypassed; toSet drops duplicate positions and keeps
        // their order.
        this.data = requireArguments().getIntegerArrayList("data")!!.toSet()
        this.mSeriesView = requireArguments().getParcelable("series")!!
        this.boxType = requireArguments().getSerializable("boxType") as BoxType

        mWidth = DensityUtil.dp2px(if (boxType == BoxType.BOX9) 66f else 55f)
        mHeight = DensityUtil.dp2px(if (boxType == BoxType.BOX9) 89f else 74f)

        mRowStartX = DensityUtil.dp2px(62f)
        mRowStartY = DensityUtil.dp2px(if (boxType == BoxType.BOX9) 127f else 137f)
        // Negative, so each lower row starts 22dp further left than the row above, which makes the
        // grid slant.
        mRowIncX = -DensityUtil.dp2px(22f)
        mRowIncY = DensityUtil.dp2px(24f)
        mRowInlineIncX = DensityUtil.dp2px(if (boxType == BoxType.BOX9) 64f else 46f)
        mRowInlineIncY = DensityUtil.dp2px(3f)

        // BOX9 gives 3 columns, and any other box type gives 4.
        mColumn = if (boxType == BoxType.BOX9) 3 else 4
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_square_box
    }

    override fun lazyLoad() {

    }

    override fun initView() {

        ImageLoaderUtil.LoadImage(
            activity,
            mSeriesView.box_image,
            requireView().findViewById(R.id.mBoxBgImage),
            RequestOptions.centerCropTransform()
        )
        ImageLoaderUtil.LoadImage(
            activity,
            mSeriesView.box_border_image,
            requireView().findViewById(R.id.mBoxBorder),
            RequestOptions.centerCropTransform()
        )
        for (position in data) {
            // With 3 columns, position 4 lands in row 1, column 1.
            val rowIndex = position / mColumn
            val columnIndex = position % mColumn

            var ivGoodsBox: ImageView
            // A view is created and its GIF loaded only once per position; later passes reuse the
            // cached view.
            if (mImageViews.get(position) == null) {
                ivGoodsBox = ImageView(activity)
                ivGoodsBox.scaleType = ImageView.ScaleType.CENTER_CROP
                ImageLoaderUtil.LoadGifImage(
                    mContext,
                    mSeriesView.goods_box_image,
                    ivGoodsBox
                )

                mImageViews.put(position, ivGoodsBox)
            } else {
                ivGoodsBox = mImageViews.get(position)
            }

            // A reused view is still attached to the container of the previous view, and addView
            // throws IllegalStateException for a child that already has a parent.
            val p = ivGoodsBox.parent
            p?.let {
                (p as ViewGroup).removeView(ivGoodsBox)
            }

            val layoutParams = FrameLayout.LayoutParams(mWidth, mHeight)
            // In dp terms, BOX9 position 4 gets 62 − 22 + 64 = 104 at the start and 127 + 24 + 3 =
            // 154 at the top, each term rounded separately by dp2px.
            layoutParams.marginStart =
                mRowStartX + mRowIncX * rowIndex + mRowInlineIncX * columnIndex
            layoutParams.topMargin = mRowStartY + mRowIncY * rowIndex + mRowInlineIncY * columnIndex +
                    if (mCheckPosition == position) -CHECKED_BOX_SPAN else 0
            requireView().findViewById<FrameLayout>(R.id.mBoxContainer)
                .addView(ivGoodsBox, layoutParams)
            // A single tap raises or lowers the box; a second tap within 500 ms opens the goods detail
            ivGoodsBox.setOnClickListener { view ->
                if (System.currentTimeMillis() - mLastClickTime > 500) {
                    // The same layoutParams object was passed to addView, so editing it and
                    // assigning it back moves the box in place.
                    if (mCheckPosition == position) {
                        layoutParams.topMargin += CHECKED_BOX_SPAN
                        mCheckPosition = -1
                        ivGoodsBox.layoutParams = layoutParams
                    } else {
                        layoutParams.topMargin -= CHECKED_BOX_SPAN
                        ivGoodsBox.layoutParams = layoutParams

                        // Only one box stays raised: the one raised before is lowered through its
                        // own current params.
                        if (mCheckPosition != -1) {
                            val oldView = mImageViews.get(mCheckPosition)
                            val oLayoutParams = oldView.layoutParams as FrameLayout.LayoutParams
                            oLayoutParams.topMargin += CHECKED_BOX_SPAN
                            oldView.layoutParams = oLayoutParams
                        }

                        mCheckPosition = position
                    }
                } else {
                    val intent = Intent(activity, GoodsDetailActivity::class.java)
                    intent.putExtra("extra_series", mSeriesView)
                    startActivity(intent)
                }
                // This is updated after every tap, so the tap that opens the detail has already
                // raised or lowered its box.
                mLastClickTime = System.currentTimeMillis()
            }
        }
        if (anim) {
            val count = mImageViews.size()
            if (count > 0) {
                // Math.random() is below 1, so the index runs from 0 to count − 1.
                val animImageView = mImageViews.valueAt((Math.random() * count).toInt())
                val enterAnimation =
                    AnimationUtils.loadAnimation(activity, R.anim.enter_series_detail_box_anim)
                // Handler() with no argument posts to the looper of the calling thread.
                Handler().postDelayed({
                    animImageView.startAnimation(enterAnimation)
                }, 1000)
            }
        }
    }

    companion object {
        /**
         * The set is copied to an ArrayList because a Bundle holds integer lists, not sets.
         */
        fun instance(data: Set<Int>, mSeriesView: SeriesBean, boxType: BoxType, anim: Boolean = false): SeriesBoxItemFragment {
            return SeriesBoxItemFragment().apply {
                arguments = Bundle().apply {
                    putIntegerArrayList("data", ArrayList(data))
                    putParcelable("series", mSeriesView)
                    putSerializable("boxType", boxType)
                }
                this.anim = anim
            }
        }

        /**
         * A raw pixel amount, not passed through dp2px, so the raise differs in dp from one screen
         * density to another.
         */
        const val CHECKED_BOX_SPAN = 60;
    }
}
