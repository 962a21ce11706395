/*
 * Lets the user edit a profile passed in as a serialized UserInfo: nickname, bio text and a
 * three-way gender choice, plus a new avatar from the camera or the gallery. onCreate fills the
 * widgets from the profile and wires the click listeners. The save button sends the edits through
 * HttpFactory, and the reply comes back to onFinish, which parses it as JSON with Gson. A picked
 * or captured picture is handed on to UpdateHeaderIcon and this screen finishes. Broadcasts with
 * the actions updateicon, FAIL and thread_fail close the IDialog progress dialog and show a result
 * toast.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.RecommandInfo;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.BitmapManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own HttpCallback: the save request passes this activity, so network replies arrive
 * in onFinish on this same object.
 */
public class EditInformationView extends Activity implements HttpCallback {

    /**
     * Request code for the camera intent; the gallery uses 0, and onActivityResult tells the two
     * results apart by these values.
     */
    private static final int CAMERA_REQUEST_CODE = 1123;

    private EditText contents, username;

    private TextView sex1, sex2, sex3, nickname;

    private ImageView userlogo;

    private Button photo, creama, ok, goback, cancle, edit;

    /**
     * Gender code sent on save, one of "m", "f" or "g". It is copied from the profile in onCreate
     * and replaced by whichever gender option is tapped.
     */
    private String gender = "";

    /**
     * Location of the avatar image: either the file the camera is told to write to, or the content
     * URI the gallery returns. It is a field because the camera branch of onActivityResult reads
     * it from here, not from the returned intent.
     */
    private Uri pictureUrl = null;

    private RelativeLayout upload;

    /**
     * Profile being edited; it is also forwarded to UpdateHeaderIcon and EditPwdView.
     */
    private UserInfo userinfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editinfo);
        // The profile arrives under the key "userinfo"; without extras, userinfo stays null.
        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            userinfo = (UserInfo) localBundle.getSerializable("userinfo");
            gender = userinfo.gender;
        }
        contents = (EditText) findViewById(R.id.contents);
        username = (EditText) findViewById(R.id.username);
        sex1 = (TextView) findViewById(R.id.sex1);
        sex2 = (TextView) findViewById(R.id.sex2);
        sex3 = (TextView) findViewById(R.id.sex3);
        nickname = (TextView) findViewById(R.id.nickname);
        creama = (Button) findViewById(R.id.creama);
        photo = (Button) findViewById(R.id.photo);
        cancle = (Button) findViewById(R.id.cancle);
        ok = (Button) findViewById(R.id.save);
        edit = (Button) findViewById(R.id.editpwd);
        goback = (Button) findViewById(R.id.goback);
        // The back button is wired before the null check below, so it works even when no profile
        // was passed.
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userlogo = (ImageView) findViewById(R.id.userlogo);
        // With no profile the layout still shows, but no other listener is attached, so the save,
        // gender and avatar controls do nothing.
        if (userinfo == null) {
            return;
        }
        // Placeholder shown until the loader replaces it.
        userlogo.setImageResource(R.drawable.user_small);
        // A dot in headicon means it carries a file name, so the cache name is the text after the
        // last slash: "avatars/42.png" gives "42.png". Otherwise the name is built from the user
        // id, so uid 42 gives "42.jpg".
        if (userinfo.headicon.indexOf(".") > -1) {
            AsyncImageLoader userimgLoader = new AsyncImageLoader(this,
                    userlogo, userinfo.headicon, 1, userinfo.headicon.substring((userinfo.headicon
                    .lastIndexOf("/") + 1), userinfo.headicon.length()));
            userimgLoader.start();
        } else {
            AsyncImageLoader userimgLoader = new AsyncImageLoader(this,
                    userlogo, userinfo.headicon, 1, userinfo.uid + ".jpg");
            userimgLoader.start();
        }
        if (userinfo.profile != null && !"".equals(userinfo.profile)) {
            contents.setText(userinfo.profile);
        }

        if (userinfo.username != null && !"".equals(userinfo.username)) {
            username.setText(userinfo.username);
            nickname.setText(userinfo.username);
        }

        // Highlights the stored gender: "m" lights sex1, "f" lights sex2 and "g" lights sex3, and
        // the other two get plain icons. Any other value leaves the icons from the layout.
        if (userinfo.gender != null && !"".equals(userinfo.gender)) {
            if (userinfo.gender.equals("m")) {
                Drawable id1 = getResources().getDrawable(R.drawable.boy_hover);
                sex1.setCompoundDrawablesWithIntrinsicBounds(id1, null, null, null);
                Drawable id2 = getResources().getDrawable(R.drawable.girl);
                sex2.setCompoundDrawablesWithIntrinsicBounds(id2, null, null, null);
                Drawable id3 = getResources().getDrawable(R.drawable.detail_unknow);
                sex3.setCompoundDrawablesWithIntrinsicBounds(id3, null, null, null);
            } else if (userinfo.gender.equals("f")) {
                Drawable id1 = getResources().getDrawable(R.drawable.girl_hover);
                sex2.setCompoundDrawablesWithIntrinsicBounds(id1, null, null, null);
                Drawable id2 = getResources().getDrawable(R.drawable.boy);
                sex1.setCompoundDrawablesWithIntrinsicBounds(id2, null, null, null);
                Drawable id3 = getResources().getDrawable(R.drawable.detail_unknow);
                sex3.setCompoundDrawablesWithIntrinsicBounds(id3, null, null, null);
            } else if (userinfo.gender.equals("g")) {
                Drawable id1 = getResources().getDrawable(R.drawable.detail_unknow_hover);
                sex3.setCompoundDrawablesWithIntrinsicBounds(id1, null, null, null);
                Drawable id2 = getResources().getDrawable(R.drawable.boy);
                sex1.setCompoundDrawablesWithIntrinsicBounds(id2, null, null, null);
                Drawable id3 = getResources().getDrawable(R.drawable.girl);
                sex2.setCompoundDrawablesWithIntrinsicBounds(id3, null, null, null);
            }
        }

        ok.setOnClickListener(oklistener);
        sex1.setOnClickListener(sex1listener);
        sex2.setOnClickListener(sex2listener);
        sex3.setOnClickListener(sex3listener);
        edit.setOnClickListener(editListener);
        userlogo.setOnClickListener(uplogolistener);
        creama.setOnClickListener(creamalistener);
        photo.setOnClickListener(photolistener);
        cancle.setOnClickListener(canclelistener);
    }

    /**
     * Tapping the avatar reveals the floating panel with the camera, album and cancel buttons;
     * each of those hides it again.
     */
    private OnClickListener uplogolistener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            upload = (RelativeLayout) findViewById(R.id.fudongup);
            upload.setVisibility(View.VISIBLE);
        }
    };

    private OnClickListener creamalistener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The three background calls mark which of camera, album and cancel was pressed last.
            creama.setBackgroundResource(R.drawable.camera_hover);
            photo.setBackgroundResource(R.drawable.album);
            cancle.setBackgroundResource(R.drawable.cancel);
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Names the photo after the current time in milliseconds, such as 123456.jpg, so each
            // capture gets a new file under DCIM/Camera on external storage.
            File path = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", System.currentTimeMillis()
                    + ".jpg");
            Uri imgUri = Uri.fromFile(path);
            // Stored before launching, because the CAMERA_REQUEST_CODE branch of onActivityResult
            // finds the photo through this field.
            pictureUrl = imgUri;
            intentFromCapture.putExtra("orientation", 0);
            // EXTRA_OUTPUT tells the camera app to save the full-size image at this URI.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);

            upload = (RelativeLayout) findViewById(R.id.fudongup);
            upload.setVisibility(View.GONE);
        }
    };

    private OnClickListener photolistener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            creama.setBackgroundResource(R.drawable.camera);
            photo.setBackgroundResource(R.drawable.album_hover);
            cancle.setBackgroundResource(R.drawable.cancel);
            Intent local = new Intent();
            // Asks any app that can supply an openable image; request code 0 sends the answer to
            // the gallery branch of onActivityResult.
            local.setAction("android.intent.action.GET_CONTENT");
            local.addCategory("android.intent.category.OPENABLE");
            local.setType("image/*");
            startActivityForResult(local, 0);

            upload = (RelativeLayout) findViewById(R.id.fudongup);
            upload.setVisibility(View.GONE);
        }
    };

    private OnClickListener canclelistener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            creama.setBackgroundResource(R.drawable.camera);
            photo.setBackgroundResource(R.drawable.album);
            cancle.setBackgroundResource(R.drawable.cancel_hover);

            upload = (RelativeLayout) findViewById(R.id.fudongup);
            upload.setVisibility(View.GONE);
        }
    };

    /**
     * Projection holding only the "_data" column, the same name as MediaStore.Images.Media.DATA,
     * which holds the image's file path.
     */
    private String[] imgs = {"_data"};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes by request code: 0 is the gallery pick and CAMERA_REQUEST_CODE is the capture;
        // other codes are ignored.
        switch (requestCode) {
            case 0: {
                // Each early return in this branch leaves the screen open and unchanged: no
                // intent, no URI, no cursor, no "_data" column, or an empty result.
                if (data == null) {
                    return;
                }
                pictureUrl = data.getData();
                if (pictureUrl == null) {
                    return;
                }
                String[] fat = imgs;
                // managedQuery ties the cursor to this activity's lifecycle, which is why it is
                // not closed here.
                Cursor cursor = managedQuery(pictureUrl, fat, null, null, null);
                if (cursor == null) {
                    return;
                }
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column < 0 || !cursor.moveToFirst()) {
                    return;
                }
                // get local url
                String path = cursor.getString(column);
                // Passes the file path and the original URI to UpdateHeaderIcon with type 1 for a
                // gallery pick (the camera branch sends 0), then closes this screen so the flow
                // continues there.
                Intent intent = new Intent(this, UpdateHeaderIcon.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userinfo", userinfo);
                bundle.putString("path", path);
                bundle.putString("pictureUrl", pictureUrl.toString());
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            }
            case CAMERA_REQUEST_CODE: {
                // Without a stored URI there is no photo to look for, so a default logo background
                // is set instead.
                if (pictureUrl == null) {
                    userlogo.setBackgroundResource(R.drawable.user_default_logo);
                    return;
                }
                String path = "";
                try {
                    if (pictureUrl.toString().indexOf("file") > -1) {
                        path = pictureUrl.toString().substring(7, pictureUrl.toString().length());
                    } else {
                        path = pictureUrl.toString().substring(4, pictureUrl.toString().length());
                    }
                    // The bitmap is loaded into BitmapManager first, and the next screen opens
                    // only if it can be read back. A capture that left no readable image therefore
                    // leaves this screen as it is.
                    BitmapManager.getInstance().putBitmap(path, 4);
                    if (BitmapManager.getInstance().getBitmap(path) != null) {
                        Intent intent = new Intent(this, UpdateHeaderIcon.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userinfo", userinfo);
                        bundle.putString("path", path);
                        bundle.putString("pictureUrl", pictureUrl.toString());
                        bundle.putInt("type", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onStop. Each handled action first closes the
     * progress dialog and then shows a toast; other actions are ignored.
     */
    private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateicon")) {
                IDialog.cancelDialog();
                String src = intent.getStringExtra("url");
                // When headicon contains a dot, the stored headicon is reloaded and cached as the
                // uid plus ".jpg". Otherwise the broadcast's "url" extra is loaded and cached
                // under the text after its last slash.
                if (userinfo.headicon.indexOf(".") > -1) {
                    AsyncImageLoader userimgLoader = new AsyncImageLoader(EditInformationView.this,
                            userlogo, userinfo.headicon, 1, userinfo.uid + ".jpg");
                    userimgLoader.start();
                } else {
                    AsyncImageLoader userimgLoader = new AsyncImageLoader(EditInformationView.this,
                            userlogo, src, 1, src.substring((src.lastIndexOf("/") + 1),
                            src.length()));
                    userimgLoader.start();
                }
                Toast.makeText(EditInformationView.this, R.string.saveheadiconsuccess, Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("FAIL")) {
                IDialog.cancelDialog();
                Toast.makeText(EditInformationView.this, R.string.saveheadiconfail, Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("thread_fail")) {
                IDialog.cancelDialog();
                Toast.makeText(EditInformationView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the password screen with the same profile and finishes this one, so unsaved edits on
     * this form are dropped.
     */
    private OnClickListener editListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(EditInformationView.this, EditPwdView.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("userinfo", userinfo);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Each gender listener lights its own option, resets the other two icons and sets gender;
     * nothing is sent until save is pressed.
     */
    private OnClickListener sex1listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Drawable id1 = getResources().getDrawable(R.drawable.boy_hover);
            sex1.setCompoundDrawablesWithIntrinsicBounds(id1, null, null, null);
            Drawable id2 = getResources().getDrawable(R.drawable.girl);
            sex2.setCompoundDrawablesWithIntrinsicBounds(id2, null, null, null);
            Drawable id3 = getResources().getDrawable(R.drawable.detail_unknow);
            sex3.setCompoundDrawablesWithIntrinsicBounds(id3, null, null, null);
            gender = "m";
        }
    };

    private OnClickListener sex2listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Drawable id1 = getResources().getDrawable(R.drawable.girl_hover);
            sex2.setCompoundDrawablesWithIntrinsicBounds(id1, null, null, null);
            Drawable id2 = getResources().getDrawable(R.drawable.boy);
            sex1.setCompoundDrawablesWithIntrinsicBounds(id2, null, null, null);
            Drawable id3 = getResources().getDrawable(R.drawable.detail_unknow);
            sex3.setCompoundDrawablesWithIntrinsicBounds(id3, null, null, null);
            gender = "f";
        }
    };

    private OnClickListener sex3listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Drawable id1 = getResources().getDrawable(R.drawable.detail_unknow_hover);
            sex3.setCompoundDrawablesWithIntrinsicBounds(id1, null, null, null);
            Drawable id2 = getResources().getDrawable(R.drawable.boy);
            sex1.setCompoundDrawablesWithIntrinsicBounds(id2, null, null, null);
            Drawable id3 = getResources().getDrawable(R.drawable.girl);
            sex2.setCompoundDrawablesWithIntrinsicBounds(id3, null, null, null);
            gender = "g";
        }
    };

    @Override
    protected void onResume() {
        // Listens for the three actions that dialogReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("thread_fail");
        filter.addAction("updateicon");
        filter.addAction("FAIL");
        registerReceiver(dialogReceiver, filter);

        // The avatar is reloaded on every resume, so a new icon shows after returning from another
        // screen.
        if (userinfo.headicon.indexOf(".") > -1) {
            // Uses the same cache-name rule as onCreate. This runs with no null check, so a
            // profile must have been passed in.
            AsyncImageLoader userimgLoader = new AsyncImageLoader(this, userlogo, userinfo.headicon,
                    1, userinfo.headicon.substring((userinfo.headicon.lastIndexOf("/") + 1),
                    userinfo.headicon.length()));
            userimgLoader.start();
        } else {
            AsyncImageLoader userimgLoader = new AsyncImageLoader(this, userlogo, userinfo.headicon,
                    1, userinfo.uid + ".jpg");
            userimgLoader.start();
        }
        super.onResume();
        // The analytics agent's resume call here pairs with its pause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Stops listening for broadcasts once the screen is no longer visible.
        unregisterReceiver(dialogReceiver);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen directly and consumes the key; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private OnClickListener oklistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty nickname only shows a prompt, and nothing is sent.
            if (username.getText().toString().equals("") || username.getText().toString() == null) {
                Toast.makeText(EditInformationView.this, R.string.inputusername, Toast.LENGTH_SHORT).show();
            } else {
                Map<String, String> paramsMap = new HashMap<String, String>();
                // The form fields go out as a map. Email and location are copied from the profile,
                // Tag is always "1", and the reply comes back to onFinish with the type
                // INFOMATION.
                paramsMap.put("Tag", "1");
                paramsMap.put("Email", userinfo.email);
                paramsMap.put("Gender", gender);
                paramsMap.put("NickName", username.getText().toString());
                paramsMap.put("Profile", contents.getText().toString());
                paramsMap.put("Location", userinfo.location);
                HttpFactory.request(Type.INFOMATION, paramsMap, EditInformationView.this);
                // The progress dialog is shown once the request is started and closed in onFinish,
                // on the failure path and on the INFOMATION case.
                IDialog.showDialog(EditInformationView.this, getResources().getString(R.string.editload));
            }
        }
    };

    @Override
    public void onFinish(boolean state, String info, String type) {
        // A false state means the request failed: the dialog is closed and a network error is
        // shown.
        if (state) {
            // type must name a Type constant, or valueOf throws IllegalArgumentException. Types
            // other than ATTENTION and INFOMATION match no case, so nothing happens for them.
            Type t = Type.valueOf(type);
            Gson gson = null;
            switch (t) {
                case ATTENTION:
                    IDialog.cancelDialog();
                    gson = new Gson();
                    // Parses a RecommandInfo and forwards it to RecommendView, replacing this
                    // screen.
                    RecommandInfo recommandinfo = gson.fromJson(info, RecommandInfo.class);
                    Intent intents = new Intent(this, RecommendView.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("recommandinfo", recommandinfo);
                    intents.putExtras(bundle);
                    startActivity(intents);
                    finish();
                    break;
                case INFOMATION:
                    IDialog.cancelDialog();
                    gson = new Gson();
                    Result resultserver = gson.fromJson(info, Result.class);
                    // A ret of 1 counts as a saved profile and closes the screen. Any other value
                    // keeps the form open so the user can try again.
                    if (resultserver.ret == 1) {
                        Toast.makeText(EditInformationView.this, R.string.editsuccess, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(EditInformationView.this, R.string.editfail, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else {
            IDialog.cancelDialog();
            Toast.makeText(EditInformationView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
        }
    }

}
