package com.raltenex.android.blindbox.net.api

import io.reactivex.Single

typealias IO<T> = Single<T>
