/*
 * Base fragment that caches its host activity in onAttach, builds its view through initView and
 * runs initData once the host activity is created. Subclasses must implement initView and may
 * override initData. The startActivity helper uses the cached activity.
 */
package com.solbenex.intelligencecar.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set in onAttach, so the field is only valid once the fragment is attached.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs after the view from initView exists, so it can fill views built there.
        initData();
    }

    //初始化布局
    public abstract View initView();

    //初始化数据
    public void initData() {
    }

    public void startActivity(Class<?> clz, boolean isFinish) {
        startActivity(new Intent(activity, clz));
        if (isFinish) {
            // This closes the host activity, not just this fragment.
            activity.finish();
        }
    }
}
