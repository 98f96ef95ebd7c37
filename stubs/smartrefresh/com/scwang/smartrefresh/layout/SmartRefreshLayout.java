// Stand-in for SmartRefreshLayout 1.x (not served): the 1.x names this app calls, handed on to the served 2.x kernel.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {
    static {
        // 1.x made a refresh header and a load-more footer by itself; the 2.x kernel ships none.
        setDefaultRefreshHeaderCreator((context, layout) -> new com.scwang.smart.refresh.header.MaterialHeader(context));
        // Unlike SmartRefreshLayout 1.x, whose built-in defaults were a BezierRadarHeader and a
        // BallPulseFooter, the defaults here are a MaterialHeader and a footer that only shows a
        // centred line of text.
        setDefaultRefreshFooterCreator((context, layout) -> new Footer(context));
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout setEnableLoadmore(boolean enabled) {
        setEnableLoadMore(enabled);
        return this;
    }

    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        setOnLoadMoreListener(layout -> listener.onLoadmore(this));
        return this;
    }

    public RefreshLayout finishLoadmore() {
        finishLoadMore();
        return this;
    }

    public RefreshLayout finishLoadmore(boolean success) {
        finishLoadMore(success);
        return this;
    }

    public RefreshLayout setLoadmoreFinished(boolean finished) {
        setNoMoreData(finished);
        return this;
    }

    private static class Footer extends SimpleComponent implements RefreshFooter {
        private final TextView mText;

        Footer(Context context) {
            super(context, null, 0);
            mText = new TextView(context);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(mText, params);
            setNoMoreData(false);
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            mText.setText(noMoreData ? "没有更多了" : "正在加载...");
            return true;
        }
    }
}
