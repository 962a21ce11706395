/*
 * Shows a paged list of Tencent friends and lets the user open an invite screen for any of them,
 * with a keyword search that swaps in a second list. onCreate takes the first page, its paging
 * cursor and the "from" value from the intent extras. The scroll listener asks for the next page
 * through HttpFactory once the list comes to rest at its footer. onFinish receives every reply,
 * picks the handler from the thread name, and either appends the page to users or fills susers for
 * the search list. returnwhich records which list is on screen, so the back key and the back
 * button can step from search results back to the friends list.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.QQData;
import com.sysazo.ituji.domain.QQUser;
import com.sysazo.ituji.domain.QQUserInfo;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.UserManager;
import com.share.sns.SNSType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitetoQQView extends Activity implements HttpCallback {
	private ListView listView = null;
	private ListView slistView = null;
	/**
	 * Index given to setSelection: onScroll overwrites it with the first visible row, and after a
	 * page load it becomes (page - 1) * 10, e.g. 10 once page is 2.
	 */
	private int size = 0;// 取当前页面第一个item的index
	/**
	 * Paging token from the server, sent as a string with each next-page request and replaced from
	 * every successful QQFOLLOWERS reply.
	 */
	private int cursor = 0;
	private Button goback;
	private TextView toptext;
	private TextView searchMore;
	private Button search;// 搜索
	private TextView keyword; 
	/**
	 * Read from the "from" extra; sent as the "Type" search parameter and passed on as the "type"
	 * extra to InviteFriendsView.
	 */
	private int from;
	private QQUserInfo qqusersinfo;
	/**
	 * Tencent account from UserManager; paging only sends a request when this is non-null.
	 */
	private UserBean tempuserbean;

	private List<QQUser> users;// ListView的数据源
	private List<QQUser> susers;//搜索的数据源

	/**
	 * 判断ListView是否滚动到最后一个Item
	 */
	private boolean isRefreshFoot = false;
	/**
	 * Arms footer detection in onScroll; cleared as soon as a load starts and set again only after
	 * a page with users arrives.
	 */
	private boolean loadBool = true;
	/**
	 * Keeps a single page request in flight: cleared when one is sent, set again on a non-empty
	 * page.
	 */
	private boolean nextpage = true;
	/**
	 * Counts page requests; it starts at 1 so the first selection is row 0 and is raised when each
	 * request is sent.
	 */
	private int page = 1;
	private int returnwhich = 0;  	//用 1 来代表当前显示搜索结果，返回时回到好友列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qqfriendlist);
		listView = (ListView) findViewById(R.id.tlist);
		slistView = (ListView) findViewById(R.id.slist);
		View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.qqhead, null);
		keyword = (TextView) headerView.findViewById(R.id.keyword);
		toptext = (TextView) findViewById(R.id.toptext);
		goback = (Button) findViewById(R.id.goback);
		search = (Button) findViewById(R.id.search);
		listView.addHeaderView(headerView);
		slistView.addHeaderView(headerView);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Users, cursor, from and the title are set only when the extras carry a qqusersinfo
		// object.
		if (extras != null && extras.getSerializable("qqusersinfo") != null) {
			qqusersinfo = (QQUserInfo) extras.getSerializable("qqusersinfo");
			cursor = qqusersinfo.cursor;
			from = extras.getInt("from");
			toptext.setText(getResources().getString(R.string.title2));
			if(UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null){
				tempuserbean = UserManager.getInstance().getUserBean(SNSType.TENCENT.name());
			}
			users = qqusersinfo.users;
		}
		goback.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// While search results are shown this returns to the friends list and clears the
				// keyword instead of closing the screen, the same as the back key.
				if(returnwhich == 0){
					finish();
				}else{
					returnwhich = 0;
					listView.setVisibility(View.VISIBLE);
					slistView.setVisibility(View.GONE);
					keyword.setText("");
				}
				
			}
		});
		// moreView creates searchMore, so it must run before the footer is added.
		moreView();
		// On older Android versions footer views must be added before setAdapter.
		listView.addFooterView(searchMore);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		size = (page - 1) * 10;
		listView.setSelection(size);

		listView.setOnItemClickListener(itemlistListener);
		search.setOnClickListener(searchListener);
	}

	private void moreView() {
		searchMore = new TextView(this);
		searchMore.setText(getString(R.string.toup));
		searchMore.setTextSize(16);
		searchMore.setTextColor(Color.BLACK);
		searchMore.setGravity(Gravity.CENTER);
		searchMore.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 60));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen from the friends list but leaves search mode first, mirroring the
		// goback button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(returnwhich == 0){
				finish();
			}else{
				returnwhich = 0;
				listView.setVisibility(View.VISIBLE);
				slistView.setVisibility(View.GONE);
				keyword.setText("");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFinish(boolean flag, String mess, String threadName) {
		if (!flag) {
			IDialog.cancelDialog();
			Toast.makeText(InvitetoQQView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
			return;
		}
		// valueOf throws IllegalArgumentException for a name that is not a Type constant.
		Type action = Type.valueOf(threadName);
		Gson gson = new Gson();
		switch (action) {
		case SEARCHSNS:
			IDialog.cancelDialog();
			QQUserInfo searchsnsuserinfo = gson.fromJson(mess, QQUserInfo.class);
			List<QQUser> searchinfo = searchsnsuserinfo.susers;
			// Empty or missing results only show a toast, and the friends list stays visible.
			if(searchinfo != null && searchinfo.size()>0){
				listView.setVisibility(View.GONE);
				slistView.setVisibility(View.VISIBLE);
				returnwhich = 1;
				susers = searchinfo;
				slistView.setAdapter(sadapter);
				// The search list gets no scroll listener, so search results are never paged.
				slistView.setOnScrollListener(null);
				size = 0;
				slistView.setSelection(size);
			}else{
				Toast.makeText(this, R.string.nofriends, Toast.LENGTH_SHORT).show();
			}
			break;
		case QQFOLLOWERS:
			IDialog.cancelDialog();
			// 去掉响应外层的包装，只保留其中的JSON
			String msgs = mess.substring(6, mess.length() -1);
			QQData qqdata = gson.fromJson(msgs, QQData.class);
			listView.setVisibility(View.VISIBLE);
			slistView.setVisibility(View.GONE);
			// A ret other than 0 is treated like an empty page.
			if (qqdata.ret == 0) {
				QQUserInfo qqusersinfo = qqdata.data;
				if(qqusersinfo != null){
					List<QQUser> teusers = qqusersinfo.users;
					if(teusers != null && teusers.size()>0){
						int count = teusers.size();
						// New rows are appended, so earlier pages stay. page was already raised
						// when the request went out, so after the second request the selection
						// lands on row 10.
						for (int i = 0; i < count; i++) {
							users.add(teusers.get(i));
						}
						cursor = qqusersinfo.cursor;
						listView.setAdapter(adapter);
						listView.setOnScrollListener(scrollListener);
						size = (page - 1) * 10;
						listView.setSelection(size);
						nextpage = true;
						loadBool = true;
					}else{
						Toast.makeText(this, R.string.nofriend, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, R.string.nofriend, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.nofriend, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Remembers the first visible row.
			size = firstVisibleItem;
			if (loadBool) {
				// The last row, which is the footer, is visible when first + visible equals total,
				// e.g. 0 + 12 == 12; the total counts the header and the footer.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			} else {
				isRefreshFoot = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling has stopped at the footer; clearing loadBool stops later
			// scroll events from re-arming the load until a page arrives.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot) {
				loadBool = false;
				if (nextpage) {
					if(tempuserbean != null){
						// The cursor is sent as a string; page is raised and nextpage cleared
						// right after sending.
						HttpFactory.requestQQ(Type.QQFOLLOWERS,HttpFactory.getParamQQaFriend(tempuserbean.user_id,tempuserbean.getToken().getAccessToken(),tempuserbean.getToken().getOpenKey(), cursor + ""), (HttpCallback) InvitetoQQView.this);
						IDialog.showDialog(InvitetoQQView.this, getResources().getString(R.string.loadfriend));
						page += 1;
						nextpage = false;
					}
				}
			}
		}
	};
	
	private OnItemClickListener itemlistListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

	};
	
	/**
	 * Binds users to rows and reuses convertView when given. Each bind first sets the default
	 * picture, then starts an AsyncImageLoader when icon is non-empty, naming the file sid +
	 * ".jpg".
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public QQUser getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QQUser user = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.frienditem, null);
			}
			TextView username = (TextView) convertView.findViewById(R.id.username);
			ImageView userimg = (ImageView) convertView.findViewById(R.id.userimg);
			TextView attention = (TextView) convertView.findViewById(R.id.attention);
			username.setText(user.nickname);
			userimg.setImageResource(R.drawable.user_small);
			if (user.icon != null && !"".equals(user.icon)) {
				AsyncImageLoader userimgLoader = new AsyncImageLoader(InvitetoQQView.this, userimg, user.icon, 1, user.sid + ".jpg");
				userimgLoader.start();
			}
			String btnText = getResources().getString(R.string.addfriend);
			int btnRes = R.drawable.button_3;
			attention.setBackgroundResource(btnRes);
			attention.setText(btnText);
			attention.setGravity(Gravity.CENTER);
			// A fresh listener is attached on every bind so a recycled row always opens the invite
			// screen for the user it now shows.
			attention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InvitetoQQView.this, InviteFriendsView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userbean", tempuserbean);
					bundle.putString("nickname", user.nickname);
					bundle.putInt("type", from);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}

	};
	
	private OnClickListener searchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String key = null;
			// An empty keyword only shows a prompt toast.
			if(!keyword.getText().toString().equals("") && keyword.getText().toString() != null){
				try {
					// The keyword is URL-encoded as UTF-8 and sent with the account id and the
					// from value.
					key = URLEncoder.encode(keyword.getText().toString(),"utf-8");
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("Uid", tempuserbean.user_id);
					paramsMap.put("Key", key);
					paramsMap.put("Type", from+"");
					HttpFactory.request(Type.SEARCHSNS, paramsMap, InvitetoQQView.this);
					IDialog.showDialog(InvitetoQQView.this, getResources().getString(R.string.loading));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(InvitetoQQView.this, R.string.inputkey, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Same row binding as adapter, but over susers, reading nicknames, headicon and uid instead of
	 * nickname, icon and sid.
	 */
	private BaseAdapter sadapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return susers.size();
		}

		@Override
		public QQUser getItem(int position) {
			return susers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QQUser user = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.frienditem, null);
			}
			TextView username = (TextView) convertView.findViewById(R.id.username);
			ImageView userimg = (ImageView) convertView.findViewById(R.id.userimg);
			TextView attention = (TextView) convertView.findViewById(R.id.attention);
			username.setText(user.nicknames);
			userimg.setImageResource(R.drawable.user_small);
			if (user.headicon != null && !"".equals(user.headicon)) {
				AsyncImageLoader userimgLoader = new AsyncImageLoader(InvitetoQQView.this, userimg, user.headicon, 1, user.uid + ".jpg");
				userimgLoader.start();
			}
			String btnText = getResources().getString(R.string.addfriend);
			int btnRes = R.drawable.button_3;
			attention.setBackgroundResource(btnRes);
			attention.setText(btnText);
			attention.setGravity(Gravity.CENTER);
			attention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InvitetoQQView.this, InviteFriendsView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userbean", tempuserbean);
					bundle.putString("nickname", user.nicknames);
					bundle.putInt("type", from);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}

	};
}
