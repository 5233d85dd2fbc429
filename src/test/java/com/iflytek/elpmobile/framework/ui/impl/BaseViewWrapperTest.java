package com.iflytek.elpmobile.framework.ui.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A wrapper inflates its layout into its view group. */
@RunWith(RobolectricTestRunner.class)
public class BaseViewWrapperTest {

    @Test
    public void missingLayoutAddsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        BaseRelativeView group = new BaseRelativeView(activity);
        BaseViewWrapper wrapper = new BaseViewWrapper(group) {
            public void onLoadView() {}
            public void onCloseView() {}
            public void onReleaseView() {}
            public int getLayoutId() { return 0; }
        };
        assertNull(wrapper.getView(new ViewGroup.LayoutParams(-1, -1)));
        assertEquals(0, group.getChildCount());
    }
}
