package com.fentavik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.activity.BaseActivity;
import com.ky.syntask.XThread;
import com.ky.syntask.exception.KyException;
import com.velmetia.middleplugin.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Base of the fragments that load their data only when first shown. The view is built once: an
 * inflate hook fills rootView (or contentView), then the bind hooks run. The load hooks run once,
 * when the view exists and the page is visible to the user. Each subclass overrides one hook of
 * each kind, under the name it uses; the others stay empty.
 */
public abstract class LazyBaseFragment extends Fragment {
    protected View rootView;
    protected View contentView;

    private boolean viewReady = false;
    private boolean lazyLoaded = false;
    private final ArrayList<Thread> taskThreads = new ArrayList<Thread>();

    // Inflate hooks: each fills rootView or contentView.
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    protected void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    protected void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    protected void inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    // Bind hooks: run once the view is inflated.
    protected void initView() {
    }

    protected void initViews() {
    }

    protected void setupRecyclerView() {
    }

    // Load hooks: run once, when the page is first visible.
    protected void loadData() {
    }

    protected void lazyLoad() {
    }

    protected void onLazyLoad() {
    }

    protected void refreshOnStart() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null && contentView == null) {
            initView(inflater, container, savedInstanceState);
            createView(inflater, container, savedInstanceState);
            onCreateContentView(inflater, container, savedInstanceState);
            inflateView(inflater, container, savedInstanceState);
            inflateLayout(inflater, container, savedInstanceState);
            if (rootView == null) {
                rootView = contentView;
            } else if (contentView == null) {
                contentView = rootView;
            }
            initView();
            initViews();
            setupRecyclerView();
            viewReady = true;
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLazyLoad();
        }
    }

    private void tryLazyLoad() {
        // A fragment outside a pager keeps the default visible hint, true.
        if (viewReady && !lazyLoaded && getUserVisibleHint() && getActivity() != null) {
            lazyLoaded = true;
            refreshOnStart();
            loadData();
            lazyLoad();
            onLazyLoad();
        }
    }

    private BaseActivity hostActivity() {
        Activity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /**
     * Keeps a started task so it is interrupted when the fragment is destroyed.
     */
    protected void trackThread(Thread thread) {
        if (thread != null) {
            taskThreads.add(thread);
        }
    }

    /**
     * The task has already started (TaskUtil starts it); this tracks it and shows the host's
     * loading dialog until hideLoading.
     */
    protected void startThread(Thread thread) {
        trackThread(thread);
        BaseActivity host = hostActivity();
        if (host != null && thread instanceof XThread) {
            host.startThread((XThread) thread);
        }
    }

    protected void showProgress() {
        BaseActivity host = hostActivity();
        if (host != null) {
            host.showProgressDialog();
        }
    }

    protected void hideLoading() {
        BaseActivity host = hostActivity();
        if (host != null) {
            host.dismissThreadDialog();
            host.dismissProgressDialog();
        }
    }

    /**
     * Shows the failure's message, or the network error text when it has none.
     */
    protected void handleError(int code, KyException e) {
        if (getActivity() == null) {
            return;
        }
        String message = e == null ? null : e.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.exception_net_error);
        }
        ToastUtil.show(getActivity(), message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Thread thread : taskThreads) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
        }
        taskThreads.clear();
    }
}
