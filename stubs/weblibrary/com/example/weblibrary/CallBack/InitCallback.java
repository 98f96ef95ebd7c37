// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package com.example.weblibrary.CallBack;

public interface InitCallback {
    void onInitSuccess();

    void onInitError(String msg);
}
