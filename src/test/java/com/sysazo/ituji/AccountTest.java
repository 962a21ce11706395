package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.ui.CenterView;
import com.sysazo.ituji.ui.EditInformationView;
import com.sysazo.ituji.ui.EditPwdView;
import com.sysazo.ituji.ui.FoundView;
import com.sysazo.ituji.ui.HomeView;
import com.sysazo.ituji.ui.InformationView;
import com.sysazo.ituji.ui.RecommendView;
import com.sysazo.ituji.ui.RegistView;
import com.sysazo.ituji.ui.UpdateHeaderIcon;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in with e-mail, register, recover the password, edit the profile, change avatar and password, log out. */
public class AccountTest extends AccountDriver {

	/** Signs in as lin from Home's menu, remembering the login; returns the personal center. */
	private Activity signIn() throws Exception {
		Activity login = loginFromMenu(home());
		type(login, R.id.email, "lin@example.com");
		type(login, R.id.pwd, "pass123");
		login.findViewById(R.id.pcheck).performClick();
		return launcher.follow(tap(login, R.id.loginbut));
	}

	@Test
	public void loginChecksTheFormShowsTheServersRefusalAndRemembersTheLogin() throws Exception {
		Activity login = loginFromMenu(home());
		draw(login);
		tap(login, R.id.loginbut);
		assertEquals(login.getString(R.string.inputemail), box());
		type(login, R.id.email, "lin@example");
		type(login, R.id.pwd, "pass123");
		tap(login, R.id.loginbut);
		assertEquals(login.getString(R.string.emailwrong), box());
		type(login, R.id.email, "lin@example.com");
		type(login, R.id.pwd, "wrong");
		tap(login, R.id.loginbut);
		assertEquals("邮箱或密码错误", toast());
		assertNull(Configs.sysuser);

		login.findViewById(R.id.pcheck).performClick();
		type(login, R.id.pwd, "pass123");
		Activity center = launcher.follow(tap(login, R.id.loginbut));
		assertEquals(CenterView.class, center.getClass());
		draw(center);
		assertEquals("林小舟", text(center, R.id.nickname));
		assertColor(0x3F7FBF, shown(center, R.id.userlogo));
		SharedPreferences data = center.getSharedPreferences("data", 0);
		assertEquals("10001", data.getString("uid", null));
		assertEquals(1, data.getInt("autologin", 0));
		DBHelper db = new DBHelper(center);
		db.getInstance();
		assertEquals("lin@example.com", db.queryLoginBean()[0].email);
	}

	@Test
	public void logoutSignsOutForTheNextStartAndTheFormKeepsTheRememberedLogin() throws Exception {
		Activity home = launcher.follow(tap(signIn(), R.id.logout));
		assertEquals(HomeView.class, home.getClass());
		assertNull(Configs.sysuser);
		assertEquals(0, home.getSharedPreferences("data", 0).getInt("autologin", 1));

		launcher = new Launcher();
		home = launcher.launch();
		assertNull(Configs.sysuser);
		assertEquals("lin@example.com", text(loginFromMenu(home), R.id.email));
	}

	@Test
	public void registerChecksNicknameEmailAndPasswordRepeat() throws Exception {
		Activity regist = launcher.follow(tap(loginFromMenu(home()), R.id.s1));
		assertEquals(RegistView.class, regist.getClass());
		type(regist, R.id.nickname, "zhou");
		type(regist, R.id.email, "zhou@example.com");
		type(regist, R.id.pwd, "secret1");
		type(regist, R.id.rpwd, "secret2");
		tap(regist, R.id.ok);
		assertEquals(regist.getString(R.string.pwdwrong), toast());
		type(regist, R.id.rpwd, "secret1");
		type(regist, R.id.nickname, "zho");
		tap(regist, R.id.ok);
		assertEquals(regist.getString(R.string.namelen), toast());
		type(regist, R.id.nickname, "小周zhou");
		tap(regist, R.id.ok);
		assertEquals(regist.getString(R.string.namechar), toast());
		type(regist, R.id.nickname, "zhou");
		type(regist, R.id.email, "zhou.example.com");
		tap(regist, R.id.ok);
		assertEquals(regist.getString(R.string.emailwrong), toast());
	}

	@Test
	public void registerWithACameraAvatarCompletesTheProfileAndFollowsTheRecommended() throws Exception {
		Activity regist = launcher.follow(tap(loginFromMenu(home()), R.id.s1));
		tap(regist, R.id.userlogo);
		assertEquals(View.VISIBLE, regist.findViewById(R.id.fudongup).getVisibility());
		draw(regist);
		takePhoto(regist, tap(regist, R.id.creama), 0xE04030);
		assertColor(0xE04030, shown(regist, R.id.userlogo));
		type(regist, R.id.nickname, "zhou2024");
		type(regist, R.id.email, "zhou@example.com");
		type(regist, R.id.pwd, "secret1");
		type(regist, R.id.rpwd, "secret1");

		Activity info = launcher.follow(tap(regist, R.id.ok));
		assertEquals(InformationView.class, info.getClass());
		assertEquals("10005", text(info, R.id.yname));
		type(info, R.id.yname, "10001");
		assertNull(tap(info, R.id.save));
		assertEquals(info.getString(R.string.editfail), toast());
		assertNoWait();
		type(info, R.id.yname, "zhou");
		tap(info, R.id.sex2);
		type(info, R.id.contents, "周末去爬山");
		draw(info);
		Activity recommend = launcher.follow(tap(info, R.id.save));
		assertEquals(RecommendView.class, recommend.getClass());
		draw(recommend);
		ListView list = (ListView) recommend.findViewById(R.id.tlist);
		assertEquals(3, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.attention).performClick();
		launcher.settle();
		assertEquals(recommend.getString(R.string.state1),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.attention)).getText().toString());

		Activity center = launcher.follow(tap(recommend, R.id.all));
		assertEquals(CenterView.class, center.getClass());
		assertEquals("zhou2024", text(center, R.id.nickname));
		assertEquals(center.getString(R.string.foucs) + "(3)", text(center, R.id.focus));
		assertColor(0xE04030, shown(center, R.id.userlogo));
		Activity edit = launcher.follow(tap(center, R.id.edit));
		assertEquals("周末去爬山", text(edit, R.id.contents));
	}

	@Test
	public void aNetworkErrorDuringRegistrationClosesTheWaitDialog() throws Exception {
		Activity regist = launcher.follow(tap(loginFromMenu(home()), R.id.s1));
		type(regist, R.id.nickname, "zhou2024");
		type(regist, R.id.email, "zhou@example.com");
		type(regist, R.id.pwd, "secret1");
		type(regist, R.id.rpwd, "secret1");
		System.setProperty("ituji.server", "http://127.0.0.1:1");
		tap(regist, R.id.ok);
		assertNoWait();
		assertEquals(regist.getString(R.string.neterr), toast());
	}

	@Test
	public void recoverThePasswordByEmail() throws Exception {
		Activity found = launcher.follow(tap(loginFromMenu(home()), R.id.forgetpwd));
		assertEquals(FoundView.class, found.getClass());
		draw(found);
		type(found, R.id.email, "nobody@example.com");
		tap(found, R.id.loginbut);
		assertEquals("该邮箱尚未注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(found, R.id.email, "lin@example.com");
		tap(found, R.id.loginbut);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(found.isFinishing());
	}

	@Test
	public void editTheProfile() throws Exception {
		Activity center = signIn();
		Activity edit = launcher.follow(tap(center, R.id.edit));
		assertEquals(EditInformationView.class, edit.getClass());
		draw(edit);
		assertColor(0x3F7FBF, shown(edit, R.id.userlogo));
		type(edit, R.id.username, "林舟");
		type(edit, R.id.contents, "走遍江南");
		tap(edit, R.id.sex1);
		tap(edit, R.id.save);
		assertEquals(edit.getString(R.string.editsuccess), toast());
		assertTrue(edit.isFinishing());
		// The center shown again asks the server.
		Activity again = launcher.follow(tap(launcher.follow(new Intent(edit, CenterView.class)), R.id.edit));
		assertEquals("林舟", text(again, R.id.username));
		assertEquals("走遍江南", text(again, R.id.contents));
	}

	@Test
	public void changeTheAvatarWithTheCamera() throws Exception {
		Activity edit = launcher.follow(tap(signIn(), R.id.edit));
		tap(edit, R.id.userlogo);
		takePhoto(edit, tap(edit, R.id.creama), 0x30A050);
		Activity preview = launcher.follow(launcher.settle());
		assertEquals(UpdateHeaderIcon.class, preview.getClass());
		draw(preview);
		assertColor(0x30A050, shown(preview, R.id.userpic));
		Activity back = launcher.follow(tap(preview, R.id.save));
		assertEquals(EditInformationView.class, back.getClass());
		assertColor(0x30A050, shown(back, R.id.userlogo));
	}

	@Test
	public void changeThePasswordChecksTheRepeatAndTheOldOne() throws Exception {
		Activity center = signIn();
		Activity pwd = launcher.follow(tap(launcher.follow(tap(center, R.id.edit)), R.id.editpwd));
		assertEquals(EditPwdView.class, pwd.getClass());
		draw(pwd);
		type(pwd, R.id.oldpwd, "pass123");
		type(pwd, R.id.newpwd, "newpass1");
		type(pwd, R.id.repwd, "newpass2");
		tap(pwd, R.id.ok);
		assertEquals(pwd.getString(R.string.pwdwrong), toast());
		type(pwd, R.id.oldpwd, "wrong");
		type(pwd, R.id.repwd, "newpass1");
		tap(pwd, R.id.ok);
		assertEquals(pwd.getString(R.string.editfail), toast());
		assertNoWait();
		type(pwd, R.id.oldpwd, "pass123");
		tap(pwd, R.id.ok);
		assertEquals(pwd.getString(R.string.editsuccess), toast());
		assertTrue(pwd.isFinishing());

		Activity login = loginFromMenu(launcher.follow(tap(center, R.id.logout)));
		type(login, R.id.email, "lin@example.com");
		type(login, R.id.pwd, "newpass1");
		assertEquals(CenterView.class.getName(), tap(login, R.id.loginbut).getComponent().getClassName());
	}
}
