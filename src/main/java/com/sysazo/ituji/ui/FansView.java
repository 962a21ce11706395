/*
 * Shows a paged list of a user's fans and lets the signed-in user follow or unfollow each one. The
 * list first comes from a RecommandInfo passed in the launching intent. onResume replaces it by
 * requesting page 1 from the server, and onFinish handles every server reply. Paging state lives
 * partly in the static Configs.curpage, which onResume resets to 1, the scroll listener advances
 * and a failed page request rolls back. The integer extra "from" decides whether follow buttons
 * are shown, which empty-list panel appears, and where the back actions lead.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.FanInfo;
import com.sysazo.ituji.domain.Found;
import com.sysazo.ituji.domain.RecommandInfo;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansView extends Activity implements HttpCallback {
	private ListView listView = null;
	private RecommandInfo recommandinfo;
	private List<FanInfo> fans;
	private RelativeLayout gotoadd, gotoinviate;
	private Button add, inviate;
	private Button goback, gohome;
	private String uid;
	/**
	 * Position of the row whose follow or unfollow request is pending, so the YESORNO and NO
	 * replies know which FanInfo to update; -1 means no button has been pressed yet.
	 */
	private int check = -1;
	private TextView searchMore;
	/**
	 * Holds either the first visible row from onScroll or the row index computed as (page - 1) *
	 * 10 before setSelection.
	 */
	private int size = 0;
	private int page = 0;
	/**
	 * loadBool is true while no page request is pending; it is set to false before a request and
	 * back to true on any FANLIST reply or any failed request. isRefreshFoot records whether the
	 * last scroll reached the end of the list.
	 */
	private boolean isRefreshFoot = false, loadBool = true;
	/**
	 * Read from the "from" extra. 1 hides the follow buttons, makes back simply finish and shows
	 * the add panel when the list is empty. 2 shows the invite panel when empty.
	 */
	private int from = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fanlist);

		listView = (ListView) findViewById(R.id.tlist);
		gotoinviate = (RelativeLayout) findViewById(R.id.gotoinviate);
		gotoadd = (RelativeLayout) findViewById(R.id.gotoadd);
		add = (Button) findViewById(R.id.add);
		inviate = (Button) findViewById(R.id.inviate);
		goback = (Button) findViewById(R.id.goback);
		gohome = (Button) findViewById(R.id.gohome);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			if (extras.getSerializable("recommandinfo") != null) {
				recommandinfo = (RecommandInfo) extras.getSerializable("recommandinfo");
				uid = extras.getString("uid");
				from = extras.getInt("from");
				// Until the first FANLIST reply arrives, the adapter reads this list straight from
				// the passed-in RecommandInfo.
				fans = recommandinfo.faninfos;
			}

		}

		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With from == 1 the activity just closes. Otherwise it goes to CenterView with
				// CLEAR_TOP, so activities above an existing CenterView are removed.
				if (from == 1) {
					FansView.this.finish();
				} else {
					Intent intentes = new Intent(FansView.this, CenterView.class);
					intentes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FansView.this.startActivity(intentes);
					FansView.this.finish();
				}
			}
		});

		listView.setOnItemClickListener(listListener);
		if (recommandinfo != null) {
			// The footer is added only when the passed-in data says more pages exist than
			// Configs.curpage currently holds. It is later removed once a page comes back empty or
			// the last page is reached.
			if (recommandinfo.totalpage > Configs.curpage) {
				moreView();
				listView.addFooterView(searchMore);
			}
		}
		show();
		gohome.setOnClickListener(gohomeListener);
	}

	/**
	 * Builds the footer row used as the "load more" hint. It is created only when a footer is
	 * needed, so searchMore stays null otherwise.
	 */
	private void moreView() {
		searchMore = new TextView(FansView.this);
		searchMore.setText(getString(R.string.toup));
		searchMore.setTextSize(16);
		searchMore.setTextColor(Color.BLACK);
		searchMore.setGravity(Gravity.CENTER);
		searchMore.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 60));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Resetting the shared page counter here means every return to this screen reloads from
		// page 1. The FANLIST handler then replaces the list instead of appending to it.
		Configs.curpage = 1;

		HttpFactory.request(Type.FANLIST, HttpFactory.getParamMapFans(1, uid), FansView.this);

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
		// Back behaves like the goback button. The event is still passed to super.onKeyDown
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (from == 1) {
				FansView.this.finish();
			} else {
				Intent intentes = new Intent(FansView.this, CenterView.class);
				intentes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FansView.this.startActivity(intentes);
				FansView.this.finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if (success) {
			// The callback's thread name is the name of the Type used in HttpFactory.request, so
			// valueOf maps it back to the request kind.
			Type type = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			case GETPERSONINFO:
				// The profile reply is forwarded as the "userinfo" extra to OtherCenterView.
				IDialog.cancelDialog();
				UserInfo userinfos = gson.fromJson(respond, UserInfo.class);

				/**
				 * 将该消息数据转发给个人中心
				 */
				Intent intent = new Intent(FansView.this, OtherCenterView.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("userinfo", userinfos); // 传递一个user对象
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FansView.this.startActivity(intent);
				break;
			case YESORNO:
				IDialog.cancelDialog();
				Found found = gson.fromJson(respond, Found.class);
				// ret 1 means the follow succeeded, so the pending row is marked relationship 2,
				// which getView draws as an unfollow button. The other ret codes only show a
				// message and leave the row unchanged.
				if (found.ret == 1) {
					if (check >= 0) {
						fans.get(check).relationship = 2;
						adapter.notifyDataSetChanged();
					}

				} else if (found.ret == 2) {
					Toast.makeText(this, R.string.gz1, Toast.LENGTH_SHORT).show();
				} else if (found.ret == -1) {
					Toast.makeText(this, R.string.gz2, Toast.LENGTH_SHORT).show();
				} else if (found.ret == -2) {
					Toast.makeText(this, R.string.gz3, Toast.LENGTH_SHORT).show();
				}
				break;

			case NO:
				IDialog.cancelDialog();
				Found founds = gson.fromJson(respond, Found.class);
				// A successful unfollow sets the row back to relationship 1, which getView draws
				// as a follow button again.
				if (founds.ret == 1) {
					if (check >= 0) {
						fans.get(check).relationship = 1;
						adapter.notifyDataSetChanged();
					}

				} else if (founds.ret == 2) {
					Toast.makeText(this, R.string.gz1, Toast.LENGTH_SHORT).show();
				} else if (founds.ret == -1) {
					Toast.makeText(this, R.string.gz2, Toast.LENGTH_SHORT).show();
				} else if (founds.ret == -2) {
					Toast.makeText(this, R.string.gz3, Toast.LENGTH_SHORT).show();
				}
				break;

			case REYESORNO:
				Found refound = gson.fromJson(respond, Found.class);
				// After following the list owner from the empty-list panel, page 1 is requested
				// again so the screen can refresh.
				if (refound.ret == 1) {
					HttpFactory.request(Type.FANLIST, HttpFactory.getParamMapFans(1, uid + ""), FansView.this);
				} else if (refound.ret == 2) {
					Toast.makeText(this, R.string.gz1, Toast.LENGTH_SHORT).show();
				} else if (refound.ret == -1) {
					Toast.makeText(this, R.string.gz2, Toast.LENGTH_SHORT).show();
				} else if (refound.ret == -2) {
					Toast.makeText(this, R.string.gz3, Toast.LENGTH_SHORT).show();
				}
				break;

			case FANLIST:
				// Re-enables end-of-list detection in onScroll, whether or not the page holds any
				// fans.
				loadBool = true;
				if (IDialog.isDialogShow()) {
					IDialog.cancelDialog();
				}

				RecommandInfo recommandinfo = gson.fromJson(respond, RecommandInfo.class);
				if (recommandinfo != null && recommandinfo.faninfos.size() > 0) {
					this.recommandinfo = recommandinfo;
					int count = recommandinfo.faninfos.size();
					
					// Page 1 replaces the whole list. Later pages are appended in order, so the
					// adapter's positions keep matching earlier rows. For example, with 10 rows on
					// page 1 and 10 on page 2, the list holds 20 rows.
					if(Configs.curpage==1){
						fans = recommandinfo.faninfos;
					}else{
						for (int i = 0; i < count; i++) {
							FanInfo faninfo = recommandinfo.faninfos.get(i);
							fans.add(faninfo);
						}
					}
					

					this.show();

					this.listView.setOnScrollListener(scrollListener);
					// This keeps the view near the rows that were just loaded. For example, after
					// page 3 loads, page is 3 and the selection is row (3 - 1) * 10 = 20.
					size = (page - 1) * 10;
					listView.setSelection(size);

				} else {
					// An empty or missing page means there is nothing more to load, so the "load
					// more" footer is dropped.
					listView.removeFooterView(searchMore);
				}

				break;

			}
		} else {
			loadBool = true;
			// This undoes the page advance made by the scroll listener. For example, curpage goes
			// from 3 back to 2, so the next scroll to the bottom asks for page 3 again. Other
			// request kinds leave paging untouched.
			if (Type.FANLIST.name().equals(threadName) && Configs.curpage > 1) {
				Configs.curpage = Configs.curpage - 1;
				page = Configs.curpage;
			}
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}

	OnScrollListener scrollListener = new OnScrollListener() {
		/*
		 * SCROLL_STATE_FLING 手指做了抛的动作（手指离开屏幕前，用力滑了一下） SCROLL_STATE_IDLE
		 * 停止滚屏 SCROLL_STATE_TOUCH_SCROLL 手指接触状态
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The end-of-list check runs only while no page is loading, so isRefreshFoot cannot be
			// set again during a pending request.
			size = firstVisibleItem;
			if (loadBool) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount)// 正好移到最底部
					isRefreshFoot = true;
				else
					isRefreshFoot = false;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView scrollview, int scrollstate) {
			// Loading starts only when scrolling comes to rest at the bottom. loadBool is cleared
			// first, so further scrolling cannot send a second request for the same page before
			// the reply arrives.
			if (scrollstate == OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot) {
				loadBool = false;
				isRefreshFoot = false;
				// recommandinfo here is the latest reply, or the intent data, so totalpage comes
				// from whichever was loaded last.
				if (recommandinfo.totalpage > Configs.curpage) {
					page = Configs.curpage + 1;
					Configs.curpage = page;
					HttpFactory.request(Type.FANLIST, HttpFactory.getParamMapFans(page, uid), FansView.this);

					IDialog.showDialog(FansView.this, FansView.this.getResources().getString(R.string.loading));
				} else {
					listView.removeFooterView(searchMore);
				}

			}
		}
	};

	/**
	 * 返回首页按钮监听
	 */
	private OnClickListener gohomeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sets the shared flag before going to HomeView. With CLEAR_TOP, activities above an
			// existing HomeView are closed.
			Configs.closecenter = 1;
			Intent intentes = new Intent(FansView.this, HomeView.class);
			intentes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			FansView.this.startActivity(intentes);
			FansView.this.finish();
		}
	};

	private OnItemClickListener listListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> mAdapter, View v, int position, long id) {
			// The footer row sits at index fans.size(), so a tap on it is ignored instead of
			// reading past the end of the list.
			if (position >= fans.size()) {
				return;
			}
			FanInfo faninfo = fans.get(position);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("UID", faninfo.uid + "");
			paramsMap.put("Tag", "1");
			// The reply is handled in the GETPERSONINFO case of onFinish, which opens the tapped
			// fan's profile.
			HttpFactory.request(Type.GETPERSONINFO, paramsMap, FansView.this);

			IDialog.showDialog(FansView.this, FansView.this.getResources().getString(R.string.loading));
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return fans.size();
		}

		@Override
		public FanInfo getItem(int position) {
			return fans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The adapter reads fans on every call, so reassigning or appending to fans followed
			// by notifyDataSetChanged or setAdapter is enough to refresh the rows.
			final int p = position;
			final FanInfo faninfo = getItem(position);
			if (convertView == null) {
				// A recycled row keeps its old text and listener, so every field below is set
				// again on each call.
				convertView = getLayoutInflater().inflate(R.layout.recommenditem, null);
			}
			TextView username = (TextView) convertView.findViewById(R.id.username);
			TextView location = (TextView) convertView.findViewById(R.id.location);
			ImageView userimg = (ImageView) convertView.findViewById(R.id.userimg);
			TextView attention = (TextView) convertView.findViewById(R.id.attention);
			username.setText(faninfo.nickname);

			if (faninfo.location != null && !faninfo.location.equals("")) {
				location.setText(faninfo.location);
			} else {
				location.setText(getResources().getString(R.string.noplace));
			}

			// The placeholder is set first so a recycled row does not keep the previous fan's
			// picture while the new one loads.
			userimg.setImageResource(R.drawable.user_small);

			if (faninfo.headicon != null && !faninfo.headicon.equals("")) {
				String logo = "";
				// The cache file name depends on the icon URL. If the URL contains a dot, the name
				// is uid plus ".jpg", so uid 42 gives "42.jpg". Otherwise it is the text after the
				// last slash, so "a/b/c" gives "c".
				if (faninfo.headicon.indexOf(".") > -1) {
					logo = faninfo.uid + ".jpg";
				} else {
					logo = faninfo.headicon.substring(faninfo.headicon.lastIndexOf("/") + 1, faninfo.headicon.length());
				}

				AsyncImageLoader userimgLoader = new AsyncImageLoader(FansView.this, userimg, faninfo.headicon, 1, logo);
				userimgLoader.start();

			}

			if (from == 1) {
				attention.setVisibility(View.GONE);
			} else {
				attention.setVisibility(View.VISIBLE);
				String btnText = null;
				int btnRes = 0;
				Drawable d = null;
				// Relationships 0 and 1 draw the follow style and 2 and 3 draw the unfollow style,
				// each with its own icon. Any other value leaves the text, background and icon
				// unset.
				if (faninfo.relationship == 0) {
					btnText = getResources().getString(R.string.guanzhu);
					btnRes = R.drawable.button_3;
					d = getResources().getDrawable(R.drawable.guanzhu_1);

				} else if (faninfo.relationship == 1) {
					btnText = getResources().getString(R.string.guanzhu);
					btnRes = R.drawable.button_3;
					d = getResources().getDrawable(R.drawable.guanzhu_2);

				} else if (faninfo.relationship == 2) {
					btnText = getResources().getString(R.string.quxiaoguanzhu);
					btnRes = R.drawable.button_4;
					d = getResources().getDrawable(R.drawable.guanzhu_3);
				} else if (faninfo.relationship == 3) {
					btnText = getResources().getString(R.string.quxiaoguanzhu);
					btnRes = R.drawable.button_4;
					d = getResources().getDrawable(R.drawable.guanzhu_4);
				}

				attention.setBackgroundResource(btnRes);
				attention.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				attention.setText(btnText);
				attention.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Relationships 0 and 1 send a follow (Type "1"). Every other value
						// sends an unfollow (Type "2").
						if (faninfo.relationship == 0 || faninfo.relationship == 1) {
							// check remembers the row so onFinish can update its relationship when
							// the reply arrives. Both the row position and the request come from
							// the position captured when the view was bound.
							check = p;
							Map<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put("UID", Configs.sysuser.uid + "");
							paramsMap.put("FollowUID", fans.get(p).uid + "");
							paramsMap.put("Type", "1");
							HttpFactory.request(Type.YESORNO, paramsMap, FansView.this);
							IDialog.showDialog(FansView.this, FansView.this.getResources().getString(R.string.gzyh));
						} else {
							check = p;
							Map<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put("UID", Configs.sysuser.uid + "");
							paramsMap.put("FollowUID", fans.get(p).uid + "");
							paramsMap.put("Type", "2");
							HttpFactory.request(Type.NO, paramsMap, FansView.this);
							IDialog.showDialog(FansView.this, FansView.this.getResources().getString(R.string.quxiao));
						}

					}
				});

			}

			return convertView;
		}

	};

	public void show() {
		// A non-empty list hides both empty-state panels and attaches the adapter again. Calling
		// this after each page load rebuilds the rows from the current fans list.
		if (fans != null && fans.size() > 0) {
			this.gotoadd.setVisibility(View.GONE);
			this.gotoinviate.setVisibility(View.GONE);

			listView.setAdapter(adapter);
			this.listView.setOnScrollListener(scrollListener);
			size = (page - 1) * 10;
			listView.setSelection(size);

		} else {

			// An empty list shows a panel chosen by from: 2 offers an invite screen and 1 offers
			// to follow the list owner. Any other value leaves both panels as the layout defines
			// them.
			if (from == 2) {
				this.gotoinviate.setVisibility(View.VISIBLE);
				this.gotoadd.setVisibility(View.GONE);
				inviate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent friendIntent = new Intent(FansView.this, FriendView.class);
						startActivity(friendIntent);
					}
				});
			} else if (from == 1) {
				this.gotoadd.setVisibility(View.VISIBLE);
				this.gotoinviate.setVisibility(View.GONE);
				add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a signed-in user, Configs.from is set to 0 and the login screen
						// opens instead of sending a follow request.
						if (Configs.sysuser == null) {
							Configs.from = 0;
							Intent intent = new Intent(FansView.this, LoginView.class);
							FansView.this.startActivity(intent);
						} else {

							if (Configs.sysuser == null) {
								Toast.makeText(FansView.this, R.string.nologin, Toast.LENGTH_SHORT).show();
								Configs.from = 0;
								Intent intent = new Intent(FansView.this, LoginView.class);
								FansView.this.startActivity(intent);
							} else {
								Map<String, String> paramsMap = new HashMap<String, String>();
								paramsMap.put("UID", Configs.sysuser.uid + "");
								// Here the followed user is the list owner, uid, rather than a
								// row. The reply goes to REYESORNO, which reloads page 1.
								paramsMap.put("FollowUID", uid + "");
								paramsMap.put("Type", "1");
								HttpFactory.request(Type.REYESORNO, paramsMap, FansView.this);
								IDialog.showDialog(FansView.this, FansView.this.getResources().getString(R.string.gzyh));
							}
						}
					}
				});
			}
		}

	}

}
