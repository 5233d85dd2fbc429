/*
 * Shows the class-note screen. It builds that screen through the director's extension factory into
 * an empty LinearLayout, uses the double-press exit gesture for back, and destroys the built UI
 * before the activity is destroyed.
 */
package com.iflytek.mcv.app;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.net.http.MircoFactoryProxy;

public class ClassNoteActivity extends BaseMicroActivity {

    private MircoFactoryProxy.IUIHelper mUIHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed_i();
    }

    @Override
    protected void onDestroy() {
        if (mUIHelper != null) {
            mUIHelper.onDestroyView();
        }

        super.onDestroy();
    }

    private void initUI() {
        LinearLayout viewGroup = new LinearLayout(this);
        setContentView(viewGroup);

        // Whatever view the factory builds is placed inside viewGroup. onCreateView must follow
        // immediately to populate it.
        mUIHelper = MircoDirector.getDirector().getMircoExtFactory().buildUI(MircoFactoryProxy.TAG_CLASS_NOTE_VIEW, viewGroup);
        mUIHelper.onCreateView();
    }

}
