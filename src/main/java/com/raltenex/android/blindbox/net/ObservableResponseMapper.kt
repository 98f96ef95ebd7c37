package com.raltenex.android.blindbox.net

import android.widget.Toast

import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.net.exception.ApiException

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

class ObservableResponseMapper<T> : Function<BaseResponse<T>, ObservableSource<T>> {

    @Throws(Exception::class)
    override fun apply(template: BaseResponse<T>): ObservableSource<T> {

        return if (template.err_code == 0 && template.data != null) {
            Observable.just(template.data)
        } else {
            //错误统一处理
            if(template.err_code == 500){
                Observable.create<String> {
                    it.onNext(template.err_msg)
                }.subscribeOn(AndroidSchedulers.mainThread()).subscribe {
                    Toast.makeText(MyApplication.getInstance().applicationContext, it, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            Observable.error(ApiException(template.err_code, template.err_msg))
        }
    }

}
