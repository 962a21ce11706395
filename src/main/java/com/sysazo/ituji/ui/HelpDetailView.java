/*
 * Shows one help topic chosen by the shared static Configs.help, which HelpView sets to a number
 * from 1 to 6 before starting this activity. onCreate first builds all six topics from string
 * resources with setData, then picks entry Configs.help - 1 and fills up to four text views with
 * its title and paragraphs. The third and fourth text views are hidden when the chosen entry has
 * no second or third paragraph. The back button and the hardware back key both just finish the
 * activity, and the pause and resume hooks report to MobclickAgent.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.tools.Configs;

import java.util.Vector;

public class HelpDetailView extends Activity{

	private TextView s1,s2,s3,s4;
	private Moment currentMoment;
	private Button goback;
	private Vector<Moment> vector;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helpdetail);
		// setData must run before the lookup below, because vector is only created there.
		setData();
		 s1= (TextView) findViewById(R.id.s1);	
		 s2= (TextView) findViewById(R.id.s2);
		 s3= (TextView) findViewById(R.id.s3);
		 s4= (TextView) findViewById(R.id.s4);
		
		 // Configs.help counts from 1 while the vector counts from 0; for example Configs.help = 3
		 // selects index 2, the topic built from helptitle3 and helpcontent3.
		 currentMoment=vector.get(Configs.help-1);
		 s1.setText(currentMoment.title);
		 s2.setText(currentMoment.describe);
		 // setData assigns describe2 and describe3 only for the first, second and fifth topics;
		 // for the other topics these checks depend on the values a new Moment starts with.
		 if(currentMoment.describe2!=null)
		 {
			 s3.setText(currentMoment.describe2);
			 s3.setVisibility(View.VISIBLE);
		 }
		 else
			 s3.setVisibility(View.GONE);
		 if(currentMoment.describe3!=null)
		 {
			 s4.setText(currentMoment.describe3);
			 s4.setVisibility(View.VISIBLE);
		 }
		 else
			 s4.setVisibility(View.GONE);
			 
		goback=(Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		else
		    return super.onKeyDown(keyCode, event);
	}
	/**
	 * Builds the six topics in the same order HelpView numbers them; each call replaces vector
	 * with a new one.
	 */
	private void setData() {
		vector=new Vector< Moment>();
		Moment  huodong=new Moment();
		huodong.title=getResources().getString(R.string.helptitle1);
		huodong.describe=getResources().getString(R.string.helpcontent11);
		huodong.describe2=getResources().getString(R.string.helpcontent12);
		huodong.describe3=getResources().getString(R.string.helpcontent13);
		vector.add(huodong);
		Moment  huodong1=new Moment();
		huodong1.title=getResources().getString(R.string.helptitle2);
		huodong1.describe=getResources().getString(R.string.helpcontent21);
		huodong1.describe2=getResources().getString(R.string.helpcontent22);
		huodong1.describe3=getResources().getString(R.string.helpcontent23);
		vector.add(huodong1);
		Moment  huodong2=new Moment();
		huodong2.title=getResources().getString(R.string.helptitle3);
		huodong2.describe=getResources().getString(R.string.helpcontent3);
		vector.add(huodong2);
		Moment  huodong3=new Moment();
		huodong3.title=getResources().getString(R.string.helptitle4);
		huodong3.describe=getResources().getString(R.string.helpcontent4);
		vector.add(huodong3);
		Moment  huodong4=new Moment();
		huodong4.title=getResources().getString(R.string.helptitle5);
		huodong4.describe=getResources().getString(R.string.helpcontent51);
		huodong4.describe2=getResources().getString(R.string.helpcontent52);
		huodong4.describe3=getResources().getString(R.string.helpcontent53);
		vector.add(huodong4);
		Moment  huodong5=new Moment();
		huodong5.title=getResources().getString(R.string.helptitle6);
		huodong5.describe=getResources().getString(R.string.helpcontent6);
		vector.add(huodong5);
	
	}
}
