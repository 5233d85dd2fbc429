/*
 * Plugs this app's extensions into MircoFactoryProxy. It supplies a new TiKuHttpReqHandler for
 * HTTP requests, no extra app handler, and offline support. buildUI dispatches on a tag string.
 * The main chat tag hands the root's context and a Handler to the online course. The login and
 * logout tags refresh a GridMainView root. The recorder tag builds an RfbRecordUIHelper, adjusts
 * the recorder buttons and returns that helper. Every other tag, and each non-recorder tag,
 * returns null.
 */
package com.iflytek.real.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.mcv.app.view.base.GridMainView;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.net.httpreq.TiKuHttpReqHandler;
import com.iflytek.real.ui.RfbRecordUIHelper;
import com.iflytek.realtimemirco.R;

public class ExtTikuFactory implements MircoFactoryProxy.IMircoExtFactory{

    @Override
    public HttpReqestFactory.IHttpReqestHandler createHttpReqHandler(Context context, String app_type)
    {
        // app_type is ignored, and each call builds a fresh handler bound to the given context.
        TiKuHttpReqHandler req = new TiKuHttpReqHandler(context);
        return req;
    }

    @Override
    public MircoFactoryProxy.IExtAppHandler createExtAppHandler(Activity act)
    {
        // Returning null means callers get no extra app handler.
        return null;
    }

    @Override
    public MircoFactoryProxy.IUIHelper buildUI(String tag, ViewGroup root)
    {
        MircoFactoryProxy.IUIHelper helper = null;
        // Each branch calls equals on the constant, so a null or unknown tag falls through all of
        // them and returns null.
        if(MircoFactoryProxy.TAG_MAIN_CHAT_UI.equals(tag))
        {
            createChatButton(root);
        }
        else if(MircoFactoryProxy.TAG_LOGOUT_VIEW.equals(tag))
        {
            updateLogoutUI(root);
        }
        else if(MircoFactoryProxy.TAG_LOGIN_VIEW.equals(tag))
        {
            updateLoginUI(root);
        }
        else if(MircoFactoryProxy.TAG_RECORDER_VIEW.equals(tag))
        {
            helper = updateRecordView(root);
        }


        return helper;
    }

    public void onCreate() {
    }

    public void onDestory() {
    }


    /**
     * 加载互动课入口
     * @param root
     */
    private void createChatButton(ViewGroup root) {
        RealTimeDirector.getDirector().getOnlineCourse().setContext(root.getContext(),getHandlerView(root));
    }
    private Handler getHandlerView(View activity)
    {
        // View.getHandler returns null while the view is not attached to a window; in that case a
        // new Handler is made on the calling thread's Looper, which that thread must have.
        Handler handler = activity.getHandler();
        if(handler == null)
            return new Handler();
        return handler;
    }

    /**
     * 登录主界面 UI 更新
     * @param root
     */
    private void updateLoginUI(ViewGroup root) {
        // Roots of any other type are left untouched, with no error.
        if(root instanceof GridMainView){
            ((GridMainView)root).updateLoginUI();
        }
    }

    /**
     * 退出登录主界面 UI 更新
     * @param root
     */
    private void updateLogoutUI(ViewGroup root) {
        if(root instanceof GridMainView){
            ((GridMainView)root).updateLogoutUI();
        }
    }

    /**
     * 更新录制界面 UI
     * @param root
     */
    private MircoFactoryProxy.IUIHelper updateRecordView(ViewGroup root) {
        RfbRecordUIHelper recordHelper = new RfbRecordUIHelper(root);
        // The root must contain both ids; findViewById would return null otherwise, and the
        // setVisibility calls below would throw.
        View reconn = root.findViewById(R.id.reconnected_btn);
        View record = root.findViewById(R.id.record_btn);
        reconn.setVisibility(View.GONE);
        recordHelper.loadView();
        // The record button stays as loaded when there is no current user; only a known student
        // loses it.
        UserInfo user = MircoGlobalVariables.getCurrentUser();
        if(user != null) {
            if(user.isStudent()) {
                record.setVisibility(View.GONE);
            }
        }
        return recordHelper;
    }

    @Override
    public boolean isSurportOffline()
    {
        return true;
    }

}
