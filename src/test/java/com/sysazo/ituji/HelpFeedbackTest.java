package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.sysazo.ituji.ui.AboutView;
import com.sysazo.ituji.ui.HelpDetailView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Help pages, feedback to the server, and the about screen, from the menu's "more". */
public class HelpFeedbackTest extends MoreScreensTest {
	@Test
	public void helpButtonsOpenTheirPages() throws Exception {
		Activity help = open(more(), R.id.s3);
		Activity page = open(help, R.id.s4);
		assertEquals(HelpDetailView.class, page.getClass());
		assertEquals(page.getString(R.string.helptitle3), text(page, R.id.s1));
		assertEquals(page.getString(R.string.helpcontent3), text(page, R.id.s2));
		assertEquals(View.GONE, page.findViewById(R.id.s3).getVisibility());

		page = open(help, R.id.s7);
		assertEquals(page.getString(R.string.helptitle5), text(page, R.id.s1));
		assertEquals(page.getString(R.string.helpcontent53), text(page, R.id.s4));
		assertEquals(View.VISIBLE, page.findViewById(R.id.s4).getVisibility());
	}

	@Test
	public void feedbackIsSentOnlyWithText() throws Exception {
		Activity feedback = open(more(), R.id.s4);
		feedback.findViewById(R.id.fabiao).performClick();
		launcher.settle();
		assertEquals(feedback.getString(R.string.feedbacktext), ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback().isEmpty());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.content)).setText("轨迹 & 照片很好用");
		((EditText) feedback.findViewById(R.id.phone)).setText("13800000000");
		((EditText) feedback.findViewById(R.id.email)).setText("lin@example.com");
		feedback.findViewById(R.id.fabiao).performClick();
		launcher.settle();
		assertEquals(feedback.getString(R.string.feedbackths), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		assertEquals(1, server.feedback().size());
		String[] sent = server.feedback().get(0);
		assertEquals("轨迹 & 照片很好用|13800000000|lin@example.com|" + Build.MODEL, String.join("|", sent));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Activity about = open(more(), R.id.s5);
		assertEquals(AboutView.class, about.getClass());
		assertEquals("V1.0", text(about, R.id.version));
	}
}
