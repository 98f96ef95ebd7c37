/*
 * Turns a BaseResponse into a Single inside an RxJava chain. Success emits the payload, and
 * anything else becomes Single.error with ApiException.
 */
package com.raltenex.android.blindbox.net

import android.widget.Toast

import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.net.exception.ApiException

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

class ResponseMapper<T> : Function<BaseResponse<T>, SingleSource<T>> {

    @Throws(Exception::class)
    override fun apply(response: BaseResponse<T>): SingleSource<T> {

        // Both a 0 code and non-null data are required. A 0 code with null data still errors, with
        // code 0.
        return if (response.err_code == 0 && response.data != null) {
            Single.just(response.data)
        } else {
            //错误统一处理
            if(response.err_code == 500){
                // Code 500 also shows err_msg as a short toast, and the error below is still
                // returned.
                Observable.create<String> {
                    it.onNext(response.err_msg)
                }.subscribeOn(AndroidSchedulers.mainThread()).subscribe {
                    Toast.makeText(MyApplication.getInstance().applicationContext, it, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            Single.error(ApiException(response.err_code, response.err_msg))
        }
    }

}
