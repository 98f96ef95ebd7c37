/*
 * Pass ioToMain() to compose() on an Observable or a Single; each call returns a new transformer.
 * Its type parameter is inferred from that chain.
 */
package com.hazz.kotlinmvp.rx.scheduler

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SchedulerUtils {
    fun <T> ioToMain(): IoMainScheduler<T> = IoMainScheduler()
}

/**
 * Subscribes on the io scheduler and delivers on the main thread, for Observable and Single alike.
 */
class IoMainScheduler<T> : ObservableTransformer<T, T>, SingleTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> =
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    override fun apply(upstream: Single<T>): SingleSource<T> =
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
