/*
 * Supplies the gallery with one full-screen image view per moment, choosing the picture from the
 * moment's data. getView reads the moment at the position and takes one of three paths: a photo
 * loaded through BitmapManager and shrunk to fit, a built-in mood picture when the picture field
 * holds one character, or a voice or text icon when the field is empty. Each path that builds a
 * view resets a matrix to identity, translates it to centre the image on the static screen size,
 * and stores the new MyImageView in the shared view field, which getView returns.
 */
package com.sysazo.ituji.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.multimedia.ImageUtil;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;

public class LocGalleryAdapter extends BaseAdapter {
	
	private Context context; 
	/**
	 * Screen size used for centring, shared by all instances because it is static; each offset is
	 * (screen size minus image size) / 2.
	 */
	private static float screenWidth = 0;
	private static float screenHeight = 0;
	public Moment[] moments;
	/**
	 * Holds the last view built, and getView returns it; when loading throws OutOfMemoryError the
	 * field keeps the view from the previous call, or null if none was built.
	 */
	private MyImageView view;
	/**
	 * Keeps its last value, initially 0, while moments is null.
	 */
	int count = 0;
	
	/**
	 * Built-in mood drawables, indexed 0 to 9 by the one-character picture value.
	 */
	private final int[] mood = {R.drawable.feeling_0_big, R.drawable.feeling_1_big,
		R.drawable.feeling_2_big, R.drawable.feeling_3_big, R.drawable.feeling_4_big,
		R.drawable.feeling_5_big, R.drawable.feeling_6_big, R.drawable.feeling_7_big,
		R.drawable.feeling_8_big, R.drawable.feeling_9_big};

	public LocGalleryAdapter(Context context,Moment[] moments) {
		this.context = context;
		this.moments = moments;
	}

	@Override
	public int getCount() {
		if (moments!= null) {
			count = moments.length;
		}
		return count;
	}

	@Override
	public Moment getItem(int position) {
		return moments[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call builds a new MyImageView.
		Moment moment = getItem(position);
		Matrix matrix = new Matrix();
		// savedMatrix stays identity, so matrix.set(savedMatrix) makes each translation start from
		// an identity matrix.
		Matrix savedMatrix = new Matrix();
		Configs.currentindex = position;
		if (moment.pic != null && !moment.pic.equals("")) {
			if (moment.pic.length()>1) {//自定义拍摄的情绪地图
				
				try {
					
					String img = moment.pic;
			        // Removing the cached entry first means the bitmap for this key is put again
			        // on every call.
			        BitmapManager.getInstance().remove(img);
			        BitmapManager.getInstance().putBitmap(img,2);
			        Bitmap bitmap = BitmapManager.getInstance().getBitmap(img);
			        
			        float s = 0;  
			        int ws = 0;  
			        int hs = 0;
			        if(bitmap != null) {
				        // Widths under 500 keep their size. Otherwise s comes from integer
				        // division and is truncated: a 960x540 photo gives s = 2 and 480x270,
				        // taking the ws == 480 branch below; a 1200x1600 photo gives s = max(1, 2)
				        // = 2 and 600x800, and the later checks divide by 600/480 = 1 and 800/640
				        // = 1, leaving 600x800.
				        if (bitmap.getWidth()<500) {
							ws = bitmap.getWidth() ;
							hs = bitmap.getHeight();
						}else {
							if (bitmap.getWidth()>bitmap.getHeight()) {
								s = bitmap.getWidth()/480;  
							}else {
								s = Math.max(1, bitmap.getHeight()/800);  
							}		        
					        ws = (int)(bitmap.getWidth()/s);
					        hs = (int)(bitmap.getHeight()/s); 
					        
					        // Each divisor here is at least 1, because the width is at least 500
					        // and ws and hs only get divided after passing their thresholds.
					        if ( ws > 480) {
					        	s = (ws/480);
					        	ws = (int)(ws/s);
								hs = (int)(hs/s);
								// If the width is still 800 or more after the second division, the
								// size is set to 450 by 270 instead of being scaled.
								if (ws>= 800) {
									ws = 450;
									hs = 270;
								}
							}
					        if (hs >= 800) {
					        	s = (hs / 640);
					        	ws = (int)(ws/s);
								hs = (int)(hs/s);
							}
						}
						Bitmap bitmaps = ImageUtil.zoomImage(bitmap, ws, hs);
						// Taken only after the 450x270 clamp with s equal to 2; the view is given
						// a 450 by 800 size, and the image is offset as if it were 800 tall.
						if (ws == 450&&s==2) {//竖向
							matrix.set(savedMatrix);
				            matrix.postTranslate((int)(screenWidth - 450)/2,(int)(screenHeight - 800)/2);
							view = new MyImageView(context,450,800);
							view.setLayoutParams(
									new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
			                view.setImageMatrix(matrix);//对相片进行全屏居中显示
			                view.layoutToCenter();
			                view.setImageBitmap(bitmaps);
						}else if (ws == 480) {//横向
							matrix.set(savedMatrix);
				            matrix.postTranslate((int)(screenWidth - 480)/2,(int)(screenHeight - bitmaps.getHeight())/2);
							view = new MyImageView(context,480,bitmaps.getHeight());
							view.setLayoutParams(
									new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
			                view.setImageMatrix(matrix);//对相片进行全屏居中显示
			                view.layoutToCenter();
			                view.setImageBitmap(bitmaps);
						}else {
							matrix.set(savedMatrix);
				            matrix.postTranslate((int)(screenWidth - bitmaps.getWidth())/2,(int)(screenHeight - bitmaps.getHeight())/2);
							view = new MyImageView(context,bitmaps.getWidth(),bitmaps.getHeight());
							view.setLayoutParams(
									new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
			                view.setImageMatrix(matrix);//对相片进行全屏居中显示
			                view.layoutToCenter();
			                view.setImageBitmap(bitmaps);
						}
			        }else {
			        	// With no bitmap from the cache, the loading placeholder is centred at its
			        	// own size.
			        	Bitmap bitmaps = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_pic);
						matrix.set(savedMatrix);
			            matrix.postTranslate((int)(screenWidth - bitmaps.getWidth())/2,(int)(screenHeight - bitmaps.getHeight())/2);
						view = new MyImageView(context,bitmaps.getWidth(),bitmaps.getHeight());
						view.setLayoutParams(
								new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
		                view.setImageMatrix(matrix);//对相片进行全屏居中显示
		                view.layoutToCenter();
		                view.setImageBitmap(bitmaps);
			        }
				} catch (OutOfMemoryError e) {
				}
			}else {//内置情绪图片
				try {
					// The single character is parsed as a digit and used as the index into mood.
					int m = Integer.parseInt(moment.pic);
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), mood[m]);
					matrix.set(savedMatrix);
		            matrix.postTranslate((int)(screenWidth - bitmap.getWidth())/2,(int)(screenHeight - bitmap.getHeight())/2);
					view = new MyImageView(context,bitmap.getWidth(),bitmap.getHeight());
					view.setLayoutParams(
							new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
	                view.setImageMatrix(matrix);//对相片进行全屏居中显示
	                view.layoutToCenter();
	                view.setImageBitmap(bitmap);
				} catch (OutOfMemoryError e) {
				}
			}
			
		}else {
			try {
				Bitmap bitmaps;
				// Mark "3" selects the voice icon and any other mark the text icon; calling equals
				// on the mark means it must not be null here.
				if (moment.mark.equals("3")) {
					bitmaps = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_voice);
				}else {
					bitmaps = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_words);
				}
				matrix.set(savedMatrix);
	            // The offset centres a 200 by 200 area, while the view is sized 480 by 800,
	            // whatever the icon's real size.
	            matrix.postTranslate((int)(screenWidth - 200)/2,(int)(screenHeight - 200)/2);
				view = new MyImageView(context,480,800);
				view.setLayoutParams(
						new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
                view.setImageMatrix(matrix);//对相片进行全屏居中显示
                view.layoutToCenter();
                view.setImageBitmap(bitmaps);
			} catch (OutOfMemoryError e) {
			}
		}
		return view;
	}
}
