package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.share.sns.SNSType;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.UserManager;
import com.sysazo.ituji.ui.ActivationView;
import com.sysazo.ituji.ui.BunlesView;
import com.sysazo.ituji.ui.CenterView;
import com.sysazo.ituji.ui.ChooseView;
import com.sysazo.ituji.ui.LoginView;
import com.sysazo.ituji.ui.RecommendView;

import org.junit.Test;

/** Sign-in with Sina, Tencent weibo or Renren; a new SNS user binds, activates or skips; a remembered account is forgotten. */
public class SnsLoginTest extends AccountDriver {

	/** A Renren account seen for the first time: the server makes a new user, who chooses what to do. */
	private Activity chooseAsNewRenrenUser() throws Exception {
		Activity choose = launcher.follow(signInWith(loginFromMenu(home()), R.id.s4));
		assertEquals(ChooseView.class, choose.getClass());
		return choose;
	}

	@Test
	public void sinaSignInOfAnAccountKnownToTheServerOpensItsUsersCenter() throws Exception {
		Activity center = launcher.follow(signInWith(loginFromMenu(home()), R.id.s2));
		assertEquals(CenterView.class, center.getClass());
		assertEquals("10001", Configs.sysuser.uid);
		assertEquals("林小舟", text(center, R.id.nickname));
		assertEquals("林小舟在路上", UserManager.getInstance().getUserBean(SNSType.SINA.name()).nickname);
	}

	@Test
	public void aNewRenrenUserSkipsToTheRecommendedAndSignsInStraightAfterwards() throws Exception {
		Activity choose = chooseAsNewRenrenUser();
		draw(choose);
		assertEquals("小周", text(choose, R.id.nickname));
		assertEquals("江苏 南京", text(choose, R.id.location));
		Activity recommend = launcher.follow(tap(choose, R.id.up));
		assertEquals(RecommendView.class, recommend.getClass());
		Activity center = launcher.follow(tap(recommend, R.id.up));
		assertEquals(CenterView.class, center.getClass());
		assertEquals("10005", Configs.sysuser.uid);

		Activity login = loginFromMenu(launcher.follow(tap(center, R.id.logout)));
		assertEquals("　小周", text(login, R.id.s4));
		assertEquals(CenterView.class.getName(), tap(login, R.id.s4).getComponent().getClassName());
	}

	@Test
	public void aNewRenrenUserActivatesAnEmailAccountCheckingPasswordRepeatAndDomain() throws Exception {
		Activity activation = launcher.follow(tap(chooseAsNewRenrenUser(), R.id.choose2));
		assertEquals(ActivationView.class, activation.getClass());
		draw(activation);
		assertEquals("10005", text(activation, R.id.yname));
		type(activation, R.id.email, "zhou@example.com");
		type(activation, R.id.pwd, "secret1");
		type(activation, R.id.rpwd, "secret2");
		tap(activation, R.id.ok);
		assertEquals(activation.getString(R.string.pwdwrong), toast());
		type(activation, R.id.rpwd, "secret1");
		type(activation, R.id.yname, "zh");
		tap(activation, R.id.ok);
		assertEquals(activation.getString(R.string.domianlen), toast());
		type(activation, R.id.yname, "zh_ou");
		tap(activation, R.id.ok);
		assertEquals(activation.getString(R.string.domianchar), toast());
		type(activation, R.id.yname, "zhou");
		type(activation, R.id.email, "lin@example.com");
		tap(activation, R.id.ok);
		assertEquals("该邮箱已注册", toast());

		type(activation, R.id.email, "zhou@example.com");
		Activity center = launcher.follow(tap(activation, R.id.ok));
		assertEquals(CenterView.class, center.getClass());
		assertEquals("zhou@example.com", Configs.sysuser.email);
		assertEquals(center.getString(R.string.edit), text(center, R.id.edit));
	}

	@Test
	public void aNewRenrenUserBindsToAnExistingAccount() throws Exception {
		Activity bind = launcher.follow(tap(chooseAsNewRenrenUser(), R.id.choose1));
		assertEquals(BunlesView.class, bind.getClass());
		draw(bind);
		type(bind, R.id.email, "chen@example.com");
		type(bind, R.id.pwd, "wrong");
		tap(bind, R.id.ok);
		assertEquals("邮箱或密码错误", toast());
		type(bind, R.id.pwd, "travel88");
		Activity center = launcher.follow(tap(bind, R.id.ok));
		assertEquals(CenterView.class, center.getClass());
		assertEquals("10002", Configs.sysuser.uid);
		assertEquals("陈远行", text(center, R.id.nickname));
	}

	@Test
	public void aRememberedTencentAccountSignsInAtOnceUntilItIsForgotten() throws Exception {
		Activity center = launcher.follow(signInWith(loginFromMenu(home()), R.id.s3));
		assertEquals("10001", Configs.sysuser.uid);
		Activity login = loginFromMenu(launcher.follow(tap(center, R.id.logout)));
		assertEquals("　林小舟", text(login, R.id.s3));
		draw(login);
		center = launcher.follow(tap(login, R.id.s3));
		assertEquals(CenterView.class, center.getClass());

		login = loginFromMenu(launcher.follow(tap(center, R.id.logout)));
		login.findViewById(R.id.re2).performClick();
		assertEquals(View.GONE, login.findViewById(R.id.re2).getVisibility());
		assertEquals("　" + login.getString(R.string.qq), text(login, R.id.s3));
		assertNull(UserManager.getInstance().getUserBean(SNSType.TENCENT.name()));
		assertEquals(LoginView.class, login.getClass());
	}
}
