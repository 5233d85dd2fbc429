package com.iflytek.studentclasswork;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.iflytek.mcv.mcvrecorder.R;

/** The resource table gives each resource the id that the given R classes hold. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void layoutInflatesWithPinnedIds() {
		// The R class here is the mcvrecorder one; the lookup only finds a TextView if that R's
		// ids match the resource table the layout was inflated from.
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.confirm_dialog, null);
		assertTrue(root.findViewById(R.id.message_tv) instanceof TextView);
	}
}
