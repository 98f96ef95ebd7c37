/*
 * Bottom-sheet dialog for picking how many boxes to open from a series, which reports the chosen
 * count through a callback. instance() stores the series in the arguments, and onCreate reads it
 * back and applies the sheet style. onActivityCreated wires the controls to one number field: plus
 * and minus step it between 1 and 1000, fixed buttons write 20, 50 or 100, and the remaining and
 * percentage buttons derive it from the series' max_buy_num. Confirm parses the field, caps it at
 * 1000 and passes it to the callback set by show(). onStart then sizes the window to the full
 * screen width at the bottom.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.SeriesBean

import kotlin.math.ceil

/**
 * Built through instance(), which puts the series in the arguments bundle, so the framework can
 * re-create it. The confirm callback is held in a field and is set only by show().
 */
class ChooseOpenBoxQtyFragment : DialogFragment() {

    /**
     * Read from the arguments in onCreate and null if none were given; in that case the remaining
     * and percentage buttons do nothing and the remaining count shows 0.
     */
    private var mSeriesView: SeriesBean? = null
    /**
     * Not kept in the arguments, so after the framework re-creates the dialog it is null and
     * confirm only dismisses.
     */
    private var mConfirm: ((num: Int) -> Unit)? = null

    companion object {
        fun instance(series: SeriesBean): ChooseOpenBoxQtyFragment {
            val fragment = ChooseOpenBoxQtyFragment()
            val bundle = Bundle()
            bundle.putParcelable("series", series)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SheetDialog)
        mSeriesView = arguments?.getParcelable("series")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_open_box_qty, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ImageView>(R.id.mIvClose).setOnClickListener { dismiss() }

        requireView().findViewById<ImageView>(R.id.mIvPlus).setOnClickListener {
            // An empty field changes nothing.
            val num = requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).text.toString()
                .toIntOrNull() ?: return@setOnClickListener

            // Plus stops at 1000, the same cap confirm applies: 999 becomes 1000, while 1000 or
            // any larger typed value stays as it is.
            if (num >= 1000) {
                return@setOnClickListener
            }
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText((num + 1).toString())
        }

        requireView().findViewById<ImageView>(R.id.mIvMinus).setOnClickListener {
            val num = requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).text.toString()
                .toIntOrNull() ?: return@setOnClickListener
            // Minus never goes below 1: 2 becomes 1, while 1, 0 or a typed negative value stays as
            // it is.
            if (num <= 1) {
                return@setOnClickListener
            }
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText((num - 1).toString())
        }

        // Html.fromHtml renders the markup in remain_box_num with max_buy_num filled in, or with 0
        // when the series or its lottery is missing.
        requireView().findViewById<TextView>(R.id.mTvRemainBox).text = Html.fromHtml(
            getString(
                R.string.remain_box_num,
                mSeriesView?.lottery?.max_buy_num ?: 0
            )
        )

        requireView().findViewById<Button>(R.id.mBtn20).setOnClickListener {
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText("20")
        }

        requireView().findViewById<Button>(R.id.mBtn50).setOnClickListener {
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText("50")
        }

        requireView().findViewById<Button>(R.id.mBtn100).setOnClickListener {
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText("100")
        }

        requireView().findViewById<Button>(R.id.mBtnRemain).setOnClickListener {
            // Without a series or lottery there is no count to base the value on, so the field is
            // left unchanged.
            if (mSeriesView == null || mSeriesView!!.lottery == null) {
                return@setOnClickListener
            }
            val remain = mSeriesView!!.lottery!!.max_buy_num
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText("$remain")
        }

        requireView().findViewById<Button>(R.id.mBtn10Percent).setOnClickListener {
            if (mSeriesView == null || mSeriesView!!.lottery == null) {
                return@setOnClickListener
            }
            // Rounded up so a small stock still gives at least one box: with max_buy_num 3, 3 *
            // 0.1 = 0.3 becomes 1, and with 25, 2.5 becomes 3.
            val remain = ceil(mSeriesView!!.lottery!!.max_buy_num * 0.1).toInt()
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText("$remain")
        }

        requireView().findViewById<Button>(R.id.mBtn20Percent).setOnClickListener {
            if (mSeriesView == null || mSeriesView!!.lottery == null) {
                return@setOnClickListener
            }
            val remain = ceil(mSeriesView!!.lottery!!.max_buy_num * 0.2).toInt()
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText("$remain")
        }

        requireView().findViewById<Button>(R.id.mBtn30Percent).setOnClickListener {
            if (mSeriesView == null || mSeriesView!!.lottery == null) {
                return@setOnClickListener
            }
            val remain = ceil(mSeriesView!!.lottery!!.max_buy_num * 0.3).toInt()
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText("$remain")
        }

        requireView().findViewById<Button>(R.id.mBtn50Percent).setOnClickListener {
            if (mSeriesView == null || mSeriesView!!.lottery == null) {
                return@setOnClickListener
            }
            // These derived values are not capped here, so 50% of 2500 shows 1250 and confirm
            // later sends 1000.
            val remain = ceil(mSeriesView!!.lottery!!.max_buy_num * 0.5).toInt()
            requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).setText("$remain")
        }

        requireView().findViewById<Button>(R.id.mBtnConfirm).setOnClickListener {
            dismiss()
            try {
                var num = requireView().findViewById<EditText>(R.id.mEtOpenBoxNum).text.toString()
                    .toInt()
                // Any value above 1000, whether typed or derived, is sent as 1000.
                if (num >= 1000) {
                    num = 1000
                }
                if (mConfirm != null) {
                    mConfirm!!(num)
                }
            } catch (e: NumberFormatException) {
                // An empty or non-numeric field ends up here, so no callback is made, though the
                // dialog has already been dismissed.
                e.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, once the dialog window exists, so its size and gravity can be set.
        initWindow()
    }

    // Full-width dialog sized to its content and anchored at the bottom of the screen
    private fun initWindow() {
        // measure(0, 0) passes unspecified specs, so measuredHeight is the content's natural
        // height. The edited attributes are then assigned back to the window to apply them. When
        // the view or context is missing, the method returns early.
        dialog?.window?.attributes?.apply {
            val rootView = view ?: return
            rootView.measure(0, 0)
            width = context?.resources?.displayMetrics?.widthPixels ?: return
            height = view?.measuredHeight ?: return
            gravity = Gravity.BOTTOM
            dialog?.window?.attributes = this
        }
    }

    fun show(fm: FragmentManager, onConfirm: (num: Int) -> Unit) {
        // The callback is stored before showing because confirm reads it at click time.
        mConfirm = onConfirm
        show(fm, "chooseOpenNumDialog")
    }

}
