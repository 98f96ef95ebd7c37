/*
 * Every subclass is driven through the lifecycle callbacks in a fixed order: onAttach keeps the
 * context, onCreate registers with the default EventBus when isNeedEventBus() is true, and
 * onDestroy unregisters it. tryLazyLoad is reached from both onResume and onHiddenChanged. It uses
 * mLoaded as its only guard. onDestroyView clears mLoaded and drops any loading dialog, so a
 * fragment whose view is torn down and rebuilt loads again.
 */
package cn.hukecn.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.tu.loadingdialog.LoadingDailog;

import org.greenrobot.eventbus.EventBus;

/**
 * Inflates getLayoutId(), calls initView() once the view exists and lazyLoad() once per view, the
 * first time the fragment is resumed while not hidden.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    /**
     * Tracks the current view rather than the fragment instance: set in tryLazyLoad and reset in
     * onDestroyView.
     */
    private boolean mLoaded;
    private LoadingDailog mLoadingDialog;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void lazyLoad();

    /**
     * Read separately in onCreate and onDestroy, so register and unregister stay paired only while
     * an override returns the same value each time.
     */
    public boolean isNeedEventBus() {
        return false;
    }

    public Context getMContext() {
        return mContext;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Null until onAttach runs, so getMContext() returns null before attachment.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isNeedEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only loads here if the fragment is not hidden; a hidden fragment waits for
        // onHiddenChanged.
        tryLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched with show/hide is not resumed again, so becoming visible is the
        // second trigger.
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        // getView() can still be null when onHiddenChanged fires before the view exists, for
        // example a fragment hidden right after being added.
        if (!mLoaded && isResumed() && !isHidden() && getView() != null) {
            // Set before calling lazyLoad, so a nested trigger during loading cannot run it a
            // second time.
            mLoaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the dialog is dismissed while the host activity is still attached.
        dimissLoading();
        mLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isNeedEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void showLoading() {
        if (mLoadingDialog == null) {
            // requireActivity() throws IllegalStateException if the fragment is not attached to an
            // activity.
            mLoadingDialog = new LoadingDailog.Builder(requireActivity()).setMessage("请稍等...")
                    .setCancelable(true).setCancelOutside(true).create();
        }
        mLoadingDialog.show();
    }

    public void dimissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Always nulled, so the next showLoading builds a fresh dialog for the current activity.
        mLoadingDialog = null;
    }
}
