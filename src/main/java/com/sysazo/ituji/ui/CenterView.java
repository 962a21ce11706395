/*
 * Shows the signed-in user's profile screen: avatar, name, place and counts of fans, follows,
 * liked trips and public, private and friends-only trips. The data comes from the shared
 * Configs.sysuser and is refreshed by a GETPERSONINFO request on create and on every resume. Each
 * reply comes back through onFinish, which switches on the request type named by threadName:
 * profile replies redraw the screen through initdata, and list replies open the follow, fan or
 * trip-list screens. initdata is where every click listener except logout's is attached, so those
 * buttons respond only after a user has been loaded. The start button resumes a stored unfinished
 * trip, starts a new one, or refuses when the stored batterylevel is 1 to 20, using trip state
 * kept in Configs and in the local database.
 */
package com.sysazo.ituji.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.RecommandInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripInfo;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.location.LocationService;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.service.BatteryService;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.NotifyManager;
import com.sysazo.ituji.tools.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements HttpCallback so that every HttpFactory.request made here with this activity as
 * callback reports back to onFinish.
 */
public class CenterView extends BaseActivity implements HttpCallback {
    private Button menu;
    private Button edit;
    private Button start;
    private Button logout;
    /**
     * Profile shown on screen, null until a user is signed in; every listener that builds a
     * request reads its uid, and those listeners are only attached by initdata once it is set.
     */
    private UserInfo userinfo;
    private ImageView userheader;
    private TextView fans;
    private TextView foucs;
    private TextView username;
    private TextView location;
    private TextView pubtrip;
    private TextView pritrip;
    private TextView friendtrip;
    private TextView want;
    private DBHelper db;
    /**
     * The stored trip kept from the database in onCreate, or null when none was found;
     * foundGPSListener uses it to resume or end that trip.
     */
    private Trip temptrips;
    /**
     * Rows returned by querystartTripData; only element 0 is kept, as temptrips.
     */
    private Trip[] datatrips;
    /**
     * Which trip list was last requested (0 public, 2 private, 3 friends-only, 4 liked); set by
     * the list listeners and copied into the intent when the SEEMYTRIP or GOODLIST reply arrives.
     */
    private int click = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        db = new DBHelper(this);
        db.getInstance();
        // finish() only marks the activity to close; the rest of onCreate still runs, so the views
        // below are still looked up. Unlike onResume, this check leaves Configs.closepage
        // unchanged.
        if (Configs.closepage > 0) {
            finish();
        }
        userheader = ((ImageView) findViewById(R.id.userlogo));
        menu = ((Button) findViewById(R.id.menu));
        start = ((Button) findViewById(R.id.start));
        edit = ((Button) findViewById(R.id.edit));
        fans = ((TextView) findViewById(R.id.fans));
        foucs = ((TextView) findViewById(R.id.focus));
        username = ((TextView) findViewById(R.id.nickname));
        location = ((TextView) findViewById(R.id.location));
        want = ((TextView) findViewById(R.id.want));
        pubtrip = ((TextView) findViewById(R.id.pubtrip));
        pritrip = ((TextView) findViewById(R.id.pritrip));
        friendtrip = ((TextView) findViewById(R.id.friendtrip));
        logout = ((Button) findViewById(R.id.logout));
        logout.setVisibility(View.VISIBLE);

        // With a signed-in user, the screen is first drawn from the cached Configs.sysuser, then a
        // GETPERSONINFO request for that uid is sent so onFinish can redraw it with fresh values.
        if (Configs.sysuser != null) {
            userinfo = Configs.sysuser;
            initdata();
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The uid is turned into its decimal string, e.g. 42 becomes "42".
            paramsMap.put("UID", new StringBuilder(String.valueOf(Configs.sysuser.uid)).toString());
            paramsMap.put("Tag", "0");
            HttpFactory.request(Type.GETPERSONINFO, paramsMap, this);
        }

        // Logout clears the in-memory user and writes autologin = 0 to the "data" preferences. It
        // then returns to HomeView with CLEAR_TOP and NEW_TASK so the screens above it are
        // removed.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtil.reset();
                Configs.sysuser = null;
                Configs.currentlayout = 0;
                SharedPreferences userword = getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedata = userword.edit();
                sharedata.putInt("autologin", 0);
                // commit() writes synchronously, so the value is stored before HomeView starts.
                sharedata.commit();
                Intent intent = new Intent(CenterView.this, HomeView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Picks the start button background from the trip state: Configs.check == 1 gives
        // starttrips, and a set Configs.tripid gives striping.
        if (Configs.check == 1) {
            start.setBackgroundResource(R.drawable.starttrips);
        } else {
            if (Configs.tripid != null) {
                start.setBackgroundResource(R.drawable.striping);
            } else {
                // Runs only when Configs.check is not 1 and no tripid is set. The first stored
                // trip is kept as temptrips and every later one is passed to db.overtrip; with
                // three rows, row 0 is kept and rows 1 and 2 are passed on.
                datatrips = db.querystartTripData();
                if (datatrips != null && datatrips.length > 0) {
                    int count = datatrips.length;
                    temptrips = datatrips[0];
                    if (datatrips != null && count > 0) {
                        for (int i = 1; i < count; i++) {
                            db.overtrip(datatrips[i].tripid);
                        }
                    }
                }
                // Whether temptrips is null or its check is 2 or anything else, the background
                // here is starttrips; the choice between resuming and starting anew is made on
                // click in foundGPSListener.
                if (temptrips == null) {
                    start.setBackgroundResource(R.drawable.starttrips);
                } else {
                    if (temptrips.check == 2) {
                        start.setBackgroundResource(R.drawable.starttrips);
                    } else {
                        start.setBackgroundResource(R.drawable.starttrips);
                    }
                }
            }
        }


        // Without a user, every counter shows (0), the place shows the unknown-place string and
        // the avatar uses the bundled small user image.
        if (userinfo != null) {
            initdata();
        } else {
            userheader.setImageResource(R.drawable.user_small);
            location.setText(getString(R.string.unkownplace));
            fans.setText(new StringBuilder(String.valueOf(getString(R.string.fans))).append("(0)").toString());
            foucs.setText(new StringBuilder(String.valueOf(getString(R.string.foucs))).append("(0)").toString());
            want.setText(new StringBuilder(String.valueOf(getString(R.string.want))).append("(0)").toString());
            pubtrip.setText(new StringBuilder(String.valueOf(getString(R.string.publics))).append("(0)").toString());
            pritrip.setText(new StringBuilder(String.valueOf(getString(R.string.privates))).append("(0)").toString());
            friendtrip.setText(new StringBuilder(String.valueOf(getString(R.string.friends))).append("(0)").toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (Configs.sysuser != null) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("UID", new StringBuilder(String.valueOf(Configs.sysuser.uid)).toString());
            paramsMap.put("Tag", "0");
            HttpFactory.request(Type.GETPERSONINFO, paramsMap, this);
        }
        // The flag is reset to 0 before finishing, so a later CenterView reaching the check in
        // onCreate is not closed by the same value.
        if (Configs.closepage > 0) {
            Configs.closepage = 0;
            finish();
        }
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back always goes to HomeView with currentlayout set to 0 and consumes the key by returning
     * true; all other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean judge;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Configs.currentlayout = 0;
            Intent intent = new Intent(CenterView.this, HomeView.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            judge = super.onKeyDown(keyCode, event);
        }
        return judge;
    }

    /**
     * Called for each request made here. threadName must equal a Type constant name, since
     * Type.valueOf throws IllegalArgumentException for any other string. On failure, the loading
     * dialog is cancelled and a network error toast is shown, whatever the request was.
     */
    public void onFinish(boolean success, String respond, String threadName) {
        if (success) {
            Type type = Type.valueOf(threadName);
            Gson gson = new Gson();
            TripInfo tripinfo;
            RecommandInfo recommandInfo;
            UserInfo userinfos;
            RecommandInfo recommandinfo;    //粉丝
            Intent intent;
            Bundle bundle;
            switch (type) {
                // Reply to one of the three trip-list listeners. The trip list, the click value
                // they set and the current userinfo go to MyServerTripView, and this activity
                // stays open underneath.
                case SEEMYTRIP:
                    IDialog.cancelDialog();
                    tripinfo = gson.fromJson(respond, TripInfo.class);
                    intent = new Intent(this, MyServerTripView.class);
                    bundle = new Bundle();
                    bundle.putSerializable("tripinfo", tripinfo);
                    bundle.putInt("click", click);
                    bundle.putInt("gonkai", 2);
                    bundle.putSerializable("userinfo", userinfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;

                // FOLLOWLIST and FANLIST open their list screen for this user's uid with from = 2,
                // then finish this activity, unlike the trip lists.
                case FOLLOWLIST:

                    IDialog.cancelDialog();
                    recommandInfo = gson.fromJson(respond, RecommandInfo.class);
                    intent = new Intent(this, FollowView.class);
                    bundle = new Bundle();
                    bundle.putSerializable("recommandinfo", recommandInfo);
                    bundle.putString("uid", new StringBuilder(String.valueOf(userinfo.uid)).toString());
                    bundle.putInt("from", 2);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    break;


                case FANLIST:
                    IDialog.cancelDialog();
                    recommandinfo = gson.fromJson(respond, RecommandInfo.class);
                    intent = new Intent(this, FansView.class);
                    bundle = new Bundle();
                    bundle.putSerializable("recommandinfo", recommandinfo);
                    bundle.putString("uid", new StringBuilder(String.valueOf(userinfo.uid)).toString());
                    bundle.putInt("from", 2);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    break;
                case GETPERSONINFO:
                    // Gson returns null for an empty reply. In that case Configs.sysuser and
                    // userinfo are kept, and the screen keeps its previous values.
                    userinfos = gson.fromJson(respond, UserInfo.class);
                    if (userinfos != null) {
                        // Storing the new profile in Configs.sysuser means the next onResume
                        // requests the same uid, and later screens see the fresh data.
                        Configs.sysuser = userinfos;
                        userinfo = userinfos;
                        initdata();
                    }
                    break;
                // Reply to tab4Listener, handled the same way as SEEMYTRIP, with click = 4.
                case GOODLIST:
                    IDialog.cancelDialog();
                    tripinfo = gson.fromJson(respond, TripInfo.class);
                    intent = new Intent(this, MyServerTripView.class);
                    bundle = new Bundle();
                    bundle.putSerializable("tripinfo", tripinfo);
                    bundle.putInt("click", click);
                    bundle.putInt("gonkai", 2);
                    bundle.putSerializable("userinfo", userinfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                default:
                    break;

            }
        } else {
            IDialog.cancelDialog();
            Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles menu item ids: 3 does nothing, 5 closes the screen only when no user is signed in, 6
     * asks to exit, and every other id closes the screen.
     */
    protected void onMenuAction(int id) {
        switch (id) {
            case 3:
                break;
            case 5:
                if (Configs.sysuser == null) {
                    finish();
                }
                break;
            case 6:
                // With Configs.tripid set, the triping message is shown. Confirming sets
                // Configs.close = 1, stops the location service if LocationService.isRunning,
                // cancels notifications, stops the battery service and removes the stored uid;
                // this dialog has only a confirm button.
                if (Configs.tripid != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.tishi);
                    builder.setMessage(R.string.triping);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Configs.close = 1;
                            if (LocationService.isRunning) {
                                Intent locationservice = new Intent(CenterView.this, LocationService.class);
                                stopService(locationservice);
                            }
                            NotifyManager.cancelAllNotify(CenterView.this);
                            Intent batteryService = new Intent(CenterView.this, BatteryService.class);
                            stopService(batteryService);
                            SharedPreferences userdata = getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = userdata.edit();
                            // Passing null to putString removes the "uid" key from the
                            // preferences.
                            editor.putString("uid", null);
                            editor.commit();
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    // With no tripid, confirming also resets StringUtil and clears Configs.sysuser
                    // before the same service, notification and preference cleanup; the cancel
                    // button just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.tishi);
                    builder.setMessage(R.string.close_app);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            StringUtil.reset();
                            Configs.sysuser = null;
                            if (LocationService.isRunning) {
                                Intent locationservice = new Intent(CenterView.this, LocationService.class);
                                stopService(locationservice);
                            }

                            NotifyManager.cancelAllNotify(CenterView.this);
                            Intent batteryService = new Intent(CenterView.this, BatteryService.class);
                            stopService(batteryService);

                            SharedPreferences userdata = getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = userdata.edit();
                            editor.putString("uid", null);
                            editor.commit();
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * The menu key does the same toggle as menulistener, choosing between show() and cancel() by
     * isShown(), and always returns true.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!isShown()) {
            show();
        } else {
            cancel();
        }
        return true;
    }

    /**
     * Attached to the edit button by initdata when the user has no email; it opens ChooseView and
     * closes this screen.
     */
    private View.OnClickListener activationlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CenterView.this, ChooseView.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Fills every profile view from userinfo and attaches the click listeners. userinfo must be
     * non-null, since its fields are read without checks. It runs on create and again after each
     * GETPERSONINFO reply, and each run replaces the listeners set before.
     */
    public void initdata() {
        // The avatar loads only when headicon is non-empty; otherwise the current image stays.
        if (userinfo.headicon != null && userinfo.headicon.length() > 0) {
            // Picks the local file name for the avatar. With a "." in headicon it is the text
            // after the last "/", so "img/7/face.png" gives "face.png"; without one it is the uid
            // plus ".jpg", so uid 42 gives "42.jpg".
            if (userinfo.headicon.indexOf(".") > -1) {
                AsyncImageLoader userimgLoader = new AsyncImageLoader(this, userheader,
                        userinfo.headicon, 1,
                        userinfo.headicon.substring(userinfo.headicon.lastIndexOf("/") + 1, userinfo.headicon.length()));
                userimgLoader.start();
            } else {
                AsyncImageLoader userimgLoader = new AsyncImageLoader(this, userheader,
                        userinfo.headicon, 1,
                        new StringBuilder(String.valueOf(userinfo.uid)).append(".jpg").toString());
                userimgLoader.start();
            }
        }
        username.setText(userinfo.username);
        // An empty or null location shows the unknown-place string; otherwise the place label is
        // followed by the location text.
        if (userinfo.location != null && !userinfo.location.equals("")) {
            location.setText(new StringBuilder(String.valueOf(getString(R.string.place))).append(userinfo.location).toString());
        } else {
            location.setText(getString(R.string.unkownplace));
        }
        // Each counter is its label with the count in parentheses, e.g. 12 fans shows the fans
        // label followed by "(12)".
        fans.setText(new StringBuilder(String.valueOf(getString(R.string.fans))).append("(").append(userinfo.fans).append(")").toString());
        foucs.setText(new StringBuilder(String.valueOf(getString(R.string.foucs))).append("(").append(userinfo.foucs).append(")").toString());
        want.setText(new StringBuilder(String.valueOf(getString(R.string.want))).append("(").append(userinfo.favtrip).append(")").toString());
        pubtrip.setText(new StringBuilder(String.valueOf(getString(R.string.publics))).append("(").append(userinfo.opentrip).append(")").toString());
        pritrip.setText(new StringBuilder(String.valueOf(getString(R.string.privates))).append("(").append(userinfo.pritrip).append(")").toString());
        friendtrip.setText(new StringBuilder(String.valueOf(getString(R.string.friends))).append("(").append(userinfo.frionlyVisTrip).append(")").toString());


        // A non-empty email picks the edit label and editListener; no email picks the bunle label
        // and activationlistener, which opens ChooseView instead.
        if (userinfo.email != null && !userinfo.email.equals("")) {
            edit.setText(getString(R.string.edit));
        } else {
            edit.setText(getString(R.string.bunle));
        }
        menu.setOnClickListener(menulistener);
        foucs.setOnClickListener(foucsListener);
        fans.setOnClickListener(fansListener);
        pritrip.setOnClickListener(priListener);
        pubtrip.setOnClickListener(pubListener);
        friendtrip.setOnClickListener(friendListener);

        if (userinfo.email != null && !userinfo.email.equals("")) {
            edit.setOnClickListener(editListener);
        } else {
            edit.setOnClickListener(activationlistener);
        }
        start.setOnClickListener(foundGPSListener);
        want.setOnClickListener(tab4Listener);

    }

    /**
     * Start button handler. Configs.check == 1 sets Configs.goon = 1 and closes this screen, a set
     * Configs.tripid just closes it, and otherwise a new or stored trip is started.
     */
    private View.OnClickListener foundGPSListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LocationService.CHECK = 0;
            if (Configs.check == 1) {
                Configs.goon = 1;
                finish();
            } else {
                if (Configs.tripid != null) {
                    finish();
                } else {
                    SharedPreferences userdata = getSharedPreferences("data", Context.MODE_PRIVATE);
                    // A stored level from 1 to 20 blocks the start and shows starttripfail. 0, the
                    // default when nothing was saved, and any value above 20 let it go on, so 15
                    // is blocked and 21 is allowed.
                    int batterylevel = userdata.getInt("batterylevel", 0);
                    if (batterylevel > 0 && batterylevel <= 20) {
                        Dialog dialogs = new AlertDialog.Builder(CenterView.this)
                                .setTitle(R.string.tishi)
                                .setMessage(R.string.starttripfail)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                    }
                                })
                                .create();
                        dialogs.show();
                    } else {
                        MobclickAgent.onEvent(CenterView.this, "TripStart");
                        // No stored trip: a fresh trip begins in ChooseTypeView with gpsfrom = 3
                        // and no trip icon.
                        if (temptrips == null) {
                            Configs.gpsfrom = 3;
                            Configs.tripicon = null;
                            Intent intent = new Intent(CenterView.this, ChooseTypeView.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // A stored trip with check == 2 resumes at once: the row is passed to
                            // db.goontrip and its saved values are copied into Configs before
                            // StarttripView opens.
                            if (temptrips.check == 2) {
                                db.goontrip(temptrips.tripid);
                                Configs.tripid = temptrips.tripid;
                                Configs.startlocstr = temptrips.coordinate;
                                Configs.countstr = temptrips.momentcount;
                                // triplength must hold an integer string, since it goes through
                                // both parseInt and parseDouble; "12.5" would throw
                                // NumberFormatException at parseInt. triptime and the three moment
                                // counts must be integer strings too.
                                Configs.lengthstrs = Integer.parseInt(temptrips.triplength);
                                Configs.lengthstr = Double.parseDouble(temptrips.triplength);
                                Configs.starttriptime = temptrips.createtime;
                                Configs.time = Integer.parseInt(temptrips.triptime);
                                Configs.pictime = Integer.parseInt(temptrips.picmomentcount);
                                Configs.mestime = Integer.parseInt(temptrips.messagemomentcount);
                                Configs.calltime = Integer.parseInt(temptrips.callmomentcount);
                                // The image is used only when it is not null, empty or the literal
                                // text "null"; otherwise Configs.tripicon keeps its value.
                                if (temptrips.s_DefaultImage != null && !temptrips.s_DefaultImage.equals("")
                                        && !temptrips.s_DefaultImage.equals("null")) {
                                    Configs.tripicon = temptrips.s_DefaultImage;
                                }

                                Intent intent = new Intent(CenterView.this, StarttripView.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any other stored trip asks the user. Continuing copies the same
                                // values into Configs as the check == 2 path, without calling
                                // db.goontrip. Choosing a new trip ends the stored one first.
                                AlertDialog.Builder builder = new AlertDialog.Builder(CenterView.this);
                                builder.setTitle(R.string.tishi);
                                builder.setMessage(R.string.unfinishtrip);
                                builder.setPositiveButton(R.string.goontrip, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Configs.tripid = temptrips.tripid;
                                        Configs.startlocstr = temptrips.coordinate;
                                        Configs.countstr = temptrips.momentcount;
                                        Configs.lengthstrs = Integer.parseInt(temptrips.triplength);
                                        Configs.lengthstr = Double.parseDouble(temptrips.triplength);
                                        Configs.starttriptime = temptrips.createtime;
                                        Configs.time = Integer.parseInt(temptrips.triptime);
                                        Configs.pictime = Integer.parseInt(temptrips.picmomentcount);
                                        Configs.mestime = Integer.parseInt(temptrips.messagemomentcount);
                                        Configs.calltime = Integer.parseInt(temptrips.callmomentcount);
                                        if (temptrips.s_DefaultImage != null && !temptrips.s_DefaultImage.equals("")
                                                && !temptrips.s_DefaultImage.equals("null")) {
                                            Configs.tripicon = temptrips.s_DefaultImage;
                                        }
                                        Intent intent = new Intent(CenterView.this, StarttripView.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.setNegativeButton(R.string.newtrip, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Ends the stored trip, writes removefirst = 0 to the
                                        // "data" preferences and clears the trip icon before the
                                        // user chooses a new trip type.
                                        db.overtrip(temptrips.tripid);
                                        SharedPreferences userword = getSharedPreferences("data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor sharedata = userword.edit();
                                        sharedata.putInt("removefirst", 0);
                                        sharedata.commit();
                                        Configs.tripicon = null;
                                        Intent intent = new Intent(CenterView.this, ChooseTypeView.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                }
            }
        }
    };
    private View.OnClickListener editListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the edit screen with the current userinfo without finishing, so onResume
            // fetches the profile again on return.
            Intent intent = new Intent(CenterView.this, EditInformationView.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("userinfo", userinfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    private View.OnClickListener menulistener = new View.OnClickListener() {
        public void onClick(View v) {
            // The on-screen menu button toggles between show() and cancel() by isShown(), like the
            // menu key in onPrepareOptionsMenu.
            if (!isShown()) {
                show();
            } else {
                cancel();
            }
        }
    };

    //粉丝
    private View.OnClickListener fansListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The fans and follows lists always start at page 1 through Configs.curpage. The
            // loading dialog shown after the request is cancelled in onFinish when the reply
            // arrives.
            Configs.curpage = 1;
            HttpFactory.request(Type.FANLIST, HttpFactory
                    .getParamMapFans(1, new StringBuilder(
                                    String.valueOf(userinfo.uid)).toString()),
                    CenterView.this);
            IDialog.showDialog(CenterView.this, getResources().getString(
                    R.string.loading));
        }
    };

    //关注
    private View.OnClickListener foucsListener = new View.OnClickListener() {
        public void onClick(View v) {
            Configs.curpage = 1;
            HttpFactory.request(Type.FOLLOWLIST,
                    HttpFactory.getParamMapFans(1, new StringBuilder(
                                    String.valueOf(userinfo.uid)).toString()),
                    CenterView.this);
            IDialog.showDialog(CenterView.this, getResources().getString(
                    R.string.loading));
        }
    };

    //私有行程
    private View.OnClickListener priListener = new View.OnClickListener() {
        public void onClick(View v) {
            // click matches the visibility argument passed to getParamForMyTrip: 2 here, 0 for
            // public, 3 for friends-only. onFinish reads click later, so it is set before the
            // request goes out.
            click = 2;
            Configs.curpage = 1;
            // 获取用户私有行程
            HttpFactory.request(Type.SEEMYTRIP, HttpFactory
                            .getParamForMyTrip(
                                    Configs.curpage,
                                    new StringBuilder(String
                                            .valueOf(userinfo.uid))
                                            .toString(), 2, ""),
                    CenterView.this);
            IDialog.showDialog(CenterView.this,
                    getResources().getString(R.string.loading));
        }
    };

    //公开行程
    private View.OnClickListener pubListener = new View.OnClickListener() {
        public void onClick(View v) {
            click = 0;
            Configs.curpage = 1;
            // 获取用户公开行程
            HttpFactory.request(Type.SEEMYTRIP, HttpFactory
                            .getParamForMyTrip(
                                    Configs.curpage,
                                    new StringBuilder(String.valueOf(userinfo.uid)).toString(),
                                    0, ""),
                    CenterView.this);
            IDialog.showDialog(CenterView.this,
                    getResources().getString(R.string.loading));
        }
    };

    //好友可见行程
    private View.OnClickListener friendListener = new View.OnClickListener() {
        public void onClick(View v) {
            click = 3;
            Configs.curpage = 1;
            // 获取用户好友可见行程
            HttpFactory.request(Type.SEEMYTRIP, HttpFactory
                            .getParamForMyTrip(
                                    Configs.curpage,
                                    new StringBuilder(String.valueOf(userinfo.uid)).toString(),
                                    3, ""),
                    CenterView.this);
            IDialog.showDialog(CenterView.this,
                    getResources().getString(R.string.loading));
        }
    };

    //点赞
    private View.OnClickListener tab4Listener = new View.OnClickListener() {
        public void onClick(View v) {
            // Liked trips use GOODLIST with click = 4 and pass the uid to getParamForMyGood as is,
            // not as a string.
            click = 4;
            Configs.curpage = 1;
            // 获取好评行程
            HttpFactory.request(Type.GOODLIST, HttpFactory
                            .getParamForMyGood(Configs.curpage, userinfo.uid),
                    CenterView.this);
            IDialog.showDialog(CenterView.this,
                    getResources().getString(R.string.loading));
        }
    };

}
