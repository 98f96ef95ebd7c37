package com.raltenex.android.blindbox.callback;

/**
 * Outcome of a WeChat Pay or Alipay payment, delivered on the main thread.
 */
public interface IPayCallback {
    void success();

    void failed(int code, String message);

    void cancel();
}
