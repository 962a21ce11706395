/*
 * Shows the comments on one trip, loads further pages as the user scrolls, and posts new comments
 * with an emoji picker and optional sharing to Sina or Tencent. onCreate fills the list from the
 * CommentInfo and Trip passed in the launching intent. scrollListener asks HttpFactory for the
 * next COMMENTLIST page and sendListener posts a COMMENT; both replies arrive in onFinish, which
 * dispatches on the request tag. A successful post resets the static Configs.curpage to 1 and
 * fetches the first page again. The flags sends and loadBool block duplicate requests and are
 * cleared only in onFinish, while check holds the per-network share toggles.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
 * 评论
 * 
 * @ClassName: PinlunListView
 * 
 * 
 */
public class PinlunListView extends Activity implements HttpCallback {


	private RelativeLayout plist, facelist;
	private DBHelper db;
	private FaceUtil faceutil;
	private ListView listView;
	private GridView imageList;
	private Button send;
	private Button goback;
	/**
	 * Rows for the emoji grid, rebuilt by setData each time the panel opens; adapter reads only
	 * its size.
	 */
	private List<Map<String, Object>> data;
	private EditText content;
	private TextView menu2;
	private TextView menu4;
	private TextView s1;
	private TextView s2;

	private TextView searchMore;
	
	/**
	 * Index of the first visible row, updated on every scroll and passed to setSelection when
	 * onCreate sets up the list.
	 */
	private int size = 0;
	/**
	 * Share toggles passed to ShareSNSManager: slot 0 is Sina, slot 1 is Tencent, and a value of 1
	 * means the comment is also shared there.
	 */
	private int[] check = new int[3];
	/**
	 * Set by onScroll when the last row is visible; the next page is requested only when this is
	 * true and scrolling has stopped.
	 */
	private boolean isRefreshFoot = false;
	// 是否检测列表滚动到底部
	private boolean loadBool = true;
	/**
	 * Page number of the last COMMENTLIST request made while scrolling; onFinish compares it with
	 * pagenum to decide whether to drop the footer.
	 */
	private int page = 0;
	/**
	 * 1 while a posted comment waits for its reply chain to finish, otherwise 0.
	 */
	private int sends = 0;
	private String device;
	private StringBuilder pinlun_content;

	/**
	 * Comments rendered by commentadapter, accumulated across pages in the order the server
	 * returns them.
	 */
	private List<Comment> comments;
	private CommentInfo commentInfo;
	private Trip trip;


	/**
	 * Request code for the SNS login screen, matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE = 2222;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinlun);
		db = new DBHelper(this);
		db.getInstance();
		faceutil = new FaceUtil(this);
		// Device model string, forwarded to ShareSNSManager with each share.
		device=android.os.Build.MODEL;
		plist = (RelativeLayout) findViewById(R.id.plist);
		facelist = (RelativeLayout) findViewById(R.id.facelist);
		listView = (ListView) findViewById(R.id.listview);
		imageList = (GridView) findViewById(R.id.imglist);
		send = (Button) findViewById(R.id.send);
		goback = (Button) findViewById(R.id.goback);
		content = (EditText) findViewById(R.id.content_view);

		menu2 = (TextView) findViewById(R.id.menu2);
		s1 = (TextView) findViewById(R.id.s1);
		s2 = (TextView) findViewById(R.id.s2);
		menu4 = (TextView) findViewById(R.id.menu4);
		

		Bundle extras = getIntent().getExtras();
	
		// The list is created here only when the shared page counter is 1; otherwise the existing
		// reference is kept and the extras' comments are appended to it.
		if (Configs.curpage == 1) {
 			comments = new ArrayList<Comment>();
		}
		if(extras != null){
			commentInfo = (CommentInfo) extras.getSerializable("commentinfo");
			trip = (Trip) extras.getSerializable("trip");
			// When the stored comment count is below the number of comments received, the local
			// trip record is updated with the server total commentnum.
			if(trip.commentcount<commentInfo.comment.size()){
				db.updateBorrowtrip(trip.id, commentInfo.commentnum);
			}
			comments.addAll(commentInfo.comment);
		}
		
		// The "more" footer is built only when the server reports more pages than the current one
		// and this page has comments; removing it before adding keeps a single footer.
		if(commentInfo.pagenum>0){	
			if(commentInfo.pagenum>Configs.curpage){
				listView.removeFooterView(searchMore);
				if(commentInfo.comment!=null&&commentInfo.comment.size()>0){
					moreView();
					listView.removeFooterView(searchMore);
					listView.addFooterView(searchMore);
				}
			}
		}

		// Networks already bound in UserManager start with their share toggle on and the
		// highlighted icon.
		if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
			check[0] = 1;
			Drawable dr = getResources().getDrawable(R.drawable.commnet_sina_hover);
			s1.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);

		}
		if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null) {
			check[1] = 1;
			Drawable dr = getResources().getDrawable(R.drawable.commnet_qq_hover);
			s2.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);

		}
		
		listView.setAdapter(commentadapter);
		listView.setOnScrollListener(scrollListener);
		listView.setSelection(size);

		menu2.setOnClickListener(showfaceListener);
		send.setOnClickListener(sendListener);
		s1.setOnClickListener(s1Listener);
		s2.setOnClickListener(s2Listener);
		goback.setOnClickListener(backListener);
		content.setOnFocusChangeListener(clickListener);




	}

	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-applies the share toggles on return, for example from the SNS login screen; because
		// of the else-if, the Tencent toggle is set here only when no Sina account is bound.
		if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
			check[0] = 1;
			Drawable dr = getResources().getDrawable(R.drawable.commnet_sina_hover);
			s1.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);

		} else if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null) {
			check[1] = 1;
			Drawable dr = getResources().getDrawable(R.drawable.commnet_qq_hover);
			s2.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);

		}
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

		// Back closes the emoji panel if it is open, then finishes the activity anyway and
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (facelist.getVisibility() == View.VISIBLE) {
				facelist.setVisibility(View.GONE);
			} 
			finish();//界面返回
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Giving focus to the text field closes the emoji panel so it and the soft keyboard are not
	 * both shown.
	 */
	private OnFocusChangeListener clickListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if ((facelist.getVisibility() == View.VISIBLE)) {
				facelist.setVisibility(View.GONE);
			}
		}

	};
	
	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/** s1的监听器 */
	private OnClickListener s1Listener = new OnClickListener() {
		// With a bound Sina account this flips check[0] and swaps the icon; without one it opens
		// SNSLoginActivity, whose result is stored by onActivityResult so that onResume then
		// switches the toggle on.
		@Override
		public void onClick(View v) {
			if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
				if (check[0] == 0) {
					Drawable dr = getResources().getDrawable(R.drawable.commnet_sina_hover);
					s1.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
					check[0] = 1;
				} else {
					Drawable dr = getResources().getDrawable(R.drawable.commnet_sina);
					s1.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
					check[0] = 0;
				}
			} else {
				Intent intent = new Intent(PinlunListView.this, SNSLoginActivity.class);
				intent.putExtra("oauth", FileUtils.sinaOauth);	
				startActivityForResult(intent, REQUEST_CODE);

			}
		}
	};
	/** s2的监听器 */
	private OnClickListener s2Listener = new OnClickListener() {
		// Same pattern for Tencent, using check[1] and the Tencent OAuth settings.
		@Override
		public void onClick(View v) {
			if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null) {
				if (check[1] == 0) {
					Drawable dr = getResources().getDrawable(R.drawable.commnet_qq_hover);
					s2.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
					check[1] = 1;
				} else {
					Drawable dr = getResources().getDrawable(R.drawable.commnet_qq);
					s2.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
					check[1] = 0;
				}
			} else {
				Intent intent = new Intent(PinlunListView.this, SNSLoginActivity.class);
				intent.putExtra("oauth", FileUtils.tencentOauth);	
				startActivityForResult(intent, REQUEST_CODE);

			}
		}
	};
	
	private OnClickListener sendListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a logged-in user the tap only opens LoginView with Configs.from set to 0,
			// and nothing is posted.
			if(Configs.sysuser==null){
				Configs.from = 0;
				Intent intent = new Intent(PinlunListView.this,
						LoginView.class);
				startActivity(intent);
				
			}else{
				if (content.getText().toString() != null
						&& !content.getText().toString().equals("")) {

					// Text over 140 characters turns the counter icon to its warning background
					// and is not sent; 141 characters is rejected, 140 passes.
					if (content.getText().toString().length() > 140) {
						Drawable dr = getResources().getDrawable(R.drawable.number_bg_hover);
						menu4.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
						Toast.makeText(PinlunListView.this, R.string.plleng,
								Toast.LENGTH_SHORT).show();

					} else {

						// sends blocks a second submit while a comment is in flight; it is set
						// back to 0 when a COMMENTLIST response arrives or the post fails.
						if (sends == 0) {
							MobclickAgent.onEvent(PinlunListView.this,"TripComment");
							MobclickAgent.onEvent(PinlunListView.this,"FawardTrip");
							sends = 1;
							// Hides the keyboard and the emoji panel and shows the list before
							// anything is sent.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(PinlunListView.this.getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							facelist.setVisibility(View.GONE);
							plist.setVisibility(View.VISIBLE);
							// Clears FaceUtil's static buffer, then hasFace processes the typed
							// text and getPinlun_content reads back the result that is both shared
							// and posted.
							FaceUtil.pinlun_content = null;
							FaceUtil.hasFace(content.getText().toString());
							pinlun_content = FaceUtil.getPinlun_content();
							
							// Sharing runs on this thread before the post, to each network whose
							// check slot is 1; the returned string selects the toast, and any
							// other value shows none.
							String res=ShareSNSManager.SharetoSNSforTrip(pinlun_content.toString(), trip, check,device);
							if(res.equals("OK"))
								Toast.makeText(PinlunListView.this,R.string.sharesuccess,Toast.LENGTH_SHORT).show();
							else if(res.equals("REPEAT"))
								Toast.makeText(PinlunListView.this,R.string.repateshare,Toast.LENGTH_SHORT).show();
							else if(res.equals("ERROR"))
								Toast.makeText(PinlunListView.this,R.string.sharefail,Toast.LENGTH_SHORT).show();
							// The post carries the poster's UID, the trip owner's UID and the trip
							// id; the reply reaches onFinish as COMMENT, and the progress dialog
							// stays up until that chain ends.
							Map<String,String> paramsMap = new HashMap<String, String>();
							paramsMap.put("UID", Configs.sysuser.uid+"");
							paramsMap.put("HostUID", trip.uid+"");
							paramsMap.put("TripID", trip.tripid);
							paramsMap.put("comment", pinlun_content.toString());
							HttpFactory.request(Type.COMMENT,paramsMap,PinlunListView.this);
							
							IDialog.showDialog(PinlunListView.this, getResources().getString(R.string.ping));
						
						}
					}

				} else {
					Toast.makeText(PinlunListView.this, R.string.pingnull,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	};
	private OnClickListener showfaceListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(PinlunListView.this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// The face button toggles the panel; opening it highlights the menu2 icon and rebuilds
			// the grid through initfaceWindow.
			if (facelist.getVisibility() == View.VISIBLE) {
				facelist.setVisibility(View.GONE);
			}

			else {
				Drawable dr = getResources().getDrawable(R.drawable.commnet_face_hover);
				menu2.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
				facelist.setVisibility(View.VISIBLE);
				initfaceWindow();
			}
		}
	};
	// 滚动条监听器
	AbsListView.OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// While loadBool is false a page request is in flight, so the bottom flag keeps its
			// last value.
			size = firstVisibleItem;
			if (loadBool) {
				// Example: rows 20 to 29 visible out of 30 gives 20 + 10 == 30, so the list is at
				// its bottom.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
					&& isRefreshFoot) {
				// Blocks further loads until onFinish answers; the counter is advanced before the
				// request, so at curpage 2 of 3 page 3 is requested and curpage becomes 3, and a
				// failed reply steps it back.
				loadBool = false;
				if (Configs.curpage<commentInfo.pagenum) {
					page = Configs.curpage+1;
					Configs.curpage = page;
					Map<String,String> paramsMap = HttpFactory.getParamForPinlun(page, trip.tripid);
					HttpFactory.request(Type.COMMENTLIST, paramsMap, PinlunListView.this);
					IDialog.showDialog(PinlunListView.this, getResources().getString(R.string.loading));
				} else {
					// On the last page nothing is requested and loading is re-enabled at once.
					Toast.makeText(PinlunListView.this, R.string.lastpage,Toast.LENGTH_SHORT).show();
					loadBool = true;
				}
			}
		}
	};


	/**
	 * Emoji grid adapter: the count comes from data, 92 rows, while each cell shows FaceUtil.face
	 * at the same position; getItem returns the position itself.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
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
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Recycled cells are reused, and a new cell is inflated only when none is passed
				// in.
				convertView = PinlunListView.this.getLayoutInflater().inflate(R.layout.faceitem, null);				
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.markimg);
			image.setImageResource(FaceUtil.face[position]);
			
			return convertView;
		}
	};

	
	private BaseAdapter commentadapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// A null list shows as empty rather than failing.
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
			

			// The default avatar is set first so a recycled row shows no stale image while the
			// loader runs.
			headerView.setImageResource(R.drawable.user_small);
			if (comment.headicon != null && !comment.headicon.equals("")) {
				String path = "";
				// Sina avatar URLs have "/50/" replaced by "/180/" and are cached as uid + ".jpg";
				// other URLs are used as they are and cached under their last path segment, so
				// "a/b/c.png" becomes "c.png".
				if( comment.headicon.indexOf("sina")>-1)
				{
					path = comment.headicon.replace("/50/", "/180/");
					AsyncImageLoader userimgLoader = new AsyncImageLoader(PinlunListView.this,headerView, path,1, comment.uid+".jpg");
					userimgLoader.start();
				}
				else
				{
					 path = comment.headicon;
					 AsyncImageLoader userimgLoader = new AsyncImageLoader(PinlunListView.this,headerView, path,1, 	
					 path.substring(path.lastIndexOf("/") + 1, path.length()));
					 userimgLoader.start();
				}
					
			}
			headerView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tag "0" is sent when the tapped comment belongs to the logged-in user, "1"
					// otherwise; either GETPERSONINFO reply opens OtherCenterView in onFinish.
					if (Configs.sysuser!=null&&Configs.sysuser.uid.equals(comment.uid+""))
					{
						Map<String,String> paramsMap = new HashMap<String, String>();
						paramsMap.put("UID", comment.uid+"");
						paramsMap.put("Tag", "0");
						HttpFactory.request(Type.GETPERSONINFO,paramsMap,PinlunListView.this);
						IDialog.showDialog(PinlunListView.this,getResources().getString(R.string.loading));
					}
					else
					{
						Map<String,String> paramsMap = new HashMap<String, String>();
						paramsMap.put("UID", comment.uid+"");
						paramsMap.put("Tag", "1");
						HttpFactory.request(Type.GETPERSONINFO,paramsMap,PinlunListView.this);
						IDialog.showDialog(PinlunListView.this,getResources().getString(R.string.loading));
					}
					

				}
			});			
			nameView.setText(comment.nickname);
			// Formats the comment time relative to the current time using TimeUtil.
			String time = TimeUtil.getTimetosecond(PinlunListView.this, TimeUtil.gettime(), comment.createtime);
			timeView.setText(time);
			// Cleared before hasTextToFace writes the text with emoji, so a recycled row starts
			// empty.
			commentView.setText("");
			faceutil.hasTextToFace(commentView, comment.comment);

			return convertView;
		}

	};

	@Override
	public void onFinish(boolean issuccess, String jsonStr, String tag) {
		if (issuccess)
		{
			// The tag is the Type name given to HttpFactory.request, so valueOf maps it back to
			// the request kind.
			Type type = Type.valueOf(tag);
			Gson gson = new Gson();
			switch (type) {
			case GETPERSONINFO:
				IDialog.cancelDialog();
				UserInfo userinfos = gson.fromJson(jsonStr, UserInfo.class);
				Intent intent = new Intent(PinlunListView.this, OtherCenterView.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("userinfo", userinfos);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent); 
				break;
			case COMMENTLIST:
				
				// A COMMENTLIST reply ends either a page load or the refresh after a post, so both
				// guards are released here.
				sends = 0;
				loadBool = true;
				IDialog.cancelDialog();
				commentInfo = gson.fromJson(jsonStr, CommentInfo.class);
				List<Comment> tempcomment = commentInfo.comment;
				// The footer is removed once the last requested page has reached the server's page
				// count.
				if(page>=commentInfo.pagenum){
					listView.removeFooterView(searchMore);
				}
				// This local size hides the field; it is the row of the first comment on the
				// newest page, assuming 10 per page, so curpage 3 gives 20. Page 1 replaces the
				// list and later pages append to it.
				int size = 0;
				if (Configs.curpage > 1) {

					size = (Configs.curpage - 1) * 10;
				}
				if (Configs.curpage == 1) {
 					comments = new ArrayList<Comment>();
				}
				comments.addAll(tempcomment);
				// Setting the adapter again redraws the whole list, and setSelection then jumps to
				// that row.
				listView.setAdapter(commentadapter);
				listView.setOnScrollListener(scrollListener);
				listView.setSelection(size);
				
				break;
			case COMMENT:
				
				Result result = gson.fromJson(jsonStr, Result.class);
				// ret 1 means the comment was stored: the input is cleared, the local count and
				// database are bumped, and page 1 is reloaded, with the dialog and sends held
				// until that reply. Other codes release the guard; -1, -9 and -8 each have a
				// toast, and other codes show none.
				if(result.ret==1){
					content.setText("");
					trip.commentcount++;
					db.updateBorrowtrip(trip.id, trip.commentcount);
					Toast.makeText(PinlunListView.this, R.string.pingsuccess,Toast.LENGTH_SHORT).show();
					Configs.curpage = 1;
					Map<String,String> paramsMap = HttpFactory.getParamForPinlun(1, trip.tripid);
					HttpFactory.request(Type.COMMENTLIST, paramsMap, PinlunListView.this);
					
				}else{
					IDialog.cancelDialog();
					sends = 0;
					if(result.ret==-1){
						Toast.makeText(PinlunListView.this, R.string.pingfail,Toast.LENGTH_SHORT).show();
					}else if(result.ret==-9){
						Toast.makeText(PinlunListView.this, R.string.nothistrip,Toast.LENGTH_SHORT).show();
					}else if(result.ret==-8){
						Toast.makeText(PinlunListView.this, R.string.nologin,Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			case SNSLOGIN:
				// The SNSLOGIN reply becomes the app-wide logged-in user.
				UserInfo userinfo = gson.fromJson(jsonStr, UserInfo.class);
				Configs.sysuser = userinfo;
				facelist.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}else{
			// Any failed request releases the dialog and both guards; a failed page load also
			// rolls back the counter so scrolling retries the same page, for example curpage 3
			// back to 2.
			IDialog.cancelDialog();
			sends = 0;
			loadBool = true;
			if (Type.COMMENTLIST.name().equals(tag) && Configs.curpage > 1) {
				Configs.curpage = Configs.curpage - 1;
				page = Configs.curpage;
			}
			Toast.makeText(this, R.string.neterr,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the footer as a full-width, 60-pixel-tall row with centered text.
	 */
	private void moreView() {
		 // 添加查看更多信息页
		searchMore = new TextView(this);
		searchMore.setText(getResources().getString(R.string.searchmoreinfor));
		searchMore.setTextSize(12.0f);
		searchMore.setTextColor(Color.parseColor("#9EB6C6"));
		searchMore.setGravity(Gravity.CENTER);
		searchMore.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, 60));
	}

	/**
	 * 
	 * @Title: initfaceWindow
	 * @Description: 初始化表情界面
	 */
	private void initfaceWindow() {
		// The grid is rebuilt on each opening; tapping a cell passes its position to
		// FaceUtil.dealFace along with the text field.
		setData();
		imageList.setAdapter(adapter);

		imageList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				faceutil.dealFace(content, position);

			}
		});

	}

	/**
	 * 
	 * @Title: setData
	 * @Description: 表情数据源的初始化
	 */
	private void setData() {
		data = new ArrayList<Map<String, Object>>();
		// Reads FaceUtil.str up to index 91, so that array must hold at least 92 entries.
		for (int i = 0; i < 92; i++) {
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("name", FaceUtil.str[i]);
			data.add(map2);
		}

	}
	
	/** 国内SNS用户登录返回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with a returned user stores an account; a failed login or a null user
		// shows oauthorfail, while RESULT_OK with no data does nothing.
		if(requestCode == REQUEST_CODE) {
			if(resultCode == RESULT_OK) {
				if(data != null) {	
					Token token = (Token)data.getSerializableExtra("token");
					User user = (User)data.getSerializableExtra("user");		
					SNSType snstype = (SNSType)data.getSerializableExtra("sns_type");
					if(user != null) {						
						// The bean is stored under the SNS type name, the same key the getUserBean
						// checks in this class look up.
						UserBean userBean = new UserBean();
						userBean.setToken(token);
						userBean.user_id = user.getUid();
						userBean.nickname = user.getName().trim();		
						userBean.headicon = user.getHeader().toString().trim();
						userBean.setType(snstype);
						userBean.location = user.getLocation();						
						UserManager.getInstance().putUserBean(snstype.name(), userBean);
						try {
							// The nickname is URL-encoded as UTF-8 while HeadUrl and location are
							// sent unchanged; from is 0 for Sina, 1 for Tencent and 2 for Renren
							// and is omitted for other types, and the reply is handled as
							// SNSLOGIN.
							String name_encode = URLEncoder.encode(user.getName(), "UTF-8");
							Map<String,String> paramsMap = new HashMap<String, String>();
							if(snstype == SNSType.SINA){
								paramsMap.put("from", "0");
							}else if(snstype == SNSType.TENCENT){
								paramsMap.put("from", "1");
							}else if(snstype == SNSType.RENREN){
								paramsMap.put("from", "2");
							}	
							paramsMap.put("openuid", user.getUid());		
							paramsMap.put("nickName", name_encode);		
							paramsMap.put("HeadUrl", user.getHeader());		
							if(user.getLocation()!=null){
								paramsMap.put("location", user.getLocation());		
							}					
							HttpFactory.request(Type.SNSLOGIN,paramsMap,PinlunListView.this);		
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}				
	
					}
					else {
						Toast.makeText(getApplicationContext(), R.string.oauthorfail, Toast.LENGTH_SHORT).show();
					}
				}	
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.oauthorfail, Toast.LENGTH_SHORT).show();
			}
		}

	}



}
