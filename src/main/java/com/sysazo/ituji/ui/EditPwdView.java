/*
 * Lets the user change the account password. onCreate takes the UserInfo passed in the "userinfo"
 * extra and wires the two buttons. The OK handler validates the three fields, sends a
 * MODIFYPASSWORD request through HttpFactory with this activity as the callback, and shows a
 * progress dialog. onFinish receives the reply and dismisses that dialog on a network failure or a
 * MODIFYPASSWORD reply. It then either closes the screen on success or leaves it open with an
 * error toast so the user can retry.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;

import java.util.HashMap;
import java.util.Map;

public class EditPwdView extends Activity implements HttpCallback {
    /**
     * Filled only from the "userinfo" extra; its email is the account key sent with the request.
     */
    private UserInfo userinfo;
    private EditText oldpwd;
    private EditText newpwd;
    private EditText repwd;
    private Button ok;
    private Button goback;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.pwd);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            userinfo = (UserInfo) extras.getSerializable("userinfo");

        }
        oldpwd = (EditText) this.findViewById(R.id.oldpwd);
        newpwd = (EditText) this.findViewById(R.id.newpwd);
        repwd = (EditText) this.findViewById(R.id.repwd);
        ok = (Button) this.findViewById(R.id.ok);
        goback = (Button) this.findViewById(R.id.goback);

        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok.setOnClickListener(oklistener);

    }

    /**
     * Checks run in a fixed order (old, new, confirm), and the first empty field stops with its
     * own toast. Only then is the confirmation compared with the new password: new "abc" with
     * confirm "abd" shows pwdwrong and sends nothing.
     */
    private View.OnClickListener oklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (oldpwd.getText().toString().equals("") || oldpwd.getText().toString() == null) {
                Toast.makeText(EditPwdView.this, R.string.inputoldpwd, Toast.LENGTH_SHORT).show();
                return;
            }
            if (newpwd.getText().toString().equals("") || newpwd.getText().toString() == null) {
                Toast.makeText(EditPwdView.this, R.string.inputnewpwd, Toast.LENGTH_SHORT).show();
                return;
            }
            if (repwd.getText().toString().equals("") || repwd.getText().toString() == null) {
                Toast.makeText(EditPwdView.this, R.string.confimpwd, Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (!repwd.getText().toString().equals(newpwd.getText().toString())) {
                    Toast.makeText(EditPwdView.this, R.string.pwdwrong, Toast.LENGTH_SHORT).show();
                } else {
                    // The request carries the email plus the old and new passwords under the keys
                    // Email, oldPass and newPass; the old password is not checked locally.
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("Email", userinfo.email);
                    paramsMap.put("oldPass", oldpwd.getText().toString());
                    paramsMap.put("newPass", newpwd.getText().toString());
                    HttpFactory.request(Type.MODIFYPASSWORD, paramsMap, EditPwdView.this);
                    // Shown after the request is handed to HttpFactory; onFinish is the only place
                    // here that dismisses it.
                    IDialog.showDialog(EditPwdView.this, EditPwdView.this.getResources().getString(R.string.editload));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true after finish, so the default handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFinish(boolean success, String respond, String threadName) {
        if (success) {
            Type type = Type.valueOf(threadName);
            Gson gson = new Gson();
            switch (type) {

                case MODIFYPASSWORD:
                    IDialog.cancelDialog();
                    Result findpassResult = gson.fromJson(respond, Result.class);
                    // A ret of 1 means the change succeeded and the screen closes; any other value
                    // keeps the screen open with editfail.
                    if (findpassResult.ret == 1) {
                        Toast.makeText(EditPwdView.this, R.string.editsuccess, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(EditPwdView.this, R.string.editfail, Toast.LENGTH_SHORT).show();

                    }
                    break;
            }
        } else {
            // Transport failure: the dialog is dismissed and neterr shown, whatever request was
            // sent.
            IDialog.cancelDialog();
            Toast.makeText(EditPwdView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
        }

    }


}
