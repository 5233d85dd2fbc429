package com.iflytek.studentclasswork.scratchb;

import com.iflytek.studentclasswork.ClassroomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ScratchB3Test {
	static void idle(long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}
	static String q(String wtype, String id, String questions) {
		return "{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"" + wtype + "\",\"workid\":\"" + id + "\",\"version\":\"1.6\",\"pic_url\":[\"q1.png\"],\"questions\":[" + questions + "]}";
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ClassroomFixture f = ClassroomFixture.start();
		try {
			String ch = "{\"qid\":\"q1\",\"qtype\":\"choice\",\"order\":1,\"answer\":\"A\",\"optionscount\":4}";
			String[] cmds = {
				q("all", "w1", ch + ",{\"qid\":\"q2\",\"qtype\":\"judge\",\"order\":2,\"answer\":\"1\"},{\"qid\":\"q3\",\"qtype\":\"blankfilling\",\"order\":3,\"answer\":\"x\"},{\"qid\":\"q4\",\"qtype\":\"subject\",\"order\":4,\"answer\":\"\"}"),
				q("quick", "w2", ch),
				q("vote", "w3", ch),
				q("share", "w4", ""),
				q("rand", "w5", ch),
				q("groups", "w6", ch),
				q("all", "w7", "{\"qid\":\"q1\",\"qtype\":\"subject\",\"stype\":\"normal\",\"order\":1}"),
				q("all", "w8", "{\"qid\":\"q1\",\"qtype\":\"subject\",\"stype\":\"note\",\"order\":1}"),
				q("talkstart", "w9", "{\"qid\":\"q1\",\"qtype\":\"subject\",\"order\":1}"),
				q("talkend", "w9", "{\"qid\":\"q1\",\"qtype\":\"subject\",\"order\":1}"),
				"{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"showgoodview\"}",
			};
			for (String c : cmds) {
				System.out.println("== SEND " + c);
				f.host().send(c);
				f.idle(() -> false, 1500);
				System.out.println("== screen " + f.activity().getClass() + " " + f.activity().getFragmentManager().getFragments());
				com.iflytek.studentclasswork.StartProgramAccess.print(f.activity());
				android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
				System.out.println("== dialog " + d + " " + (d != null && d.isShowing()));
				android.widget.PopupWindow p = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				System.out.println("== popup " + p + " " + (p != null && p.isShowing()));
				System.out.println("== toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		} finally {
			f.stop();
		}
	}
}
