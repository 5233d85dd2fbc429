/*
 * Contract for chat views that can be expanded or collapsed.
 */
package com.iflytek.studentclasswork.ui.view.widget;

/**
 * 聊天界面展开/收起
 */
public interface ChatZoomInterface
{
    void setUnfoldView();

    void setShrinkView();
}
