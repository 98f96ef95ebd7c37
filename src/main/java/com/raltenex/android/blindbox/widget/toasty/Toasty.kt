package com.raltenex.android.blindbox.widget.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    /** A success toast; [withIcon] puts a check mark before the message. */
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, if (withIcon) "✔ $message" else message, duration)
}
