package com.sysazo.ituji.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.sysazo.ituji.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: each face is written in the text as its code str[i] ("[f00]" to "[f91]") and shown as the
 * picture face[i]. The code is what is stored and sent; the picture is only an ImageSpan over it.
 */
public class FaceUtil {

	public static String[] str = new String[92];
	public static int[] face = { R.drawable.f00, R.drawable.f01, R.drawable.f02, R.drawable.f03,
			R.drawable.f04, R.drawable.f05, R.drawable.f06, R.drawable.f07, R.drawable.f08,
			R.drawable.f09, R.drawable.f10, R.drawable.f11, R.drawable.f12, R.drawable.f13,
			R.drawable.f14, R.drawable.f15, R.drawable.f16, R.drawable.f17, R.drawable.f18,
			R.drawable.f19, R.drawable.f20, R.drawable.f21, R.drawable.f22, R.drawable.f23,
			R.drawable.f24, R.drawable.f25, R.drawable.f26, R.drawable.f27, R.drawable.f28,
			R.drawable.f29, R.drawable.f30, R.drawable.f31, R.drawable.f32, R.drawable.f33,
			R.drawable.f34, R.drawable.f35, R.drawable.f36, R.drawable.f37, R.drawable.f38,
			R.drawable.f39, R.drawable.f40, R.drawable.f41, R.drawable.f42, R.drawable.f43,
			R.drawable.f44, R.drawable.f45, R.drawable.f46, R.drawable.f47, R.drawable.f48,
			R.drawable.f49, R.drawable.f50, R.drawable.f51, R.drawable.f52, R.drawable.f53,
			R.drawable.f54, R.drawable.f55, R.drawable.f56, R.drawable.f57, R.drawable.f58,
			R.drawable.f59, R.drawable.f60, R.drawable.f61, R.drawable.f62, R.drawable.f63,
			R.drawable.f64, R.drawable.f65, R.drawable.f66, R.drawable.f67, R.drawable.f68,
			R.drawable.f69, R.drawable.f70, R.drawable.f71, R.drawable.f72, R.drawable.f73,
			R.drawable.f74, R.drawable.f75, R.drawable.f76, R.drawable.f77, R.drawable.f78,
			R.drawable.f79, R.drawable.f80, R.drawable.f81, R.drawable.f82, R.drawable.f83,
			R.drawable.f84, R.drawable.f85, R.drawable.f86, R.drawable.f87, R.drawable.f88,
			R.drawable.f89, R.drawable.f90, R.drawable.f91 };

	static {
		for (int i = 0; i < str.length; i++) {
			str[i] = (i < 10) ? "[f0" + i + "]" : "[f" + i + "]";
		}
	}

	// 评论内容: the text to send, built by hasFace(String). Callers set it to null first, because
	// hasFace adds to what is already there.
	public static StringBuilder pinlun_content;

	private static final Pattern FACE = Pattern.compile("\\[f(\\d\\d)\\]");

	private Context context;

	public FaceUtil(Context context) {
		this.context = context;
	}

	/**
	 * Adds the text of an edit box to pinlun_content. The faces in it are already their codes (the
	 * pictures are spans over the codes), so the text is taken as it is.
	 */
	public static void hasFace(String text) {
		if (pinlun_content == null) {
			pinlun_content = new StringBuilder();
		}
		pinlun_content.append(text);
	}

	public static StringBuilder getPinlun_content() {
		return pinlun_content;
	}

	/**
	 * Puts the face with the given code at the cursor of the edit box, shown as its picture.
	 */
	public void hasFace(EditText target, String faceCode) {
		for (int i = 0; i < str.length; i++) {
			if (str[i].equals(faceCode)) {
				SpannableString ss = new SpannableString(faceCode);
				ss.setSpan(new ImageSpan(getFace(i, target)), 0, faceCode.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				Editable text = target.getText();
				int start = target.getSelectionStart();
				if (start < 0) {
					start = text.length();
				}
				text.insert(start, ss);
				return;
			}
		}
	}

	/**
	 * Puts face number position (the grid position) at the cursor of the edit box.
	 */
	public void dealFace(EditText target, int position) {
		hasFace(target, str[position]);
	}

	/**
	 * Adds the text to the view with every face code shown as its picture. Callers clear the view
	 * first.
	 */
	public void hasTextToFace(TextView view, String text) {
		SpannableString ss = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			int i = Integer.parseInt(m.group(1));
			if (i < face.length) {
				ss.setSpan(new ImageSpan(getFace(i, view)), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		view.append(ss);
	}

	// The picture is sized to the view's text, so a face sits in the line like a character.
	private Drawable getFace(int i, TextView view) {
		Drawable d = context.getResources().getDrawable(face[i]);
		int size = (int) (view.getTextSize() * 1.4f);
		d.setBounds(0, 0, size, size);
		return d;
	}
}
