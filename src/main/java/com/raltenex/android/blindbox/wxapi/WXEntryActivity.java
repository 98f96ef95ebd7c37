/*
 * Hands each incoming intent to the WeChat API through WXAPIProxy, which calls back onReq or
 * onResp. An intent it cannot handle closes the screen at once. onNewIntent repeats this for
 * intents that arrive while the activity is alive.
 */
package com.raltenex.android.blindbox.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltenex.android.blindbox.activity.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat sign-in and share results. A granted sign-in hands its code to LoginActivity
 * (extra "code", delivered to its onNewIntent); every result closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIProxy.getInstance().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        if (!WXAPIProxy.getInstance().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            // When a LoginActivity is already in the task, CLEAR_TOP clears the activities above
            // it and SINGLE_TOP delivers the code to its onNewIntent instead of creating a new
            // instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
