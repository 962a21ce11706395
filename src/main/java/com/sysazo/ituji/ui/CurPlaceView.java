/*
 * Lets the user pick or type the name of their current place, shown against a Baidu map centred on
 * the stored coordinates. onCreate makes sure the application-wide BMapManager exists and is
 * started, reads nearby points of interest from the "poiinfo" extra, and calls initData to draw
 * the location marker. Tapping a list row highlights it and copies its address into the keyword
 * box. Saving writes the box's text to Configs.locstr for the caller to read after this activity
 * finishes.
 */
package com.sysazo.ituji.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.POI;
import com.sysazo.ituji.domain.POIInfo;
import com.sysazo.ituji.location.BMapApiDemoApp;
import com.sysazo.ituji.multimedia.ImageUtil;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.track.LineOverlay;
import com.sysazo.ituji.track.NodeInfo;
import com.sysazo.ituji.track.SmartOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图 获取当前的位置信息显示在地图上 周围的地标性建筑物
 * 
 */
public class CurPlaceView extends MapActivity {
	private MapView mapview;
	private Button save;
	private Button goback;
	private EditText keyword;
	private ListView listView = null;

	/**
	 * Starts as an empty list and is replaced by poiinfo.pois when the extra is present; that may
	 * be null, which the adapter's getCount turns into zero rows.
	 */
	private List<POI> pois = null;
	private POIInfo poiinfo = null;
	private POI tpoi = null;

	private MapController mapController;
	private SmartOverlay sOverlay;// 地图覆盖物
	private LineOverlay myOverlay = null;// 叠加
	private List<GeoPoint> geoPointList = new ArrayList<GeoPoint>();

	private List<NodeInfo> beanList = new ArrayList<NodeInfo>();

	/**
	 * Position of the highlighted row; -1 means none is selected.
	 */
	private int check = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.currentplace);

		// 使用地图sdk前需先初始化BMapManager.
		// BMapManager还没有初始化时，BaiduMapSDK各组件不能正常工作，必须首先进行初始化。
		try {
			// The manager is created once and kept on the application object, so later map screens
			// reuse it. start and initMapActivity still run on every onCreate.
			BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
			if (app.mBMapMan == null) {
				app.mBMapMan = new BMapManager(getApplication());
				app.mBMapMan.init(app.mStrKey,
						new BMapApiDemoApp.MyGeneralListener());
			}
			app.mBMapMan.start();
			// 如果使用地图SDK，请初始化地图Activity
			super.initMapActivity(app.mBMapMan);

		} catch (Exception e) {
			// Any initialisation exception is only logged, and the rest of onCreate continues.
			Log.e("init map", e.getMessage());
		}

		Bundle extras = getIntent().getExtras();
		pois = new ArrayList<POI>();
		if (extras != null) {
			poiinfo = (POIInfo) extras.getSerializable("poiinfo");
			pois = poiinfo.pois;
		}
		listView = (ListView) findViewById(R.id.plist);
		save = (Button) findViewById(R.id.save);
		goback = (Button) findViewById(R.id.goback);
		keyword = (EditText) findViewById(R.id.keyword);

		mapview = (MapView) findViewById(R.id.mapview);
		mapview.setClickable(true);
		mapview.setBuiltInZoomControls(true);
		mapview.setTraffic(false);
		mapview.setSatellite(false);
		mapController = mapview.getController();

		// Must follow getController above, because initData moves the map through mapController.
		initData();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listListener);
		save.setOnClickListener(saveListener);
		goback.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				CurPlaceView.this.finish();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * finish runs first, but the event is still passed to the default handler rather than
	 * consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private OnClickListener saveListener = new OnClickListener() {
		public void onClick(View v) {
			// Empty or whitespace-only input is rejected with a toast. The stored value is the
			// untrimmed text, so "  Park " is saved with its spaces.
			if (keyword.getText().toString().trim() == null
					|| keyword.getText().toString().trim().equals("")) {
				Toast.makeText(CurPlaceView.this, R.string.inputplace,
						Toast.LENGTH_SHORT).show();
				return;
			}
			Configs.locstr = keyword.getText().toString();
			CurPlaceView.this.finish();
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return pois == null ? 0 : pois.size();
		}

		public POI getItem(int position) {
			return pois.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			POI poi = getItem(position);
			// Rows are recycled, so the text and background are set on every call to clear
			// whatever a reused row showed before.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.placeitem,
						null);
			RelativeLayout sitem = (RelativeLayout) convertView
					.findViewById(R.id.sitem);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView ads = (TextView) convertView.findViewById(R.id.ads);
			title.setText(poi.name);
			ads.setText(poi.adress);

			// Only the row at check gets the blue background; all others are reset to white.
			if (check == position)
				sitem.setBackgroundColor(Color.parseColor("#77C4F3"));
			else
				sitem.setBackgroundColor(Color.parseColor("#ffffff"));
			return convertView;
		}
	};

	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Remembers the choice, fills the keyword box with the place's address, and redraws
			// the list so the highlight moves.
			tpoi = pois.get(position);
			check = position;
			keyword.setText(tpoi.adress);
			adapter.notifyDataSetChanged();
		}
	};

	private void initData() {

		// Both lists are emptied so repeated calls start fresh instead of adding a second marker.
		if (beanList.size() > 0)
			beanList.clear();
		if (geoPointList.size() > 0)
			geoPointList.clear();
		// Both stored coordinates must be present. They are parsed as decimal degrees, and a
		// malformed string would throw NumberFormatException here.
		if (Configs.loc != null && Configs.lat != null) {
			Log.e("map show ", Configs.loc + "  " + Configs.lat);
			double lat = Double.parseDouble(Configs.lat);
			double loc = Double.parseDouble(Configs.loc);
			// GeoPoint takes microdegrees, so 39.9 becomes 39900000. The point is then converted
			// from GCJ-02 to Baidu's coordinate system before centring at zoom level 18.
			GeoPoint gpoint = new GeoPoint((int) (lat * 1E6), (int) (loc * 1E6));
			Bundle bundle = CoordinateConvert.fromGcjToBaidu(gpoint);
			gpoint = CoordinateConvert.bundleDecode(bundle);
			mapController.setZoom(18);
			mapController.setCenter(gpoint);
			mapController.animateTo(gpoint);
			// 当前位置图标
			Bitmap bitmap = ImageUtil.getBestBitmap(getApplicationContext(),
					R.drawable.location, 1);
			NodeInfo bean = new NodeInfo();
			bean.setGeoPoint(gpoint);
			bean.setNodeMarker(new BitmapDrawable(bitmap));
			bean.setMyLocation(true);
			beanList.add(bean);
			geoPointList.add(gpoint);
		}
		// Old overlays are removed first. The line overlay is always added, even with zero or one
		// point.
		mapview.getOverlays().clear();
		myOverlay = new LineOverlay(geoPointList);
		myOverlay.setPathWidth(5);
		mapview.getOverlays().add(myOverlay);
		// Without coordinates the list is empty, and the marker overlay is skipped.
		if (beanList == null || beanList.size() <= 0)
			return;
		sOverlay = new SmartOverlay(getApplicationContext(), null, beanList);
		// One overlay item per node. Title and snippet stay empty, so only the marker is drawn.
		for (int i = 0; i < beanList.size(); i++) {
			OverlayItem overlayitem = new OverlayItem(beanList.get(i)
					.getGeoPoint(), "", "");
			sOverlay.addOverlay(overlayitem);
		}
		mapview.getOverlays().add(sOverlay);
		return;
	}

	/**
	 * The map activity is told that no route is being displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
