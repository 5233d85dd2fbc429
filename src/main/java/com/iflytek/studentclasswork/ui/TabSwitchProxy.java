package com.iflytek.studentclasswork.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.ui.fragments.FragmentFactory;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drives a row of tab buttons and swaps the fragment shown in R.id.fragment_content; keeps, per
 * tab index, which fragment id that tab last showed.
 */
public class TabSwitchProxy {

    public static enum TABSWITCHTYPE {WORK, WHITEBOARD, OTHER}

    ;

    private Fragment mCurrFragment = null;
    private List<View> tabButtons;
    private Context mContext;
    private FragmentManager mFragmentManager;
    private InterceptTabClickEvent mListener;
    private SparseIntArray mTabFragment = new SparseIntArray();
    /**
     * -1 means no tab selected yet, so the first click on any tab, including 0, always switches.
     */
    private int mCurrTableIndex = -1;
    //Tab切换的状态
    private TabSwitchProxy.TABSWITCHTYPE mTabType = TABSWITCHTYPE.OTHER;
    /**
     * The fragment shown by the last transaction; null until the first successful switch, which
     * decides replace versus hide/add/show.
     */
    private Fragment mLastFragment = null;

    public TabSwitchProxy(Context mContext, FragmentManager mFragmentManager) {
        this.mContext = mContext;
        this.mFragmentManager = mFragmentManager;
        mCurrTableIndex = -1;
    }

    public void setButtonClick(InterceptTabClickEvent listener) {
        mListener = listener;
    }

    public TABSWITCHTYPE getTabIsWhiteboard() {
        return mTabType;
    }

    /*************************************************************************************
     * 功 能: 绑定Button的索引
     * 原 型: public void bindButtonTabIndex(View btnTab, int tabIndex)
     * 输 入: View btnTab, int tabIndex ,按钮与索引
     *************************************************************************************/
    public void bindButtonTabIndex(View btnTab, final int tabIndex) {
        if (null == btnTab) {
            throw new NullPointerException("绑定ButtonTabIndex, 按钮为空");
        }

        if (tabButtons == null) {
            tabButtons = new ArrayList<View>();
        }

        // A button bound twice is kept once, so the background reset loop touches each view a
        // single time; its tag and listener are still overwritten.
        if (tabButtons.indexOf(btnTab) < 0) {
            tabButtons.add(btnTab);
        }

        btnTab.setTag(tabIndex);

        btnTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already selected tab never switches again; on tab 0 it calls
                // onLoginClick instead, and only when CommUtils.isCustom() is false.
                if (tabIndex == mCurrTableIndex) {
                    if (tabIndex == 0) {
                        if (!CommUtils.isCustom() && mListener != null) {
                            mListener.onLoginClick();
                        }
                    }

                    return;
                }

                //1：作业,3:白板
                int tabindex = tabIndex;
                // Tab 1 is shared by work and whiteboard: while in whiteboard mode a click on
                // button 1 reopens index 3 rather than falling back to work.
                if (tabIndex == 1 && getTabIsWhiteboard() == TABSWITCHTYPE.WHITEBOARD) {
                    tabindex = 3;
                }

                if (mListener != null) {
                    //回调方法，返回true才切换.
                    if (mListener.onTabClick(v)) {
                        // The listener can veto the switch by returning false; with no listener
                        // every click switches.
                        switchTab(tabindex, getFragementId(tabindex), null);
                    }
                } else {
                    switchTab(tabindex, getFragementId(tabindex), null);
                }
            }
        });
    }


    /*************************************************************************************
     * 功 能: 根据fragmentid进行切换
     * 原 型: public void gotoTabByFragementId(int fragmentId,Bundle data)
     * 参 数: fragmentId - fragmentid;data - bundle
     * 返 回: void
     * 说 明: 外部调用
     *************************************************************************************/
    public void gotoTabByFragementId(int fragmentId, Bundle data) {
        // External entry point: the tab is derived from the fragment id, and the mapping stored in
        // switchTab makes this fragment that tab's remembered one.
        int tabindex = FragmentFactory.getTabindexByFragmentId(fragmentId);
        switchTab(tabindex, fragmentId, data);
    }


    /*************************************************************************************
     * 功 能: 根据tabindex,进行Fragment切换
     * 原 型: public void switchTab(int tabindex)
     * 参 数: tabindex - 按钮索引
     * 返 回: void
     * 说 明: 外部调用
     *************************************************************************************/
    public void switchTab(int tabindex) {
        switchTab(tabindex, getFragementId(tabindex), null);
    }

    private void switchTab(int tabindex, int fragmentId, Bundle data) {
        L.i("switchTab", tabindex + "");
        //放入Tab-->Fragmentid
        mTabFragment.put(tabindex, fragmentId);
        //记录当前的位置
        this.mCurrTableIndex = tabindex;
        //设定按钮状态
        setTabButtonState(tabindex);
        //替换Fragment
        replaceFragment(fragmentId, data);
    }

    /*************************************************************************************
     * 功 能: 根据tabindex,获取Fragmentid
     * 原 型: private int getFragementId(int tabIndex)
     * 参 数: tabIndex - 按钮索引
     * 返 回: int - Fragmentid
     * 说 明: 根据tabIndex,获取Fragmentid
     *************************************************************************************/
    private int getFragementId(int tabIndex) {
        // -1 marks a tab with no remembered fragment; the factory default is then cached so later
        // calls reuse it.
        int fragId = mTabFragment.get(tabIndex, -1);
        if (fragId == -1) {
            fragId = FragmentFactory.getDefaultFragment(tabIndex);
            //放入Tab-->Fragmentid
            mTabFragment.put(tabIndex, fragId);
        }
        return fragId;
    }

    /*************************************************************************************
     * 功 能: 根据tag索引获取按钮
     * 原 型: private View getBtnTab(int tabindex)
     * 参 数: tabindex - 按钮索引
     * 返 回: View - 对应的按钮,找不到时为null
     * 说 明: 根据tabindex,获取按钮
     *************************************************************************************/
    private View getBtnTab(int tabindex) {
        View btnSelect = null;
        for (View btnTab : tabButtons) {
            // Tags hold boxed Integers from bindButtonTabIndex, so equals with the autoboxed int
            // matches; the first matching button wins. Throws if no button was ever bound.
            if (null != btnTab.getTag() && btnTab.getTag().equals(tabindex)) {
                btnSelect = btnTab;
                break;
            }
        }
        return btnSelect;
    }

    /*************************************************************************************
     * 功 能: 抽取的方法，用于改变按钮状态
     * 原 型: private void setTabButtonState(View btnTab)
     * 参 数: btnTab - 选中的按钮
     * 返 回: void
     * 说 明: 清除所有按钮背景,设置选中按钮背景
     *************************************************************************************/
    private void setTabButtonState(View btnTab) {
        if (null == btnTab) {
            throw new NullPointerException("setTabButtonState 按钮为空");
        }

        //将所有的按钮背景设置为透明色
        for (View v : tabButtons) {
            // Resource id 0 clears the background, so exactly one button ends up highlighted.
            v.setBackgroundResource(0);
        }
        btnTab.setBackgroundResource(R.color.tab_select_bg);

    }

    /*************************************************************************************
     * 功 能: 处理点击事件带来的Button状态变化
     * 原 型: private void setTabButtonState(int tabidnex)
     * 参 数: tabindex - 按钮位置
     * 返 回: void
     * 说 明: 根据tabindex,找到对应的按钮
     *************************************************************************************/
    private void setTabButtonState(int tabidnex) {
        ((MainTabActivity) mContext).setPaintViewIsShow(false);

        //作业
        if (tabidnex == 1) {
            // Any other index leaves mTabType unchanged, so the work/whiteboard mode survives
            // visits to other tabs.
            mTabType = TABSWITCHTYPE.WORK;
        }

        //白板
        if (tabidnex == 3) {
            mTabType = TABSWITCHTYPE.WHITEBOARD;
            tabidnex = 1;
            ((MainTabActivity) mContext).setPaintViewIsShow(true);
        }

        setTabButtonState(getBtnTab(tabidnex));
    }

    /*************************************************************************************
     * 功 能: Fragment的替换
     * 原 型: private void replaceFragment(int fragmentId, Bundle data)
     * 参 数: fragmentId - Fragmentid;data - bundle
     * 返 回: void
     *************************************************************************************/
    private void replaceFragment(int fragmentId, Bundle data) {
        L.i("replaceFragment", fragmentId + "");
        mCurrFragment = FragmentFactory.getFragmentById(fragmentId);
        L.i("replaceFragment", "c: " + mCurrFragment + ",l: " + mLastFragment);

        FragmentTransaction tran = mFragmentManager.beginTransaction();

        // Uses commitAllowingStateLoss, so a switch after state save is kept in memory but may be
        // lost on restore.
        if (mCurrFragment != null) {
            if (mLastFragment == null) {    //初次添加
                tran.replace(R.id.fragment_content, mCurrFragment, "")
                        .commitAllowingStateLoss();
            } else if (!mCurrFragment.isAdded()) {
                //没加入，添加
                if (mCurrFragment == mLastFragment) {
                    // Same instance that was removed from the manager: replace re-adds it without
                    // trying to hide a fragment that is no longer attached.
                    tran.replace(R.id.fragment_content, mCurrFragment, "")
                            .commitAllowingStateLoss();
                } else {
                    // Hide rather than replace keeps the previous fragment's view and state alive
                    // for a quick return.
                    tran.hide(mLastFragment)
                            .add(R.id.fragment_content, mCurrFragment)
                            .commitAllowingStateLoss();
                }
            } else {
                //已经加入，隐藏上一个，显示当前的
                tran.hide(mLastFragment).show(mCurrFragment).commitAllowingStateLoss();
                // Hiding and showing the same fragment in one transaction no longer calls
                // onHiddenChanged, so the shown fragment is told here to re-check its data.
                if (mCurrFragment == mLastFragment) {
                    mCurrFragment.onHiddenChanged(false);
                }
            }
            // Only updated on success; a null fragment leaves the previous one visible and
            // recorded.
            mLastFragment = mCurrFragment;
        } else {
            ToastUtil.showShort(mContext, "出错了!! " + fragmentId);
            L.e("replaceFragment", "fragmentId is null: " + fragmentId);
        }
    }

    public int getmCurrTableIndex() {
        return mCurrTableIndex;
    }

    public void removeFragmentById(int id) {
        FragmentTransaction tran = mFragmentManager.beginTransaction();
        Fragment f = FragmentFactory.getFragmentById(id);
        if (f != null) {
            tran.remove(f);
            tran.commitAllowingStateLoss();
            // Also drops the factory's cached instance, so the next lookup of this id gets a fresh
            // fragment.
            FragmentFactory.removeFragmentById(id);
        }
    }

    public interface InterceptTabClickEvent {
        /**
         * Tab点击事件
         *
         * @param view
         * @return true,表示允许跳转, false,阻止跳转.
         */
        public boolean onTabClick(View view);

        public void onLoginClick();
    }
}
