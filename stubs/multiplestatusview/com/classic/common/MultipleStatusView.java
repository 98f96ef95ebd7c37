// Stand-in for MultipleStatusView (not served): only the members this app calls.
package com.classic.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MultipleStatusView extends RelativeLayout {
    private final Map<View, Integer> mHiddenContent = new HashMap<>();
    private View mStatusView;

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        show(new ProgressBar(getContext()));
    }

    public void showEmpty() {
        show(text("暂无数据"));
    }

    public void showError() {
        show(text("加载失败，点击重试"));
    }

    public void showContent() {
        show(null);
    }

    private TextView text(String message) {
        TextView view = new TextView(getContext());
        view.setText(message);
        view.setTextColor(Color.GRAY);
        return view;
    }

    /**
     * Makes a new loading, empty or error view on each call, whereas the library inflates layouts
     * that XML attributes can replace.
     */
    private void show(View status) {
        if (mStatusView != null) removeView(mStatusView);
        mStatusView = status;
        if (status == null) {
            for (Map.Entry<View, Integer> entry : mHiddenContent.entrySet()) entry.getKey().setVisibility(entry.getValue());
            mHiddenContent.clear();
            return;
        }
        if (mHiddenContent.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                mHiddenContent.put(child, child.getVisibility());
                child.setVisibility(GONE);
            }
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(status, params);
    }
}
