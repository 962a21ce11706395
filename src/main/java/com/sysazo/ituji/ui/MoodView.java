/*
 * Shows a grid of ten mood icons, lets the user pick one, and returns the chosen index to the
 * calling screen when the save button is pressed. The mood, moodstr and textstr arrays share one
 * index, so a grid position selects an icon, a label and a caption together, and the field check
 * holds the current pick. The location button shows Configs.locstr. Tapping it sends a POI request
 * through HttpFactory, and the answer comes back in onFinish, which parses the JSON into POIInfo
 * and opens CurPlaceView.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.POIInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.HttpRequest;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.Configs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing HttpCallback lets this activity be passed to HttpFactory.request and receive
 * onFinish.
 */
public class MoodView extends Activity implements HttpCallback{
	private GridView imageList=null;
	private TextView des=null;
	private Button curplace;
	private Button goback;
	private Button save;
	/**
	 * Index of the selected mood; it starts at 0, so the first icon is highlighted and saved if
	 * the user picks nothing.
	 */
	private int check=0;
	 
	/**
	 * The setData loop bound of 10 and the indexing in getView and onItemClick require this array
	 * and the two below to have the same ten entries in the same order.
	 */
	private final int[] mood = new int[] {
			R.drawable.feeling_0, R.drawable.feeling_1,
			R.drawable.feeling_2, R.drawable.feeling_3,
			R.drawable.feeling_4, R.drawable.feeling_5,
			R.drawable.feeling_6, R.drawable.feeling_7,
			R.drawable.feeling_8, R.drawable.feeling_9
	};
	private final String[] moodstr = new String[] {
			"开心", "期待",
			"抓狂", "晕菜",
			"无聊", "困顿",
			"瀑布汗", "囧",
			"哭泣", "怒了"
	};
	private final String[] textstr = new String[] {
			"就是天天笑,开心最重要。", "一肚子苦水，谁来安慰?",
			"给我一刀,一了百了。", "不要问我意见,我选择装死！",
			"那些年我们也那么无聊过。", "车啥时到山前?船怎么开去桥头?",
			"在外面别说你认识我。。。 ", "哪里有地洞?又没脸见人了！",
			"伤不起，真得伤不起！！ ", "滚~别以为就你没脾气！"
	};
	/**
	 * Holds one map per mood whose only key is "name"; the adapter takes its count from this
	 * list's size.
	 */
	private List<Map<String, Object>> data;
	private HttpRequest request=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mood);
		setData();
		imageList = (GridView) findViewById(R.id.imglist);
		curplace=(Button) findViewById(R.id.curplace);
		goback=(Button)findViewById(R.id.goback);
		save=(Button)findViewById(R.id.save);
		des=(TextView)findViewById(R.id.cc);
		// setData must run before this line because getCount reads data.
		imageList.setAdapter(adapter);
		// A null location shows "unknown". Text longer than 12 characters is cut to its first 9
		// plus "...", so a 15-character name shows 9 characters and the ellipsis, while 12 or
		// fewer show whole.
		if(Configs.locstr==null){
			curplace.setText("未知");
		}else if(Configs.locstr.length()>12){
			curplace.setText(Configs.locstr.subSequence(0, 9)+"...");
		}else{
			curplace.setText(Configs.locstr);
		}
		imageList.setOnItemClickListener(moodListener);
		curplace.setOnClickListener(placeListener);
		goback.setOnClickListener(backListener);
		save.setOnClickListener(saveListener);
	}
	private void setData(){
		data=new ArrayList<Map<String,Object>>();
		for(int i=0;i<10;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", moodstr[i]);  
			data.add(item);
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
	protected void onResume() {
		// Re-reading the static Configs.locstr here refreshes the button when the user returns
		// from another screen.
		if(Configs.locstr==null){
			curplace.setText("未知");
		}else if(Configs.locstr.length()>12){
			curplace.setText(Configs.locstr.subSequence(0, 9)+"...");
		}else{
			curplace.setText(Configs.locstr);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// A recycled convertView is reused as is, so every field below must be set on each
				// call.
				convertView=getLayoutInflater().inflate(R.layout.mooditem, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.markimg);
			ImageView vip_view = (ImageView) convertView.findViewById(R.id.vip_view);
			// The badge is hidden explicitly on unselected cells, because a recycled view may
			// still show it from an earlier position.
			if (check == position) {
				vip_view.setVisibility(View.VISIBLE);
			} else {
				vip_view.setVisibility(View.GONE);
			}
			TextView text = (TextView) convertView.findViewById(R.id.markname);
			image.setImageResource(mood[position]);
			text.setText(data.get(position).get("name").toString());
			text.setTextSize(14);
			return convertView;
		}
	};
	
	/**
	 * 返回
	 */
	private  OnClickListener backListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private OnClickListener saveListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent=new Intent();
			// The caller receives the index under "mood_index" with result code 2000.
			intent.putExtra("mood_index", check);
			setResult(2000, intent);
			finish();
		}
	};
	private OnItemClickListener moodListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				des.setText(textstr[position]);
				check=position;
				// Setting the adapter again makes the grid redraw every cell, so the badge moves
				// to the new selection.
				imageList.setAdapter(adapter);
		}
	};
	private OnClickListener placeListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The toast appears only when both coordinates are null; if just one is null, the
			// request is still sent.
			if(Configs.loc==null&&Configs.lat==null){
				Toast.makeText(MoodView.this, "获取当前位置失败,稍后重试!", Toast.LENGTH_SHORT).show();
			}else{
				// The request is kept so the back key can cancel it, and the dialog stays open
				// until onFinish closes it.
				request=HttpFactory.request(Type.POI, HttpFactory.getParamMapForPOI(1,Configs.loc,Configs.lat), MoodView.this);
				IDialog.showDialog(MoodView.this, "正在请求位置信息...");
			}
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key cancels any pending POI request before closing the screen, and returns true
		// to consume the event.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(request!=null){
				request.cancel();
			}
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if(success){
			IDialog.cancelDialog();
			// threadName must be the name of a Type constant, or valueOf throws
			// IllegalArgumentException.
			Type type=Type.valueOf(threadName);
			Gson gson=new Gson();
			switch (type) {
			case POI:
				POIInfo poiinfo=gson.fromJson(respond, POIInfo.class);
				Intent intent=new Intent(this,CurPlaceView.class);
				Bundle bundle=new Bundle();
				// POIInfo is passed to CurPlaceView as a Serializable extra under "poiinfo".
				bundle.putSerializable("poiinfo", poiinfo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
		}else{
			// The loading dialog is dismissed on failure as well as on success.
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}
}
