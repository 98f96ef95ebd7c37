/*
 * Runs a CountDownTimer in steps of one interval unit. startCountDown cancels any running timer,
 * sets clickability from the configured flag, and notifies the start listener. On each tick it
 * writes prefix, remaining units and suffix, then notifies the tick listener. On finish it clears
 * the timer, makes the view clickable, restores the normal text and notifies the finish listener.
 * The setters return the view for chaining; prefix, suffix and the format flag are read on every
 * tick, so changing them mid-count shows at once.
 */
package com.raltenex.android.blindbox.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.concurrent.TimeUnit

/**
 * A button-like text that counts down: shows prefix + remaining + suffix while counting and the
 * normal text again when done, when it is clickable again.
 */
class CountDownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun interface OnCountDownStartListener {
        fun onStart()
    }

    fun interface OnCountDownTickListener {
        fun onTick(untilFinished: Long)
    }

    fun interface OnCountDownFinishListener {
        fun onFinish()
    }

    private var normalText = ""
    private var prefix = ""
    private var suffix = ""
    private var closeKeepCountDown = false
    private var countDownClickable = false
    private var showFormatTime = false
    private var intervalUnit = TimeUnit.SECONDS
    private var startListener: OnCountDownStartListener? = null
    private var tickListener: OnCountDownTickListener? = null
    private var finishListener: OnCountDownFinishListener? = null
    private var timer: CountDownTimer? = null

    fun setNormalText(text: String) = apply {
        normalText = text
        // While a countdown runs, the tick text owns the view; the new normal text appears at
        // finish.
        if (timer == null) this.text = text
    }

    fun setCountDownText(prefix: String, suffix: String) = apply {
        this.prefix = prefix
        this.suffix = suffix
    }

    /** When true the countdown keeps running after the view leaves the window. */
    fun setCloseKeepCountDown(keep: Boolean) = apply { closeKeepCountDown = keep }

    fun setCountDownClickable(clickable: Boolean) = apply { countDownClickable = clickable }

    /** When true the remaining time shows as mm:ss instead of a plain number. */
    fun setShowFormatTime(show: Boolean) = apply { showFormatTime = show }

    fun setIntervalUnit(unit: TimeUnit) = apply { intervalUnit = unit }

    fun setOnCountDownStartListener(listener: OnCountDownStartListener) = apply { startListener = listener }

    fun setOnCountDownTickListener(listener: OnCountDownTickListener) = apply { tickListener = listener }

    fun setOnCountDownFinishListener(listener: OnCountDownFinishListener) = apply { finishListener = listener }

    /** Counts [time] interval units down to zero. */
    fun startCountDown(time: Long) {
        timer?.cancel()
        val step = intervalUnit.toMillis(1)
        // With the default false, the view ignores clicks until onFinish.
        isClickable = countDownClickable
        startListener?.onStart()
        timer = object : CountDownTimer(intervalUnit.toMillis(time), step) {
            override fun onTick(millisUntilFinished: Long) {
                // Ceiling division counts a partial unit as a whole one, so the count never shows
                // 0 before onFinish. For example, 4200 ms left with a 1000 ms step gives 5.
                val left = (millisUntilFinished + step - 1) / step
                val shown = if (showFormatTime) {
                    // Converts remaining units to seconds for mm:ss, so 125 seconds shows 02:05;
                    // minutes above 99 widen the field.
                    val s = intervalUnit.toSeconds(left)
                    String.format("%02d:%02d", s / 60, s % 60)
                } else left.toString()
                text = prefix + shown + suffix
                tickListener?.onTick(left)
            }

            override fun onFinish() {
                // Clearing the timer first lets setNormalText write the text directly again.
                timer = null
                isClickable = true
                text = normalText
                finishListener?.onFinish()
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        // With keep set, the timer outlives detachment and still writes text and calls the
        // listeners.
        if (!closeKeepCountDown) {
            timer?.cancel()
            timer = null
        }
        super.onDetachedFromWindow()
    }
}
