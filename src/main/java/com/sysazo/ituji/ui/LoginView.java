/*
 * Runs the login screen, which offers three ways to log in: email and password, Sina, Tencent and
 * Renren accounts. Button handlers send requests through HttpFactory with this activity as the
 * callback, and onFinish routes each response by the request type named in threadName. Social
 * accounts go through SNSLoginActivity via startActivityForResult, are cached in UserManager, and
 * showsns mirrors that cache into the labels, the remove buttons and the logins flags. The click
 * handlers read those flags. The static fields Configs.from, Configs.currentlayout and
 * Configs.sysuser are shared with other screens. They decide where the back handlers and onFinish
 * go next, and a successful login leaves its user in Configs.sysuser.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.LoginBean;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.TimeUtil;
import com.sysazo.ituji.tools.UserManager;
import com.share.sns.SNSLoginActivity;
import com.share.sns.SNSType;
import com.share.sns.ShareCode;
import com.share.sns.bean.Token;
import com.share.sns.bean.User;
import com.share.sns.http.OnShareListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginView extends Activity implements OnShareListener, HttpCallback
{
    /**
     * Request code used when launching SNSLoginActivity; onActivityResult ignores results that
     * carry any other code.
     */
    public static final int REQUEST_CODE = 2000;
    private EditText username;
    private EditText pwd;
    private TextView login;
    private TextView re1, re2, re3;
    // register
    private TextView email;
    // sina qq renren
    private TextView sina, qq, renren;
    private TextView forgetpwd;
    private Button goback;
    private CheckBox pwdcheck;
    /**
     * Saved email and password pairs read from the database in onCreate; only the first entry is
     * used to prefill the form.
     */
    private LoginBean[] loginbeans;
    /**
     * Opened in onCreate and used both to prefill the form and, after a successful email login, to
     * rewrite the saved credentials.
     */
    private DBHelper db = null;
    /**
     * One flag per service: index 0 is Sina, 1 is Tencent, 2 is Renren. The value is 1 when
     * UserManager holds a cached account for that service and 0 otherwise, and only showsns writes
     * it.
     */
    private int[] logins = new int[3];
    // 点击忘记密码
    private View.OnClickListener forgetpwdlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginView.this, FoundView.class);
            startActivity(intent);
        }
    };
    // 新浪
    private View.OnClickListener sinalistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a cached Sina account the OAuth step is skipped and the server login is posted
            // at once; otherwise SNSLoginActivity opens with the Sina OAuth settings and its
            // result comes back to onActivityResult.
            if (logins[0] == 1) {
                UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.SINA.name());
                login(weibouser);
            } else {
                Intent intent = new Intent(LoginView.this, SNSLoginActivity.class);
                intent.putExtra("oauth", FileUtils.sinaOauth);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    };
    // qq
    private View.OnClickListener qqlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same choice as the Sina handler, keyed on logins[1] and the Tencent OAuth settings.
            if (logins[1] == 1) {
                UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.TENCENT.name());
                login(weibouser);
            } else {
                Intent intent = new Intent(LoginView.this, SNSLoginActivity.class);
                intent.putExtra("oauth", FileUtils.tencentOauth);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    };
    // renren
    private View.OnClickListener renrenlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same choice as the Sina handler, keyed on logins[2] and the Renren OAuth settings.
            if (logins[2] == 1) {
                UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.RENREN.name());
                login(weibouser);
            } else {
                Intent intent = new Intent(LoginView.this, SNSLoginActivity.class);
                intent.putExtra("oauth", FileUtils.renrenOauth);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    };
    // 移除sina
    private View.OnClickListener re1listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After the cached account is dropped, showsns restores the default label, hides this
            // button and resets logins[0], so the next Sina tap goes through OAuth again.
            UserManager.getInstance().remove(SNSType.SINA.name());
            showsns();
        }
    };
    // 移除qq
    private View.OnClickListener re2listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserManager.getInstance().remove(SNSType.TENCENT.name());
            showsns();
        }
    };
    // 移除 renren
    private View.OnClickListener re3listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserManager.getInstance().remove(SNSType.RENREN.name());
            showsns();
        }
    };
    // 登录
    private View.OnClickListener loginlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the first missing field is reported: an empty email stops the checks before the
            // password is looked at.
            if (username.getText().toString().equals("") || username.getText().toString() == null) {
                IDialog.shownotbenull(LoginView.this, getResources().getString(R.string.inputemail));
            } else if (pwd.getText().toString().equals("") || pwd.getText().toString() == null) {
                IDialog.shownotbenull(LoginView.this, getResources().getString(R.string.inputpwd));
            } else {
                Boolean check = false;
                // The format check and the request both use the trimmed email, and the password is
                // trimmed as well before it is sent.
                check = TimeUtil.isEmail(username.getText().toString().trim());
                if (check) {
                    MobclickAgent.onEvent(LoginView.this, "UserLogin");
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("Email", username.getText().toString().trim());
                    paramsMap.put("PassWord", pwd.getText().toString().trim());
                    // The request completes asynchronously in onFinish under LOGIN, and the
                    // progress dialog opened next is dismissed there.
                    HttpFactory.request(com.sysazo.ituji.network.Type.LOGIN, paramsMap, LoginView.this);
                    IDialog.showDialog(LoginView.this, getResources().getString(R.string.loging));
                } else {
                    IDialog.shownotbenull(LoginView.this, getResources().getString(R.string.emailwrong));
                }
            }
        }
    };
    // 注册
    private View.OnClickListener emaillistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // from = 1 is read later by the back handlers and by onFinish; for example, a
            // successful email login with from not equal to 0 chains a GETPERSONINFO request.
            Configs.from = 1;
            Intent intent = new Intent(LoginView.this, RegistView.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        username = (EditText) findViewById(R.id.email);
        pwd = (EditText) findViewById(R.id.pwd);
        // 登录
        login = (Button) findViewById(R.id.loginbut);
        // 邮箱注册
        email = (Button) findViewById(R.id.s1);
        // 新浪
        sina = (TextView) findViewById(R.id.s2);
        // qq
        qq = (TextView) findViewById(R.id.s3);
        // renren
        renren = (TextView) findViewById(R.id.s4);
        // 登录
        login.setOnClickListener(loginlistener);
        email.setOnClickListener(emaillistener);
        // 忘记密码
        forgetpwd = (TextView) findViewById(R.id.forgetpwd);
        // 去除账号
        re1 = (TextView) findViewById(R.id.re1);
        re2 = (TextView) findViewById(R.id.re2);
        re3 = (TextView) findViewById(R.id.re3);
        // 记住密码
        pwdcheck = (CheckBox) findViewById(R.id.pcheck);
        sina.setOnClickListener(sinalistener);
        qq.setOnClickListener(qqlistener);
        renren.setOnClickListener(renrenlistener);
        forgetpwd.setOnClickListener(forgetpwdlistener);
        // The helper is needed before queryLoginBean further down, so it is created before the
        // saved credentials are read.
        db = new DBHelper(this);
        db.getInstance();
        // 返回键
        goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing for the on-screen back button. With from 1 it returns to HomeView and
                // resets from to 0. With from 0 it goes to HomeView when currentlayout is 2 and
                // otherwise just closes. Any other value of from leaves the screen open.
                if (Configs.from == 1) {
                    Intent intent = new Intent(LoginView.this, HomeView.class);
                    // CLEAR_TOP reuses an existing HomeView in the task and finishes the
                    // activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Configs.from = 0;
                    finish();
                } else if (Configs.from == 0) {
                    if (Configs.currentlayout == 2) {
                        Intent intent = new Intent(LoginView.this, HomeView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Configs.from = 0;
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });
        // 填入保存的账号和密码
        loginbeans = db.queryLoginBean();
        // Only index 0 is shown. onFinish deletes all saved pairs before inserting, so at most one
        // pair is kept there.
        if (loginbeans != null && loginbeans.length > 0) {
            LoginBean lb = loginbeans[0];
            username.setText(lb.email);
            pwd.setText(lb.pwd);
        }
        // Called after every view is bound, since it writes to the service labels and the remove
        // buttons.
        showsns();

    }

    /**
     * 显示用户信息
     */
    public void showsns() {
        // Each of the three services follows the same pattern. A cached bean shows its nickname
        // with a full-width space in front, sets its flag to 1 and shows the remove button with
        // its listener. A missing bean shows the default service label, sets the flag to 0 and
        // hides the button.
        if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
            UserBean weibouser = (UserBean) UserManager.getInstance().getUserBean(SNSType.SINA.name());
            sina.setText("　" + weibouser.nickname);
            logins[0] = 1;
            // 显示可以移除按钮
            re1.setVisibility(View.VISIBLE);
            re1.setOnClickListener(re1listener);
        } else {
            sina.setText("　" + getResources().getString(R.string.sina));
            logins[0] = 0;
            re1.setVisibility(View.GONE);
        }
        if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null) {
            UserBean weibouser = (UserBean) UserManager.getInstance().getUserBean(SNSType.TENCENT.name());
            qq.setText("　" + weibouser.nickname);
            logins[1] = 1;
            // 显示可以移除按钮
            re2.setVisibility(View.VISIBLE);
            re2.setOnClickListener(re2listener);// 移除
        } else {
            qq.setText("　" + getResources().getString(R.string.qq));
            logins[1] = 0;
            re2.setVisibility(View.GONE);
        }
        if (UserManager.getInstance().getUserBean(SNSType.RENREN.name()) != null) {
            UserBean weibouser = (UserBean) UserManager.getInstance().getUserBean(SNSType.RENREN.name());
            renren.setText("　" + weibouser.nickname);
            logins[2] = 1;
            // 显示可以移除按钮
            re3.setVisibility(View.VISIBLE);
            re3.setOnClickListener(re3listener);// 移除
        } else {
            renren.setText(getResources().getString(R.string.renren));
            logins[2] = 0;
            re3.setVisibility(View.GONE);
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-reads UserManager each time the screen comes to the foreground, so the labels and the
        // logins flags match the cache.
        showsns();
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onStop() {
        super.onStop();
    }

    // for sns
    public void login(UserBean user) {
        // Builds the server's social-login form. For example, a Tencent user with nickname " Tom
        // Li " gives from=1 and nickName=Tom+Li, since the name is trimmed and URL-encoded as
        // UTF-8. A type outside the three checked adds no from key, and location is sent only when
        // it is not null.
        String name;
        try {
            name = URLEncoder.encode(user.nickname.trim(), "UTF-8");
            Map<String, String> paramsMap = new HashMap<String, String>();
            if (user.getType() == SNSType.SINA) {
                paramsMap.put("from", "0");
            } else if (user.getType() == SNSType.TENCENT) {
                paramsMap.put("from", "1");
            } else if (user.getType() == SNSType.RENREN) {
                paramsMap.put("from", "2");
            }
            paramsMap.put("openuid", user.user_id);
            paramsMap.put("nickName", name);
            paramsMap.put("HeadUrl", user.headicon);
            if (user.location != null) {
                paramsMap.put("location", user.location);
            }
            HttpFactory.request(com.sysazo.ituji.network.Type.SNSLOGIN, paramsMap, this);
            IDialog.showDialog(LoginView.this, getResources().getString(R.string.loging));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the auto-login flag in the private "data" preferences; commit writes synchronously
     * before returning.
     */
    private void loginIntent(int autologin) {
        SharedPreferences.Editor sharedata = this.getSharedPreferences("data", MODE_PRIVATE).edit();
        sharedata.putInt("autologin", autologin);// 自动登录
        sharedata.commit();
    }

    /**
     * 返回键按来源页面跳转。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key routes like the on-screen button, except that with from 0 it checks
        // Configs.sysuser. With no logged-in user it goes to HomeView. With a user and
        // currentlayout 2 it opens MessageView, and otherwise it just closes. Back always returns
        // true, so the default back handling never runs, even when from matches neither branch.
        boolean fal = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Configs.from == 1) {
                Intent intent = new Intent(this, HomeView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Configs.from = 0;
                finish();
            } else if (Configs.from == 0) {
                if (Configs.sysuser == null) {
                    Intent intent = new Intent(this, HomeView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Configs.from = 0;
                    finish();
                } else {
                    if (Configs.currentlayout == 2) {
                        Intent intents = new Intent(LoginView.this, MessageView.class);
                        startActivity(intents);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        } else {
            // Keys other than back keep their default handling.
            fal = super.onKeyDown(keyCode, event);
        }
        return fal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Token token = (Token) data.getSerializableExtra("token");
                    User user = (User) data.getSerializableExtra("user");
                    SNSType type = (SNSType) data.getSerializableExtra("sns_type");
                    // An OK result whose user or name is missing is treated as a failed
                    // authorization, the same as a cancelled one.
                    if (user == null || user.getName() == null) {
                        Configs.from = 1;
                        Toast.makeText(getApplicationContext(), R.string.oauthorfail, Toast.LENGTH_SHORT).show();
                    } else {
                        UserBean userbean = new UserBean();
                        userbean.setToken(token);
                        userbean.user_id = user.getUid();
                        userbean.nickname = user.getName();
                        userbean.headicon = user.getHeader();
                        userbean.setType(type);
                        userbean.location = user.getLocation();
                        // Caching the bean under the service name makes showsns show the account,
                        // so the next tap on that service calls login directly.
                        UserManager.getInstance().putUserBean(type.name(), userbean);
                        String name = "";
                        try {
                            name = URLEncoder.encode(user.getName(), "UTF-8");
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            // Uses the same 0, 1, 2 codes for from as login(UserBean), so both
                            // paths send one form to SNSLOGIN.
                            if (type == SNSType.SINA) {
                                paramsMap.put("from", "0");
                            } else if (type == SNSType.TENCENT) {
                                paramsMap.put("from", "1");
                            } else if (type == SNSType.RENREN) {
                                paramsMap.put("from", "2");
                            }
                            paramsMap.put("openuid", user.getUid());
                            paramsMap.put("nickName", name);
                            paramsMap.put("HeadUrl", user.getHeader());
                            if (user.getLocation() != null) {
                                paramsMap.put("location", user.getLocation());
                            }
                            HttpFactory.request(com.sysazo.ituji.network.Type.SNSLOGIN, paramsMap, this);
                            MobclickAgent.onEvent(LoginView.this, "UserLogin");
                            IDialog.showDialog(this, getResources().getString(R.string.loging));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }
            } else {
                // Cancelled or failed OAuth sets from to 1 and shows the authorization failure
                // message.
                Configs.from = 1;
                Toast.makeText(getApplicationContext(), R.string.oauthorfail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Share results are not acted on here.
     */
    @Override
    public void onShareResult(ShareCode code) {

    }

    @Override
    public void onFinish(boolean success, String respond, String threadName) {
        if (success == true) {
            // threadName must be the name of a Type constant, or valueOf throws
            // IllegalArgumentException.
            Type type = Type.valueOf(threadName);
            Gson gson = new Gson();
            switch (type) {
                case LOGIN:
                    UserInfo user = gson.fromJson(respond, UserInfo.class);
                    Configs.sysuser = user;
                    // A ret of 1 means success. The auto-login flag and uid are saved, and the
                    // credentials are kept or cleared according to the checkbox. With from not
                    // equal to 0, the dialog stays open while GETPERSONINFO runs.
                    if (Configs.sysuser.ret == 1) {
                        loginIntent(1);
                        // 用户id
                        SharedPreferences.Editor userdata = this.getSharedPreferences("data", MODE_PRIVATE).edit();
                        userdata.putString("uid", user.uid);
                        userdata.commit();

                        if (pwdcheck.isChecked()) {
                            // 记住密码
                            db.deleteAllLoginData();
                            db.insertLogin(username.getText().toString(), pwd.getText().toString());
                        } else {
                            db.deleteAllLoginData();
                        }
                        if (Configs.from != 0) {
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("UID", user.uid + "");
                            paramsMap.put("Tag", "0");
                            HttpFactory.request(com.sysazo.ituji.network.Type.GETPERSONINFO, paramsMap, this);
                        } else {
                            IDialog.cancelDialog();
                            if (Configs.currentlayout == 2) {
                                Intent intents = new Intent(LoginView.this, MessageView.class);
                                startActivity(intents);
                                finish();
                            } else {
                                finish();
                            }
                        }
                    } else {
                        IDialog.cancelDialog();
                        Toast.makeText(LoginView.this, Configs.sysuser.message, Toast.LENGTH_SHORT).show();
                        // Clearing the user on failure keeps Configs.sysuser null, which the back
                        // key treats as not logged in.
                        Configs.sysuser = null;
                    }
                    break;
                case SNSLOGIN:
                    IDialog.cancelDialog();
                    UserInfo userinfo = gson.fromJson(respond, UserInfo.class);
                    // The social response's nickname is copied into username, so later code can
                    // read username for either login type.
                    userinfo.username = userinfo.nickname;
                    Configs.sysuser = userinfo;
                    // A jump of 0 sends the user to ChooseView. Any other value follows the same
                    // routing as the email login: close or open MessageView when from is 0,
                    // otherwise fetch the person info.
                    if (userinfo.jump == 0) {
                        Intent intents = new Intent(LoginView.this, ChooseView.class);
                        startActivity(intents);
                        finish();
                    } else {
                        if (Configs.from == 0) {
                            if (Configs.currentlayout == 2) {
                                Intent intents = new Intent(LoginView.this, MessageView.class);
                                startActivity(intents);
                                finish();
                            } else {
                                finish();
                            }
                        } else {
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("UID", userinfo.uid + "");
                            paramsMap.put("Tag", "0");
                            HttpFactory.request(com.sysazo.ituji.network.Type.GETPERSONINFO, paramsMap, this);
                        }
                    }
                    break;
                case GETPERSONINFO:
                    // Final step of the chain: it replaces Configs.sysuser with the full profile,
                    // sets from to 1 and currentlayout to 3, and opens CenterView.
                    IDialog.cancelDialog();
                    UserInfo userinfos = gson.fromJson(respond, UserInfo.class);
                    Configs.sysuser = userinfos;
                    Configs.from = 1;
                    Configs.currentlayout = 3;
                    Intent intent = new Intent(this, CenterView.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            // Any failed request, of whichever type, closes the progress dialog and shows the
            // network error message.
            IDialog.cancelDialog();
            Toast.makeText(LoginView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
        }

    }

}
