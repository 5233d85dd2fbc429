package com.iflytek.elpmobile.framework.ui.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.elpmobile.framework.ui.impl.BaseShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Exiting the app finishes the open shells, except the one asked to stay. */
@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {

    public static class OtherShell extends BaseShell {
    }

    @Test
    public void exitKeepsTheAliveShell() {
        ActivityController<BaseShell> alive = Robolectric.buildActivity(BaseShell.class).create();
        ActivityController<OtherShell> other = Robolectric.buildActivity(OtherShell.class).create();
        AppModule.instace().exitApp(BaseShell.class);
        assertFalse(alive.get().isFinishing());
        assertTrue(other.get().isFinishing());
        AppModule.instace().UnRegisterShell(alive.get());
        AppModule.instace().UnRegisterShell(other.get());
    }
}
