/*
 * Retrofit converter factory that handles only String bodies: a response declared as String is
 * read whole into text, and a String request parameter becomes a text/plain body. For any other
 * type it returns null, so Retrofit moves on to the next registered factory.
 */
package com.raltenex.android.blindbox.net

import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * [自定义String转换器， 由于定义了转换器，只使用String]
 */
class StringConverterFactory: Converter.Factory() {

    companion object {
        private val MEDIA_TYPE: MediaType? = MediaType.parse("text/plain")
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, String>? {
        return if (String::class.java.equals(type)) {
            // body.string() buffers the whole response in memory before returning it.
            Converter<ResponseBody, String> { body -> body.string() }
        } else null
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        return if (String::class.java.equals(type)) {
            Converter<String, RequestBody> { s -> RequestBody.create(MEDIA_TYPE, s) }
        } else null
    }
}
