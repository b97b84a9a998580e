package com.velnetor.tools.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that inflates getLayoutId(), then runs initView, initListener and initData(getArguments()).
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected FragmentActivity fromActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Set before the init hooks so that they can use it.
        fromActivity = getActivity();
        initView();
        initListener();
        // Runs last, once the views and listeners exist. The bundle is null when no arguments were
        // set.
        initData(getArguments());
        return rootView;
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    protected abstract void initData(Bundle bundle);
}
