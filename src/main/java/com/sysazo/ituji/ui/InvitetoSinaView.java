/*
 * Shows the followers passed in through the intent, loads more of them when the user scrolls to
 * the footer, and searches by keyword into a second list. onCreate reads the SNSUserInfo extra and
 * the SINA UserBean, then binds users to listView. Scrolling to the bottom calls
 * HttpFactory.requestsina with the saved cursor, and the search button calls HttpFactory.request.
 * Both replies come back to onFinish, which tells them apart by the Type name in threadName and
 * either appends to users or shows slistView with susers. A row's button in either list opens
 * InviteFriendsView with the user bean, that row's nickname and from.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.SNSUser;
import com.sysazo.ituji.domain.SNSUserInfo;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.UserManager;
import com.share.sns.SNSType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitetoSinaView extends Activity implements HttpCallback {


	private TextView toptext;
	// 返回
	private Button goback;

	private Button search;
	// 用于搜索
	private TextView keyword;

	private ListView listView = null;

	private ListView slistView = null;

	private TextView searchMore;

	/**
	 * Index given to setSelection, also overwritten by onScroll with the first visible row.
	 */
	private int size = 0;

	/**
	 * Paging cursor sent with each followers request; it starts from the passed-in nextcursor and
	 * is replaced by the nextcursor of each non-empty reply.
	 */
	private int cursor = 0;
	
	private int count = 20;

	/**
	 * True while the last row is on screen and loading is allowed; a fetch happens only if this is
	 * set when scrolling stops.
	 */
	private boolean isRefreshFoot = false;


	/**
	 * Cleared when a fetch starts and set again only after a non-empty followers page, so onScroll
	 * cannot re-arm isRefreshFoot during a load.
	 */
	private boolean loadBool = true;

	/**
	 * Blocks a second followers request until the first has a non-empty reply.
	 */
	private boolean nextpage = true;
	
	private SNSUserInfo snsuserinfo;

	private UserBean tempuserbean;

	/**
	 * Starts at 1 and goes up with each followers request; used to place the selection after a
	 * reload.
	 */
	private int page = 1;
	/** 标识从那个页面进入邀请好友页面 */
	private int from;
	/**
	 * 0 makes back and goback close the activity; any other value makes them show listView again,
	 * hide slistView and clear the keyword.
	 */
	private int returnwhich = 0;
	private List<SNSUser> users;

	/**
	 * Assigned in onFinish before sadapter is attached, since sadapter's getCount reads it.
	 */
	private List<SNSUser> susers;
	
	/**
	 * Sends the keyword, URL-encoded as UTF-8, with the SINA user id and from as Type to
	 * SEARCHSNS, and shows the loading dialog that onFinish cancels; an empty keyword only shows a
	 * toast.
	 */
	private View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!keyword.getText().toString().equals("") && keyword.getText().toString()!=null) {
				try {
					String key = URLEncoder.encode(keyword.getText()
							.toString(), "utf-8");
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("Uid", tempuserbean.user_id);
					paramsMap.put("Key", key);
					paramsMap.put("Type", from+"");
					HttpFactory.request(com.sysazo.ituji.network.Type.SEARCHSNS, paramsMap, InvitetoSinaView.this);
					IDialog.showDialog(InvitetoSinaView.this, getResources()
							.getString(R.string.loading));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(InvitetoSinaView.this, R.string.inputkey, Toast.LENGTH_SHORT).show();
			}
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isRefreshFoot) {
				// 刷新listview内容
				loadBool = false;
				if (nextpage && tempuserbean!=null) {
					// The request carries the user id, access token, count and the cursor from the
					// last reply; page goes up at once, before any reply.
					HttpFactory.requestsina(
							com.sysazo.ituji.network.Type.FOLLOWERS,
							HttpFactory.getParamSinaFriend(tempuserbean.user_id, tempuserbean.getToken().getAccessToken(), count+"", cursor+""), InvitetoSinaView.this);
					IDialog.showDialog(InvitetoSinaView.this, getResources()
							.getString(R.string.loading));
					page++;
					nextpage = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			size = firstVisibleItem;
			if (loadBool) {
				// With 20 users, the header and the footer the list has 22 rows, so seeing rows 14
				// to 21 gives 14 + 8 = 22 and arms the load.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			} else {
				isRefreshFoot = false;
			}
		}
	};

	private AdapterView.OnItemClickListener itemlistListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public SNSUser getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SNSUser user = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.frienditem,
						null);
			}
			TextView username = (TextView) convertView
					.findViewById(R.id.username);
			ImageView userimg = (ImageView) convertView
					.findViewById(R.id.userimg);
			TextView attention = (TextView) convertView
					.findViewById(R.id.attention);
			username.setText(user.name);
			// A recycled row still holds the previous user's picture, so the placeholder is set
			// before a new load starts.
			userimg.setImageResource(R.drawable.user_small);
			if (user.icon != null && !user.icon.equals("")) {
				// The file name is built from the user id, e.g. id 42 gives "42.jpg"; users with
				// no icon keep the placeholder.
				AsyncImageLoader userimgLoader = new AsyncImageLoader(
						InvitetoSinaView.this, userimg, user.icon, 1,
						new StringBuilder(user.id+"").append(".jpg").toString());
				userimgLoader.start();
			}
			String btnText = getResources().getString(R.string.addfriend);
			int btnRes = R.drawable.button_3;
			attention.setBackgroundResource(btnRes);
			attention.setText(btnText);
			attention.setGravity(Gravity.CENTER);
			// Set on every bind so a recycled row's button acts for the user now at that position.
			attention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InvitetoSinaView.this, InviteFriendsView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userbean", tempuserbean);
					bundle.putString("nickname", user.name);
					bundle.putInt("type", from);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
	};
	
	/**
	 * Same rows as adapter, but search results carry nickname, headicon and uid instead of name,
	 * icon and id.
	 */
	private BaseAdapter sadapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			return susers.size();
		}
		
		@Override
		public SNSUser getItem(int position) {
			return susers.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SNSUser user = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.frienditem,
						null);
			}
			TextView username = (TextView) convertView
					.findViewById(R.id.username);
			ImageView userimg = (ImageView) convertView
					.findViewById(R.id.userimg);
			TextView attention = (TextView) convertView
					.findViewById(R.id.attention);
			username.setText(user.nickname);
			userimg.setImageResource(R.drawable.user_small);
			if (user.headicon != null && !user.headicon.equals("")) {
				AsyncImageLoader userimgLoader = new AsyncImageLoader(
						InvitetoSinaView.this, userimg, user.headicon, 1,
						new StringBuilder(user.uid + "").append(".jpg")
								.toString());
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
					Intent intent = new Intent(InvitetoSinaView.this,
							InviteFriendsView.class);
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

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendlist);
		listView = (ListView) findViewById(R.id.tlist);
		slistView = (ListView) findViewById(R.id.slist);
		// The header holds the keyword field and is added to both lists, so the search box sits
		// above friends and above search results.
		View headerView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.friendhead, null);
		keyword = (TextView) headerView.findViewById(R.id.keyword);
		toptext = (TextView) findViewById(R.id.toptext);
		goback = (Button) findViewById(R.id.goback);
		search = (Button) findViewById(R.id.search);

		listView.addHeaderView(headerView);
		slistView.addHeaderView(headerView);
		Bundle extras = getIntent().getExtras();
		// Without the snsuserinfo extra, users, from and tempuserbean stay unset.
		if (extras != null && extras.getSerializable("snsuserinfo") != null) {
			snsuserinfo = (SNSUserInfo) extras.getSerializable("snsuserinfo");
			cursor = snsuserinfo.nextcursor;
			from = extras.getInt("from");
			toptext.setText(getResources().getString(R.string.title1));
			if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
				tempuserbean = UserManager.getInstance().getUserBean(SNSType.SINA.name());
			}
			users = snsuserinfo.users;
		}

		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (returnwhich == 0) {
					finish();
				} else {
					returnwhich = 0;
					listView.setVisibility(View.VISIBLE);
					slistView.setVisibility(View.GONE);
					keyword.setText("");
				}
			}
		});
		// The footer must exist before addFooterView, and header and footer go on before
		// setAdapter, as older Android versions require.
		moreView();
		listView.addFooterView(searchMore);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		size = (page - 1) * 10;
		listView.setSelection(size);

		listView.setOnItemClickListener(itemlistListener);

		search.setOnClickListener(searchListener);
	}

	/**
	 * Builds the footer row: centred black 16sp text, full width, 60 pixels high.
	 */
	private void moreView() {
		searchMore = new TextView(this);
		searchMore.setText(getString(R.string.toup));
		searchMore.setTextSize(16);
		searchMore.setTextColor(Color.BLACK);
		searchMore.setGravity(Gravity.CENTER);
		searchMore
				.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 60));
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if (success) {
			// threadName must be a Type constant name; valueOf picks the reply's branch.
			com.sysazo.ituji.network.Type type = com.sysazo.ituji.network.Type
					.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			case SEARCHSNS:
				IDialog.cancelDialog();
				SNSUserInfo searchsnsuserinfo = gson.fromJson(respond,
						SNSUserInfo.class);
				List<SNSUser> searchinfo = searchsnsuserinfo.susers;
				// A non-empty result shows slistView and turns the search button into a cancel
				// button that restores listView, the normal title, searchListener and an empty
				// keyword.
				if (searchinfo != null && searchinfo.size() > 0) {
					listView.setVisibility(View.GONE);
					slistView.setVisibility(View.VISIBLE);
					search.setText(getResources().getString(R.string.cancel));
					search.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setVisibility(View.VISIBLE);
							search.setText(getResources().getString(
									R.string.hometitle2));
							search.setOnClickListener(searchListener);
							slistView.setVisibility(View.GONE);
							keyword.setText("");
						}
					});
					susers = searchinfo;
					slistView.setAdapter(sadapter);
					// Search results are not paged, so slistView gets no scroll listener.
					slistView.setOnScrollListener(null);
					size = 0;
					slistView.setSelection(size);
				} else {
					listView.setVisibility(View.VISIBLE);
					// With no results, sadapter gets an empty list so its getCount never reads a
					// null susers.
					susers = new ArrayList<SNSUser>();
					slistView.setAdapter(sadapter);
					Toast.makeText(InvitetoSinaView.this, R.string.nofriend,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case FOLLOWERS:
				IDialog.cancelDialog();
				SNSUserInfo snsuserinfo =  gson.fromJson(respond,SNSUserInfo.class);
				List<SNSUser> tempuserinfo = snsuserinfo.users;
				listView.setVisibility(View.VISIBLE);
				slistView.setVisibility(View.GONE);
				if (tempuserinfo!=null && tempuserinfo.size()>0) {
					// New followers are appended to the same list adapter reads, and then the
					// adapter is attached again.
					for (int i=0 ;i <snsuserinfo.users.size(); i++) {
						users.add(snsuserinfo.users.get(i));
					}
					cursor = snsuserinfo.nextcursor;
					listView.setAdapter(adapter);
					listView.setOnScrollListener(scrollListener);
					// setAdapter resets the scroll position, so the selection moves to (page - 1)
					// * 10; after the first extra page, page is 2 and row 10 is selected.
					size = (page - 1) * 10;
					listView.setSelection(size);
					// Loading is re-armed only here; an empty page leaves nextpage and loadBool
					// false, so scrolling sends no more requests.
					nextpage = true;
					loadBool = true;
				}else{
					Toast.makeText(this, R.string.nofriend, Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}else{
			// Any failed request closes the dialog and shows the network error toast.
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells MobclickAgent about each resume, paired with the call in onPause.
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
		// Back follows the same returnwhich rule as goback, and the key still goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (returnwhich == 0) {
				finish();
			} else {
				returnwhich = 0;
				listView.setVisibility(View.VISIBLE);
				slistView.setVisibility(View.GONE);
				keyword.setText("");
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
