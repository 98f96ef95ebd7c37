/*
 * Shows the result of opening several blind boxes at once. It reads an order status from the
 * launching intent and fills two lists: goods already held scroll horizontally, and drawn goods
 * scroll vertically. It then reveals each drawn good in turn with a scale-up overlay before
 * showing the full drawn list. initView expects initData to have run, because every view it fills
 * reads mOrderStatus. One ObjectAnimator repeats once per drawn good, and its listener's counter
 * picks which good the overlay shows. Two buttons leave the screen: one goes to MainActivity with
 * index 1, and the other returns RESULT_OK to the caller asking to open the same quantity again.
 */
package com.raltenex.android.blindbox.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jaeger.library.StatusBarUtil
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.adapter.HaveGoodsAdapter
import com.raltenex.android.blindbox.adapter.LotteryGoodsAdapter
import com.raltenex.android.blindbox.base.BaseActivity
import com.raltenex.android.blindbox.bean.HaveGood
import com.raltenex.android.blindbox.bean.OrderStatus
import com.raltenex.android.blindbox.bean.OrderStatusGood
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.utils.ImageLoaderUtil

import io.reactivex.disposables.CompositeDisposable

class OpenMultiBoxActivity : BaseActivity() {

    private var mSeriesView: SeriesBean? = null
    private var mQty: Int = 0
    private var mCoupon: String? = null
    /**
     * Null when the intent has no "orderStatus" extra; initView then falls back to no background
     * image, empty lists and counts of 0.
     */
    private var mOrderStatus: OrderStatus? = null
    /**
     * Assigned only in initAnimationView, which runs only when drawn goods exist, so it must not
     * be read before that.
     */
    private lateinit var mAnimation: ValueAnimator
    private lateinit var mAnimationView: View

    /**
     * Index into mLotteryGoodsList of the good the overlay shows. onAnimationStart resets it to 0
     * and each repeat adds one.
     */
    private var mAnimatorRepeatCount: Int = 0
    private val mDisposables = CompositeDisposable()
    private var mHaveGoodsAdapter: HaveGoodsAdapter? = null
    private var mLotteryGoodsAdapter: LotteryGoodsAdapter? = null

    private val mHaveGoodsList = ArrayList<HaveGood>()
    private val mLotteryGoodsList = ArrayList<OrderStatusGood>()


    override fun initData() {
        mSeriesView = intent.getParcelableExtra<SeriesBean>("series")
        mQty = intent.getIntExtra("count", 0)
        mCoupon = intent.getStringExtra("coupon")
        mOrderStatus = intent?.getParcelableExtra("orderStatus")
    }

    override fun initView() {
        findViewById<TextView>(R.id.mTvTitle).apply {
            text = getString(R.string.open_box_result)
        }
        findViewById<ImageView>(R.id.mIvBack).apply {
            setOnClickListener {
                finish()
            }
        }
        var bgImage: String? = null
        mOrderStatus?.bg_image?.let {
            bgImage = it
        }
        ImageLoaderUtil.LoadGifImage(this, bgImage, findViewById(R.id.mBgImage))

        findViewById<RecyclerView>(R.id.mHaveGoodsRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@OpenMultiBoxActivity, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Only the inner edges of each item are padded. The first item pads its right
                    // side, the last its left, and middle items both sides, so adjacent items are
                    // two spaces apart. mHaveGoodsList.size is read at layout time, so it sees the
                    // items added below.
                    val space = resources.getDimension(R.dimen.dp_5).toInt()
                    when (parent.getChildAdapterPosition(view)) {
                        0 -> outRect.right = space
                        mHaveGoodsList.size - 1 -> outRect.left = space
                        else -> {
                            outRect.left = space
                            outRect.right = space
                        }
                    }
                }

            })

        }
        mHaveGoodsAdapter = HaveGoodsAdapter(R.layout.item_have_goods, mHaveGoodsList)
        var haveGoods: List<HaveGood> = emptyList()
        mOrderStatus?.have_goods?.let {
            haveGoods = it
        }
        // The list gets its items after the adapter is built but before the adapter is set on the
        // RecyclerView.
        mHaveGoodsList.addAll(haveGoods)
        findViewById<RecyclerView>(R.id.mHaveGoodsRecyclerView).apply {
            adapter = mHaveGoodsAdapter
        }

        findViewById<RecyclerView>(R.id.mLotteryGoodsRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@OpenMultiBoxActivity, LinearLayoutManager.VERTICAL, false)
        }
        mLotteryGoodsAdapter = LotteryGoodsAdapter(R.layout.item_lottery_goods, mLotteryGoodsList)
        var goods: List<OrderStatusGood> = emptyList()
        mOrderStatus?.goods?.let {
            goods = it
        }
        mLotteryGoodsList.addAll(goods)
        findViewById<RecyclerView>(R.id.mLotteryGoodsRecyclerView).apply {
            adapter = mLotteryGoodsAdapter
        }

        findViewById<TextView>(R.id.mTvLotteryNumCount).apply {
            // A missing order status shows 0 rather than failing.
            text = getString(R.string.retrive_lottery_num, mOrderStatus?.total_goods_num ?: 0)
        }


        findViewById<LinearLayout>(R.id.mBtnMyBox).apply {
            setOnClickListener {
                val intent = Intent(this@OpenMultiBoxActivity, MainActivity::class.java).apply {
                    // CLEAR_TOP removes activities above an existing MainActivity in the task
                    // instead of stacking a new copy on top.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("extra_index", 1)
                }
                startActivity(intent)
                finish()
            }
        }

        findViewById<TextView>(R.id.mTvOpenBoxAgain).apply {
            text = getString(R.string.open_multi_box_again, mOrderStatus?.qty ?: 0)
        }
        findViewById<LinearLayout>(R.id.mOpenBoxAgain).apply {
            setOnClickListener {
                val intent = Intent().apply {
                    putExtra("openBoxAgain", true)
                    putExtra("qty", mOrderStatus?.qty ?: 0)
                }
                // The caller receives openBoxAgain=true and the order's qty, which is 0 when there
                // is no order status.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // These run only after both lists are filled, because the repeat count and the first frame
        // both read mLotteryGoodsList; with no goods there is nothing to reveal.
        if (mLotteryGoodsList.isNotEmpty()) {
            initAnimationView()
            startAnimation()
        }
    }

    private fun initAnimationView() {
        // The container is passed only so the inflated root gets its layout params; attachToRoot
        // is false because addView below adds it.
        mAnimationView = layoutInflater.inflate(
            R.layout.open_multi_box_lottery_goods,
            findViewById(R.id.mLotteryGoodsContainer),
            false
        )
        findViewById<FrameLayout>(R.id.mLotteryGoodsContainer).apply {
            addView(mAnimationView)
        }

        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        mAnimation = ObjectAnimator.ofPropertyValuesHolder(mAnimationView, scaleX, scaleY)
        mAnimation.duration = 1000
        // Total passes equal the list size. For example, 3 goods give repeatCount 2, so three 1000
        // ms passes show goods 0, 1 and 2 and take 3 seconds.
        mAnimation.repeatCount = mLotteryGoodsList.size - 1
        mAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                mAnimatorRepeatCount++
                if (mAnimatorRepeatCount < mLotteryGoodsList.size) {
                    setAnimationValue(mAnimatorRepeatCount)
                }
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Once every good has been shown, the overlay is removed and the full list
                // appears, scrolled to its last item.
                findViewById<FrameLayout>(R.id.mLotteryGoodsContainer).removeView(mAnimationView)
                findViewById<RecyclerView>(R.id.mLotteryGoodsRecyclerView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.mLotteryGoodsRecyclerView).scrollToPosition(mLotteryGoodsList.size - 1)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                // Repeat callbacks fire only between passes, so the first good has to be set here.
                // Resetting also makes a restarted animation begin again from the first good.
                mAnimatorRepeatCount = 0
                setAnimationValue(mAnimatorRepeatCount)
            }

        })
    }

    private fun startAnimation() {
        mAnimation.start()
    }

    /**
     * position must be a valid index into mLotteryGoodsList. The tip shows it 1-based, so position
     * 0 shows 1.
     */
    private fun setAnimationValue(position: Int) {
        val good = mLotteryGoodsList[position]
        val image = good.image
        ImageLoaderUtil.LoadImage(
            this,
            image,
            mAnimationView.findViewById(R.id.iv_lottery_goods_image),
            RequestOptions.centerInsideTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
        )
        mAnimationView.findViewById<TextView>(R.id.btn_index).let {
            it.text = getString(R.string.open_multil_box_index_tip, position + 1)
        }
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // Colours the status bar with the action bar colour, passing 0 as the third argument.
        // setDarkMode then applies the library's dark status-bar style.
        StatusBarUtil.setColor(this, resources.getColor(R.color.actionbar_bac), 0)
        StatusBarUtil.setDarkMode(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The check keeps dispose from being called on a container that is already disposed.
        if (!mDisposables.isDisposed) {
            mDisposables.dispose()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_open_multi_box
    }

    override fun start() {

    }
}
