/*
 * Sends a bullet chat message for one series from a bottom sheet. A tap on the send button reads
 * the trimmed text and passes it, with the user id and the series id, to DanRepo. The request runs
 * on the IO scheduler, and its result is handled on the main thread.
 */
package com.raltenex.android.blindbox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.R
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.net.repo.DanRepo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_bullet_chat.*

import unnamed.showToast

/**
 * The series is kept in the arguments, so the sheet can be re-created without it being passed again.
 */
class BulletChatFragment : BottomSheetDialogFragment() {

    /**
     * Resolved on first use, which is the first send tap, and throws if the arguments lack a
     * series.
     */
    private val mSeries: SeriesBean by lazy { requireArguments().getParcelable<SeriesBean>("series")!! }

    companion object {

        fun instance(series: SeriesBean): BulletChatFragment {
            return BulletChatFragment().apply { arguments = Bundle().apply { putParcelable("series", series) } }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_bullet_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBtnSend.setOnClickListener {
            val content = mEtChatContent.text.toString().trim()
            DanRepo.sendBulletChat(MyApplication.instance.userid, mSeries.series_id, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showLoading(R.string.waiting)
                }
                .doFinally {
                    // doFinally runs after success and error alike, so the sheet closes and the
                    // loading indicator is hidden however the request ends.
                    dismiss()
                    dimissLoading()
                }
                .subscribe { chat, e ->
                    chat?.let {
                        showToast(getString(R.string.send_successful))
                    }

                    e?.let {
                        showToast(e.message ?: getString(R.string.send_successful))
                    }
                }
        }
    }

    fun show(fm: FragmentManager) {
        this.show(fm, "bulletChatFragment")
    }

}
