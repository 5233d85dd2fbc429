/*
 * Builds an update, version and settings menu on a HotalkMenuView for an activity and runs the
 * chosen action. The menu is created on the first show and reused after that. Each pick runs its
 * action and then closes the menu. destroy() drops the activity reference and dismisses the
 * settings dialog if one was opened.
 */
package com.iflytek.studentclasswork.ui.view.widget;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.studentclasswork.VersionUpgrade;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.ui.base.BaseActivity;
import com.iflytek.studentclasswork.ui.dialog.SettingDialog;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.DialogUtils;

public class MoreMenu
{
    private BaseActivity mBaseAct;

    public MoreMenu(BaseActivity context)
    {
        mBaseAct = context;
    }
    
    View mView=null;

    public void show(View v)
    {
    	mView=v;
        // Items are added only once. Their keys 0, 1 and 2 are the ids that mMenuListener switches
        // on.
        if (mMenuView == null)
        {
            mMenuView = new HotalkMenuView(mBaseAct);
            mMenuView.add(0, "更新");
            mMenuView.add(1, "版本");
            mMenuView.add(2, "设置");
        }

        mMenuView.setMenuClickListener(mMenuListener);
        mMenuView.show(v);
        
        // Returning true consumes Home and Menu key events on the anchor. The listener is set
        // again on every show.
        v.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((event.getKeyCode()==KeyEvent.KEYCODE_HOME)||(event.getKeyCode()==KeyEvent.KEYCODE_MENU)){
					return true;
				}
				return false;
			}
		});
    }

    private HotalkMenuView.OnMenuClickListener mMenuListener = new HotalkMenuView.OnMenuClickListener()
    {

        @Override
        public void OnClick(int id)
        {
            switch (id)
            {
                case 0:
                    VersionUpgrade.updateApkByChangyan(mBaseAct);
                    break;
                case 1:
                    DialogUtils.showMsgDialog(mBaseAct, "当前版本: " + CommUtils.getVersionName(mBaseAct));
                    break;
                case 2:
                	// A new dialog is created on each pick, and the field keeps only the latest
                	// one for destroy().
                	mSettingDialog = new SettingDialog(mBaseAct);
                	mSettingDialog.show();
                    break;
                case 3:
                    DialogUtils.showMsgDialog(mBaseAct, "教室连接信息\n" + MeetHandler.instance().getConnectMsg());
                    break;
            }
            // The menu closes after any pick, including an id with no matching case.
            if(mMenuView != null)
            {
                mMenuView.close();
            }
        }
    };

    private HotalkMenuView mMenuView;
    private Dialog mSettingDialog;

    public void destroy()
    {
        mBaseAct = null;
        if (mSettingDialog != null)
        {
            // Only the most recently created settings dialog is dismissed.
            mSettingDialog.dismiss();
        }
    }
}
