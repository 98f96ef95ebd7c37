package com.raltenex.android.blindbox.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.weblibrary.Manager.VP53Manager

/**
 * Opens the customer-service chat under the user's nickname, then steps aside.
 */
class CustomerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VP53Manager.getInstance().startChat(this, intent.getStringExtra("intent_nick_name_extra"))
        finish()
    }
}
