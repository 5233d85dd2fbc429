/*
 * An Activity base that owns a map of IBaseViewGroup instances, keyed by instance name, and drives
 * their lifecycle from its own. onCreate registers the shell with AppModule and lets the subclass
 * register groups in onCreateShell, then calls onCreateView on each group. onResume loads groups
 * not yet loaded, onPause closes loaded ones, and onDestroy releases them all and clears the map.
 * A full wake lock is taken in onCreate and onRestart and dropped in onPause. Menu callbacks go to
 * mBaseMenu when one is set.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.entity.BaseActivity;
import com.iflytek.elpmobile.framework.ui.entity.SDCardBroadCastReceiverCenter;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseMenu;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseShell;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseViewGroup;
import com.iflytek.elpmobile.framework.ui.interfaces.IMobileApkEvent;
import com.iflytek.elpmobile.framework.ui.interfaces.IViewWrapper;
import com.iflytek.elpmobile.utils.NetworkUtils;

import java.util.Collection;
import java.util.HashMap;

/**
 * App统一Shell实现<br>
 * 应用必须继承该父类写实现
 */
public class BaseShell extends BaseActivity implements IBaseShell, IMsgHandler {
    /**
     * 子视图列表
     */
    protected HashMap<String, IBaseViewGroup> mPlayActors = new HashMap<String, IBaseViewGroup>();
    /**
     * 唤醒锁
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Mobile App事件处理接口
     */
    private IMobileApkEvent mIMobileApkEvent = null;
    /**
     * viewgroup的加载顺序
     */
    private int mIndex = 0;
    /**
     * 菜单处理对象
     */
    protected IBaseMenu mBaseMenu = null;
    /**
     * Shell是否已经显示Flag
     */
    protected boolean mIsShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initData();
        AppModule.instace().RegisterShell(this);
        AppModule.instace().setDisplayShell(this);
        // Groups registered inside onCreateShell get onCreateView from the next call. Groups
        // registered after onCreate returns are never created by this shell, since
        // createViewGroups runs only here.
        onCreateShell(savedInstanceState);
        this.createViewGroups();
        // 控制音量键盘，只控制媒体音量
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // 注册广播
        SDCardBroadCastReceiverCenter.getInstance().register(this);
        // Assigned here, before Android calls onResume and onPause, which both use it.
        mIMobileApkEvent = AppModule.instace().getMobileApkEvent();
        this.acquireWakeLock();
    }

    public boolean isShow() {
        return mIsShow;
    }

    /**
     * 各种初始化
     */
    private void initData() {
        NetworkUtils.onInitActivity(this);
        NetworkUtils.onInitContext(this);
    }

    @Override
    public String getShellName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restores what onPause dropped: the wake lock released there is recreated and acquired
        // here.
        this.initData();
        this.acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        // 注销当前实例
        AppModule.instace().UnRegisterShell(this);
        // 注销广播
        SDCardBroadCastReceiverCenter.getInstance().unRegister(this);
        this.releaseViewGroups();
        this.onReleaseShell();
        this.releaseWakeLock();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Marks this shell as displayed before the group callbacks run; mIsShow turns true only
        // after the groups and onLoadShell have loaded.
        AppModule.instace().setDisplayShell(this);
        super.onResume();
        mIMobileApkEvent.onShellResume(this);
        this.loadViewGroups();
        this.onLoadShell();
        mIsShow = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        mIMobileApkEvent.onShellPause(this);
        // Groups close before the subclass onCloseShell hook, matching onResume, where groups load
        // before onLoadShell.
        this.closeViewGroups();
        this.onCloseShell();
        // 释放唤醒锁
        this.releaseWakeLock();
        mIsShow = false;
    }

    @Override
    public AppModule getAppModule() {
        return AppModule.instace();
    }

    public void registerViewGroup(IViewWrapper w) {
        // Ignored when the wrapper or its group is null; otherwise the wrapper is bound into the
        // group, so the group forwards its lifecycle calls to it.
        if (w != null && w.getViewGroup() != null) {
            w.getViewGroup().setViewWrapper(w);
            this.registerViewGroup(w.getViewGroup());
        }
    }

    /**
     * 注册子视图 <br>
     * App启动时侯调用
     *
     * @param actor
     */
    public void registerViewGroup(IBaseViewGroup actor) {
        // Pre-increment makes the first group index 1. Since setViewIndex keeps an existing index,
        // a group registered twice keeps its first index and key, and replaces its own map entry.
        actor.setViewIndex(++mIndex);
        // 注册到IoC容器中
        AppModule.instace().registerControllor(actor.getViewName(), actor.getClass());
        // 把视图加入到列表
        this.mPlayActors.put(actor.getInstanceName(), actor);
    }

    /**
     * 注销子视图
     *
     * @param actor
     */
    public void unRegisterViewGroup(IBaseViewGroup actor) {
        this.mPlayActors.remove(actor.getInstanceName());
    }

    public IBaseViewGroup GetViewGroup(String clsName, int index) {
        // Rebuilds the key getInstanceName produces, so clsName must be the fully qualified class
        // name: GetViewGroup("pkg.MyView", 1) finds the first registered MyView. Returns null when
        // no such key exists.
        String instanceName = clsName + "." + index;
        if (mPlayActors.containsKey(instanceName)) {
            return mPlayActors.get(instanceName);
        }
        return null;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 调用子视图的onCreateView事件
     */
    private void createViewGroups() {
        Collection<IBaseViewGroup> actors = this.mPlayActors.values();
        for (IBaseViewGroup actor : actors) {
            actor.onCreateView();
        }
    }

    /**
     * 调用子视图的onLoadView事件
     */
    private void loadViewGroups() {
        // HashMap values come in no defined order, so groups are not loaded in registration order;
        // groups already loaded are skipped.
        Collection<IBaseViewGroup> actors = this.mPlayActors.values();
        for (IBaseViewGroup actor : actors) {
            if (!actor.isLoadView())
                actor.onLoadView();
        }
    }

    /**
     * 调用子视图的onCloseView事件
     */
    public void closeViewGroups() {
        Collection<IBaseViewGroup> actors = this.mPlayActors.values();
        for (IBaseViewGroup actor : actors) {
            // Groups whose loaded flag is already cleared are skipped, so closing twice reaches
            // each group once.
            if (actor.isLoadView())
                actor.onCloseView();
        }
    }

    /**
     * 调用子视图的onReleaseView事件
     */
    private void releaseViewGroups() {
        Collection<IBaseViewGroup> actors = this.mPlayActors.values();
        for (IBaseViewGroup actor : actors) {
            actor.onReleaseView();
        }
        // Clearing the map after release keeps later load or close passes from reaching released
        // groups.
        this.mPlayActors.clear();
    }

    /**
     * 获取唤醒锁，保持屏幕常亮
     */
    protected void acquireWakeLock() {
        // The lock is created lazily, and again after releaseWakeLock has dropped it;
        // FULL_WAKE_LOCK keeps the screen on while held.
        if (null == mWakeLock) {
            Log.i("PaperDictate WakeLock is:", "acquiring!");
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                    this.getClass().getCanonicalName());
        }

        mWakeLock.acquire();
    }

    /**
     * 释放唤醒锁
     */
    protected void releaseWakeLock() {
        // Releases only a held lock and then forgets it, so the next acquireWakeLock builds a new
        // one.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    public void onCreateShell(Bundle savedInstanceState) {

    }

    public void onLoadShell() {

    }

    public void onCloseShell() {

    }


    public void onReleaseShell() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without mBaseMenu this returns false, so Android shows no options menu.
        return (mBaseMenu != null) ? mBaseMenu.onCreateOptionsMenu(menu) : false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (mBaseMenu != null) ? mBaseMenu.onOptionsItemSelected(item) : false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        if (mBaseMenu != null) {
            mBaseMenu.onOptionsMenuClosed(menu);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns false without mBaseMenu, which keeps the menu from being shown.
        return (mBaseMenu != null) ? mBaseMenu.onPrepareOptionsMenu(menu) : false;
    }


    // ===============Msg===========================
    public boolean handleMessage(Context context, int message, Object args) {
        return false;
    }

}
