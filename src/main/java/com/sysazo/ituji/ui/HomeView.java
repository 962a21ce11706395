/*
 * Drives the home screen: a ListView of trips whose source is picked by triptype, plus controls to
 * start or resume a trip and to leave the app. The popup's newest, recommend and hot items set
 * triptype 0, 1 and 2, search sets 3, nearby 4 and followed 5. Browse and followed lists are read
 * from DBHelper one page of num rows at a time. When a page is missing, initData asks HttpFactory
 * for it, and onFinish stores the reply with its comments before calling initData again to draw
 * from the cache. Search and nearby replies skip the cache, are appended to trips, the list both
 * adapters read, and are shown through searchadapter. The fields page, triptype, loadBool and
 * nextpage are shared by the scroll listener, the refresh button and onFinish, and per-triptype
 * refresh times in the "data" preferences are written by committime and read back by showtime.
 */
package com.sysazo.ituji.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengUpdateListener;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Comment;
import com.sysazo.ituji.domain.Download;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.ScreenInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripInfo;
import com.sysazo.ituji.domain.TripLocus;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.location.LocationService;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.HttpRequest;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.service.BatteryService;
import com.sysazo.ituji.service.CheckNewsService;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.StringUtil;
import com.sysazo.ituji.tools.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeView extends BaseActivity implements HttpCallback,
        LocationService.LocationChangeListener, UmengUpdateListener {

    /**
     * Message codes for reshandler. START puts the list header into its loading state; OVER, or
     * any other value, puts it back and redraws the refresh time.
     */
    final int START = 333;
    final int OVER = 900;
    /**
     * Longitude and latitude, as text, from the first fix passed to onCurrentLocation; loc holds
     * the longitude. Both are static, so they outlive this activity, and nearby requests are sent
     * only while both are non-null.
     */
    private static String loc = null;
    private static String lat = null;
    private RelativeLayout home;
    private RelativeLayout searchView;
    private EditText keyword;
    private Button searchbutton;
    private ListView listView;
    private Button menu;
    private TextView menu_list;
    private Button gototop;
    private Button start;
    private Button goback;
    private ImageView notrip;
    private ImageView starthelp;
    private ImageView refreshView;
    private ImageView bannerView;
    private TextView timeView;
    private ProgressBar progressBar;
    private ImageView lineView;
    /**
     * Rows shown by both adapters. Loading page 1 replaces it with a new list and later pages
     * append to it, so index i sits at list position i + 1, after the header.
     */
    private List<Trip> trips = null;
    private DBHelper db;
    /**
     * Unfinished trips read from the database in onCreate. Only the first is kept in temptrips for
     * resuming, and every other one is ended at once.
     */
    private Trip[] datatrips;
    /**
     * The unfinished trip that the start button and the resume dialog act on. When it is null, the
     * start button opens ChooseTypeView instead.
     */
    private Trip temptrips;
    private TripLocus[] tripLocus;
    private Moment[] moments;
    /**
     * Taken from the showtip extra. A value of 1 shows the start-help image on the first page, and
     * 2 asks at once whether to resume an unfinished trip. Most taps reset it to 0.
     */
    private int showtype = 0;
    private int show = 0;
    private int width = 0;
    /**
     * Splash image id saved under loadimgid. A SCREENIMG reply with a different id saves the new
     * one and starts a new download.
     */
    private int imgid = 0;
    /**
     * Last parsed page reply. Its totalpage is copied to Configs.totalpage and compared with page
     * to decide when the footer goes.
     */
    private TripInfo tripinfo;
    /**
     * Last page read from the local trip cache by initData or initDatas. When it is null or empty,
     * the page has to be fetched from the server.
     */
    private Trip[] strip;
    /**
     * Position for setSelection after a page is shown, computed as (page - 1) * 10, so page 3
     * gives position 20. onScroll also overwrites it with the first visible position.
     */
    private int size = 0;
    /**
     * Current page, counted from 1. The scroll listener increments it before a bottom load, and a
     * failed request takes it back while it is above 1.
     */
    private int page = 1;
    /**
     * Which list is shown, 0 to 5 as set by the popup and search. It starts at -1 until loaddata
     * sets 1. It picks both the request type and the resershtime key used by showtime and
     * committime.
     */
    private int triptype = -1;
    /**
     * Rows per page asked of the local cache by queryBorrowtrip.
     */
    private int num = 10;
    /**
     * Set by onScroll while the last position is visible. onScrollStateChanged starts a bottom
     * load only when this is true as scrolling stops.
     */
    private boolean isRefreshFoot = false;
    /**
     * Cleared when a bottom load starts so that onScroll stops updating isRefreshFoot. It is set
     * again by initData when cached rows are drawn and at the start of onFinish.
     */
    private boolean loadBool = true;
    /**
     * Blocks a second bottom load while one is pending. It is cleared before the next page is
     * asked for, and set again by a reply or failure in onFinish or by initData drawing cached
     * rows.
     */
    private boolean nextpage = true;
    /**
     * Trip whose avatar or cover was last tapped. The GETPERSONINFO reply compares its uid with
     * the logged-in user to pick the profile screen.
     */
    private Trip currenttrip;
    /**
     * Current list-type popup. Each initPopWindow call replaces it, and scrolling, refresh, item
     * clicks and most buttons dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Last list request kept for cancelling. Leaving the search view cancels it; initData, search
     * and refresh reassign it.
     */
    private HttpRequest request = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Global flags read elsewhere in the app. Configs.close is set to 1 only when the user
        // confirms leaving during a recording trip.
        Configs.currentlayout = 0;
        Configs.close = 0;
        // android友盟功能初始化
        MobclickAgent.update(this);
        // Allows update checks over any network, not only Wi-Fi. Results arrive in
        // onUpdateReturned.
        MobclickAgent.setUpdateOnlyWifi(false);
        home = (RelativeLayout) findViewById(R.id.home);
        searchView = (RelativeLayout) findViewById(R.id.search);
        listView = (ListView) findViewById(R.id.listview);
        keyword = (EditText) findViewById(R.id.keyword);
        searchbutton = (Button) findViewById(R.id.seacrch_view);
        menu = (Button) findViewById(R.id.menu);
        gototop = (Button) findViewById(R.id.gototop);
        menu_list = (TextView) findViewById(R.id.menu_list);
        start = (Button) findViewById(R.id.start);
        goback = (Button) findViewById(R.id.goback);
        notrip = (ImageView) findViewById(R.id.notrip);
        starthelp = (ImageView) findViewById(R.id.starthelp);
        // The header layout becomes list position 0, which is why item clicks subtract one from
        // the position. It holds the refresh icon, banner, refresh time and progress bar.
        View headerView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.list_headers, null);
        refreshView = (ImageView) headerView.findViewById(R.id.refresh_view);
        bannerView = (ImageView) headerView.findViewById(R.id.banner_view);
        timeView = (TextView) headerView.findViewById(R.id.refresh_time_view);
        progressBar = (ProgressBar) headerView
                .findViewById(R.id.head_progressBar);
        // A banner saved under the "banner" key replaces the default list background. If
        // BitmapManager returns no bitmap, the file is deleted and the key cleared, so the next
        // start uses the default drawable. Any exception keeps the default already set.
        SharedPreferences screen = getSharedPreferences("data", 0);
        String path = screen.getString("banner", null);
        bannerView.setImageResource(R.drawable.tm);
        listView.setBackgroundResource(R.drawable.banner);
        if (path != null) {
            try {
                // The bitmap is registered under its path with putBitmap and then read back with
                // getBitmap for that same path. A null result is treated as a broken file.
                BitmapManager.getInstance().putBitmap(path, 1);
                Bitmap bitmap = BitmapManager.getInstance().getBitmap(path);
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(bitmap);
                    listView.setBackgroundDrawable(drawable);
                } else {
                    FileUtils.deleteImagefile(path);
                    listView.setBackgroundResource(R.drawable.banner);
                    FileUtils.deleteImagefile(path);
                    SharedPreferences.Editor sharedata = getSharedPreferences(
                            "data", 0).edit();
                    sharedata.putString("banner", null);
                    sharedata.commit();
                }
            } catch (Exception ex) {
            }
        }
        // Recommend, triptype 1, is the first list shown, so its refresh time is read from
        // resershtime1. TimeUtil.getTimetosecond turns that value and the current time into the
        // header text.
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        String data = sharedata.getString("resershtime1", null);
        if (data != null && !data.equals("")) {
            String time = TimeUtil.getTimetosecond(this, TimeUtil.gettime(),
                    data);
            timeView.setText(time);
        }
        // Must come before any setAdapter call, because older ListView versions reject header
        // views once an adapter is set.
        listView.addHeaderView(headerView);
        // getInt returns 0 when showtip is absent, so only an extra of 1 or 2 changes behaviour.
        Bundle showtemp = this.getIntent().getExtras();
        // 获取Bundle的信息
        if (showtemp != null) {
            showtype = showtemp.getInt("showtip");
        }
        // 得到屏幕的大小
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Only widths of exactly 640 or 800 pixels ask for those image sizes. Any other width,
        // such as 720 or 1080, asks for the 480 images.
        width = dm.widthPixels;
        SharedPreferences loadimg = getSharedPreferences("data", 0);
        imgid = loadimg.getInt("loadimgid", 0);
        String size = "480";
        if (width == 480) {
            size = "480";
        } else if (width == 640) {
            size = "640";
        } else if (width == 800) {
            size = "800";
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Asks for the splash and banner image URLs. The SCREENANDBANNER reply in onFinish starts
        // downloads named "sc" and "banner".
        paramsMap.put("Plat", "2");
        paramsMap.put("Size", size);
        // 屏幕开机图片和banner图片下载
        HttpFactory.request(Type.SCREENANDBANNER, paramsMap, this);
        // The database helper must exist before loaddata and the unfinished-trip queries below.
        db = new DBHelper(this);
        db.getInstance();
        Intent checkNews = new Intent(this, CheckNewsService.class);
        // The static isRunning flag avoids starting the news service again when it is already
        // running.
        if (!CheckNewsService.isRunning) {
            startService(checkNews);
        }
        // Shows cached recommend rows, if any, before the start button state is worked out.
        loaddata();
        // Configs.check of 1 or a known Configs.tripid means a trip is already active, and only
        // the button image changes. Otherwise the database is asked for unfinished trips.
        if (Configs.check == 1) {
            start.setBackgroundResource(R.drawable.starttrips);
        } else if (Configs.tripid != null) {
            start.setBackgroundResource(R.drawable.striping);
        } else {
            datatrips = db.querystartTripData();
            if (datatrips != null && datatrips.length > 0) {
                int length = datatrips.length;
                temptrips = datatrips[0];
                tripLocus = db.queryAllTripLocusData("T" + temptrips.tripid);
                moments = db.queryAllMomentData(temptrips.tripid);
                // 清理除第一条之外的其他未完成行程
                if (datatrips != null && length > 0) {
                    // The loop starts at 1, so every unfinished trip except the first is ended
                    // through db.overtrip, leaving at most one that can be resumed.
                    for (int k = 1; k < length; k++) {
                        db.overtrip(datatrips[k].tripid);
                    }
                }
            }
            if (temptrips == null) {
                start.setBackgroundResource(R.drawable.starttrips);
            } else {
                if (temptrips.check == 2) {
                    start.setBackgroundResource(R.drawable.starttrips);
                } else {
                    start.setBackgroundResource(R.drawable.starttrips);
                }
                // With showtip 2, the user is asked at once whether to resume temptrips. Cancel
                // only clears showtype, and the trip stays unfinished.
                if (showtype == 2) {
                    AlertDialog.Builder startApplication = new AlertDialog.Builder(
                            this);
                    startApplication.setTitle("温馨提示");
                    startApplication.setMessage("你有未完成的行程?");
                    startApplication.setPositiveButton("继续行程",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Resuming copies the saved trip into Configs for
                                    // StarttripView. triplength is parsed both as int and as
                                    // double, and triptime and the three moment counts as ints, so
                                    // each must hold an integer string or parseInt throws. An icon
                                    // of empty or "null" text is ignored, keeping the previous
                                    // Configs.tripicon.
                                    showtype = 0;
                                    Configs.tripid = temptrips.tripid;
                                    Configs.startlocstr = temptrips.coordinate;
                                    Configs.countstr = temptrips.momentcount;
                                    Configs.lengthstrs = Integer
                                            .parseInt(temptrips.triplength);
                                    Configs.lengthstr = Double
                                            .parseDouble(temptrips.triplength);
                                    Configs.starttriptime = temptrips.createtime;
                                    Configs.time = Integer
                                            .parseInt(temptrips.triptime);
                                    Configs.pictime = Integer
                                            .parseInt(temptrips.picmomentcount);
                                    Configs.mestime = Integer
                                            .parseInt(temptrips.messagemomentcount);
                                    Configs.calltime = Integer
                                            .parseInt(temptrips.callmomentcount);
                                    if (temptrips.s_DefaultImage != null
                                            && !temptrips.s_DefaultImage
                                                    .equals("")
                                            && !temptrips.s_DefaultImage
                                                    .equals("null")) {
                                        Configs.tripicon = temptrips.s_DefaultImage;
                                    }
                                    Intent locationserver = new Intent(
                                            HomeView.this, StarttripView.class);
                                    // This activity finishes after starting StarttripView, so it
                                    // is not left under the trip screen.
                                    startActivity(locationserver);
                                    finish();
                                }
                            });
                    startApplication.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    showtype = 0;
                                    dialog.dismiss();
                                }
                            });
                    startApplication.show();
                }
            }
        }
        // loaddata left triptype at 1 and page at 1, or at the first cached row's type. initData
        // either draws the cached rows again or, when none are cached, asks the server and shows
        // the loading dialog.
        initData(triptype, page);
        // The "more" footer is added only here, for the first recommend page. Footers that
        // onFinish removes later are not added back.
        if (page == 1 && triptype == 1) {
            moreView();
            listView.addFooterView(searchMore);
        }
        menu_list.setText("推荐");
        menu.setOnClickListener(menulistener);
        menu_list.setOnClickListener(menulistlistener);
        bannerView.setOnClickListener(bannerListener);
        refreshView.setOnClickListener(resershListener);
        searchbutton.setOnClickListener(searchtripListener);
        // DURATION is set before the service starts. onCurrentLocation stops the service again
        // after the first non-null fix.
        LocationService.DURATION = 1000;
        Intent location = new Intent(HomeView.this, LocationService.class);
        if (!LocationService.isRunning) {
            startService(location);
        }
        LocationService.setLocationListener(this);
        start.setOnClickListener(foundGPSListener);
        gototop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        // Leaving the search view works like back in onKeyDown: show the home list, switch to
        // recommend page 1 from the cache, show its refresh time and cancel the pending request.
        // Nothing happens when home is already visible.
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtype = 0;
                starthelp.setVisibility(View.GONE);
                if (home.getVisibility() != View.VISIBLE) {
                    home.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    page = 1;
                    triptype = 1;
                    menu_list.setText("推荐");
                    initDatas(triptype, page);
                    SharedPreferences sharedata = getSharedPreferences("data", 0);
                    String data = sharedata.getString("resershtime1", null);
                    if (data != null && !data.equals("")) {
                        String time = TimeUtil.getTimetosecond(HomeView.this,
                                TimeUtil.gettime(), data);
                        timeView.setText(time);
                    }
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
    }

    /**
     * Shows page curpage of the given list type, from the cache or the server. The cache is
     * queried before page takes curpage, and when rows come back page is taken from the first
     * row's type field. Cached rows go onto trips, which page 1 first replaces. When nothing is
     * cached, types 0 to 2 send BORROWTRIP, 3 sends SEARHTRIP with the URL-encoded keyword, 4
     * sends LEASTTRIP if a location is known, and 5 sends FOCUSTUJI for the logged-in user.
     * onFinish stores the reply and calls back here.
     */
    private void initData(int type, int curpage) {
        strip = db.queryBorrowtrip(type, page, num);
        page = curpage;
        if (page == 1) {
            trips = new ArrayList<Trip>();
        }
        Trip temptrip;
        if (strip != null && strip.length > 0) {
            for (int i = 0; i < strip.length; ++i) {
                temptrip = strip[i];
                if (i == 0) {
                    page = temptrip.type;
                }
                trips.add(temptrip);
            }
            // 显示刷新时间
            showtime();
            // Binding the adapter on page 1 resets the list. Later pages only notify, so the rows
            // stay in place before setSelection moves to the new page.
            if (page == 1) {
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            nextpage = true;
            loadBool = true;
            listView.setOnScrollListener(scrollListener);
            // Moves to the first position of the page just shown, for example (2 - 1) * 10 = 10
            // for page 2.
            size = (page - 1) * 10;
            listView.setSelection(size);
            if (page == 1) {
                if (showtype == 1) {
                    starthelp.setVisibility(View.VISIBLE);
                } else {
                    starthelp.setVisibility(View.GONE);
                }
            }
        } else {
            // Browse lists send the type as text, for example "2" for triptype 2. The reply is
            // BORROWTRIP in onFinish.
            if (type <= 2) {
                request = HttpFactory.request(Type.BORROWTRIP,
                        HttpFactory.getParamForBowser(page, type + ""), this);
                if (page == 1) {
                    // The refresh time is stamped only for page 1, under the key for the current
                    // triptype.
                    committime();
                }
                IDialog.showDialog(this, "正在加载数据,请稍候......");
            } else if (type == 3) {
                try {
                    triptype = 3;
                    // The keyword is URL-encoded as UTF-8. Java always supports UTF-8, so the
                    // catch below is not reached in practice.
                    String keys = URLEncoder.encode(keyword.getText()
                            .toString(), "utf-8");
                    request = HttpFactory.request(Type.SEARHTRIP,
                            HttpFactory.getParamForSearch(page, keys), this);
                    if (page == 1) {
                        committime();
                    }
                    IDialog.showDialog(this, "正在加载数据,请稍候......");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (type == 4) {
                if (loc != null && lat != null) {
                    triptype = 4;
                    request = HttpFactory.request(Type.LEASTTRIP,
                            HttpFactory.getParamForNear(page, loc, lat), this);
                    if (page == 1) {
                        committime();
                    }
                    IDialog.showDialog(this, "正在加载数据,请稍候......");
                } else {
                    Toast.makeText(HomeView.this, "获取周边位置失败,稍后重试!",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (type == 5) {
                triptype = 5;
                // Needs a logged-in user, since Configs.sysuser is read for its uid.
                request = HttpFactory.request(Type.FOCUSTUJI,
                        HttpFactory.getParamForAttention(page,
                                Configs.sysuser.uid + ""), this);
                if (page == 1) {
                    committime();
                }
                IDialog.showDialog(this, "正在加载数据,请稍候......");
            }
        }
    }

    /**
     * Cache-only form of initData: draws the cached page and never asks the server. It shows no
     * dialog and leaves nextpage and loadBool unchanged. When the cache is empty, trips is still
     * replaced on page 1, but no adapter is set.
     */
    private void initDatas(int type, int curpage) {
        strip = db.queryBorrowtrip(type, page, num);
        page = curpage;
        if (page == 1) {
            trips = new ArrayList<Trip>();
        }
        Trip temptrip;
        if (strip != null && strip.length > 0) {
            for (int i = 0; i < strip.length; ++i) {
                temptrip = strip[i];
                if (i == 0) {
                    page = temptrip.type;
                }
                trips.add(temptrip);
            }
            // Always binds adapter, which also replaces searchadapter after a search or nearby
            // list.
            listView.setAdapter(adapter);
            listView.setOnScrollListener(scrollListener);
            size = (page - 1) * 10;
            listView.setSelection(size);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent session tracking; each onResume call here is paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    /**
     * Resets to page 1 of the recommend list from the cache only, then shows when that list was
     * last refreshed.
     */
    public void loaddata() {
        page = 1;
        triptype = 1;
        menu_list.setText("推荐");
        initDatas(triptype, page);
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        String data = sharedata.getString("resershtime1", null);
        if (data != null && !data.equals("")) {
            String time = TimeUtil.getTimetosecond(HomeView.this,
                    TimeUtil.gettime(), data);
            timeView.setText(time);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the MobclickAgent session that onResume opened.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back on the home list asks before leaving. During a recording trip, confirming sets
     * Configs.close to 1, stops the location and battery services, clears the saved uid and
     * finishes. Otherwise confirming also calls StringUtil.reset and clears Configs.sysuser. Back
     * from the search view instead returns to the cached recommend list and cancels the pending
     * request. Other keys go to the superclass, and back is always reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (home.getVisibility() == View.VISIBLE) {
                if (Configs.tripid != null) {
                    AlertDialog.Builder closeApplication = new AlertDialog.Builder(
                            HomeView.this);
                    closeApplication.setTitle("温馨提示!");
                    closeApplication.setMessage("你正在记录行程,确认退出爱途迹么?");
                    closeApplication.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Configs.close = 1;
                                    if (LocationService.isRunning) {
                                        Intent locationserver = new Intent(
                                                HomeView.this,
                                                LocationService.class);
                                        stopService(locationserver);
                                    }
                                    Intent batteryTemps = new Intent(
                                            HomeView.this, BatteryService.class);
                                    stopService(batteryTemps);
                                    SharedPreferences.Editor userdata = getSharedPreferences(
                                            "data", 0).edit();
                                    userdata.putString("uid", null);
                                    userdata.commit();
                                    finish();
                                }
                            });
                    closeApplication.show();
                } else {
                    AlertDialog.Builder closeApplication = new AlertDialog.Builder(
                            HomeView.this);
                    closeApplication.setTitle("温馨提示!");
                    closeApplication.setMessage(R.string.close_app);
                    closeApplication.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    StringUtil.reset();
                                    Configs.sysuser = null;
                                    if (LocationService.isRunning) {
                                        Intent locationserver = new Intent(
                                                HomeView.this,
                                                LocationService.class);
                                        stopService(locationserver);
                                    }
                                    Intent batteryTemps = new Intent(
                                            HomeView.this, BatteryService.class);
                                    stopService(batteryTemps);
                                    SharedPreferences.Editor userdata = getSharedPreferences(
                                            "data", 0).edit();
                                    userdata.putString("uid", null);
                                    userdata.commit();
                                    finish();
                                }
                            });
                    closeApplication.setNegativeButton(R.string.cancel, null);
                    closeApplication.show();
                }
            } else {
                home.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                page = 1;
                triptype = 1;
                menu_list.setText("推荐");
                initDatas(triptype, page);
                SharedPreferences sharedata = getSharedPreferences("data", 0);
                String data = sharedata.getString("resershtime1", null);
                if (data != null && !data.equals("")) {
                    String time = TimeUtil.getTimetosecond(HomeView.this,
                            TimeUtil.gettime(), data);
                    timeView.setText(time);
                }
                if (request != null) {
                    request.cancel();
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private TextView searchMore;

    /**
     * Builds the "more" footer: a full-width, 60-pixel-high row of centred 12sp text. onFinish
     * removes it when the last page is reached or a search page has fewer than 10 rows.
     */
    private void moreView() {
        searchMore = new TextView(this);
        searchMore.setText(R.string.searchmoreinfor);
        searchMore.setTextSize(12f);
        searchMore.setTextColor(Color.parseColor("#9EB6C6"));
        searchMore.setGravity(Gravity.CENTER);
        searchMore.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, 60));
    }

    /**
     * Handles every HttpFactory reply for this screen. threadName must be the name of a Type
     * constant, since Type.valueOf throws on any other text. On success the reply is parsed with
     * Gson by type. On failure the refresh icon is shown, the paging flags reset, a page added by
     * the scroll listener taken back, and a network error toast shown.
     */
    @Override
    public void onFinish(boolean success, String respond, String threadName) {
        Type type;
        if (success) {
            // Set before dispatch so that every successful reply lets onScroll track the bottom
            // again.
            loadBool = true;
            Gson gson;
            int size = 0;
            type = Type.valueOf(threadName);
            gson = new Gson();
            Trip temptrip;
            switch (type) {
            case SCREENANDBANNER:
                // Parse and download errors are swallowed so that a missing splash or banner never
                // affects the list.
                try {
                    // 获取下载的图片
                    Download download = gson.fromJson(respond, Download.class);
                    if (download != null) {
                        if (download.screen != null) {
                            String url = download.screen;
                            AsyncImageLoader screenimgLoader = new AsyncImageLoader(
                                    this, null, url, 0, "sc");
                            screenimgLoader.start();
                        }
                        if (download.banner != null) {
                            String url = download.banner;
                            AsyncImageLoader screenimgLoader = new AsyncImageLoader(
                                    this, null, url, 0, "banner");
                            screenimgLoader.start();
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            case BORROWTRIP:
                nextpage = true;
                IDialog.cancelDialog();
                tripinfo = gson.fromJson(respond, TripInfo.class);
                List<Trip> temp_trips = tripinfo.trips;
                // Each trip is stored with its type set to the current triptype, which is how
                // queryBorrowtrip later finds it for this list. Each comment gets its trip's id
                // before insertion. initData then reads the page back from the cache.
                if (temp_trips != null && temp_trips.size() > 0) {
                    int length = temp_trips.size();
                    for (int i = 0; i < length; ++i) {
                        temptrip = temp_trips.get(i);
                        temptrip.type = triptype;
                        db.insertBorrowTrip(temptrip);
                        List<Comment> comments = temptrip.comments;
                        if (comments != null && comments.size() > 0) {
                            int le = comments.size();
                            for (int k = 0; k < le; ++k) {
                                Comment tempcomment = comments.get(k);
                                tempcomment.tripid = temptrip.tripid;
                                db.insertPunlin(tempcomment);
                            }
                        }
                    }
                    // 显示刷新时间
                    if (page == 1) {
                        showtime();
                    }
                    Configs.totalpage = tripinfo.totalpage;
                    initData(triptype, page);
                } else if (page >= tripinfo.totalpage) {
                    // An empty page at or past totalpage drops the footer. An empty page before
                    // the last leaves the list unchanged.
                    listView.removeFooterView(searchMore);
                    break;
                } else {
                    break;
                }
                break;
            // Pull-to-refresh reply for types 0 to 2. The header leaves its loading state first.
            // If parsing throws, tripinfo keeps its previous value.
            case REBORROWTRIP:
                IDialog.cancelDialog();
                reshandler.sendEmptyMessage(OVER);
                try {
                    tripinfo = gson.fromJson(respond, TripInfo.class);
                } catch (Exception e) {
                }
                page = 1;
                // 下拉刷新路径
                if (tripinfo != null) {
                    trips = null;
                    // Cached rows of this triptype are deleted and trips is nulled before the
                    // fresh page 1 is stored, so initData rebuilds the list from the new rows
                    // only. Each trip's old comments are deleted before its new ones are inserted.
                    db.deleteTripData(triptype);
                    List<Trip> temp_trip = tripinfo.trips;
                    if (temp_trip != null && temp_trip.size() > 0) {
                        int length = temp_trip.size();
                        for (int i = 0; i < length; ++i) {
                            temptrip = temp_trip.get(i);
                            temptrip.type = triptype;
                            db.deleteBorrowPinlun(temptrip.tripid);
                            db.insertBorrowTrip(temptrip); // 刷新数据库中所有数据
                            List<Comment> comments = temptrip.comments;
                            if (comments != null && comments.size() > 0) {
                                int le = comments.size();
                                for (int k = 0; k < le; ++k) {
                                    Comment tempcomment = comments.get(k);
                                    tempcomment.tripid = temptrip.tripid;
                                    db.insertPunlin(tempcomment);
                                }
                            }
                        }
                        Configs.totalpage = tripinfo.totalpage;
                        page = 1;
                        initData(triptype, page);
                    } else if (page >= tripinfo.totalpage) {
                        listView.removeFooterView(searchMore);
                    }
                }
                // Runs even when the reply held no trips, so the header time always matches the
                // last refresh.
                showtime();
                break;
            // Search results are not cached. Configs.curpage 1 starts a new trips list, and every
            // reply is appended. The list moves to (curpage - 1) * 10, for example 20 for curpage
            // 3. The footer goes when a page has fewer than 10 rows or page equals totalpage, and
            // the notrip image shows for an empty page.
            case SEARHTRIP:
                nextpage = true;
                IDialog.cancelDialog();
                if (Configs.curpage == 1) {
                    reshandler.sendEmptyMessage(OVER);
                    trips = new ArrayList<Trip>();
                }
                menu_list.setText("搜索");
                tripinfo = gson.fromJson(respond, TripInfo.class);
                List<Trip> temp_trips_temp = tripinfo.trips;
                // Appends directly, so a later page adds to the rows of the earlier pages.
                trips.addAll(temp_trips_temp); // 添加到trips集合中
                int size_temp = 0;
                if (Configs.curpage > 1) {
                    size_temp = (Configs.curpage - 1) * 10;
                }
                if (temp_trips_temp != null && temp_trips_temp.size() > 0) {
                    if (temp_trips_temp.size() < 10) {
                        listView.removeFooterView(searchMore);
                    }
                    listView.setAdapter(searchadapter);
                    listView.setOnItemClickListener(listListener);
                    listView.setOnScrollListener(scrollListener);
                    listView.setSelection(size_temp);
                    // A non-empty result switches from the keyword form back to the list.
                    home.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    notrip.setVisibility(View.GONE);
                } else {
                    notrip.setVisibility(View.VISIBLE);
                }
                if (page == tripinfo.totalpage) {// 到最后一页时将更多的button去掉
                    listView.removeFooterView(searchMore);
                }
                Configs.totalpage = tripinfo.totalpage;
                if (page == 1) {
                    showtime();
                }
                break;
            // Followed-trips page. It is stored in the cache like BORROWTRIP so that initData can
            // show it; the refresh time is shown for page 1.
            case FOCUSTUJI:
                nextpage = true;
                IDialog.cancelDialog();
                tripinfo = gson.fromJson(respond, TripInfo.class);
                List<Trip> temp_attens = tripinfo.trips;
                if (temp_attens != null && temp_attens.size() > 0) {
                    int length = temp_attens.size();
                    for (int i = 0; i < length; ++i) {
                        temptrip = temp_attens.get(i);
                        temptrip.type = triptype;
                        db.insertBorrowTrip(temptrip);
                        List<Comment> comments = temptrip.comments;
                        if (comments != null && comments.size() > 0) {
                            int le = comments.size();
                            for (int k = 0; k < le; ++k) {
                                Comment tempcomment = comments.get(k);
                                tempcomment.tripid = temptrip.tripid;
                                db.insertPunlin(tempcomment);
                            }
                        }
                    }
                    Configs.totalpage = tripinfo.totalpage;
                    initData(triptype, page);
                } else if (page >= tripinfo.totalpage) {
                    listView.removeFooterView(searchMore);
                }
                // 显示刷新时间
                if (page == 1) {
                    showtime();
                }
                break;
            // Refresh of the followed list. The cache for triptype is cleared only when the reply
            // holds trips, so an empty refresh keeps the old rows.
            case REFOCUSTUJI:
                IDialog.cancelDialog();
                reshandler.sendEmptyMessage(OVER);
                tripinfo = gson.fromJson(respond, TripInfo.class);
                List<Trip> temp_refocus = tripinfo.trips;
                page = 1;
                // 下拉刷新路径
                if (temp_refocus != null && temp_refocus.size() > 0) {
                    db.deleteTripData(triptype);
                    trips = null;
                    int length = temp_refocus.size();
                    for (int i = 0; i < length; ++i) {
                        temptrip = temp_refocus.get(i);
                        temptrip.type = triptype;
                        db.insertBorrowTrip(temptrip); // 刷新数据库中所有数据
                        List<Comment> comments = temptrip.comments;
                        if (comments != null && comments.size() > 0) {
                            int le = comments.size();
                            for (int k = 0; k < le; ++k) {
                                Comment tempcomment = comments.get(k);
                                tempcomment.tripid = temptrip.tripid;
                                db.insertPunlin(tempcomment);
                            }
                        }
                    }
                    Configs.totalpage = tripinfo.totalpage;
                    initData(triptype, page);
                } else if (page >= tripinfo.totalpage) {
                    listView.removeFooterView(searchMore);
                }
                if (page == 1) {
                    showtime();
                }
                break;
            // Nearby results are not cached. triptype is forced to 4 and rows are appended, with
            // page 1 starting a new list; page 2 moves the list to position 10.
            case LEASTTRIP:
                nextpage = true;
                IDialog.cancelDialog();
                if (Configs.curpage == 1) {
                    reshandler.sendEmptyMessage(OVER);
                }
                tripinfo = gson.fromJson(respond, TripInfo.class);
                List<Trip> temp_nears = tripinfo.trips;
                triptype = 4;
                if (temp_nears != null && temp_nears.size() > 0) {
                    if (page == 1) {
                        trips = new ArrayList<Trip>();
                    }
                    trips.addAll(temp_nears);
                    size = 0;
                    if (page > 1) {
                        size = (page - 1) * 10;
                    }
                    Configs.totalpage = tripinfo.totalpage;
                    listView.setAdapter(searchadapter);
                    listView.setOnItemClickListener(listListener);
                    listView.setOnScrollListener(scrollListener);
                    listView.setSelection(size);
                } else if (page >= tripinfo.totalpage) {
                    listView.removeFooterView(searchMore);
                }
                if (page == 1) {
                    showtime();
                }
                break;
            // Profile reply for a tapped avatar. The logged-in user's own id opens MyselfView, and
            // any other id opens OtherCenterView, both with the parsed UserInfo under "userinfo".
            // With CLEAR_TOP, an existing instance of that activity is reused and the activities
            // above it are removed.
            case GETPERSONINFO:
                IDialog.cancelDialog();
                UserInfo userinfos = gson.fromJson(respond, UserInfo.class);
                if (Configs.sysuser != null
                        && Configs.sysuser.uid.equals(currenttrip.uid + "")) {
                    Intent person = new Intent(this, MyselfView.class);
                    Bundle map = new Bundle();
                    map.putSerializable("userinfo", userinfos);
                    person.putExtras(map);
                    person.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(person);
                } else {
                    Intent person = new Intent(this, OtherCenterView.class);
                    Bundle map = new Bundle();
                    map.putSerializable("userinfo", userinfos);
                    person.putExtras(map);
                    person.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(person);
                }
                break;
            // Splash reply. A new imgID is saved under loadimgid and its first image downloaded as
            // "sc", while the same id downloads nothing. When nothing could be parsed, the URL
            // saved under resershload is downloaded instead. Any error is ignored.
            case SCREENIMG:
                try {
                    // 获取首次进入屏幕图片
                    ScreenInfo screeninfo = gson.fromJson(respond,
                            ScreenInfo.class);
                    if (screeninfo != null) {
                        if (imgid != screeninfo.imgID) {
                            SharedPreferences.Editor sharedata1 = getSharedPreferences(
                                    "data", 0).edit();
                            sharedata1.putInt("loadimgid", screeninfo.imgID);
                            sharedata1.commit();
                            String url = screeninfo.screens.get(0).imgUrl;
                            Log.e("screen", screeninfo.imgID + "   "
                                    + screeninfo.screens.get(0).imgUrl);
                            AsyncImageLoader screenimgLoader = new AsyncImageLoader(
                                    this, null, url, 0, "sc");
                            screenimgLoader.start();
                        }
                    } else {
                        SharedPreferences pre = getSharedPreferences(
                                "data", 0);
                        String url = pre.getString("resershload", null);
                        if (url != null) {
                            AsyncImageLoader screenimgLoader = new AsyncImageLoader(
                                    this, null, url, 0, "sc");
                            screenimgLoader.start();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
            }
        } else {
            refreshView.setVisibility(View.VISIBLE);
            nextpage = true;
            loadBool = true;
            IDialog.cancelDialog();
            // The scroll listener increments page before asking, so a failed page is taken back.
            // Page 1 is never lowered.
            if (page > 1) {
                page--;
            }
            Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter for cached lists, types 0 to 2 and 5. It reads the shared trips list, picks one of
     * three row layouts by trip mode, fills in text and counts, and starts AsyncImageLoader for
     * the avatar and the cover. Tapping the avatar asks for that user's profile, and tapping the
     * cover opens TripInfoView.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        private int tag = 0;
        // Category badges indexed by the trip's catalog number. Numbers of 5 or more fall back to
        // the first badge.
        private final int[] catalogs = new int[] { R.drawable.tags_1,
                R.drawable.tags_2, R.drawable.tags_3, R.drawable.tags_4,
                R.drawable.tags_5 };

        @Override
        public int getCount() {
            return trips != null ? trips.size() : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts. getItemViewType maps each mode to the same index that getView
            // inflates for, so a recycled convertView always has the matching layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int mode = getItem(position).mode;
            // Mode 2 is type 1 and mode 3 is type 2. Every other mode, such as 0 or 1, is type 0,
            // which uses mode_item_1.
            return mode == 2 ? 1 : (mode == 3 ? 2 : 0);
        }

        @Override
        public Trip getItem(int position) {
            return trips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Trip trip = getItem(position);
            // A recycled convertView already has the layout for this row's type, so only a null
            // one is inflated.
            if (convertView == null) {
                if (trip.mode == 2) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.mode_item_2, null);
                } else if (trip.mode == 3) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.mode_item_3, null);
                } else {
                    convertView = getLayoutInflater().inflate(
                            R.layout.mode_item_1, null);
                }

            }
            // findViewById returns null when a layout lacks that id. Header and icon are checked
            // below, and the other views are used directly.
            ImageView header = (ImageView) convertView
                    .findViewById(R.id.header_view);
            ImageView tag_view = (ImageView) convertView
                    .findViewById(R.id.tag_view);
            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.icon_view);
            TextView name = (TextView) convertView
                    .findViewById(R.id.name_view);
            TextView titleView = (TextView) convertView
                    .findViewById(R.id.title_view);
            TextView summaryView = (TextView) convertView
                    .findViewById(R.id.summary_view);
            TextView from = (TextView) convertView.findViewById(R.id.from_view);
            TextView momentViwe = (TextView) convertView
                    .findViewById(R.id.moment_count_view);
            TextView pinluncountview = (TextView) convertView
                    .findViewById(R.id.pinlun_count_view);
            if (header != null) {
                // The placeholder goes in first, so a recycled row never shows the previous trip's
                // avatar while the new one loads.
                header.setImageResource(R.drawable.user_small);
                String headerurl = null;
                if (trip.headicon != null) {
                    // Avatar URLs containing "sina" are rewritten from size 50 to 180, so
                    // ".../50/x" becomes ".../180/x", and are cached as uid + ".jpg". URLs
                    // containing a dot are cached under their last path segment, so "a/b/face.png"
                    // gives "face.png". Any other value starts a loader with a null URL under uid
                    // + ".jpg".
                    if (trip.headicon.indexOf("sina") > -1) {
                        headerurl = trip.headicon.replace("/50/", "/180/");
                        AsyncImageLoader userimgLoader = new AsyncImageLoader(
                                HomeView.this, header, headerurl, 1, trip.uid
                                        + ".jpg");
                        userimgLoader.start();
                    } else if (trip.headicon.indexOf(".") > -1) {
                        headerurl = trip.headicon;
                        AsyncImageLoader userimgLoader = new AsyncImageLoader(
                                HomeView.this, header, headerurl, 1,
                                headerurl.substring(
                                        headerurl.lastIndexOf("/") + 1,
                                        headerurl.length()));
                        userimgLoader.start();
                    }else{
                    	AsyncImageLoader userimgLoader = new AsyncImageLoader(
                                HomeView.this, header, headerurl, 1, trip.uid
                                        + ".jpg");
                        userimgLoader.start();
                    }
                }
                // Asks for the profile with Tag "0" for the logged-in user's own id and "1" for
                // anyone else. The reply arrives as GETPERSONINFO in onFinish, which uses
                // currenttrip.
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currenttrip = trip;
                        if (Configs.sysuser != null
                                && Configs.sysuser.uid.equals(trip.uid + "")) {
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("UID", trip.uid + "");
                            paramsMap.put("Tag", "0");
                            HttpFactory.request(Type.GETPERSONINFO, paramsMap,
                                    HomeView.this);
                            IDialog.showDialog(HomeView.this, "正在加载数据......");
                        } else {
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("UID", trip.uid + "");
                            paramsMap.put("Tag", "1");
                            HttpFactory.request(Type.GETPERSONINFO, paramsMap,
                                    HomeView.this);
                            IDialog.showDialog(HomeView.this, "正在加载数据......");
                        }
                    }
                });
            }
            // One default cover bitmap is shared by all rows under the key "cover" and is decoded
            // only when BitmapManager lacks it. If decoding runs out of memory, null is stored and
            // the icon stays empty until the real cover loads.
            String key = "cover";
            Bitmap bitmap = null;
            if (!BitmapManager.getInstance().isAvailable(key)) {
                try {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.trip_default);
                } catch (OutOfMemoryError error) {
                }
                BitmapManager.getInstance().putBitmap(key, bitmap);
            }
            bitmap = BitmapManager.getInstance().getBitmap(key);
            if (icon != null) {
                icon.setImageBitmap(bitmap);
                if (trip.s_DefaultImage != null
                        && !trip.s_DefaultImage.equals("")) {
                    // The real cover replaces the default when its loader finishes. A null or
                    // empty URL keeps the default.
                    AsyncImageLoader imgLoader = new AsyncImageLoader(
                            HomeView.this, icon, trip.s_DefaultImage, 0, "t");
                    imgLoader.start();
                }
                // Tapping the cover opens TripInfoView with the trip and flag 1, the same extras a
                // search-list item click sends.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currenttrip = trip;
                        Intent personaltrip = new Intent(HomeView.this,
                                TripInfoView.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("trip", trip);
                        bundle.putInt("flag", 1);
                        personaltrip.putExtras(bundle);
                        startActivity(personaltrip);
                    }
                });
            }
            // catalog must be a decimal string, or parseInt throws. "3" gives tags_4, and "7"
            // falls back to tags_1.
            tag = Integer.parseInt(trip.catalog);
            if (tag >= catalogs.length) {
                tag = 0;
            }
            tag_view.setBackgroundResource(catalogs[tag]);
            name.setText(trip.nickname);
            // Title and summary colours depend on mode, and other modes keep the layout's own
            // colours. Rows are reused only within their type, so a colour set here stays with
            // rows of the same mode.
            if (trip.mode == 1) {
                titleView.setTextColor(Color.parseColor("#B75D56"));
            } else if (trip.mode == 2) {
                titleView.setTextColor(Color.parseColor("#000000"));
                summaryView.setTextColor(Color.parseColor("#000000"));
            } else if (trip.mode == 3) {
                titleView.setTextColor(Color.parseColor("#ffffff"));
                summaryView.setTextColor(Color.parseColor("#ffffff"));
            }
            titleView.setText(trip.title);
            if (trip.coordinate != null && !trip.coordinate.equals("")) {
                // A full-width space separates place and creation time. Without a place, only the
                // time is shown.
                summaryView.setText(trip.coordinate + "　" + trip.createtime);
            } else {
                summaryView.setText(trip.createtime);
            }
            // 显示行程设备类型
            if (trip.device != null && !trip.device.equals("")) {
                from.setText(trip.device);
            }
            momentViwe.setTextColor(Color.parseColor("#9EB6C6"));
            // The moment count follows a full-width space and is shown even when it is zero.
            momentViwe.setText("　" + trip.momentcount);
            // 显示评论数量
            if (trip.commentcount > 0) {
                // The comment count shows only when above zero. It is hidden otherwise, which also
                // clears a count left on a recycled row.
                pinluncountview.setVisibility(View.VISIBLE);
                pinluncountview.setTextColor(Color.parseColor("#9EB6C6"));
                pinluncountview.setText("　" + trip.commentcount);
            } else {
                pinluncountview.setVisibility(View.GONE);
            }
            return convertView;
        }
    };

    /**
     * Adapter for search and nearby results, set by onFinish. It matches adapter except in four
     * places. Header and icon are used without null checks, the cover has no click handler, the
     * summary shows modifytime instead of createtime, and every non-sina avatar is cached under
     * its last path segment.
     */
    private BaseAdapter searchadapter = new BaseAdapter() {
        private int tag = 0;
        private final int[] catalogs = new int[] { R.drawable.tags_1,
                R.drawable.tags_2, R.drawable.tags_3, R.drawable.tags_4,
                R.drawable.tags_5 };

        @Override
        public int getCount() {
            return trips != null ? trips.size() : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int mode = getItem(position).mode;
            return mode == 2 ? 1 : (mode == 3 ? 2 : 0);
        }

        @Override
        public Trip getItem(int position) {
            return trips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Trip trip = getItem(position);
            if (convertView == null) {
                if (trip.mode == 2) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.mode_item_2, null);
                } else if (trip.mode == 3) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.mode_item_3, null);
                } else {
                    convertView = getLayoutInflater().inflate(
                            R.layout.mode_item_1, null);
                }
            }
            ImageView header = (ImageView) convertView
                    .findViewById(R.id.header_view);
            ImageView tag_view = (ImageView) convertView
                    .findViewById(R.id.tag_view);
            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.icon_view);
            TextView name = (TextView) convertView
                    .findViewById(R.id.name_view);
            TextView titleView = (TextView) convertView
                    .findViewById(R.id.title_view);
            TextView summaryView = (TextView) convertView
                    .findViewById(R.id.summary_view);
            TextView from = (TextView) convertView.findViewById(R.id.from_view);
            TextView momentViwe = (TextView) convertView
                    .findViewById(R.id.moment_count_view);
            TextView pinluncountview = (TextView) convertView
                    .findViewById(R.id.pinlun_count_view);
            header.setImageResource(R.drawable.user_small);
            String headerurl = null;
            if (trip.headicon != null) {
                if (trip.headicon.indexOf("sina") > -1) {
                    headerurl = trip.headicon.replace("/50/", "/180/");
                    AsyncImageLoader userimgLoader = new AsyncImageLoader(
                            HomeView.this, header, headerurl, 1, trip.uid
                                    + ".jpg");
                    userimgLoader.start();
                } else {
                    // With no slash, lastIndexOf gives -1, so the name starts at index 0 and
                    // "face.png" stays "face.png".
                    headerurl = trip.headicon;
                    AsyncImageLoader userimgLoader = new AsyncImageLoader(
                            HomeView.this, header, headerurl, 1,
                            headerurl.substring(headerurl.lastIndexOf("/") + 1,
                                    headerurl.length()));
                    userimgLoader.start();
                }
            }
            // Same profile request as in adapter, with Tag "0" for the logged-in user's own id and
            // "1" otherwise.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currenttrip = trip;
                    if (Configs.sysuser != null
                            && Configs.sysuser.uid.equals(trip.uid + "")) {
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("UID", trip.uid + "");
                        paramsMap.put("Tag", "0");
                        HttpFactory.request(Type.GETPERSONINFO, paramsMap,
                                HomeView.this);
                        IDialog.showDialog(HomeView.this, "正在加载数据......");
                    } else {
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("UID", trip.uid + "");
                        paramsMap.put("Tag", "1");
                        HttpFactory.request(Type.GETPERSONINFO, paramsMap,
                                HomeView.this);
                        IDialog.showDialog(HomeView.this, "正在加载数据......");
                    }
                }
            });
            String key = "cover";
            Bitmap bitmap = null;
            if (!BitmapManager.getInstance().isAvailable(key)) {
                try {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.trip_default);
                } catch (OutOfMemoryError error) {
                }
                BitmapManager.getInstance().putBitmap(key, bitmap);
            }
            bitmap = BitmapManager.getInstance().getBitmap(key);
            icon.setImageBitmap(bitmap);
            if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
                AsyncImageLoader imgLoader = new AsyncImageLoader(HomeView.this,
                        icon, trip.s_DefaultImage, 0, "t");
                imgLoader.start();
            }
            tag = (Integer.parseInt(trip.catalog));
            if (tag >= catalogs.length) {
                tag = 0;
            }
            tag_view.setBackgroundResource(catalogs[tag]);
            name.setText(trip.nickname);
            if (trip.mode == 1) {
                titleView.setTextColor(Color.parseColor("#B75D56"));
            } else if (trip.mode == 2) {
                titleView.setTextColor(Color.parseColor("#000000"));
                summaryView.setTextColor(Color.parseColor("#000000"));
            } else if (trip.mode == 3) {
                titleView.setTextColor(Color.parseColor("#ffffff"));
                summaryView.setTextColor(Color.parseColor("#ffffff"));
            }
            titleView.setText(trip.title);
            if (trip.coordinate != null && !trip.coordinate.equals("")) {
                summaryView.setText(trip.coordinate + "　" + trip.modifytime);
            } else {
                summaryView.setText(trip.modifytime);
            }
            // 显示行程设备类型
            if (trip.device != null && !trip.device.equals("")) {
                from.setText(trip.device);
            }
            momentViwe.setTextColor(Color.parseColor("#9EB6C6"));
            momentViwe.setText("　" + trip.momentcount);
            // 显示评论数量
            if (trip.commentcount > 0) {
                pinluncountview.setVisibility(View.VISIBLE);
                pinluncountview.setTextColor(Color.parseColor("#9EB6C6"));
                pinluncountview.setText("　" + trip.commentcount);
            } else {
                pinluncountview.setVisibility(View.GONE);
            }
            return convertView;
        }
    };

    /**
     * Starts a keyword search at page 1. It hides the soft keyboard, sets triptype to 3 and
     * Configs.curpage to 1, stamps resershtime3 and sends SEARHTRIP. An empty keyword only shows a
     * toast. The keyboard call needs a focused view, since getCurrentFocus is used without a null
     * check.
     */
    private View.OnClickListener searchtripListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!keyword.getText().toString().equals("")
                    && keyword.getText().toString() != null) {
                // 关闭搜索键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(HomeView.this.getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                Configs.curpage = 1;
                try {
                    triptype = 3;
                    String keys = URLEncoder.encode(
                            keyword.getText().toString(), "utf-8");
                    request = HttpFactory.request(Type.SEARHTRIP,
                            HttpFactory.getParamForSearch(1, keys), HomeView.this);
                    committime();
                    IDialog.showDialog(HomeView.this, "正在加载数据,请稍候......");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(HomeView.this, "请输入搜索内容!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Switches the list header between its loading and idle states. resershListener posts START,
     * and the refresh, search and nearby replies post OVER. The Handler is built with the
     * activity, so it runs on the main thread's queue.
     */
    final Handler reshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // START shows the spinner, hides the refresh icon, closes the popup and blanks the
            // time.
            if (msg.what == START) {
                progressBar.setVisibility(View.VISIBLE); // 设置progressBar
                refreshView.setVisibility(View.INVISIBLE);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // OVER brings the time back through showtime.
                timeView.setText("");
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                refreshView.setVisibility(View.VISIBLE);
                showtime();
            }
        }
    };

    /**
     * Refresh button: reloads page 1 of the current list. Types 0 to 2 send REBORROWTRIP and 5
     * sends REFOCUSTUJI, and those replies replace the cached rows. Search and nearby send page 1
     * again with Configs.curpage reset. The header then enters its loading state, the time for
     * triptype is stamped, and the dialog is shown.
     */
    private View.OnClickListener resershListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showtype = 0;
            starthelp.setVisibility(View.GONE);
            PopupWindow pop = popupWindow;
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
            }
            page = 1;
            if (triptype <= 2) {
                request = HttpFactory.request(Type.REBORROWTRIP,
                        HttpFactory.getParamForBowser(1, triptype + ""),
                        HomeView.this);
            } else if (triptype == 3) {
                Configs.curpage = 1;
                try {
                    String keys = URLEncoder.encode(
                            keyword.getText().toString(), "utf-8");
                    request = HttpFactory.request(Type.SEARHTRIP,
                            HttpFactory.getParamForSearch(1, keys), HomeView.this);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (triptype == 4) {
                Configs.curpage = 1;
                request = HttpFactory.request(Type.LEASTTRIP,
                        HttpFactory.getParamForNear(1, loc, lat), HomeView.this);
            } else if (triptype == 5) {
                request = HttpFactory.request(Type.REFOCUSTUJI,
                        HttpFactory.getParamForAttention(1, Configs.sysuser.uid
                                + ""), HomeView.this);
            }
            reshandler.sendEmptyMessage(START);
            committime();
            IDialog.showDialog(HomeView.this, "正在加载数据,请稍候......");
        }
    };

    /**
     * Item clicks, set only for search and nearby lists. Position 0 is the header, so position p
     * opens trips[p - 1] and position 1 opens the first trip. The last trip, at position
     * trips.size(), is opened by the second branch when triptype is above 2. The footer, when
     * present, matches neither branch.
     */
    private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            PopupWindow pop = popupWindow;
            if (pop != null && pop.isShowing()) {
                menu_list.setBackgroundResource(R.drawable.jj);
                pop.dismiss();
            }
            showtype = 0;
            starthelp.setVisibility(View.GONE);
            if (position > 0 && position < trips.size()) {
                Trip trip = trips.get(position - 1); // 绑定数据时需要去除一条
                Intent personaltrip = new Intent(HomeView.this,
                        TripInfoView.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trip", trip);
                bundle.putInt("flag", 1);
                personaltrip.putExtras(bundle);
                startActivity(personaltrip);
            } else if (position == trips.size() && triptype > 2) {
                Trip trip = trips.get(position - 1);
                Intent personaltrip = new Intent(HomeView.this,
                        TripInfoView.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trip", trip);
                bundle.putInt("flag", 1);
                personaltrip.putExtras(bundle);
                startActivity(personaltrip);
            }
        }
    };

    /**
     * Menu button. It closes the list-type popup, hides the help image and toggles the superclass
     * menu with show and cancel, as onPrepareOptionsMenu does.
     */
    private OnClickListener menulistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showtype = 0;
            PopupWindow pop = popupWindow;
            if (pop != null && pop.isShowing()) {
                menu_list.setBackgroundResource(R.drawable.jj);
                pop.dismiss();
            }
            starthelp.setVisibility(View.GONE);
            if (!isShown()) {
                show();
            } else {
                cancel();
            }
        }
    };

    /**
     * Title tap. It closes the popup if it is showing, or else builds and shows a new one.
     */
    private OnClickListener menulistlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showtype = 0;
            starthelp.setVisibility(View.GONE);
            PopupWindow pop = popupWindow;
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
                menu_list.setBackgroundResource(R.drawable.jj);
            } else {
                initPopWindow();
            }
        }
    };

    /**
     * A banner tap only closes the popup and hides the help image.
     */
    private OnClickListener bannerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showtype = 0;
            PopupWindow pop = popupWindow;
            if (pop != null && pop.isShowing()) {
                menu_list.setBackgroundResource(R.drawable.jj);
                pop.dismiss();
            }
            starthelp.setVisibility(View.GONE);
        }
    };

    /**
     * Start button. Configs.check 1 sets Configs.goon and finishes, and a known trip id just
     * finishes. Otherwise a stored battery level of 33 or less refuses to start, and a level never
     * stored reads as 0, so it is refused too. With no unfinished trip, ChooseTypeView opens with
     * gpsfrom 1. A trip with check 2 resumes at once, and any other unfinished trip asks whether
     * to resume it or end it and start anew.
     */
    private OnClickListener foundGPSListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Configs.check == 1) {
                Configs.goon = 1;
                HomeView.this.finish();
            } else if (Configs.tripid != null) {
                Log.e("value is not null", Configs.tripid);
                HomeView.this.finish();
            } else {
                SharedPreferences pre = HomeView.this.getSharedPreferences(
                        "data", 0);
                int softstate = pre.getInt("batterylevel", 0);
                if (softstate <= 33) {
                    AlertDialog alert = new AlertDialog.Builder(HomeView.this)
                            .setTitle("温馨提示")
                            .setMessage("由于当你前电量过低,您无法开始行程!")
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    alert.show();
                } else if (temptrips == null) {
                    Configs.gpsfrom = 1;
                    Configs.tripicon = null;
                    Intent startview = new Intent(HomeView.this,
                            com.sysazo.ituji.ui.ChooseTypeView.class);
                    startActivity(startview);
                    HomeView.this.finish();
                } else if (temptrips.check == 2) {
                    // goontrip marks the saved trip as running again before its values are copied
                    // into Configs. The same integer-parsing rules as the resume dialog apply.
                    db.goontrip(temptrips.tripid);
                    Configs.tripid = temptrips.tripid;
                    Configs.startlocstr = temptrips.coordinate;
                    Configs.countstr = temptrips.momentcount;
                    Configs.lengthstrs = Integer.parseInt(temptrips.triplength);
                    Configs.lengthstr = Double.parseDouble(temptrips.triplength);
                    Configs.starttriptime = temptrips.createtime;
                    Configs.time = Integer.parseInt(temptrips.triptime);
                    Configs.pictime = Integer
                            .parseInt(temptrips.picmomentcount);
                    Configs.mestime = Integer
                            .parseInt(temptrips.messagemomentcount);
                    Configs.calltime = Integer
                            .parseInt(temptrips.callmomentcount);
                    if (temptrips.s_DefaultImage != null
                            && !temptrips.s_DefaultImage.equals("")
                            && !temptrips.s_DefaultImage.equals("null")) {
                        Configs.tripicon = temptrips.s_DefaultImage;
                    }
                    Intent locationserver = new Intent(HomeView.this,
                            StarttripView.class);
                    startActivity(locationserver);
                    HomeView.this.finish();
                } else {
                    AlertDialog.Builder startApplication = new AlertDialog.Builder(
                            HomeView.this);
                    startApplication.setTitle("温馨提示");
                    startApplication.setMessage("你有未完成的行程?");
                    startApplication.setPositiveButton("继续行程",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Configs.tripid = temptrips.tripid;
                                    Configs.startlocstr = temptrips.coordinate;
                                    Configs.countstr = temptrips.momentcount;
                                    Configs.lengthstrs = Integer
                                            .parseInt(temptrips.triplength);
                                    Configs.lengthstr = Double
                                            .parseDouble(temptrips.triplength);
                                    Configs.starttriptime = temptrips.createtime;
                                    Configs.time = Integer
                                            .parseInt(temptrips.triptime);
                                    Configs.pictime = Integer
                                            .parseInt(temptrips.picmomentcount);
                                    Configs.mestime = Integer
                                            .parseInt(temptrips.messagemomentcount);
                                    Configs.calltime = Integer
                                            .parseInt(temptrips.callmomentcount);
                                    if (temptrips.s_DefaultImage != null
                                            && !temptrips.s_DefaultImage
                                                    .equals("")
                                            && !temptrips.s_DefaultImage
                                                    .equals("null")) {
                                        Configs.tripicon = temptrips.s_DefaultImage;
                                    }
                                    Intent locationserver = new Intent(
                                            HomeView.this, StarttripView.class);
                                    startActivity(locationserver);
                                    HomeView.this.finish();
                                }
                            });
                    startApplication.setNegativeButton("开始新行程",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The unfinished trip is ended and the trip icon cleared
                                    // before a new trip type is chosen.
                                    db.overtrip(temptrips.tripid);
                                    Configs.tripicon = null;
                                    Intent startview = new Intent(
                                            HomeView.this,
                                            com.sysazo.ituji.ui.ChooseTypeView.class);
                                    startActivity(startview);
                                    HomeView.this.finish();
                                }
                            });
                    startApplication.show();
                }
            }
        }
    };

    /**
     * Builds a new popup of list types every time it opens, anchored to the title at the top
     * centre, 130 pixels down. The item for the current triptype is drawn in #9EB6C6 and the rest
     * white, so triptype -1 highlights none. Recommend, newest, hot and followed set triptype,
     * reset page to 1 and load through initData. Search only opens the keyword form, nearby needs
     * GPS and a fix, and followed first needs a login.
     */
    private void initPopWindow() {
        View popupWindow_view = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.popupview, null);
        popupWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(menu_list, Gravity.TOP
                | Gravity.CENTER_HORIZONTAL, 0, 130);
        final TextView search = (TextView) popupWindow_view
                .findViewById(R.id.search);
        final TextView recommend = (TextView) popupWindow_view
                .findViewById(R.id.tuijian);
        final TextView newest = (TextView) popupWindow_view
                .findViewById(R.id.newest);
        final TextView hot = (TextView) popupWindow_view.findViewById(R.id.hot);
        final TextView near = (TextView) popupWindow_view
                .findViewById(R.id.near);
        final TextView attention = (TextView) popupWindow_view
                .findViewById(R.id.attention);
        if (triptype == 0) {
            newest.setTextColor(Color.parseColor("#9EB6C6"));
            recommend.setTextColor(Color.parseColor("#ffffff"));
            hot.setTextColor(Color.parseColor("#ffffff"));
            search.setTextColor(Color.parseColor("#ffffff"));
            near.setTextColor(Color.parseColor("#ffffff"));
            attention.setTextColor(Color.parseColor("#ffffff"));
        } else if (triptype == 1) {
            recommend.setTextColor(Color.parseColor("#9EB6C6"));
            newest.setTextColor(Color.parseColor("#ffffff"));
            hot.setTextColor(Color.parseColor("#ffffff"));
            search.setTextColor(Color.parseColor("#ffffff"));
            near.setTextColor(Color.parseColor("#ffffff"));
            attention.setTextColor(Color.parseColor("#ffffff"));
        } else if (triptype == 2) {
            hot.setTextColor(Color.parseColor("#9EB6C6"));
            newest.setTextColor(Color.parseColor("#ffffff"));
            recommend.setTextColor(Color.parseColor("#ffffff"));
            search.setTextColor(Color.parseColor("#ffffff"));
            near.setTextColor(Color.parseColor("#ffffff"));
            attention.setTextColor(Color.parseColor("#ffffff"));
        } else if (triptype == 3) {
            search.setTextColor(Color.parseColor("#9EB6C6"));
            hot.setTextColor(Color.parseColor("#ffffff"));
            newest.setTextColor(Color.parseColor("#ffffff"));
            recommend.setTextColor(Color.parseColor("#ffffff"));
            near.setTextColor(Color.parseColor("#ffffff"));
            attention.setTextColor(Color.parseColor("#ffffff"));
        } else if (triptype == 4) {
            near.setTextColor(Color.parseColor("#9EB6C6"));
            search.setTextColor(Color.parseColor("#ffffff"));
            hot.setTextColor(Color.parseColor("#ffffff"));
            newest.setTextColor(Color.parseColor("#ffffff"));
            recommend.setTextColor(Color.parseColor("#ffffff"));
            attention.setTextColor(Color.parseColor("#ffffff"));
        } else if (triptype == 5) {
            attention.setTextColor(Color.parseColor("#9EB6C6"));
            near.setTextColor(Color.parseColor("#ffffff"));
            search.setTextColor(Color.parseColor("#ffffff"));
            hot.setTextColor(Color.parseColor("#ffffff"));
            newest.setTextColor(Color.parseColor("#ffffff"));
            recommend.setTextColor(Color.parseColor("#ffffff"));
        }
        // 搜索途迹
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search only switches to the keyword form; results come when the search button is
                // pressed.
                popupWindow.dismiss();
                Configs.type = 3;
                triptype = 3;
                search.setTextColor(Color.parseColor("#9EB6C6"));
                home.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                keyword.setText("");
            }
        });
        recommend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_list.setText("推荐途迹");
                menu_list.setTextColor(Color.parseColor("#ffffff"));
                recommend.setTextColor(Color.parseColor("#9EB6C6"));
                triptype = 1;
                page = 1;
                initData(triptype, page);
            }
        });
        newest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_list.setText("最新途迹");
                menu_list.setTextColor(Color.parseColor("#ffffff"));
                popupWindow.dismiss();
                newest.setTextColor(Color.parseColor("#9EB6C6"));
                triptype = 0;
                page = 1;
                initData(triptype, page);
            }
        });
        hot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_list.setText("热门途迹");
                menu_list.setTextColor(Color.parseColor("#ffffff"));
                hot.setTextColor(Color.parseColor("#9EB6C6"));
                popupWindow.dismiss();
                triptype = 2;
                page = 1;
                initData(triptype, page);
            }
        });
        // Nearby needs the GPS provider on and a fix already received by onCurrentLocation. With
        // both, page 1 is requested directly rather than through initData, since nearby rows are
        // never cached. With GPS off, the dialog opens location settings, falling back to general
        // and then security settings when no activity handles the intent.
        near.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_list.setTextColor(Color.parseColor("#ffffff"));
                near.setTextColor(Color.parseColor("#9EB6C6"));
                popupWindow.dismiss();
                if (checkgps()) {
                    if (loc != null && lat != null) {
                        Configs.curpage = 1;
                        Configs.type = 4;
                        triptype = 4;
                        menu_list.setText("周边途迹");
                        HttpFactory.request(Type.LEASTTRIP,
                                HttpFactory.getParamForNear(1, loc, lat),
                                HomeView.this);
                        committime();
                        IDialog.showDialog(HomeView.this, "正在加载数据,请稍候......");
                    } else {
                        Toast.makeText(HomeView.this,
                                "获取周边位置失败,请稍候重试!", Toast.LENGTH_SHORT)
                                .show();
                    }
                    menu_list.setBackgroundResource(R.drawable.jj);
                } else {
                    // 打开GPS提示消息
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            HomeView.this);
                    builder.setTitle("温馨提示!");
                    builder.setMessage("查看周边途迹需要获取位置位信息,请开启GPS定位!");
                    builder.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent callGPSSettingIntent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    callGPSSettingIntent
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        HomeView.this
                                                .startActivity(callGPSSettingIntent);
                                    } catch (ActivityNotFoundException exc) {
                                        callGPSSettingIntent
                                                .setAction(Settings.ACTION_SETTINGS);
                                        try {
                                            HomeView.this
                                                    .startActivity(callGPSSettingIntent);
                                        } catch (Exception ex) {
                                            callGPSSettingIntent
                                                    .setAction(Settings.ACTION_SECURITY_SETTINGS);
                                            try {
                                                HomeView.this
                                                        .startActivity(callGPSSettingIntent);
                                            } catch (Exception e2) {
                                            }
                                        }
                                    }
                                }
                            });
                    builder.show();
                }
            }
        });
        attention.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attention.setTextColor(Color.parseColor("#9EB6C6"));
                popupWindow.dismiss();
                // Without a login, the login screen opens with Configs.from 0 and the list stays
                // as it was.
                if (Configs.sysuser == null) {
                    Configs.from = 0;
                    Intent login = new Intent(HomeView.this, LoginView.class);
                    startActivity(login);
                } else {
                    menu_list.setText("我关注的途迹");
                    menu_list.setTextColor(Color.parseColor("#ffffff"));
                    triptype = 5;
                    page = 1;
                    initData(triptype, page);
                }
            }
        });
    }

    /**
     * Keeps the first non-null fix as text, longitude in loc and latitude in lat, then stops
     * LocationService. Concatenation gives the full double text, for example "116.3975". Null
     * fixes are ignored.
     */
    @Override
    public void onCurrentLocation(Location location) {
        if (location != null) {
            loc = location.getLongitude() + "";
            lat = location.getLatitude() + "";
            Intent locationserver = new Intent(HomeView.this,
                    LocationService.class);
            stopService(locationserver);
        }
    }

    /**
     * Loads the next page when scrolling stops at the bottom. onScroll tracks whether the last
     * position is visible. On idle, onScrollStateChanged clears loadBool and, if no page is
     * pending, clears nextpage and asks for page + 1. Search asks only while page + 1 is within
     * Configs.totalpage, nearby asks the server directly, and other lists go through initData,
     * which may find the page in the cache.
     */
    private AbsListView.OnScrollListener scrollListener = new OnScrollListener() {
        public void onScroll(AbsListView view, int first, int visibleItemCount,
                int totalItemCount) {
            size = first;
            // 在滑动的时候去掉popupWindow
            PopupWindow pop = popupWindow;
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
            }
            // loadBool is cleared when a bottom load starts and is set again when the page is shown
            // or the request ends. Until then isRefreshFoot keeps its last value.
            if (loadBool) {
                // The last position is visible when first + visible equals total, for example 7 +
                // 5 == 12 for a list of 12 positions.
                if (first + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && isRefreshFoot) {
                // loadBool is cleared even when nextpage blocks a new request, so isRefreshFoot
                // keeps its value until loadBool is set again.
                loadBool = false;
                if (nextpage) {
                    nextpage = false;
                    if (triptype == 3) {
                        // With page 2 and totalpage 3, page 3 is asked for. At page 3, nothing is
                        // sent.
                        if ((page + 1) <= Configs.totalpage) {
                            ++page;
                            try {
                                String key = URLEncoder.encode(keyword.getText()
                                        .toString(), "utf-8");
                                request = HttpFactory.request(Type.SEARHTRIP,
                                        HttpFactory.getParamForSearch(page, key),
                                        HomeView.this);
                                IDialog.showDialog(HomeView.this, "正在加载数据,请稍候......");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (triptype == 4) {
                        // The next nearby page goes straight to the server with the last known
                        // location, and onFinish appends its rows to trips.
                        ++page;
                        HttpFactory.request(Type.LEASTTRIP,
                                HttpFactory.getParamForNear(page, loc, lat),
                                HomeView.this);
                        IDialog.showDialog(HomeView.this, "正在加载数据,请稍候......");
                    } else {
                        ++page;
                        // initData serves the next page from the cache when it is stored, which
                        // also sets nextpage and loadBool again. Otherwise the server reply in
                        // onFinish sets them.
                        initData(triptype, page);
                    }
                }
            }
        }
    };

    /**
     * Checks only the GPS provider, so location from the network alone does not count as enabled.
     */
    private boolean checkgps() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsSetting = manager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsSetting;
    }

    /**
     * Handles actions from the superclass menu. 0 does nothing, 2 finishes, 5 finishes only when
     * no user is logged in, and 6 asks before leaving with the same two dialogs as back on the
     * home list. Any other action finishes.
     */
    @Override
    protected void onMenuAction(int action) {
        switch (action) {
        case 0:
            break;
        case 2:
            finish();
            break;
        case 5:
            if (Configs.sysuser == null) {
                finish();
            }
            break;
        case 6:
            if (Configs.tripid != null) {
                AlertDialog.Builder closeApplication = new AlertDialog.Builder(
                        HomeView.this);
                closeApplication.setTitle("温馨提示!");
                closeApplication.setMessage("你正在记录行程,确认退出爱途迹么?");
                closeApplication.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Configs.close = 1;
                                if (LocationService.isRunning) {
                                    Intent locationserver = new Intent(
                                            HomeView.this,
                                            LocationService.class);
                                    stopService(locationserver);
                                }
                                Intent batteryTemps = new Intent(HomeView.this,
                                        BatteryService.class);
                                stopService(batteryTemps);
                                SharedPreferences.Editor userdata = getSharedPreferences(
                                        "data", 0).edit();
                                userdata.putString("uid", null);
                                userdata.commit();
                                finish();
                            }
                        });
                closeApplication.show();
            } else {
                AlertDialog.Builder closeApplication = new AlertDialog.Builder(
                        HomeView.this);
                closeApplication.setTitle("温馨提示!");
                closeApplication.setMessage(R.string.close_app);
                closeApplication.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                StringUtil.reset();
                                Configs.sysuser = null;
                                if (LocationService.isRunning) {
                                    Intent locationserver = new Intent(
                                            HomeView.this,
                                            LocationService.class);
                                    stopService(locationserver);
                                }
                                Intent batteryTemps = new Intent(HomeView.this,
                                        BatteryService.class);
                                stopService(batteryTemps);
                                SharedPreferences.Editor userdata = getSharedPreferences(
                                        "data", 0).edit();
                                userdata.putString("uid", null);
                                userdata.commit();
                                finish();
                            }
                        });
                closeApplication.setNegativeButton(R.string.cancel, null);
                closeApplication.show();
            }
            break;
        default:
            finish();
            break;
        }
    }

    /**
     * Only status 3 is acted on, with the same network error toast used for failed requests.
     */
    @Override
    public void onUpdateReturned(int updateStatus) {
        // 更新检查超时
        if (updateStatus == 3) {
            Toast
                    .makeText(HomeView.this, R.string.neterr,
                            Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The hardware menu key toggles the same custom menu as the menu button, after closing the
     * popup and hiding the help image. It always returns true.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        showtype = 0;
        starthelp.setVisibility(View.GONE);
        PopupWindow pop = popupWindow;
        if (pop != null && pop.isShowing()) {
            menu_list.setBackgroundResource(R.drawable.jj);
            pop.dismiss();
        }
        if (!isShown()) {
            show();
        } else {
            cancel();
        }
        return true;
    }

    /**
     * Shows how long ago the current list was refreshed, read from "resershtime" plus triptype,
     * for example resershtime2 for triptype 2. When no value is stored, or triptype is outside 0
     * to 5, the text stays unchanged.
     */
    public void showtime() {
        SharedPreferences sharedata;
        String data;
        String time;
        if (triptype == 0) {
            sharedata = getSharedPreferences("data", 0);
            data = sharedata.getString("resershtime0", null);
            if (data != null && !data.equals("")) {
                time = TimeUtil.getTimetosecond(HomeView.this,
                        TimeUtil.gettime(), data);
                timeView.setText(time);
            }
        } else if (triptype == 1) {
            sharedata = getSharedPreferences("data", 0);
            data = sharedata.getString("resershtime1", null);
            if (data != null && !data.equals("")) {
                time = TimeUtil.getTimetosecond(HomeView.this,
                        TimeUtil.gettime(), data);
                timeView.setText(time);
            }
        } else if (triptype == 2) {
            sharedata = getSharedPreferences("data", 0);
            data = sharedata.getString("resershtime2", null);
            if (data != null && !data.equals("")) {
                time = TimeUtil.getTimetosecond(HomeView.this,
                        TimeUtil.gettime(), data);
                timeView.setText(time);
            }
        } else if (triptype == 3) {
            sharedata = getSharedPreferences("data", 0);
            data = sharedata.getString("resershtime3", null);
            if (data != null && !data.equals("")) {
                time = TimeUtil.getTimetosecond(HomeView.this,
                        TimeUtil.gettime(), data);
                timeView.setText(time);
            }
        } else if (triptype == 4) {
            sharedata = getSharedPreferences("data", 0);
            data = sharedata.getString("resershtime4", null);
            if (data != null && !data.equals("")) {
                time = TimeUtil.getTimetosecond(HomeView.this,
                        TimeUtil.gettime(), data);
                timeView.setText(time);
            }
        } else if (triptype == 5) {
            sharedata = getSharedPreferences("data", 0);
            data = sharedata.getString("resershtime5", null);
            if (data != null && !data.equals("")) {
                time = TimeUtil.getTimetosecond(HomeView.this,
                        TimeUtil.gettime(), data);
                timeView.setText(time);
            }
        }
    }

    /**
     * Stamps TimeUtil.gettime() under the same key that showtime reads for triptype, and writes
     * nothing for a triptype outside 0 to 5. Callers stamp when the request is sent, so the time
     * shown is when loading started, not when the reply came back.
     */
    public void committime() {
        SharedPreferences.Editor sharedata;
        if (triptype == 0) {
            sharedata = getSharedPreferences("data", 0).edit();
            sharedata.putString("resershtime0", TimeUtil.gettime());
            sharedata.commit();
        } else if (triptype == 1) {
            sharedata = getSharedPreferences("data", 0).edit();
            sharedata.putString("resershtime1", TimeUtil.gettime());
            sharedata.commit();
        } else if (triptype == 2) {
            sharedata = getSharedPreferences("data", 0).edit();
            sharedata.putString("resershtime2", TimeUtil.gettime());
            sharedata.commit();
        } else if (triptype == 3) {
            sharedata = getSharedPreferences("data", 0).edit();
            sharedata.putString("resershtime3", TimeUtil.gettime());
            sharedata.commit();
        } else if (triptype == 4) {
            sharedata = getSharedPreferences("data", 0).edit();
            sharedata.putString("resershtime4", TimeUtil.gettime());
            sharedata.commit();
        } else if (triptype == 5) {
            sharedata = getSharedPreferences("data", 0).edit();
            sharedata.putString("resershtime5", TimeUtil.gettime());
            sharedata.commit();
        }
    }
}
