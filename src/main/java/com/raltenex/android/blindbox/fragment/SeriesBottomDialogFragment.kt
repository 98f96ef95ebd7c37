/*
 * Shows one series in a bottom sheet whose body switches between child fragments, one per tab.
 * instance packs the tab index and series into the arguments. onCreateView then finds child
 * fragments the framework kept by tag, wires the tab views through initTabView and commits the
 * current tab's fragment through switchFragment. Each tab click stores the new index, restyles the
 * labels and runs one transaction that hides every known child and shows or adds the chosen one.
 * The tag strings used in the lookups must match those passed to add, or a re-created sheet would
 * stack a second copy of a tab.
 */
package com.raltenex.android.blindbox.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.SeriesBean

/**
 * Bottom sheet with five tabs: 0 detail, 1 open-box records, 2 dan records, 3 rule, 4 lottery
 * history. mIndex is the selected tab; a value outside 0..4 styles no tab and shows no child
 * fragment. Both are kept in the arguments, so a re-created sheet opens on the same tab.
 */
class SeriesBottomDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * The index should be 0..4 to match a tab. The series is read back lazily through
         * mSeriesView, so it must be a non-null Parcelable. For example, instance(3, s) opens on
         * the rule tab.
         */
        fun instance(index: Int, series: SeriesBean): SeriesBottomDialogFragment {
            return SeriesBottomDialogFragment().apply { arguments = Bundle().apply { putInt("index", index); putParcelable("series", series) } }
        }
    }

    /**
     * Has no backing field: every read and write goes through the arguments Bundle. getInt returns
     * 0 when the key is absent, and requireArguments throws if no arguments were set.
     */
    private var mIndex: Int
        get() = requireArguments().getInt("index")
        set(value) = requireArguments().putInt("index", value)
    /**
     * Unpacked once on first use and cached for this fragment instance. The !! throws if the
     * "series" entry is missing.
     */
    private val mSeriesView: SeriesBean by lazy { requireArguments().getParcelable<SeriesBean>("series")!! }

    /**
     * Each of these stays null until the matching tab is opened or a restored child is found by
     * tag. Detail and rule share the BrowserFragment type but are told apart by their tags.
     */
    private var mSeriesDetailFragment: BrowserFragment? = null
    private var mOpenBoxFragment: OpenBoxRecordFragment? = null
    private var mDanFragment: DanRecordFragment? = null
    private var mRuleFragment: BrowserFragment? = null
    private var mPastRevealedFragment: PastRevealedFragment? = null

    /**
     * Every tab has three views: a clickable container, a label, and an underline shown only under
     * the selected tab. All of them are assigned in initTabView.
     */
    private var viewDetail: View? = null
    private var tvDetail: TextView? = null
    private var lineDetail: View? = null
    private var viewOpenbox: View? = null
    private var tvOpenbox: TextView? = null
    private var lineOpenbox: View? = null
    private var viewDanRecord: View? = null
    private var tvDanRecord: TextView? = null
    private var lineDanRecord: View? = null
    private var viewRule: View? = null
    private var tvRule: TextView? = null
    private var lineRule: View? = null
    private var viewLottery: View? = null
    private var tvLottery: TextView? = null
    private var lineLottery: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToParent false because the dialog attaches the returned view itself.
        val view = layoutInflater.inflate(R.layout.dialog_series_detail, container, false)
        // A re-created sheet finds the tabs the framework restored, rather than adding them again.
        mSeriesDetailFragment = childFragmentManager.findFragmentByTag("detail") as BrowserFragment?
        mOpenBoxFragment = childFragmentManager.findFragmentByTag("open-box") as OpenBoxRecordFragment?
        mDanFragment = childFragmentManager.findFragmentByTag("dan-record") as DanRecordFragment?
        mRuleFragment = childFragmentManager.findFragmentByTag("open_rule") as BrowserFragment?
        mPastRevealedFragment = childFragmentManager.findFragmentByTag("past_reveal") as PastRevealedFragment?
        initTabView(view)
        // Runs after the tag lookups, so restored children are hidden or shown rather than added a
        // second time.
        switchFragment()
        return view
    }

    /**
     * Sizes the dialog window in pixels from the current display metrics. The multiply comes
     * before the divide, so a 1920 px tall screen gives 1920 * 5 / 6 = 1600 px.
     */
    override fun initWindow() {
        dialog?.window?.apply {
            attributes?.run {
                // Full width, five sixths of the screen height, anchored at the bottom
                width = this@SeriesBottomDialogFragment.context!!.resources.displayMetrics.widthPixels
                height = this@SeriesBottomDialogFragment.context!!.resources.displayMetrics.heightPixels * 5 / 6
                gravity = Gravity.BOTTOM
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Writing the edited attributes back is what applies the new width, height and
                // gravity to the window.
                dialog?.window?.setAttributes(this)
            }
        }
    }

    private fun initTabView(view: View) {
        // The !! throws if the layout has no iv_close view.
        view.findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener { dismiss() }
        viewDetail = view.findViewById(R.id.ll_view_detail)
        tvDetail = view.findViewById(R.id.tv_detail)
        lineDetail = view.findViewById(R.id.line_detail)
        viewOpenbox = view.findViewById(R.id.ll_view_open_box)
        tvOpenbox = view.findViewById(R.id.tv_open_box)
        lineOpenbox = view.findViewById(R.id.line_open_box)
        viewDanRecord = view.findViewById(R.id.ll_view_dan_record)
        tvDanRecord = view.findViewById(R.id.tv_dan_record)
        lineDanRecord = view.findViewById(R.id.line_dan_record)
        viewRule = view.findViewById(R.id.ll_view_rule)
        tvRule = view.findViewById(R.id.tv_rule)
        lineRule = view.findViewById(R.id.line_rule)
        viewLottery = view.findViewById(R.id.ll_view_lottery_history)
        tvLottery = view.findViewById(R.id.tv_lottery_history)
        lineLottery = view.findViewById(R.id.line_lottery_history)

        // Styles the tab chosen by the index in the arguments before any click happens.
        switchTab()

        // Every listener runs the same three steps. mIndex must be set first because both
        // switchTab and switchFragment read it.
        viewDetail?.setOnClickListener {
            mIndex = 0
            switchTab()
            switchFragment()
        }
        viewOpenbox?.setOnClickListener {
            mIndex = 1
            switchTab()
            switchFragment()
        }
        viewDanRecord?.setOnClickListener {
            mIndex = 2
            switchTab()
            switchFragment()
        }
        viewDanRecord?.setOnClickListener {
            mIndex = 2
            switchTab()
            switchFragment()
        }
        viewRule?.setOnClickListener {
            mIndex = 3
            switchTab()
            switchFragment()
        }
        viewLottery?.setOnClickListener {
            mIndex = 4
            switchTab()
            switchFragment()
        }
        // Rule and lottery history tabs only apply to lottery series
        if ("lottery" == mSeriesView.type) {
            viewRule?.visibility = View.VISIBLE
            viewLottery?.visibility = View.VISIBLE
        } else {
            viewRule?.visibility = View.GONE
            viewLottery?.visibility = View.GONE
        }
    }

    /**
     * The selected label turns black with a VISIBLE underline, and every other label turns light
     * gray. INVISIBLE keeps each hidden underline's space, so the tab row does not shift when the
     * selection changes. Each branch gives all five labels the same dp_5 dimension, so only colour
     * and underline mark the choice. context!! throws if this runs while the fragment is detached.
     */
    private fun switchTab() {
        when(mIndex) {
            0 -> {
                tvDetail?.setTextColor(Color.BLACK)
                tvDetail?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDetail?.visibility = View.VISIBLE
                tvOpenbox?.setTextColor(Color.LTGRAY)
                tvOpenbox?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineOpenbox?.visibility = View.INVISIBLE
                tvDanRecord?.setTextColor(Color.LTGRAY)
                tvDanRecord?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDanRecord?.visibility = View.INVISIBLE
                tvRule?.setTextColor(Color.LTGRAY)
                tvRule?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineRule?.visibility = View.INVISIBLE
                tvLottery?.setTextColor(Color.LTGRAY)
                tvLottery?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineLottery?.visibility = View.INVISIBLE
            }
            1 -> {
                tvOpenbox?.setTextColor(Color.BLACK)
                tvOpenbox?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineOpenbox?.visibility = View.VISIBLE
                tvDetail?.setTextColor(Color.LTGRAY)
                tvDetail?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDetail?.visibility = View.INVISIBLE
                tvDanRecord?.setTextColor(Color.LTGRAY)
                tvDanRecord?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDanRecord?.visibility = View.INVISIBLE
                tvRule?.setTextColor(Color.LTGRAY)
                tvRule?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineRule?.visibility = View.INVISIBLE
                tvLottery?.setTextColor(Color.LTGRAY)
                tvLottery?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineLottery?.visibility = View.INVISIBLE
            }
            2 -> {
                tvDanRecord?.setTextColor(Color.BLACK)
                tvDanRecord?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDanRecord?.visibility = View.VISIBLE
                tvDetail?.setTextColor(Color.LTGRAY)
                tvDetail?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDetail?.visibility = View.INVISIBLE
                tvOpenbox?.setTextColor(Color.LTGRAY)
                tvOpenbox?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineOpenbox?.visibility = View.INVISIBLE
                tvRule?.setTextColor(Color.LTGRAY)
                tvRule?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineRule?.visibility = View.INVISIBLE
                tvLottery?.setTextColor(Color.LTGRAY)
                tvLottery?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineLottery?.visibility = View.INVISIBLE
            }
            3 -> {
                tvRule?.setTextColor(Color.BLACK)
                tvRule?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineRule?.visibility = View.VISIBLE
                tvDetail?.setTextColor(Color.LTGRAY)
                tvDetail?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDetail?.visibility = View.INVISIBLE
                tvOpenbox?.setTextColor(Color.LTGRAY)
                tvOpenbox?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineOpenbox?.visibility = View.INVISIBLE
                tvDanRecord?.setTextColor(Color.LTGRAY)
                tvDanRecord?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDanRecord?.visibility = View.INVISIBLE
                tvLottery?.setTextColor(Color.LTGRAY)
                tvLottery?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineLottery?.visibility = View.INVISIBLE
            }
            4 -> {
                tvLottery?.setTextColor(Color.BLACK)
                tvLottery?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineLottery?.visibility = View.VISIBLE
                tvDetail?.setTextColor(Color.LTGRAY)
                tvDetail?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDetail?.visibility = View.INVISIBLE
                tvOpenbox?.setTextColor(Color.LTGRAY)
                tvOpenbox?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineOpenbox?.visibility = View.INVISIBLE
                tvDanRecord?.setTextColor(Color.LTGRAY)
                tvDanRecord?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineDanRecord?.visibility = View.INVISIBLE
                tvRule?.setTextColor(Color.LTGRAY)
                tvRule?.textSize = context!!.resources.getDimension(R.dimen.dp_5)
                lineRule?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * One transaction hides every known child, then shows the chosen one or creates it. For
     * example, tapping tab 1 after tab 0 hides detail and, since mOpenBoxFragment is null, adds a
     * new one tagged "open-box". Tapping tab 0 again hides open-box and shows the same detail
     * fragment, so its state survives the switch.
     */
    private fun switchFragment() {
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        hideFragments(transaction)
        // Show the tab's fragment if it already exists, otherwise create and add it
        when(mIndex) {
            0 -> {
                // FragmentTransaction.show returns the transaction itself, so in effect a new
                // fragment is built only when the field is null. Otherwise the existing one is
                // queued to be shown.
                if (null == mSeriesDetailFragment || null == transaction.show(mSeriesDetailFragment!!)) {
                    mSeriesDetailFragment = BrowserFragment.instance(mSeriesView.content)
                    transaction.add(R.id.fragment_container, mSeriesDetailFragment!!, "detail")
                }
            }
            1 -> {
                if (null == mOpenBoxFragment || null == transaction.show(mOpenBoxFragment!!)) {
                    mOpenBoxFragment = OpenBoxRecordFragment.instance(mSeriesView)
                    transaction.add(R.id.fragment_container, mOpenBoxFragment!!, "open-box")
                }
            }
            2 -> {
                if (null == mDanFragment || null == transaction.show(mDanFragment!!)) {
                    mDanFragment = DanRecordFragment.instance(mSeriesView)
                    transaction.add(R.id.fragment_container, mDanFragment!!, "dan-record")
                }
            }
            3 -> {
                if (null == mRuleFragment || null == transaction.show(mRuleFragment!!)) {
                    // A series without a lottery_rule, or with null rule content, gets an empty
                    // string.
                    mRuleFragment = BrowserFragment.instance(mSeriesView.lottery_rule?.content ?: "")
                    transaction.add(R.id.fragment_container, mRuleFragment!!, "open_rule")
                }
            }
            4 -> {
                if (null == mPastRevealedFragment || null == transaction.show(mPastRevealedFragment!!)) {
                    mPastRevealedFragment = PastRevealedFragment.instance(mSeriesView.series_id, true)
                    transaction.add(R.id.fragment_container, mPastRevealedFragment!!, "past_reveal")
                }
            }
        }
        // The transaction is applied asynchronously. It still goes through after state has been
        // saved, but then the change can be lost when the sheet is restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Null fields are skipped. Hiding a fragment that is already hidden changes nothing, so every
     * child can be hidden on each switch.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        mSeriesDetailFragment?.let { transaction.hide(it) }
        mOpenBoxFragment?.let { transaction.hide(it) }
        mDanFragment?.let { transaction.hide(it) }
        mRuleFragment?.let { transaction.hide(it) }
        mPastRevealedFragment?.let { transaction.hide(it) }
    }

    /**
     * Adjusts the decor view before the superclass shows the sheet. Each call is skipped while the
     * dialog or its window is still null.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        dialog?.window?.decorView?.setBackgroundColor(
            context!!.resources.getColor(
                R.color.color_translucent
            )
        )
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        super.show(manager, tag)
    }
}
