/*
 * A screen for choosing one of three cover styles for a trip, with a thumbnail grid and a live
 * preview. The trip id arrives in the intent extras; its stored mode is 1-based, while the mode
 * field and grid positions are 0-based. Each grid tap stores the new index in mode and
 * Configs.mode, rebuilds the preview through initData, and resets the adapter so the selection
 * mark moves. The preview is filled from the loaded trip and from the icon path held in
 * Configs.tripicon.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;

public class ModeView extends Activity{
	
	/**
	 * Selected cover index, 0 to 2, matching positions in modes and modestrs.
	 */
	private int mode=0;
	private GridView modegrid;
	private DBHelper db;
	private RelativeLayout showmode;
	private Trip[] trip;
	private String tripid;
	private ImageView tripIcon;
	private TextView title;
	private TextView summary;
	private View contentView;
	private Button save;
	
	private final int[] modes=new int[]{R.drawable.cover_1_small,R.drawable.cover_2_small,R.drawable.cover_3_small};
	// resources are only available once the activity is created
	private String[] modestrs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The three labels are kept in the same order as the modes thumbnails so one position
		// indexes both arrays.
		modestrs=new String[]{getResources().getString(R.string.cover1),getResources().getString(R.string.cover2),getResources().getString(R.string.cover3)};
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.choosemode);
		db=new DBHelper(this);
		db.getInstance();
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			tripid=bundle.getString("tripid");
			trip=db.queryOneTripData(tripid);
			// The stored mode is converted to a grid index, so a trip mode of 2 selects position
			// 1; a mode of 0 or less keeps the default of 0.
			if(trip!=null&&trip[0].mode>0)mode=trip[0].mode-1;
		}
		
		showmode=(RelativeLayout)findViewById(R.id.body);
		modegrid=(GridView)findViewById(R.id.defaultimgslist);
		save=(Button)findViewById(R.id.ok);
		initData();
		modegrid.setAdapter(defaultadapter);
		modegrid.setOnItemClickListener(modeListener);
		save.setOnClickListener(saveListener);
		
	}
	private View.OnClickListener saveListener=new View.OnClickListener(){
		public void onClick(View v) {
			// Saving only closes the screen; the chosen cover has already been placed in
			// Configs.mode by the item click handler.
			finish();
		}
	};
	private BaseAdapter defaultadapter=new BaseAdapter(){
		public int getCount() {
			
			return modes.length;
		}

		public Object getItem(int position) {
			
			return position;
		}

		public long getItemId(int position) {
			
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Row views are recycled, so the check mark visibility is set on every call to keep
			// the state of a reused row from carrying over.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.modeitem, null);
			}
			ImageView image=(ImageView)convertView.findViewById(R.id.timg);
			image.setImageResource(modes[position]);
			ImageView vip_view=(ImageView)convertView.findViewById(R.id.vip_view);
			TextView text=(TextView)convertView.findViewById(R.id.markname);
			if(mode==position){
				text.setTextColor(Color.WHITE);
				vip_view.setVisibility(View.VISIBLE);
			}else{
				vip_view.setVisibility(View.GONE);
			}
			text.setText(modestrs[position]);
			return convertView;
		}
	};
	
	private AdapterView.OnItemClickListener modeListener=new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			mode=position;
			Configs.mode=mode;
			// The preview is rebuilt before the adapter is reset, and setting the adapter again
			// makes the grid redraw every thumbnail with the new selection mark.
			initData();
			modegrid.setAdapter(defaultadapter);
		}
	};
	
	@Override
    protected void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
    @Override
	protected void onStop() {
		super.onStop();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret;
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				finish();
				ret=true;
			break;
			default:
				ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	//初始化游记内容
	public void initData(){
		// Clearing the container first leaves exactly one preview in it after the new layout is
		// added at the end.
		showmode.removeAllViews();
		if(mode==0){
			contentView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.mode1, null);
		}else if(mode==1){
			contentView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.mode2, null);
		}else if(mode==2){
			contentView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.mode3, null);
		}
		tripIcon=(ImageView)contentView.findViewById(R.id.icon_view);
		title=(TextView)contentView.findViewById(R.id.title_view);
		summary=(TextView)contentView.findViewById(R.id.summary_view);
		// Without a loaded trip, the preview keeps the placeholder content of the inflated layout.
		if(trip!=null){
			title.setText(trip[0].title);
			if(trip[0].coordinate!=null&&!trip[0].coordinate.equals("")){
				// With a location the summary reads coordinate, an ideographic space, then the
				// modified time; an empty or null coordinate leaves just the time.
				summary.setText(trip[0].coordinate+"\u3000"+trip[0].modifytime);
			}else
				summary.setText(trip[0].modifytime);
			// The icon is used only when its path is longer than one character; the bitmap cache
			// is filled on demand, and a null result leaves the layout's default image.
			if(Configs.tripicon!=null&&!Configs.tripicon.equals("")&&Configs.tripicon.length()>1){
				String img =         
						Configs.tripicon;
					if (!BitmapManager.getInstance().isAvailable(img)){
					BitmapManager.getInstance().putBitmap(img,4);
				}
				Bitmap bitmaps = BitmapManager.getInstance().getBitmap(img);
				if (bitmaps!=null)
					tripIcon.setImageBitmap(bitmaps);
			}
		}
		showmode.addView(contentView);
	}
}
