package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.tools.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the comment and moment screens rest on: face codes in and out of text, relative and trip times. */
@RunWith(RobolectricTestRunner.class)
public class FaceAndTimeTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static int faces(TextView view) {
		return ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class).length;
	}

	@Test
	public void aPickedFaceGoesInAtTheCursorAndOutAsItsCode() {
		EditText box = new EditText(app);
		box.setText("好美");
		box.setSelection(1);
		new FaceUtil(app).dealFace(box, 5);
		assertEquals("好[f05]美", box.getText().toString());
		assertEquals(1, faces(box));

		FaceUtil.pinlun_content = null;
		FaceUtil.hasFace(box.getText().toString());
		assertEquals("好[f05]美", FaceUtil.getPinlun_content().toString());
	}

	@Test
	public void codesInReceivedTextShowAsFacesAndUnknownOnesStayText() {
		TextView view = new TextView(app);
		new FaceUtil(app).hasTextToFace(view, "看[f01]和[f91]，[f92]与[f1]");
		assertEquals("看[f01]和[f91]，[f92]与[f1]", view.getText().toString());
		Spanned text = (Spanned) view.getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals("[f01]", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
	}

	@Test
	public void commentTimesAreRelativeUntilAMonthHasPassed() {
		String now = "2024-05-10 12:00:00";
		assertEquals(app.getString(R.string.ggres), TimeUtil.getTimetosecond(app, now, "2024-05-10 11:59:01"));
		assertEquals("1" + app.getString(R.string.minres), TimeUtil.getTimetosecond(app, now, "2024-05-10 11:58:01"));
		assertEquals("1" + app.getString(R.string.hourres), TimeUtil.getTimetosecond(app, now, "2024-05-10 10:00:01"));
		assertEquals("3" + app.getString(R.string.dayres), TimeUtil.getTimetosecond(app, now, "2024-05-07 08:00:00"));
		assertEquals("2024-04-01 12:00:00", TimeUtil.getTimetosecond(app, now, "2024-04-01 12:00:00"));
		assertEquals("", TimeUtil.getTimetosecond(app, now, "昨天"));
	}

	@Test
	public void tripDurationsTakeTheLargestUnitReached() {
		assertEquals("45" + app.getString(R.string.second), TimeUtil.gettime(app, 45));
		assertEquals("1.0" + app.getString(R.string.minute), TimeUtil.gettime(app, 90));
		assertEquals("1.5" + app.getString(R.string.hour), TimeUtil.gettime(app, 5400));
		assertEquals("2.0" + app.getString(R.string.hour), TimeUtil.gettime(app, 7200));
		assertEquals("1.5" + app.getString(R.string.day), TimeUtil.gettime(app, 129600));
	}
}
