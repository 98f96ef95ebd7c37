/*
 * Maps a host string plus query parameters to a native screen. Only "userHomePage" opens anything,
 * and any other host is ignored.
 */
package com.raltenex.android.blindbox.jscall

import android.content.Context
import android.content.Intent

import com.raltenex.android.blindbox.activity.UserCenterActivity

import java.io.Serializable

object JsCall {
    fun call(context: Context, host:String, queryParams:Map<String,String>){
        when (host){
            "userHomePage"->{
                val intent = Intent(context, UserCenterActivity::class.java)
                // A missing user_id gives a null extra, and a non-numeric one makes toLong throw
                // NumberFormatException.
                intent.putExtra("intent_user_id_extra", queryParams["user_id"]?.toLong() as Serializable?)
                context.startActivity(intent)
            }

        }
    }
}
