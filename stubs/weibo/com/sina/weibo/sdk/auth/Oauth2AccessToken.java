// Stand-in for the Sina Weibo SDK 4.x (not served): only the members this app calls.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String token, uid;

    public Oauth2AccessToken(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
