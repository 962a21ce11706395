/*
 * Counts elapsed seconds into Configs.recordtime until Configs.up becomes 1. After 300 seconds it
 * sends OVER to the handler and stops.
 */
package com.sysazo.ituji.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

public class RecordTimerTask extends Thread {
	private static final int OVER=0x21;
	private int times=0;
	
	private Context context;
	private Handler handler;
	private ContentResolver resolver;
	
	public RecordTimerTask(ContentResolver resolver,Context context,
			Handler handler) {
		this.resolver = resolver;
		this.context = context;
		this.handler = handler;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		while(Configs.up!=1)
		{
			// Counted before sleeping, so recordtime reads 1 during the first second.
			times+=1;
			Configs.recordtime=times;
			
			try {
				sleep(1000);
				// stop after 300 seconds and notify the handler
				if(times>=300)
				{
					Configs.recordtime=300;
					handler.sendEmptyMessage(OVER);
					break;
				}
	
			} catch (InterruptedException e) {
				// An interrupt does not stop the loop; counting resumes on the next pass.
				e.printStackTrace();
			}
		}
		super.run();
	}
	
}
