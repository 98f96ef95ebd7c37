/*
 * A dialog that reveals the result of opening one blind box. `instance` packs the series, count,
 * coupon and order status into arguments, and `onCreate` reads them back. `onViewCreated` posts a
 * task that runs two seconds later. That task fills in the first goods entry, picks a background
 * by order type, shows the buttons and wires them. One button returns to `MainActivity`; the other
 * requests a new checkout for the same series and opens `CheckoutFragment`. `onDestroyView`
 * removes the pending task and disposes the subscription container.
 */
package com.raltenex.android.blindbox.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.request.RequestOptions
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.activity.GoodsDetailActivity
import com.raltenex.android.blindbox.activity.MainActivity
import com.raltenex.android.blindbox.activity.SeriesDetailActivity
import com.raltenex.android.blindbox.bean.OrderStatus
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.net.repo.GoodsRepo
import com.raltenex.android.blindbox.utils.ImageLoaderUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import pl.droidsonroids.gif.GifImageView
import unnamed.safeLet

/*
 *
 * 开单个盲盒
 *
 */
class OpenSingleBoxFragment : DialogFragment() {

    /**
     * Set only in `onCreate` from the arguments written by `instance`; 0 when the "count" key is
     * absent.
     */
    private var mQty: Int = 0
    private var mSeriesView: SeriesBean? = null
    private var mCoupon: String? = null
    private var mOrderStatus: OrderStatus? = null
    private val mDisposables = CompositeDisposable()
    /**
     * The no-argument `Handler` binds to the looper of the thread that constructs the fragment, so
     * the delayed reveal runs on that thread.
     */
    private val mHander = Handler()

    /**
     * Runs once per view, two seconds after `onViewCreated`. It reads views with `requireView()`,
     * so it depends on `onDestroyView` having removed it before the view is gone. Only goods index
     * 0 is shown; a null order status or goods list leaves the name and image source null.
     */
    val runnable: () -> Unit = runnable@{
        if (isDetached) return@runnable
        val btnOpenMore: Button = requireView().findViewById(R.id.mOpenBoxAgain)
        val mIvOpenBoxBg: FrameLayout = requireView().findViewById(R.id.mIvOpenBoxBg)
        val mTvGoodsName : TextView = requireView().findViewById(R.id.mTvGoodsName)
        val mIvGoodsImage :GifImageView = requireView().findViewById(R.id.mIvGoodsImage)
        mTvGoodsName.text = mOrderStatus?.goods?.get(0)?.name
        ImageLoaderUtil.LoadImage(
            activity,
            mOrderStatus?.goods?.get(0)?.image
            , mIvGoodsImage,
            RequestOptions.centerInsideTransform()
        )
        // Order type 3 gets the lottery background, and the frame grows by `dp_40` to make room
        // for the lottery number text.
        if (mOrderStatus?.order_type == 3) {
            mIvOpenBoxBg.setBackgroundResource(R.drawable.open_one_lottery)
            val layoutParams = mIvOpenBoxBg.layoutParams
            layoutParams.height += resources.getDimension(R.dimen.dp_40).toInt()
            // The params object is assigned back so the frame is laid out again with the new
            // height.
            mIvOpenBoxBg.layoutParams = layoutParams
            val mTvLotteryNum : TextView = requireView().findViewById(R.id.mTvLotteryNum)
            mTvLotteryNum.text = mOrderStatus?.goods?.get(0)?.number.toString()
        } else {
            mIvOpenBoxBg.setBackgroundResource(R.drawable.ic_open_box_loaded)
        }
        val mIvButtonContainer:LinearLayout = requireView().findViewById(R.id.mIvButtonContainer)
        mIvButtonContainer.visibility = View.VISIBLE
        val btnMine: Button = requireView().findViewById(R.id.mBtnMyBox)
        // `FLAG_ACTIVITY_CLEAR_TOP` brings an existing `MainActivity` forward and closes
        // activities above it. "extra_index" 1 is passed for `MainActivity` to read, and the
        // current host is finished as well.
        btnMine.setOnClickListener {
            dismiss()
            val i = Intent(activity, MainActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            i.putExtra("extra_index", 1)
            startActivity(i)
            activity?.finish()
        }
        // The dialog is dismissed before the request starts. A fresh checkout is fetched for the
        // current user and this series on the io scheduler and delivered on the main thread. When
        // the host is neither detail activity, the click only dismisses.
        btnOpenMore.setOnClickListener {
            dismiss()
            if(activity is GoodsDetailActivity){
                safeLet(activity, mSeriesView) { _activity, seriesView ->
                    GoodsRepo.checkout(MyApplication.instance.userid, seriesView.series_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { bean, e ->
                            if (bean != null) {
                                // The checkout result and series go to `CheckoutFragment`, with
                                // false as its third argument.
                                val fragment = CheckoutFragment.instance(
                                    seriesView,
                                    bean,
                                    false
                                )
                                fragment.show(
                                    _activity.supportFragmentManager,
                                    "checkoutDialog"
                                )
                            }
                            // On failure the bean is null, so no dialog appears and the error is
                            // only printed.
                            e?.printStackTrace()
                        }
                }
            }else if(activity is SeriesDetailActivity){
                safeLet(activity, mSeriesView) { _activity, seriesView ->
                    GoodsRepo.checkout(MyApplication.instance.userid, seriesView.series_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { bean, e ->
                            if (bean != null) {
                                val fragment = CheckoutFragment.instance(
                                    seriesView,
                                    bean,
                                    false
                                )
                                fragment.show(
                                    _activity.supportFragmentManager,
                                    "checkoutDialog"
                                )
                            }
                            e?.printStackTrace()
                        }
                }
            }

        }
    }

    // One shared Runnable instance so the posted callback can be removed again
    private val runnableTask = Runnable { runnable() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog uses the app's translucent dialog theme in place of the default frame.
        setStyle(STYLE_NORMAL, R.style.TranslucentDialog)
        mSeriesView = arguments?.getParcelable("series")
        mQty = arguments?.getInt("count", 0) ?: 0
        mCoupon = arguments?.getString("coupon")
        mOrderStatus = arguments?.getParcelable("orderStatus")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_open_single_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 2000 ms delay before the result is revealed; `runnableTask` is posted so the same
        // instance can be removed in `onDestroyView`.
        mHander.postDelayed(runnableTask, 2000) //后定时器，延迟执行
    }

    override fun onDestroyView() {
        // A disposed `CompositeDisposable` disposes anything added to it later, so it must not be
        // reused after this point.
        if (!mDisposables.isDisposed) {
            mDisposables.dispose()
        }
        // 移除handle
        mHander.removeCallbacks(runnableTask)
        super.onDestroyView()
    }

    companion object {
        /**
         * Builds the dialog with its arguments set; they are kept when the framework re-creates
         * it.
         */
        fun instance(
            series: SeriesBean,
            count: Int,
            coupon: String,
            orderStatus: OrderStatus?
        ): OpenSingleBoxFragment {
            // The coupon must be non-null here, while the order status may be null and is then
            // read back as null.
            val fragment = OpenSingleBoxFragment()
            val bundle = Bundle()
            bundle.putParcelable("series", series)
            bundle.putInt("count", count)
            bundle.putString("coupon", coupon)
            bundle.putParcelable("orderStatus", orderStatus)
            fragment.arguments = bundle
            return fragment
        }
    }


    fun show(fm: FragmentManager) {
        // A fixed tag, so the dialog can be found by "openSingleBoxFragment" in the fragment
        // manager.
        show(fm, "openSingleBoxFragment")
    }

}
