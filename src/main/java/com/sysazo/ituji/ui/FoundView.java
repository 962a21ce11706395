/*
 * Screen that asks for an email address and sends a password-recovery request for it. The confirm
 * button's listener validates the address, then calls HttpFactory.request with the FOUNDPWD type
 * and this activity as callback while a loading dialog is shown. The reply arrives in onFinish,
 * which closes that dialog and shows either the server's message or a network-error toast. The
 * back button and the hardware back key follow the same exit rule, driven by the static
 * Configs.from.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.sysazo.ituji.domain.Found;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class FoundView extends Activity implements HttpCallback {

    /**
     * Checks run in order: empty text shows the input-email prompt, an address rejected by
     * TimeUtil.isEmail shows the wrong-email prompt, and only a passing address is sent, under the
     * key "Email".
     */
    private View.OnClickListener forgetpwdlistener = new View.OnClickListener() {
        public void onClick(View arg0) {
            if (email.getText().toString().equals("") || email.getText().toString() == null) {
                IDialog.shownotbenull(FoundView.this, FoundView.this.getResources().getString(R.string.inputemail));
            } else {
                boolean bo = TimeUtil.isEmail(email.getText().toString());
                if (bo) {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("Email", email.getText().toString());
                    HttpFactory.request((Type.FOUNDPWD), paramsMap, FoundView.this);
                    // The loading dialog is opened right after the request is issued; onFinish
                    // cancels it on both the success and failure paths.
                    IDialog.showDialog(FoundView.this, getResources().getString(R.string.editload));
                } else {
                    IDialog.shownotbenull(FoundView.this, FoundView.this.getResources().getString(R.string.emailwrong));
                }

            }

        }
    };
    //邮箱文本框
    private EditText email;
    //确认按钮
    private Button ok;
    //返回按钮
    private Button goback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.found);
        //实例邮箱文本框
        email = (EditText) this.findViewById(R.id.email);
        //实例确定按钮
        ok = (Button) this.findViewById(R.id.loginbut);
        //返回按钮
        goback = (Button) this.findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Configs.from of 1 reopens LoginView before closing, 0 just closes, and any other
                // value leaves this screen open.
                if (Configs.from == 1) {
                    Intent intent = new Intent(FoundView.this, LoginView.class);
                    FoundView.this.startActivity(intent);
                    FoundView.this.finish();
                } else if (Configs.from == 0) {
                    FoundView.this.finish();
                }
            }
        });
        ok.setOnClickListener(forgetpwdlistener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to MobclickAgent; onPause reports the matching pause.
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
        // The back key is always consumed by returning true, even when Configs.from is neither 0
        // nor 1 and nothing happens; every other key goes to the default handler.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (Configs.from == 1) {
                    Intent intent = new Intent(this, LoginView.class);
                    startActivity(intent);
                    this.finish();
                } else if (Configs.from == 0) {
                    this.finish();
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onFinish(boolean backResult, String res, String type) {
        if (backResult) {
            IDialog.cancelDialog();
            // Type.valueOf throws IllegalArgumentException unless type is the exact name of a Type
            // constant, so the callback's type string must match one.
            Type key = Type.valueOf(type);
            Gson gs = new Gson();
            switch (key) {
                case FOUNDPWD:
                    // res is parsed as JSON into Found; only its message field is shown, and
                    // confirming closes this screen whatever that message says.
                    final Found found = gs.fromJson(res, Found.class);
                    AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
                    closeApplication.setTitle(R.string.tishi);
                    closeApplication.setMessage(found.message);
                    closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            FoundView.this.finish();
                        }
                    });
                    closeApplication.show();
                    break;
                default:
                    break;
            }
        } else {
            IDialog.cancelDialog();
            // A failed request leaves the screen open with the email still entered, so the user
            // can press confirm again.
            Toast.makeText(this, R.string.neterr,
                    Toast.LENGTH_SHORT).show();
        }

    }
}
