/*
 * Fills its content with an empty LinearLayout and lets a UI helper built by the extension factory
 * for TAG_MY_MCV populate and manage it.
 */
package com.iflytek.mcv.app;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.net.http.MircoFactoryProxy;

public class MyMcvActivity extends BaseMicroActivity {

    private MircoFactoryProxy.IUIHelper mUIHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
    }

    @Override
    public void onBackPressed() {
        // Uses the base class's onBackPressed_i instead of its onBackPressed.
        super.onBackPressed_i();
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down before the base activity's own destruction runs.
        if (mUIHelper != null) {
            mUIHelper.onDestroyView();
        }
        super.onDestroy();
    }

    private void initUI() {
        LinearLayout viewGroup = new LinearLayout(this);
        setContentView(viewGroup);
        mUIHelper = MircoDirector.getDirector().getMircoExtFactory().buildUI(MircoFactoryProxy.TAG_MY_MCV, viewGroup);
        mUIHelper.onCreateView();
    }

}
