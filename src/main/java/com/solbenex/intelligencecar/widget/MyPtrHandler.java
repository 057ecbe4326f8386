/*
 * Maps the pull-to-refresh states to texts and writes each text into the header and footer of the
 * frame given at construction. Reset and prepare show the pull prompt, begin shows the refreshing
 * text and complete shows the done text.
 */
package com.solbenex.intelligencecar.widget;

import android.content.Context;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * 根据刷新状态设置头部与底部的文字
 */
public class MyPtrHandler implements PtrUIHandler {

    private PtrFrameLayout frame;

    public MyPtrHandler(Context context, PtrFrameLayout frame) {
        this.frame = frame;
    }

    private void setText(String text) {
        // Views that are not MyPtrRefresher, null ones included, are skipped.
        for (View view : new View[]{frame.getHeaderView(), frame.getFooterView()}) {
            if (view instanceof MyPtrRefresher) {
                ((MyPtrRefresher) view).setText(text);
            }
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setText("刷新完成");
    }
}
