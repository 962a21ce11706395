/*
 * Shows one trip's moments as a list and, on demand, as a map with the recorded track line and a
 * marker for each located moment. The moments are read from the database once in onCreate and kept
 * in the moments array, which the adapter, the map builder and the marker taps all use. The map
 * button switches between the two views and builds the map overlays only on its first switch to
 * the map. Rows with audio play through one shared MediaPlayer. The play and click flags, the sb
 * field and porgesshandler share its state, and porgesshandler drives the progress bar and stops
 * playback.
 */
package com.sysazo.ituji.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripLocus;
import com.sysazo.ituji.location.BMapApiDemoApp;
import com.sysazo.ituji.multimedia.ImageUtil;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.track.LineOverlay;
import com.sysazo.ituji.track.NodeInfo;
import com.sysazo.ituji.track.SmartOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also receives marker taps from SmartOverlay. The map controller is created only in
 * the map button's listener, so initmapData and the overlays depend on that first switch to the
 * map.
 */
public class LocMomentView extends MapActivity implements SmartOverlay.OverlayClickListener{
	private  ListView listView;
	private ImageView nomoment;
	private Button map;
	private Button goback;
	/**
	 * First visible list position, kept up to date by scrollListener and used again after a
	 * delete.
	 */
	private int size=0;
	/**
	 * 1 while the list is shown, 2 while the map is shown; marker taps are handled only at 2.
	 */
	private int flag=1;
	/**
	 * Stays 0 until the map has been built, so the overlays and the point lists are filled only
	 * once.
	 */
	private int time=0;
	private int click=0;////播放第一次
	/**
	 * Moment whose audio was last started from a row.
	 */
	private Moment  pubmoment;
	 /**
	  * Progress bar of the row that is playing; playrecord repoints it and the progress handler
	  * writes to it.
	  */
	 private ProgressBar sb;
	/***baidu地图相关***/
	private MapView mapview;
	private MapController mapController;
    private Button uploadset;
	private LineOverlay myOverlay;
    private List<GeoPoint> geoPointList = new ArrayList<GeoPoint>();// 一条线
    
    /**
     * Points read from the trip's own locus table (the trip id with a leading "T").
     */
    private TripLocus[] tripLocus;
    private SmartOverlay sOverlay;// 标注图层
    private List<NodeInfo> beanList = new ArrayList<NodeInfo>();// 标注图层的数据
    private List<Integer> markmoments = new ArrayList<Integer>();// 每个瞬间标注对应的瞬间下标
    private Trip trip;
    private Moment[] moments;
    private FaceUtil faceutil;
    private DBHelper db;
    /**
     * 1 while audio is playing, 0 otherwise; the progress tick stops rescheduling itself once this
     * is 0.
     */
    private int play=0;
    private  MediaPlayer mediaPlayer = null ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.moment);
        try 
        {
            BMapApiDemoApp app = (BMapApiDemoApp)this.getApplication();
            if (app.mBMapMan == null) {
                app.mBMapMan = new BMapManager(this.getApplication());
                app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
            }
            app.mBMapMan.start();
            
            super.initMapActivity(app.mBMapMan);
        } catch (Exception e) {
            Log.e("init map", e.getMessage());
        }
        /**defaultDisplay 代表的是系统的默认屏幕**/
        Display display = getWindowManager().getDefaultDisplay(); 
        display.getWidth();
        faceutil=new FaceUtil(this);
        db=new DBHelper(this);
    	db.getInstance();
      //获取intent对象
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
        	trip = (Trip) bundle.getSerializable("trip");
        	// Moments come back in ascending order, and that order fixes list positions, marker
        	// indexes and the index passed to the detail screen.
        	moments=db.queryAllMomentDataasc(trip.tripid);
        }
        listView = (ListView) findViewById(R.id.listview);
        nomoment= (ImageView) findViewById(R.id.nomoment);
        map= (Button) findViewById(R.id.map);
        goback= (Button) findViewById(R.id.goback);
        getResources().getDrawable(R.drawable.map_start);
        mapview = (MapView) findViewById(R.id.mapview);
        uploadset=(Button) findViewById(R.id.uploadset);
        if(moments!=null&&moments.length>0)
        {
        	uploadset.setVisibility(View.VISIBLE);
        	nomoment.setVisibility(View.GONE);
       	 // An upload state of 5 hides the upload button here and hides the per-row edit action in
       	 // the adapter.
       	 if(trip.upstate==5)
         {
         	uploadset.setVisibility(View.GONE);
         }
        	 
        	 else
         {
         	uploadset.setVisibility(View.VISIBLE);	
         	uploadset.setOnClickListener(new View.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				// Any playing audio is stopped before leaving for the upload settings.
     				if(play==1)
     				{
     					play=0;
     					porgesshandler.sendEmptyMessage(REMOVE);
     				}
     				Intent intent = new Intent(LocMomentView.this,UploadSetView.class);
     				//用Bundle携带数据
     				Bundle bb = new Bundle();
     				bb.putString("tripid", trip.tripid);
     				// Passes "2" as the flag extra when the upload screen is opened from this
     				// view.
     				bb.putString("flag", "2");
     				intent.putExtras(bb);
     				startActivity(intent);
     			}
     		});	
         }
			listView.setAdapter(momentAdapter);
			listView.setOnScrollListener(scrollListener);
			// size is still 0 at this point, so the list starts at the top.
			listView.setSelection(size);
			//listView的每个条目的监听事件
			listView.setOnItemClickListener(listListener);
        }else
        {
        	uploadset.setVisibility(View.GONE);
        	nomoment.setVisibility(View.VISIBLE);
        }
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(play==1)
				{
					play=0;
					porgesshandler.sendEmptyMessage(REMOVE);
				}
			    finish();	
			}
		});
		map.setOnClickListener(mapListener);
    }
    /**
     * Fills geoPointList with the track and beanList with markers, then fits the map to the track.
     * Each coordinate string is "a,b" or "a,b,draw". The second field becomes the latitude and the
     * first the longitude, both times 1E6, so 1.5 becomes 1500000. When draw is 1 the point is
     * used as it is; otherwise it goes through the GCJ-to-map-library conversion and bundleDecode.
     * mapController must already exist.
     */
    private void initmapData() {	
		String str;
		String[] p;
		// Bounds start inverted so that the first point sets both the minimum and the maximum.
		int maxLatitude = -90000000;
		int minLatitude = 90000000;
		int maxLongitude = -180000000;
		int minLongitude = 180000000;
		tripLocus = db.queryAllTripLocusData("T"+trip.tripid);
		if(tripLocus!=null)
		{
			 int l=tripLocus.length;
			 // Points with a non-positive field, or with no comma, are skipped and leave no line
			 // vertex.
			 for (int i = 0; i < l; i++) {
				        str=tripLocus[i].coordinate.toString();
						p = str.split(",");		
						double draw=0;
						double lat = 0;
						double loc = 0;
			          	 if ((str== null) || (str.equals(""))) {
							continue;
						}
						 if (str.indexOf(",") > -1) {
						
							lat = Double.parseDouble(p[0].toString());
							loc = Double.parseDouble(p[1].toString());
							if(p.length==3)
							{
								draw=Double.parseDouble(p[2].toString());
							}
							if ((lat > 0) && (loc > 0)) {
							 GeoPoint gpoint = new GeoPoint((int) (loc * 1E6),(int) (lat * 1E6));
						    // A track of one point gets only a start marker and is centred on that
						    // point.
						    if (l == 1) {
						    	if(draw==1)
								{
						    		maxLatitude = Math.max(maxLatitude, gpoint.getLatitudeE6());
									minLatitude = Math.min(minLatitude,gpoint.getLatitudeE6());
									maxLongitude = Math.max(maxLongitude,gpoint.getLongitudeE6());
									minLongitude = Math.min(minLongitude,gpoint.getLongitudeE6());
								}else
								{
									gpoint=CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
									maxLatitude = Math.max(maxLatitude, gpoint.getLatitudeE6());
									minLatitude = Math.min(minLatitude,gpoint.getLatitudeE6());
									maxLongitude = Math.max(maxLongitude,gpoint.getLongitudeE6());
									minLongitude = Math.min(minLongitude,gpoint.getLongitudeE6());
								}
								mapController.setCenter(gpoint);
								mapController.animateTo(gpoint);
								Bitmap startMarker = ImageUtil.getBestBitmap(
										getApplicationContext(),
										R.drawable.map_start, 1);
								NodeInfo bean = new NodeInfo();
								bean.setGeoPoint(gpoint);
								bean.setNodeMarker(new BitmapDrawable(startMarker));
								bean.setMyLocation(true);
								beanList.add(bean);
							} else {
								// The first point of a longer track gets the start marker.
								if (i == 0) {
									if(draw==1)
									{
										mapController.setCenter(gpoint);
										mapController.animateTo(gpoint);
										maxLatitude = Math.max(maxLatitude, gpoint.getLatitudeE6());
										minLatitude = Math.min(minLatitude,gpoint.getLatitudeE6());
										maxLongitude = Math.max(maxLongitude,gpoint.getLongitudeE6());
										minLongitude = Math.min(minLongitude,gpoint.getLongitudeE6());
									}
							        else
							        {
							        	gpoint=CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
							        	maxLatitude = Math.max(maxLatitude, gpoint.getLatitudeE6());
										minLatitude = Math.min(minLatitude,gpoint.getLatitudeE6());
										maxLongitude = Math.max(maxLongitude,gpoint.getLongitudeE6());
										minLongitude = Math.min(minLongitude,gpoint.getLongitudeE6());
							        }
									Bitmap startMarker = ImageUtil.getBestBitmap(
											getApplicationContext(),
											R.drawable.map_start, 1);
									NodeInfo bean = new NodeInfo();
									bean.setGeoPoint(gpoint);
									bean.setNodeMarker(new BitmapDrawable(startMarker));
									bean.setMyLocation(true);
									beanList.add(bean);
									
								} else if (i == l - 1) {
									gpoint=CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
									mapController.setCenter(gpoint);
									mapController.animateTo(gpoint);
									Bitmap startMarker = ImageUtil.getBestBitmap(
											getApplicationContext(),
											R.drawable.map_end, 1);
									NodeInfo bean = new NodeInfo();
									bean.setGeoPoint(gpoint);
									bean.setNodeMarker(new BitmapDrawable(startMarker));
									bean.setMyLocation(true);
									beanList.add(bean);
								
								} else {
									gpoint=CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
								}
							}
						   // Every accepted point, whatever its branch, adds a line vertex and
						   // widens the bounds.
						   geoPointList.add(gpoint);
						   maxLatitude = Math.max(maxLatitude, gpoint.getLatitudeE6());
						   minLatitude = Math.min(minLatitude, gpoint.getLatitudeE6());
						   maxLongitude = Math.max(maxLongitude, gpoint.getLongitudeE6());
						   minLongitude = Math.min(minLongitude, gpoint.getLongitudeE6());
						 }
					}
	           }
			   // The bounds cover every point of the track. Each span is the bounds range plus 10%, e.g.
			   // 20000 becomes 22000; a single point gives a span of 0 and the map centers on it.
			   int span_x = (int) (Math.abs(maxLatitude - minLatitude) * 1.1);
			   int span_y = (int) (Math.abs(maxLongitude - minLongitude) * 1.1);
			   mapController.setCenter(new GeoPoint((maxLatitude + minLatitude) / 2,(maxLongitude + minLongitude) / 2));
			    mapController.zoomToSpan(span_x, span_y);
        	
		}else
		{
  	        // With no locus data the map is centred on a fixed point and keeps the zoom set by the
  	        // caller.
  	        GeoPoint point=new GeoPoint(39922320,116350090);
  	       mapController.setCenter(point);
		}
	  // Moment markers are added after the track markers, so in beanList every track marker comes
	  // before the first moment marker.
	  if(moments!=null&&moments.length>0)
	  {
		 for(int i=0;i<moments.length;i++)
		 {
           Moment moment=moments[i];
           str=moment.coordinate;
           double lat = 0;
           double loc = 0;
           if((str== null) || (str.equals(""))) 
				{
					continue;
				}
				p = str.split(",");
						lat = Double.parseDouble(p[0].toString());
						loc = Double.parseDouble(p[1].toString());
						double draw=0;
						if(p.length==3)
						{
							draw=Double.parseDouble(p[2].toString());
						}
							if ((lat > 0) && (loc > 0)) {
								GeoPoint gpoint = new GeoPoint((int) (loc * 1E6),(int) (lat * 1E6));
								if(draw!=1)
								{
									gpoint=CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
								}
								/**生成node和icon**/
								NodeInfo bean=new NodeInfo();
								bean.setGeoPoint(gpoint);
								// The mark value picks the marker icon for photo, message, call,
								// voice, words or feeling; any other value leaves the marker
								// without a thumb icon.
								if(moment.mark.equals("0"))
								{
									bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),R.drawable.location_photo, 1));
								}else if(moment.mark.equals("1"))
								{
									  bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),R.drawable.location_message, 1));
								}else if(moment.mark.equals("2"))
								{
									bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),R.drawable.location_call,1));
								}else if(moment.mark.equals("3"))
								{
									bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),R.drawable.location_voice, 1));
								}else if(moment.mark.equals("4"))
								{
									bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),R.drawable.location_words, 1));
								}else if(moment.mark.equals("5"))
								{
									 bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),R.drawable.location_feeling, 1));
								}
								beanList.add(bean);
								// Records which moment this marker belongs to, so that the k-th
								// moment marker opens moments[markmoments.get(k)].
								markmoments.add(i);
							}
		         }
	  }
    }
    @Override
    protected void onResume() {
    	// Clears the play state and rebinds the adapter, so every row returns to its idle layout
    	// after another screen was shown.
    	click=0;
        play=0;
    	listView.setAdapter(momentAdapter);//适配器更新一下
        super.onResume();
        MobclickAgent.onResume(this);
        // resh is set to 0 before the detail screen opens, so on return the list scrolls to the
        // stored position Configs.huadong.
        if(Configs.resh==0)
		{
        	listView.setSelection(Configs.huadong);
		}
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
   

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	protected void onStop() {
        super.onStop();
        // Stops the player through the handler whenever the activity leaves the screen.
        porgesshandler.sendEmptyMessage(REMOVE);
	}
	@Override
	protected void onDestroy() {
		// Drops queued progress ticks (what 1) before the player is released, so no tick reaches a
		// released player.
		porgesshandler.removeMessages(1);
		if (mediaPlayer!=null) {
			mediaPlayer.release();
			mediaPlayer=null;
		}
		super.onDestroy();
	}
	/**
	 * Message code that cancels progress ticks and stops the player; any other code is handled as
	 * a progress tick.
	 */
	final int REMOVE = 100;
	final Handler porgesshandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what!=REMOVE)
			{
				// Progress is shown as a percent, e.g. 3000 ms of 12000 ms gives 25. While play is
				// 1, each tick schedules the next one a second later.
				if(play==0) return;
				double index= (double)mediaPlayer.getCurrentPosition()/(double)mediaPlayer.getDuration()*100;
				int max=(int) index;
				sb.setProgress(max);
				porgesshandler.sendEmptyMessageDelayed(1, 1000);
			}else
			{
				// Stops the player but does not release it; release happens in playrecord,
				// resetrow, the error listener or onDestroy.
				porgesshandler.removeMessages(1);
				stoprecord();
			}
			
		}

	};

    /**
     * Toggles between the list and the map. The first switch to the map builds everything: it
     * makes the controller, sets zoom 12, runs initmapData (which needs the controller), then adds
     * the track line and the marker overlay. Later switches only change visibility.
     */
    private View.OnClickListener
	mapListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			       if(play==1)
					{
						play=0;
						porgesshandler.sendEmptyMessage(REMOVE);
					}
		    if (flag == 1) {
				flag = 2;// 位置改变，同时状态也该改变
				map.setText(getResources().getString(R.string.list));
				if (time == 0) {
					time++;
					mapview.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					uploadset.setVisibility(View.GONE);
					nomoment.setVisibility(View.GONE);
			        mapview.setClickable(true);
			        //设置启用内置的缩放控件 
			        mapview.setBuiltInZoomControls(true); 
			        mapview.setTraffic(false);
			        mapview.setSatellite(false);
			        mapController = mapview.getController();
			        //设置地图 zoom 级别 
			    	    mapController.setZoom(12);  
						initmapData();
						myOverlay = new LineOverlay(geoPointList);
						myOverlay.setPathWidth(5);// 设置轨迹宽度
						mapview.getOverlays().add(myOverlay);

						if (beanList != null && beanList.size() > 0) {
							// 添加标注图层
							sOverlay = new SmartOverlay(LocMomentView.this,null, beanList);
							sOverlay.setOnOverlayClickListener(LocMomentView.this);
							// Overlay items are added in beanList order, so the position passed to
							// onOverlayClick is the same as the beanList index.
							for (int k = 0; k < beanList.size(); k++) {
								GeoPoint gg = beanList.get(k).getGeoPoint();
								OverlayItem overlayitem = new OverlayItem(gg,
										"", "");
								sOverlay.addOverlay(overlayitem);
							}
							mapview.getOverlays().add(sOverlay);
						}

						mapview.invalidate();// 使mapView可以重绘，刷新图层

				} else {
					mapview.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			} else if (flag == 2) {
				flag = 1;
				map.setText(getResources().getString(R.string.map));
				listView.setVisibility(View.VISIBLE);
				mapview.setVisibility(View.GONE);
				if(moments!=null&&moments.length>0)
				{
				 if(trip.upstate==5)
				 {
				 	uploadset.setVisibility(View.GONE);
				 }else
				 {
				 	nomoment.setVisibility(View.GONE);
				 	uploadset.setVisibility(View.VISIBLE);	
				 	uploadset.setOnClickListener(new View.OnClickListener() {
				 			@Override
				 			public void onClick(View v) {
				 				if(play==1)
				 				{
				 					play=0;
				 					porgesshandler.sendEmptyMessage(REMOVE);
				 				}
				 				Intent intent = new Intent(LocMomentView.this,UploadSetView.class);
				 				//用Bundle携带数据
				 				Bundle bb = new Bundle();
				 				bb.putString("tripid",trip.tripid);
				 				bb.putString("flag", "2");
				 				intent.putExtras(bb);
				 				startActivity(intent);
				 			}
				 		});	
				 
				 }
				}else
				{
					uploadset.setVisibility(View.GONE);
					nomoment.setVisibility(View.VISIBLE);
				}
				if(Configs.resh==0)
				{
					listView.setSelection(Configs.huadong);
				}
				
			}
		}
	};
   //listview的item监听
    private AdapterView.OnItemClickListener 
    listListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Sets detail to 2 and resh to 0 before the detail screen opens, so that onResume
			// restores the stored scroll position on return.
			Configs.detail=2;
			Configs.resh=0;
			click=0;
			 play=0;
			Intent intent = new Intent(LocMomentView.this,LocMomentDetailView.class);
			 Bundle bundles=new Bundle();
		        bundles.putSerializable("trip",trip );
		        // The detail screen gets the list position, which is also the index into the
		        // ascending moments array.
		        bundles.putInt("index",position);
		        intent.putExtras(bundles);
			startActivity(intent);
		}
	};
    AbsListView.OnScrollListener scrollListener= new AbsListView.OnScrollListener() { 
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            //当UI第firstVisibleItem到firstVisibleItem+visibleItemCount的时候显示listView的第n到m项 
        	size=firstVisibleItem;
        }

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {} 
        };
      
   /**
    * Binds one row per moment. A row shows its picture or mood icon, time, text with faces,
    * address, and an audio area with a progress bar, plus delete and edit actions.
    */
   private BaseAdapter momentAdapter= new BaseAdapter(){
    	   // Caches the row's fixed views; the audio views are looked up again each time a row
    	   // with audio is bound.
    	   class ViewHolder {
    		public ImageView momenticonView;
    		public ImageView moodView;
    		public TextView timeview;
    		public TextView desView;
    		public TextView audioimg;
    		public TextView audiodes;
    		public TextView adressView;
    		public ImageView playimg;
    		public RelativeLayout noplayout;
    		public RelativeLayout loplayout;
    		public ProgressBar sb;
    		public TextView edit;
    		public TextView delete;
    		}
	  @Override
       public int getCount() {
		  // With no bundle, moments stays null and the list is empty.
		  if(moments!=null)
		  {
			  return  moments.length;  
		  }else
		  {
			  return 0;
		  }
	   }
       @Override
       public  Moment getItem(int position) {
		return  moments[position];  
      }
       @Override
       public long getItemId(final int position) {
          return position;
       }
       @Override
       public View getView(final int p, View convertView, ViewGroup parent) {
    	   final Moment moment = getItem(p);
           ViewHolder holder = null;
           
           if (convertView == null) {
               holder = new ViewHolder();
               convertView = getLayoutInflater().inflate(R.layout.locmoment_item, null);
               holder.momenticonView = (ImageView) convertView.findViewById(R.id.icon_view);
               holder.moodView = (ImageView) convertView.findViewById(R.id.icon_view1);
               holder.timeview = (TextView) convertView.findViewById(R.id.time_view);
               holder.desView = (TextView) convertView.findViewById(R.id.des_view);
               holder.adressView = (TextView) convertView.findViewById(R.id.address_view);
               holder.edit = (TextView) convertView.findViewById(R.id.m1);
               holder.delete = (TextView) convertView.findViewById(R.id.m2);
               convertView.setTag(holder);
           } else {
               holder = (ViewHolder) convertView.getTag();
           }
           
           // A new listener is set on every bind, so a reused row always deletes the moment it now
           // shows.
           holder.delete.setOnClickListener(new View.OnClickListener() {
        	   @Override
        	   public void onClick( View v ) {       
                 AlertDialog.Builder showdelete = new AlertDialog.Builder(LocMomentView.this);
                 showdelete.setTitle(R.string.tishi);
                 showdelete.setMessage(R.string.delete);
                 showdelete.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                  	@Override
                  	public void onClick(DialogInterface dialog, int which) {
                  		// After the delete, the moments are reloaded and a Trip that carries only
                  		// the new count is written back. Resetting the adapter then sends the list
                  		// to the top.
                  		db.deleteOneMomentData(moment.id);
                         moments=db.queryAllMomentDataasc(trip.tripid);
                         Trip temptrip=new Trip();
                         if(moments!=null&&moments.length>0)
                			{
                			temptrip.momentcount=moments.length;
                			}else
                			{
                                temptrip.momentcount=0;
                			}
                    	db.updateOneTripmomData(trip.id, temptrip);	
                    	size=0;
                    	listView.setAdapter(momentAdapter);
          				listView.setOnScrollListener(scrollListener);
            			listView.setSelection(size);
                  	}});
                 showdelete.setNegativeButton(R.string.cancel,  null);
                 showdelete.show();
        	   }});
           // Trips with upload state 5 get no edit action. Edit opens the edit screen and closes
           // this one.
           if(trip.upstate==5)
		    {
		    	 holder.edit.setVisibility(View.GONE);
		    	 holder.edit.setOnClickListener(null);
		    }
		    else
		    {
		    	holder.edit.setVisibility(View.VISIBLE);
		    	holder.edit.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick( View v ) {       
		        		  Intent intent = new Intent(LocMomentView.this,EditMomentView.class);
					      Bundle bundles=new Bundle();
					      bundles.putSerializable("moment",moment);
				    	  bundles.putSerializable("trip",trip);
					      intent.putExtras(bundles);
					      startActivity(intent);
					      finish();
		        	}});
		    }
           // The default cover is decoded once and cached under "cover". If decoding runs out of
           // memory, null is cached and the row shows no placeholder.
           String key = "cover";
			Bitmap curBitmap = null;
			if (!BitmapManager.getInstance().isAvailable(key)) {
				try {
					curBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.trip_default);
				} catch (OutOfMemoryError e) {

				}
				BitmapManager.getInstance().putBitmap(key, curBitmap);
			}
			curBitmap = BitmapManager.getInstance().getBitmap(key);
           
				if(moment.pic!=null&&!moment.pic.equals(""))
				{
					// A pic longer than one character is treated as a picture key, loaded through
					// BitmapManager, with the cover as a placeholder. A one-character pic is a
					// mood index into mood, so it must be a digit from 0 to 9.
					if(moment.pic.length()>1)
					{
						holder.momenticonView.setVisibility(View.VISIBLE);
						holder.moodView.setVisibility(View.GONE);
						holder.momenticonView.setImageBitmap(curBitmap);
						holder.momenticonView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						String localpic=moment.pic;
						 BitmapManager.getInstance().putBitmap(localpic, 2);
						Bitmap mbitmap=BitmapManager.getInstance().getBitmap(localpic);
						 if(mbitmap!=null)
						{
							 holder.momenticonView.setImageBitmap(mbitmap);
							 
						}
					}else{
						holder.momenticonView.setVisibility(View.GONE);
						holder.moodView.setVisibility(View.VISIBLE);
						int m=Integer.parseInt(moment.pic);
						holder.moodView.setImageResource(mood[m]);
						holder.moodView.setScaleType(ImageView.ScaleType.CENTER);
					}
					 
				}else
				{
					holder.momenticonView.setVisibility(View.GONE);
					holder.moodView.setVisibility(View.GONE);
	     		}
				// Keeps characters 5 through 15 of the creation time; for a 19-character timestamp
				// this drops the first five characters and the last three.
				holder.timeview.setText(moment.createtime.substring(5, 16));
				if(moment.describe!=null&&!moment.describe.equals(""))
				{
					holder.desView.setVisibility(View.VISIBLE);
					holder.desView.setText("");
					faceutil.hasTextToFace(holder.desView,moment.describe) ;
				}else
				{
					holder.desView.setVisibility(View.GONE);
				}
			
				if(moment.audio!=null&&!moment.audio.equals(""))
				{
					 holder.noplayout= (RelativeLayout) convertView.findViewById(R.id.tip_view);
					 holder.loplayout= (RelativeLayout) convertView.findViewById(R.id.slayout);
					 holder.audioimg = (TextView) convertView.findViewById(R.id.audio_img);
					 holder.noplayout.setVisibility(View.VISIBLE);
					 holder.playimg = (ImageView) convertView.findViewById(R.id.playimg);
					 holder.audiodes = (TextView) convertView.findViewById(R.id.audio_des);
					 holder.sb=(ProgressBar) convertView.findViewById(R.id.progress_horizontal);
					 holder.sb.setProgress(0);
					 final int ss;
				     int s = 0;
					 // momentmark holds the audio length in whole seconds. If it is missing or 0,
					 // the label shows 2 seconds and ss stays 0, so the first playback stores the
					 // measured length.
					 if(moment.momentmark!=null)
					 {
						 s=Integer.parseInt(moment.momentmark);
					 }
					if(s>0)
					 {
					     holder.audioimg.setText(s+"s''");
					     
					     ss=s;
					 }else
					 {
					     holder.audioimg.setText("2s''");
					     ss=s;
					 }
				    // hasaudio picks which audio layout the row shows at first.
				    holder.noplayout.setVisibility(moment.hasaudio ? View.GONE : View.VISIBLE);
				    holder.loplayout.setVisibility(moment.hasaudio ? View.VISIBLE: View.GONE);
					try {
						final ViewHolder holder1=holder;
						holder.audioimg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final int mm=p;
								pubmoment=(Moment) getItem(mm);
								// A tap starts playback only when nothing is playing and no row
								// has been started. Otherwise it refreshes every row, stops the
								// player and clears both flags, so a second tap acts as a stop.
								if(click==0&&play==0)
								{
									click=1;
									holder1.noplayout.setVisibility(View.GONE);
									holder1.loplayout.setVisibility(View.VISIBLE);
								     if(ss>0)
									 {
									 	holder1.audiodes.setText(ss+"s''");
									 }else
									 {
										 holder1.audiodes.setText("2s''");
									 }
										holder1.playimg.setImageResource(R.drawable.play_stop);
										play=1;
									    playrecord(pubmoment,holder1.playimg,holder1.sb,holder1.audiodes,holder1.noplayout,holder1.loplayout,ss);
									    // Once the row is playing, the play image toggles.
									    // Resuming calls playrecord again, which creates a new
									    // player, so the audio starts from the beginning.
									    holder1.playimg.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											if(play==0)
											{
												holder1.playimg.setImageResource(R.drawable.play_stop);
												play=1;
												click=1;
											    playrecord(pubmoment,holder1.playimg,holder1.sb,holder1.audiodes,holder1.noplayout,holder1.loplayout,ss);
											}else
											{
												holder1.playimg.setImageResource(R.drawable.play_start);
												play=0;
												porgesshandler.sendEmptyMessage(REMOVE);
											}
											
										
										}
									});
								}else
								{	    
									momentAdapter.notifyDataSetChanged();
									porgesshandler.sendEmptyMessage(REMOVE);
									play=0;
									click=0;
								}
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}else
				{
					 // Rows without audio hide both audio layouts, because a reused row may still
					 // show them.
					 holder.noplayout= (RelativeLayout) convertView.findViewById(R.id.tip_view);
					 holder.loplayout= (RelativeLayout) convertView.findViewById(R.id.slayout);
					 holder.noplayout.setVisibility(View.GONE);
					 holder.loplayout.setVisibility(View.GONE);
				}
				
				if(moment.linkedplace!=null&&!moment.linkedplace.equals(""))
				{
					holder.adressView.setText(moment.linkedplace);
				}else
				{
					holder.adressView.setText(getResources().getString(R.string.unknow));
				}
           return convertView;
       }
    };
    /**
     * Starts one moment's audio and points the progress field at the given row's bar. Any earlier
     * player is released first, so only one plays at a time. The first tick is only queued here,
     * so the handler runs it after this method returns, when the player is already started.
     */
    private void playrecord(Moment tempmoment,ImageView audioimg ,ProgressBar sb,TextView audiodes,RelativeLayout noplayout,RelativeLayout loplayout,int ss)
	{
    	if(this.sb!=null)
    	{
    	   this.sb=null;
    	}
    	this.sb=sb;
		this.sb.setProgress(0);
		if(mediaPlayer!=null) mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		porgesshandler.removeMessages(1);
		porgesshandler.sendEmptyMessage(1);
		try {
		    mediaPlayer.setDataSource(tempmoment.audio);
		    mediaPlayer.prepare();
			mediaPlayer.start();
			    // Stores the measured length in whole seconds, e.g. 7450 ms is stored as "7". A
			    // later bind then shows this length instead of the 2-second label.
			    if(ss==0)
			    {
			    	int s=mediaPlayer.getDuration()/1000;
			    	db.updateMomentMark(tempmoment.id, s+"");
			    	
			    }   
			// On completion the row goes back to idle and the bar is filled. The next tick sees
			// play at 0 and does not schedule another.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					audioimg.setImageResource(R.drawable.play_start);
					play=0;
					click=0;
					sb.setProgress(100);
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
				}});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
                    audioimg.setImageResource(R.drawable.play_start);
					play=0;
					click=0;
					mediaPlayer.release();
					mediaPlayer=null;
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
					// Returning false also lets the completion listener run after this one.
					return false;
				}});
		}
		 catch (IllegalArgumentException e) {
			e.printStackTrace();
			resetrow(audioimg,noplayout,loplayout);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			resetrow(audioimg,noplayout,loplayout);
		} catch (IOException e) {
			e.printStackTrace();
			resetrow(audioimg,noplayout,loplayout);
		}
		
	}
    
    /**
     * Undoes a failed start: releases the player created in playrecord, clears both flags and
     * shows the row's idle layout.
     */
    private void resetrow(ImageView audioimg,RelativeLayout noplayout,RelativeLayout loplayout) {
		mediaPlayer.release();
		mediaPlayer=null;
		audioimg.setImageResource(R.drawable.play_start);
		play=0;
		click=0;
		noplayout.setVisibility(View.VISIBLE);
		loplayout.setVisibility(View.GONE);
	}
    
    private void stoprecord() {
		if (mediaPlayer!=null) {
			mediaPlayer.stop();
		}
	}
	 /**
	  * Mood images, indexed by the one-digit pic value; there are ten, for digits 0 to 9.
	  */
	 private final int[] mood = new int[] { R.drawable.feeling_0_big,R.drawable.feeling_1_big,R.drawable.feeling_2_big
				            ,R.drawable.feeling_3_big ,R.drawable.feeling_4_big,R.drawable.feeling_5_big
				            ,R.drawable.feeling_6_big,R.drawable.feeling_7_big,R.drawable.feeling_8_big,
				            R.drawable.feeling_9_big};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops any playing audio before the activity finishes, and returns true so that the
		// key is consumed.
		if( keyCode == KeyEvent.KEYCODE_BACK )   //按下的如果是BACK
        {  
			if(play==1)
			{
				play=0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
        	finish(); 
            return true;  
        }  
        else  
        	  return super.onKeyDown(keyCode, event); 
	}
	@Override
	public void onOverlayClick(GeoPoint p, int position) {
		if(flag==2)
		{
			if (beanList != null && beanList.size() > 1) {
				Configs.detail=2;
				Configs.resh=0;
				Intent intent = new Intent(LocMomentView.this,LocMomentDetailView.class);
				 Bundle bundles=new Bundle();
			        bundles.putSerializable("trip",trip );
			        // The start and end markers come before the moment markers; a tap on one of them
			        // opens the first moment.
			        int k = position - (beanList.size() - markmoments.size());
			        bundles.putInt("index", k < 0 ? 0 : markmoments.get(k));
			       
			        intent.putExtras(bundles);
				startActivity(intent);
			}
		}
	}
	
}
