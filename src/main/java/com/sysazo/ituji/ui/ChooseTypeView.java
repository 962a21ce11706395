/*
 * Shows five trip types, each as a MyAnimationView and an ImageView that share one listener.
 * Picking one saves its index, 0 to 4, under typevalue in the private data preferences, then opens
 * ReadyView and finishes. The on-screen back button and the hardware back key both return to the
 * screen named by Configs.gpsfrom: 1 is HomeView, 2 is MylocalTripView and 3 is CenterView. The
 * two paths differ only in that the key adds task flags for HomeView.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.tools.Configs;

public class ChooseTypeView extends Activity {
	private Button goback;
	
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;
	
	/**
	 * Package-private, unlike the image fields; each is paired with the ImageView of the same
	 * number.
	 */
	MyAnimationView type1;
	MyAnimationView type2;
	MyAnimationView type3;
	MyAnimationView type4;
	MyAnimationView type5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.triptype);
		
		goback=(Button) this.findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// With gpsfrom outside 1 to 3 no branch matches, so the click does nothing and
				// this screen stays open.
				if(Configs.gpsfrom==1){
					Intent intent=new Intent(ChooseTypeView.this, HomeView.class);
					startActivity(intent);
					finish();
				}else if(Configs.gpsfrom==2){
					Intent intent=new Intent(ChooseTypeView.this, MylocalTripView.class);
					startActivity(intent);
					finish();
				}else if(Configs.gpsfrom==3){
					Intent intent=new Intent(ChooseTypeView.this, CenterView.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
		type1=(MyAnimationView) this.findViewById(R.id.type1);
		type2=(MyAnimationView) this.findViewById(R.id.type2);
		type3=(MyAnimationView) this.findViewById(R.id.type3);
		type4=(MyAnimationView) this.findViewById(R.id.type4);
		type5=(MyAnimationView) this.findViewById(R.id.type5);
		
		image1=(ImageView) this.findViewById(R.id.image1);
		image2=(ImageView) this.findViewById(R.id.image2);
		image3=(ImageView) this.findViewById(R.id.image3);
		image4=(ImageView) this.findViewById(R.id.image4);
		image5=(ImageView) this.findViewById(R.id.image5);
		
		// Each type's animation view and image share a listener, so tapping either one selects the
		// same type; type1 maps to 0 and type5 maps to 4.
		type1.setOnClickListener(onelistener);
		image1.setOnClickListener(onelistener);
		
		type2.setOnClickListener(twolistener);
		image2.setOnClickListener(twolistener);
		
		type3.setOnClickListener(threelistener);
		image3.setOnClickListener(threelistener);
		
		type4.setOnClickListener(fourlistener);
		image4.setOnClickListener(fourlistener);
		
		type5.setOnClickListener(fivelistener);
		image5.setOnClickListener(fivelistener);
	}
	
	private OnClickListener onelistener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			SharedPreferences sharedata= ChooseTypeView.this.getSharedPreferences("data", Context.MODE_PRIVATE);
			Editor editor=sharedata.edit();
			// commit writes synchronously, so the value is saved before ReadyView is started.
			editor.putInt("typevalue",0);
			editor.commit();
			
			Intent enterIntent=new Intent(ChooseTypeView.this, ReadyView.class);
			startActivity(enterIntent);
			finish();
		}
	};
	
	/**
	 * Same steps as onelistener, with index 1 for the second type.
	 */
	private OnClickListener twolistener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			SharedPreferences sharedata= ChooseTypeView.this.getSharedPreferences("data", Context.MODE_PRIVATE);
			Editor editor=sharedata.edit();
			editor.putInt("typevalue",1);
			editor.commit();
			
			Intent enterIntent=new Intent(ChooseTypeView.this, ReadyView.class);
			startActivity(enterIntent);
			finish();
		}
	};
	
	/**
	 * Same steps as onelistener, with index 2 for the third type.
	 */
	private OnClickListener threelistener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			SharedPreferences sharedata= ChooseTypeView.this.getSharedPreferences("data", Context.MODE_PRIVATE);
			Editor editor=sharedata.edit();
			editor.putInt("typevalue",2);
			editor.commit();
			
			Intent enterIntent=new Intent(ChooseTypeView.this, ReadyView.class);
			startActivity(enterIntent);
			finish();
		}
	};
	
	/**
	 * Same steps as onelistener, with index 3 for the fourth type.
	 */
	private OnClickListener fourlistener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			SharedPreferences sharedata= ChooseTypeView.this.getSharedPreferences("data", Context.MODE_PRIVATE);
			Editor editor=sharedata.edit();
			editor.putInt("typevalue",3);
			editor.commit();
			
			Intent enterIntent=new Intent(ChooseTypeView.this, ReadyView.class);
			startActivity(enterIntent);
			finish();
		}
	};
	
	/**
	 * Same steps as onelistener, with index 4 for the fifth type.
	 */
	private OnClickListener fivelistener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			SharedPreferences sharedata= ChooseTypeView.this.getSharedPreferences("data", Context.MODE_PRIVATE);
			Editor editor=sharedata.edit();
			editor.putInt("typevalue",4);
			editor.commit();
			
			Intent enterIntent=new Intent(ChooseTypeView.this, ReadyView.class);
			startActivity(enterIntent);
			finish();
		}
	};
	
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
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/** 重载返回键，按来源页面返回 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same mapping as the goback button, checked in the same order.
			if(Configs.gpsfrom==1){
				Intent intent=new Intent(this, HomeView.class);
				// CLEAR_TOP brings an existing HomeView forward and closes the activities above
				// it. Only this branch adds flags; the button path does not.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else if(Configs.gpsfrom==2){
				Intent intent=new Intent(this, MylocalTripView.class);
				startActivity(intent);
				finish();
			}else if(Configs.gpsfrom==3){
				Intent intent=new Intent(this, CenterView.class);
				startActivity(intent);
				finish();
			}
			// Returns true for every gpsfrom value, so default back handling never runs; with an
			// unmatched value the key is consumed and the screen stays.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
