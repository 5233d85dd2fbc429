package com.iflytek.studentclasswork.mircoclass;

import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import classroomhost.ClassroomHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScratchCTest {
    ClassroomFixture f;

    @After
    public void tearDown() {
        if (f != null) f.stop();
    }

    static void idle(java.util.function.BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static void dump(android.view.View v, String ind) {
        System.out.println("XXX V " + ind + v.getClass().getSimpleName() + " id=" + Integer.toHexString(v.getId()) + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility()
            + " lp=" + (v.getLayoutParams() == null ? "" : v.getLayoutParams().width + "," + v.getLayoutParams().height));
        if (v instanceof android.view.ViewGroup && ind.length() < 16) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        f = new ClassroomFixture(ClassroomFixture.NAME);
        f.launch();
        try { f.join(); } catch (Throwable t) { t.printStackTrace(System.out); }
        idle(() -> f.host().members().size() >= 3, 5000);
        System.out.println("XXX members " + f.host().members().size());
        for (ClassroomHost.Member m : f.host().members()) System.out.println("XXX MEMBER " + m.channel + " " + m.role + " " + m.uid + " " + m.name);
        for (ClassroomHost.Frame fr : f.host().frames()) System.out.println("XXX FRAME " + fr);
        ClassroomHost.Member meet = null;
        for (ClassroomHost.Member m : f.host().members()) if (m.channel.startsWith("m_") && m.uid.equals(ClassroomFixture.NAME)) meet = m;
        String[] cmds = {
            "{\"sortid\":\"pen\",\"type\":\"wb\",\"page\":\"1\",\"animation\":0,\"x\":\"10,20,30\",\"y\":\"10,20,30\",\"w\":1024,\"h\":768,\"penindex\":\"0\",\"pencolor\":\"16711680\",\"thickness\":\"4\"}",
            "{\"sortid\":\"eraser\",\"type\":\"wb\",\"page\":\"1\",\"animation\":0,\"x\":\"10,20\",\"y\":\"10,20\",\"w\":1024,\"h\":768,\"penindex\":\"1\",\"pencolor\":\"0\",\"thickness\":\"10\"}",
            "{\"sortid\":\"laser\",\"type\":\"wb\",\"page\":\"1\",\"animation\":\"0\",\"x\":\"50,60\",\"y\":\"50,60\",\"w\":1024,\"h\":768,\"status\":\"1\"}",
            "{\"sortid\":\"handscale\",\"type\":\"wb\",\"page\":\"1\",\"animation\":\"0\",\"x\":\"100\",\"y\":\"100\",\"w\":\"1024\",\"h\":\"768\",\"scale\":\"2.0\",\"origin\":\"0\"}",
            "{\"sortid\":\"whiteboard\",\"type\":\"wb\",\"page\":2,\"index\":1,\"screen_width\":1024,\"screen_height\":768}",
        };
        for (String c : cmds) {
            f.host().send(meet.channel, c, true, "all");
            idle(() -> false, 800);
            WhiteBoardFragment wb = f.mainActivity().getWhiteBoardFragment();
            com.iflytek.mcv.app.view.recorder.WBRecorderView v = wb.getWBRecorderView();
            if (v == null) { System.out.println("XXX no wb view"); continue; }
            com.iflytek.mcv.widget.TouchView tv = v.getCurrentTouchView();
            System.out.println("XXX after " + c.substring(0, 25) + " pages=" + v.getPageCount() + " idx=" + v.getCurrentPageIndex()
                + " tv=" + tv + (tv == null ? "" : " scale=" + tv.getScale() + " user=" + tv.getPaintView().getUserPath().size() + " paths=" + tv.getPaintView().getPathList().size()));
        }
        dump(f.mainActivity().getWhiteBoardFragment().getWBRecorderView(), "");
        android.view.View root = f.mainActivity().getWindow().getDecorView();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bm));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/hC/wb.png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("XXX wb " + f.mainActivity().getWhiteBoardFragment());
    }
}
