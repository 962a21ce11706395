/*
 * Shows the comment thread for one moment of a trip and lets the signed-in user post a new
 * comment, which can also be shared to linked social accounts. onCreate reads the trip, the moment
 * and the first CommentInfo page from the launching extras. Later pages are fetched when the list
 * comes to rest at its bottom, tracked through the shared static Configs.curpage. Every request
 * goes through HttpFactory.request with this activity as the callback, and onFinish acts on each
 * reply by its request type: comment pages are appended and redrawn, a successful post reloads
 * page 1, and a profile reply opens OtherCenterView. The check array, the sends flag and loadBool
 * are shared by the click, scroll and callback paths to choose share targets and block duplicate
 * posts or page loads.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Comment;
import com.sysazo.ituji.domain.CommentInfo;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.ShareSNSManager;
import com.sysazo.ituji.tools.TimeUtil;
import com.sysazo.ituji.tools.UserManager;
import com.share.sns.SNSLoginActivity;
import com.share.sns.SNSType;
import com.share.sns.bean.Token;
import com.share.sns.bean.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the HttpCallback for every request it starts, so all replies, including the SNSLOGIN
 * reply sent from onActivityResult, arrive in onFinish.
 */
public class MomentPinlunListView extends Activity implements HttpCallback {
    /**
     * Passed to startActivityForResult for both social logins; onActivityResult ignores results
     * carrying any other code.
     */
    public static final int REQUEST_CODE = 2000;
    private EditText content;
    private Button send;
    private GridView imageList;
    private ListView listView;
    private Button goback;
    /**
     * Made visible when a comment is sent.
     */
    private RelativeLayout plist;
    /**
     * Emoticon panel, toggled by menu2; hidden on input focus change, on the back key, on send and
     * on an SNSLOGIN reply.
     */
    private RelativeLayout facelist;
    private DBHelper db;
    private Trip trip;
    private Moment moment;
    /**
     * Supplies pagenum, the upper bound for paging in onCreate and in the scroll listener.
     */
    private CommentInfo commentInfo;
    private String device;
    /**
     * Backing list of commentadapter; replaced by a new list whenever Configs.curpage is 1 and
     * appended to for later pages.
     */
    private List<Comment> comments;
    private TextView menu2, menu4, s1, s2;
    /**
     * Built by setData with 92 entries; the face adapter reads only its size, and takes each image
     * from FaceUtil.face by position.
     */
    private List<Map<String, Object>> data;
    private FaceUtil faceutil;
    private TextView searchMore;
    /**
     * Index of the first visible row, updated in onScroll and restored with setSelection; onFinish
     * uses its own local variable with this name.
     */
    private int size = 0;
    /**
     * True when the last onScroll that ran while loadBool was set showed the final row.
     */
    private boolean isRefreshFoot;
    /**
     * False while a page request is in flight, which freezes isRefreshFoot; set back on a
     * COMMENTLIST reply, on failure, or when no page is left.
     */
    private boolean loadBool = true;
    /**
     * Last page number requested; a COMMENTLIST reply compares it with pagenum to decide whether
     * to drop the footer.
     */
    private int page = 1;
    private int sends = 0;
    /**
     * Comment text after FaceUtil has processed the faces; the same text goes to the social share
     * and to the server.
     */
    private StringBuilder pinlun_content;
    //--------------------0表示没有选中，1表示选中
    private int[] check = new int[3];

    /**
     * Requires extras holding "commentinfo", because commentInfo.pagenum is read after the bundle
     * block whether or not a bundle was present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.pinlun);
        db = new DBHelper(this);
        db.getInstance();
        faceutil = new FaceUtil(this);
        // Device model string, passed to ShareSNSManager with each share.
        device = Build.MODEL;
        this.plist = (RelativeLayout) this.findViewById(R.id.plist);
        this.facelist = (RelativeLayout) this.findViewById(R.id.facelist);
        this.listView = (ListView) findViewById(R.id.listview);
        this.imageList = (GridView) findViewById(R.id.imglist);
        this.send = (Button) this.findViewById(R.id.send);
        this.goback = (Button) this.findViewById(R.id.goback);
        this.content = (EditText) this.findViewById(R.id.content_view);
        this.menu2 = (TextView) this.findViewById(R.id.menu2);
        this.s1 = (TextView) this.findViewById(R.id.s1);
        this.s2 = (TextView) this.findViewById(R.id.s2);
        this.menu4 = (TextView) this.findViewById(R.id.menu4);
        /**
         * bundle数据
         */
        Bundle bundle = this.getIntent().getExtras();

        // A fresh list is started only at page 1, matching how onFinish resets the list for page
        // 1.
        if (Configs.curpage == 1) {
            this.comments = new ArrayList<Comment>();
        }
        if (null != bundle) {
            trip = (Trip) bundle.getSerializable("trip");
            moment = (Moment) bundle.getSerializable("moment");
            commentInfo = (CommentInfo) bundle.getSerializable("commentinfo");
            comments.addAll(commentInfo.comment);
        }
        // Adds the "more" footer only when the server reports more pages than the current one;
        // e.g. pagenum 3 with curpage 1 adds it, pagenum 1 does not. A COMMENTLIST reply removes
        // it on the last page.
        if (commentInfo.pagenum > Configs.curpage) {
            this.moreView();
            this.listView.addFooterView(searchMore);
        }

        // A stored SINA UserBean preselects that share target, so check[0] and the hover icon stay
        // in step.
        if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
            check[0] = 1;
            Drawable drawable = MomentPinlunListView.this.getResources().getDrawable(R.drawable.commnet_sina_hover);
            s1.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        
        // Same for the TENCENT account, with check[1] and the s2 icon.
        if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null) {
            check[1] = 1;
            Drawable drawable = MomentPinlunListView.this.getResources().getDrawable(R.drawable.commnet_qq_hover);
            s2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        /**
         * 评论数据适配器
         */

        this.listView.setAdapter(commentadapter);

        this.listView.setOnScrollListener(scrollListener);
        // size is still 0 here, so the list opens at the top.
        this.listView.setSelection(size);

        this.menu2.setOnClickListener(showfaceListener);
        this.send.setOnClickListener(sendListener);
        this.s1.setOnClickListener(s1Listener);
        this.s2.setOnClickListener(s2Listener);
        this.goback.setOnClickListener(backListener);
        // Any focus change on the input, gained or lost, closes the emoticon panel.
        this.content.setOnFocusChangeListener(clickListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent session tracking, paired with onPause.
        MobclickAgent.onResume(this);
        // Unlike onCreate this is an if/else chain: the TENCENT toggle is set here only when no
        // SINA account is stored, and neither branch clears a check. Because Android runs
        // onActivityResult before onResume, an account just linked is already stored when this
        // check runs.
        if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
            check[0] = 1;
            Drawable drawable = MomentPinlunListView.this.getResources().getDrawable(R.drawable.commnet_sina_hover);
            s1.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null) {
            check[1] = 1;
            Drawable drawable = MomentPinlunListView.this.getResources().getDrawable(R.drawable.commnet_qq_hover);
            s2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }//end onResume

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }//end onPause

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Despite its name this is a focus listener, attached to the text input.
     */
    private OnFocusChangeListener clickListener = new OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (MomentPinlunListView.this.facelist.getVisibility() == View.VISIBLE) {
                MomentPinlunListView.this.facelist.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Back always closes the panel if it is open, then finishes and consumes the event; other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (facelist.getVisibility() == View.VISIBLE) {
                facelist.setVisibility(View.GONE);
            }
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private OnClickListener backListener = new OnClickListener() {
        public void onClick(View v) {
            MomentPinlunListView.this.finish();
        }
    };

    /**
     * 新浪微博点击事件
     */

    private OnClickListener s1Listener = new OnClickListener() {
        // With a linked account, each tap flips check[0] between 0 and 1 and swaps the icon to
        // match. Without one it opens SNSLoginActivity using FileUtils.sinaOauth, and the toggle
        // is only set later, by onResume, once onActivityResult has stored the account.
        public void onClick(View v) {
            // --------------------0表示没有选中，1表示选中
            if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
                if (check[0] == 0) {
                    Drawable drawable = MomentPinlunListView.this.getResources().getDrawable(R.drawable.commnet_sina_hover);
                    s1.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    check[0] = 1;
                } else {
                    Drawable drawable = MomentPinlunListView.this.getResources().getDrawable(R.drawable.commnet_sina);
                    s1.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    check[0] = 0;
                }
            } else {
                Intent intent = new Intent(MomentPinlunListView.this, SNSLoginActivity.class);
                intent.putExtra("oauth", FileUtils.sinaOauth);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    };

    /**
     * 腾讯微博点击事件
     */

    private OnClickListener s2Listener = new OnClickListener() {
        // Same toggle-or-login flow for the TENCENT account, using check[1], the s2 icon and
        // FileUtils.tencentOauth.
        public void onClick(View v) {
            // --------------------0表示没有选中，1表示选中
            if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null) {
                if (check[1] == 0) {
                    Drawable drawable = MomentPinlunListView.this.getResources().getDrawable(R.drawable.commnet_qq_hover);
                    s2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    check[1] = 1;
                } else {
                    Drawable drawable = MomentPinlunListView.this.getResources().getDrawable(R.drawable.commnet_qq);
                    s2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    check[1] = 0;
                }
            } else {
              Intent intent = new Intent(MomentPinlunListView.this, SNSLoginActivity.class);
              intent.putExtra("oauth", FileUtils.tencentOauth);
              startActivityForResult(intent, REQUEST_CODE);
            }
        }
    };


    /**
     * Without a signed-in Configs.sysuser it opens LoginView with Configs.from set to 0; otherwise
     * it posts non-empty text, at most one post at a time.
     */
    private OnClickListener sendListener = new OnClickListener() {
        public void onClick(View v) {
            if (Configs.sysuser == null) {
                Configs.from = 0;
                Intent intent = new Intent(MomentPinlunListView.this,
                        LoginView.class);
                startActivity(intent);
            } else {
                if (MomentPinlunListView.this.content.getText().toString() != null && !MomentPinlunListView.this.content.getText().toString().equals("")) {
                    // sends blocks repeated posts. It is set to 1 here and set back to 0 when a
                    // COMMENTLIST reply arrives or the post fails.
                    if (sends == 0) {
                        MobclickAgent.onEvent(MomentPinlunListView.this, "TripComment");
                        MobclickAgent.onEvent(MomentPinlunListView.this, "FawardTrip");
                        sends = 1;
                        // Hides the keyboard using the window token of whichever view has focus.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(MomentPinlunListView.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        MomentPinlunListView.this.facelist.setVisibility(View.GONE);
                        MomentPinlunListView.this.plist.setVisibility(View.VISIBLE);
                        // Order matters: the static FaceUtil.pinlun_content is cleared, hasFace
                        // builds it from the typed text, and getPinlun_content reads it back.
                        FaceUtil.pinlun_content = null;
                        FaceUtil.hasFace(MomentPinlunListView.this.content.getText().toString());
                        pinlun_content = FaceUtil.getPinlun_content();
                        // The share runs before the server post and its result only picks a toast:
                        // "OK", "REPEAT" and "ERROR" each have one, any other value shows nothing,
                        // and the comment is posted in every case.
                        String res = ShareSNSManager.SharetoSNSforMoment(pinlun_content.toString(), trip, moment, check, device);
                        if (res.equals("OK")) {
                            Toast.makeText(MomentPinlunListView.this, R.string.sharesuccess, Toast.LENGTH_SHORT).show();
                        } else if (res.equals("REPEAT")) {
                            Toast.makeText(MomentPinlunListView.this, R.string.repateshare, Toast.LENGTH_SHORT).show();
                        } else if (res.equals("ERROR")) {
                            Toast.makeText(MomentPinlunListView.this, R.string.sharefail, Toast.LENGTH_SHORT).show();
                        }
                        // Body of the COMMENTMOMENT request; onFinish reloads page 1 when the
                        // server returns ret 1.
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("UID", Configs.sysuser.uid + "");
                        paramsMap.put("HostUID", trip.uid + "");
                        paramsMap.put("TripID", trip.tripid);
                        paramsMap.put("MomentID", moment.momentid);
                        paramsMap.put("comment", pinlun_content.toString());
                        HttpFactory.request(Type.COMMENTMOMENT, paramsMap, MomentPinlunListView.this);
                        // Closed in onFinish by the follow-up COMMENTLIST reply, by ret -1, or by
                        // a failed request.
                        IDialog.showDialog(MomentPinlunListView.this, getResources().getString(R.string.ping));
                    }
                } else {
                    Toast.makeText(MomentPinlunListView.this, R.string.pingnull, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 显示表情监听事件
     */
    private OnClickListener showfaceListener = new OnClickListener() {
        // Toggles the emoticon panel after hiding the keyboard; each time the panel opens, the
        // menu2 icon is highlighted and the grid adapter is rebuilt.
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(MomentPinlunListView.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (MomentPinlunListView.this.facelist.getVisibility() == View.VISIBLE) {
                MomentPinlunListView.this.facelist.setVisibility(View.GONE);
            } else {
                Drawable drawable = MomentPinlunListView.this.getResources().getDrawable(R.drawable.commnet_face_hover);
                menu2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                MomentPinlunListView.this.facelist.setVisibility(View.VISIBLE);
                // 表情适配器
                MomentPinlunListView.this.initfaceWindow();
            }
        }
    };
    /**
     * 评论项的滚动条事件
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int first, int visibleItemCount,
                             int total) {
            size = first;
            // 是否读取了一屏的信息
            if (loadBool) {
                // total counts the footer row as well; e.g. first 5, 6 visible and 11 in total
                // means the bottom is reached.
                if (first + visibleItemCount == total) {
                    // 已滚动到底部
                    isRefreshFoot = true;
                } else {
                    // 未滚动到底部
                    isRefreshFoot = false;
                }
            }
        }// end onScroll

        public void onScrollStateChanged(AbsListView v, int s) {

            // Loads only when scrolling stops at the bottom. E.g. curpage 2 with pagenum 3
            // requests page 3, while curpage 3 with pagenum 3 shows the firstpage toast and sets
            // loadBool back.
            if (s == SCROLL_STATE_IDLE) {
                if (isRefreshFoot) {
                    // 加载下一页评论
                    loadBool = false;
                    if (Configs.curpage + 1 <= commentInfo.pagenum) {
                        page = Configs.curpage + 1;
                        // The shared counter is advanced before the reply arrives; a failed
                        // request moves it back in onFinish.
                        Configs.curpage = page;
                        HttpFactory.request(Type.COMMENTLIST, HttpFactory.getParamForMPinlun(page, trip.tripid, "1", moment.momentid), MomentPinlunListView.this);
                        IDialog.showDialog(MomentPinlunListView.this, getResources().getString(R.string.loading));
                    } else {
                        // 所有页数遍历完，查询完整
                        Toast.makeText(MomentPinlunListView.this, R.string.firstpage, Toast.LENGTH_SHORT).show();
                        loadBool = true;
                    }
                }
            }
        }
    };//end scrollView

    /**
     * 更多的View的样式
     */
    private void moreView() {
        // Builds the footer label, full width and 60 px tall; onCreate calls this before
        // addFooterView so searchMore is not null.
        searchMore = new TextView(this);
        searchMore.setText(this.getResources().getString(R.string.searchmoreinfor));
        searchMore.setTextSize(12);
        searchMore.setTextColor(Color.parseColor("#9EB6C6"));
        searchMore.setGravity(Gravity.CENTER);
        searchMore.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, 60));
    }

    /**
     * 表情的数据适配器
     */

    private BaseAdapter adapter = new BaseAdapter() {

        // data must exist before this adapter is attached; initfaceWindow calls setData first.
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.faceitem, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.markimg);
            // position runs from 0 to 91, so FaceUtil.face needs at least 92 entries.
            image.setImageResource(FaceUtil.face[position]);

            return convertView;
        }
    };//end adapter

    private BaseAdapter commentadapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reports an empty list while comments is null.
            return comments != null ? comments.size() : 0;
        }

        @Override
        public Comment getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Comment comment = getItem(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.comment_item, null);
            }
            ImageView headerView = (ImageView) convertView.findViewById(R.id.header_view);
            TextView nameView = (TextView) convertView.findViewById(R.id.username);
            TextView timeView = (TextView) convertView.findViewById(R.id.time_view);
            TextView commentView = (TextView) convertView.findViewById(R.id.comment_view);

            // The placeholder is set first so a recycled row does not keep the previous user's
            // picture while the loader runs.
            headerView.setImageResource(R.drawable.user_small);
            if (null != comment.headicon && !comment.headicon.equals("")) {
                String path;
                // Head-icon URLs containing "sina" have "/50/" replaced by "/180/" and are cached
                // as uid.jpg. Other URLs are cached under their last path segment, e.g.
                // "a/b/c.png" gives "c.png".
                if(comment.headicon.indexOf("sina")>-1){
                	path=comment.headicon.replace("/50/", "/180/");
                	 AsyncImageLoader userimgLoader=new AsyncImageLoader(MomentPinlunListView.this, headerView, path, 1,comment.uid+".jpg");
                     userimgLoader.start();
                }else{
                	path = comment.headicon;
                	 AsyncImageLoader userimgLoader=new AsyncImageLoader(MomentPinlunListView.this, headerView, path, 1,path.substring(path.lastIndexOf("/")+1,path.length()));
                     userimgLoader.start();
                }
               
            }

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag "0" is sent when the comment belongs to the signed-in user, "1"
                    // otherwise; either reply opens OtherCenterView.
                    if (null != Configs.sysuser && Configs.sysuser.uid.equals(comment.uid + "")) {
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("UID", comment.uid + "");
                        paramsMap.put("Tag", "0");
                        HttpFactory.request(Type.GETPERSONINFO, paramsMap, MomentPinlunListView.this);
                        IDialog.showDialog(MomentPinlunListView.this, getResources().getString(R.string.loading));
                    } else {
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("UID", comment.uid + "");
                        paramsMap.put("Tag", "1");
                        HttpFactory.request(Type.GETPERSONINFO, paramsMap, MomentPinlunListView.this);
                        IDialog.showDialog(MomentPinlunListView.this, getResources().getString(R.string.loading));
                    }
                }
            });

            nameView.setText(comment.nickname);
            // Time shown relative to the current time from TimeUtil.gettime.
            String time=TimeUtil.getTimetosecond(MomentPinlunListView.this, TimeUtil.gettime(), comment.createtime);
            timeView.setText(time);
            // Cleared first because the row may be recycled; hasTextToFace then renders the text
            // with its faces.
            commentView.setText("");
            faceutil.hasTextToFace(commentView, comment.comment);
            return convertView;
        }
    };


    /**
     * 请求回调函数
     */
    @Override
    public void onFinish(boolean success, String respond, String threadName) {
        if (success) {
            // threadName must be a Type constant name; Type.valueOf throws
            // IllegalArgumentException for any other string.
            Type type = Type.valueOf(threadName);
            Gson gson = new Gson();
            CommentInfo commentinfos;
            Result result;
            switch (type) {
                case GETPERSONINFO:
                    IDialog.cancelDialog();
                    Intent intent = new Intent(this, OtherCenterView.class);
                    intent.putExtra("userinfo", gson.fromJson(respond, UserInfo.class));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;

                case COMMENTLIST://评论列表查看

                    // Any comment page reply ends both the post lock and the page-load lock,
                    // including the reload after a new post.
                    this.sends = 0;
                    this.loadBool = true;

                    IDialog.cancelDialog();

                    commentinfos = gson.fromJson(respond, CommentInfo.class);
                    List<Comment> tempcomment = commentinfos.comment;
                    // Drops the footer once the requested page is the last one, e.g. page 3 of
                    // pagenum 3.
                    if (page >= commentinfos.pagenum) {
                        //已经是最后一页，则移除FooterView
                        listView.removeFooterView(searchMore);
                    }
                    int size = 0;
                    // 获取当前滚动条的顶部位置
                    if (Configs.curpage > 1) {
                        size = (Configs.curpage - 1) * 10;
                    }
                    // At page 1 the list is replaced rather than appended to, so the reload after
                    // a post does not duplicate comments.
                    if (Configs.curpage == 1) {
                        comments = new ArrayList<Comment>();
                    }
                    comments.addAll(tempcomment);

                    // The adapter is set again to redraw the grown list before setSelection moves
                    // to the new page.
                    this.listView.setAdapter(commentadapter);

                    this.listView.setOnScrollListener(scrollListener);
                    this.listView.setSelection(size);
                    break;
                case SNSLOGIN:
                    UserInfo userinfo = gson.fromJson(respond, UserInfo.class);
                    // The user returned by the server becomes the signed-in user, so linking an
                    // account also signs the user in.
                    Configs.sysuser = userinfo;
                    this.facelist.setVisibility(View.GONE);
                    break;
                case COMMENTMOMENT:
                    result = gson.fromJson(respond, Result.class);
                    // Only ret 1 and ret -1 are handled. On success the input is cleared and page
                    // 1 is requested again; that COMMENTLIST reply later clears sends and closes
                    // the dialog. Configs.pl records the outcome.
                    if (result.ret == 1) {//评论成功
                        content.setText("");
                        Toast.makeText(this, "评论成功!", Toast.LENGTH_SHORT).show();
                        Configs.curpage = 1;
                        HttpFactory.request(Type.COMMENTLIST, HttpFactory.getParamForMPinlun(1, trip.tripid, "1", moment.momentid), this);
                        Configs.pl = 1;
                    } else if (result.ret == -1) {
                        IDialog.cancelDialog();
                        this.sends = 0;
                        Toast.makeText(this, R.string.pingfail, Toast.LENGTH_SHORT).show();
                        Configs.pl = 0;
                    }
                    break;
                default:
                    break;
            }

        } else {
            // On any failure the dialog and both locks are cleared. A failed page request above
            // page 1 moves the counter back: a failed request for page 3 leaves curpage and page
            // at 2, so the next bottom scroll asks for page 3 again.
            IDialog.cancelDialog();
            this.sends = 0;
            this.loadBool = true;
            if (Type.COMMENTLIST.name().equals(threadName) && Configs.curpage > 1) {
                Configs.curpage = Configs.curpage - 1;
                page = Configs.curpage;
            }

            Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * 初始化表情框
     */

    private void initfaceWindow() {
        // Rebuilds the face data, then attaches the grid adapter; tapping a cell has dealFace add
        // that face to the input.
        this.setData();
        this.imageList.setAdapter(adapter);

        this.imageList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                faceutil.dealFace(MomentPinlunListView.this.content, position);
            }
        });
    }

    /**
     * 获取表情数据
     */
    private void setData() {
        data = new ArrayList<Map<String, Object>>();
        // The 92 here must match the face range used by the grid adapter's getView.
        for (int i = 0; i < 92; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", FaceUtil.str[i]);
            data.add(item);
        }
    }//end setData

    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode==REQUEST_CODE&&resultCode==RESULT_OK&&data!=null){
    		
    		// 获取返回数据
			Token token = (Token) data.getSerializableExtra("token");
			// Token, user and SNS type come from the extras set by SNSLoginActivity.
			User user = (User) data.getSerializableExtra("user");
			SNSType snsType = (SNSType) data.getSerializableExtra("sns_type");

			// Without a returned user the login counts as failed and only the oauthorfail toast is
			// shown.
			if(user!=null){
				UserBean bean = new UserBean();
				bean.setToken(token);
				bean.user_id = user.getUid();
				bean.nickname = user.getName().trim();
				bean.headicon = user.getHeader().toString().trim();
				bean.setType(snsType);
				bean.location = user.getLocation();
				 // 保存授权信息
				UserManager.getInstance().putUserBean(snsType.name(), bean);
				try {
			    	// The nickname is URL-encoded as UTF-8; the catch only prints, because Java
			    	// must support UTF-8.
			    	String name=URLEncoder.encode(user.getName(), "UTF-8");
					Map<String, String> paramsMap = new HashMap<String, String>();
					// The "from" code is 0, 1 or 2 by account type; any other type sends no
					// "from".
					if (snsType == SNSType.SINA) {
						paramsMap.put("from", "0");
					} else if (snsType == SNSType.TENCENT) {
						paramsMap.put("from", "1");
					} else if (snsType == SNSType.RENREN) {
						paramsMap.put("from", "2");
					}
					paramsMap.put("openuid", user.getUid());
					paramsMap.put("nickName", name);
					paramsMap.put("HeadUrl", user.getHeader());
					// "location" is sent only when the account reports one.
					if(user.getLocation()!=null)
					paramsMap.put("location",user.getLocation());
					HttpFactory.request(Type.SNSLOGIN, paramsMap, this);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			    
			}else{
				  Toast.makeText(getApplicationContext(), R.string.oauthorfail, Toast.LENGTH_SHORT).show();
			}
    		
    	}
    }
    	
    
}
