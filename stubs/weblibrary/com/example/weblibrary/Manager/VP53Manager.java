// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls; no chat server is reached.
package com.example.weblibrary.Manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.example.weblibrary.Activity.KFWebViewActivity;
import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.CallBack.InitCallback;

import sdk.web.internal.config.SdkConfig;

public class VP53Manager {
    private static final VP53Manager INSTANCE = new VP53Manager();
    private SharedPreferences prefs;

    public static VP53Manager getInstance() {
        return INSTANCE;
    }

    public void initSDK(String appId, String companyId, boolean debug, Application application, InitCallback callback) {
        prefs = application.getSharedPreferences("vp53_stand_in", Context.MODE_PRIVATE);
        SdkConfig.fileProviderAuthority = application.getPackageName() + ".fileprovider";
        SdkConfig.theme = TitleTheme.values()[prefs.getInt("title_theme", 0)];
        SdkConfig.backgroundColor = prefs.getInt("title_background_color", SdkConfig.backgroundColor);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(companyId)) {
            callback.onInitError("appId and companyId are required");
            return;
        }
        prefs.edit().putString("app_id", appId).putString("company_id", companyId).apply();
        callback.onInitSuccess();
    }

    public void registerPush(String pushId, String pushType) {
        prefs.edit().putString("push_id", pushId).putString("push_type", pushType).apply();
    }

    public ChatConfigManager getChatConfigManager() {
        return new ChatConfigManager();
    }

    /** Opens the chat page (pref "chat_url") in KFWebViewActivity. */
    public void startChat(Context context, String nickName) {
        String url = Uri.parse(prefs.getString("chat_url", "https://chat.service.example/")).buildUpon()
                .appendQueryParameter("company_id", prefs.getString("company_id", ""))
                .appendQueryParameter("app_id", prefs.getString("app_id", ""))
                .appendQueryParameter("nick_name", nickName == null ? "" : nickName).build().toString();
        context.startActivity(new Intent(context, KFWebViewActivity.class).putExtra("url", url));
    }

    public class ChatConfigManager {
        private final SharedPreferences.Editor editor = prefs.edit();
        private TitleTheme theme = SdkConfig.theme;
        private int titleBackgroundColor = SdkConfig.backgroundColor;

        public ChatConfigManager setTitleBackgroundColor(int color) {
            titleBackgroundColor = color;
            return this;
        }

        public ChatConfigManager setTitleTheme(TitleTheme titleTheme) {
            theme = titleTheme;
            return this;
        }

        public ChatConfigManager setSystemTipsBackgroundColor(int color) {
            editor.putInt("system_tips_background_color", color);
            return this;
        }

        public ChatConfigManager setSystemTipsTextColor(int color) {
            editor.putInt("system_tips_text_color", color);
            return this;
        }

        public ChatConfigManager setRightChatBubbleBackgroundColor(int color) {
            editor.putInt("right_bubble_background_color", color);
            return this;
        }

        public ChatConfigManager setRightChatTextColor(int color) {
            editor.putInt("right_text_color", color);
            return this;
        }

        public ChatConfigManager setRightChatBubbleRadius(double radius) {
            editor.putFloat("right_bubble_radius", (float) radius);
            return this;
        }

        public ChatConfigManager setLeftChatBubbleBackgroundColor(int color) {
            editor.putInt("left_bubble_background_color", color);
            return this;
        }

        public ChatConfigManager setLeftChatTextColor(int color) {
            editor.putInt("left_text_color", color);
            return this;
        }

        public ChatConfigManager setLeftChatBubbleRadius(double radius) {
            editor.putFloat("left_bubble_radius", (float) radius);
            return this;
        }

        public void apply() {
            SdkConfig.theme = theme;
            SdkConfig.backgroundColor = titleBackgroundColor;
            editor.putInt("title_theme", theme.ordinal()).putInt("title_background_color", titleBackgroundColor).apply();
        }
    }
}
