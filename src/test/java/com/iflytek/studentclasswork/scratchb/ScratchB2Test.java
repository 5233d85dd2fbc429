package com.iflytek.studentclasswork.scratchb;

import com.iflytek.studentclasswork.ClassroomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ScratchB2Test {
	static void idle(long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ClassroomFixture f = ClassroomFixture.start();
		try {
			System.out.println("== members " + f.host().members().size());
			String q = System.getProperty("scratch.q", "{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"all\",\"workid\":\"w1\",\"version\":\"1.6\",\"pic_url\":[\"q1.png\"],\"questions\":[{\"qid\":\"q1\",\"qtype\":\"choice\",\"order\":1,\"answer\":\"A\",\"optionscount\":4}]}");
			f.host().send(q);
			idle(2000);
			System.out.println("== screen " + f.activity().getClass() + " " + f.activity().getFragmentManager().getFragments());
			com.iflytek.studentclasswork.StartProgramAccess.print(f.activity());
			android.view.View root = f.activity().findViewById(com.iflytek.studentclasswork.R.id.li_choiceGroup);
			((android.view.ViewGroup) root).getChildAt(0).performClick();
			f.activity().findViewById(com.iflytek.studentclasswork.R.id.btn_submit).performClick();
			idle(1000);
			System.out.println("== sent " + f.host().awaitSent("ra.saveworkanswer", 2000).text);
			com.iflytek.studentclasswork.StartProgramAccess.print(f.activity());
		} finally {
			f.stop();
		}
	}
}
