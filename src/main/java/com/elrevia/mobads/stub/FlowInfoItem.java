/*
 * Contract for one feed ad item: it renders into a ViewGroup, handles a click, and holds a
 * UniversalCallback for its events.
 */
package com.elrevia.mobads.stub;

import android.view.ViewGroup;

import com.elrevia.mobads.stub.callback.UniversalCallback;

/**
 * 信息流条目: 渲染、点击与回调设置
 */
public interface FlowInfoItem {

    void render(ViewGroup displayView);

    void clicked();

    void setListener(UniversalCallback callback);

    UniversalCallback getListener();

}
