package com.iflytek.real.app.localview;

/**
 * 翻页控件的Fragment
 */
public interface IPagerFragment {

    /**
     * 选中该页时的回调
     */
    void onFragmentSelected();

}
