/*
 * An ImageView that pans with one finger and pinch-zooms with two, showing the result through a
 * Matrix set as its image matrix. onTouch snapshots matrix into savedMatrix when a gesture starts,
 * then rebuilds matrix from that snapshot on every move, so each move does not add onto the last.
 * After each zoom step, dealScale keeps the shown size between the minimum values and the screen
 * size times virtualScale. When a finger lifts, dealTranslation shifts the image back into a
 * region centred on the screen, unless canOutside is set. The zoom path reads bitmap, so setBitmap
 * must have been called first.
 */
package com.sysazo.ituji.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class ZoomView extends ImageView implements View.OnTouchListener {
	static final String tag = "ZoomView";
	// These matrices will be used to move and zoom image
	private Matrix matrix = new Matrix();
	/**
	 * Copy of matrix taken at ACTION_DOWN or when a second finger lands; every ACTION_MOVE starts
	 * again from it.
	 */
	private Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	private int mode = NONE;

	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	/**
	 * Holds the nine entries of matrix as of the end of the last touch event, or as of setBitmap;
	 * getLocation and dealTranslation read it.
	 */
	private float[] values = new float[9];
	/**
	 * Shown size in pixels: bitmap size times the matrix scale.
	 */
	private float curWidth = 0;
	private float curHeight = 0;
	private float originalWidth = 0;
	private float originalHeight = 0;
	private float minWidth = 150;
	private float minHeight = 150;
	private float screenWidth = 0;
	private float screenHeight = 0;
	private Bitmap bitmap = null;
	/**
	 * Multiplies the screen size to give both the largest allowed image size and how far the image
	 * may hang over the screen edges.
	 */
	private float virtualScale = 1;
	private boolean canOutside = false;

	// constructor
	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);
		getScreen(context);
	}

	public ZoomView(Context context) {
		super(context);
		this.setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);
		getScreen(context);
	}

	/**
	 * Values of 1 or less are ignored, so virtualScale never drops below 1.
	 */
	public void setVirtualScale(float scale) {
		if (scale > 1)
			this.virtualScale = scale;
	}

	public float getVirtualScale() {
		return this.virtualScale;
	}

	public void setMinValues(float minWidth, float minHeight) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	/**
	 * 获取屏幕的宽和高
	 */
	private void getScreen(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	public void setBitmap(Bitmap res) {
		if (res != null) {
			this.setImageBitmap(res);
			// The matrix is read after setImageBitmap, so for a 400 px wide bitmap at matrix scale
			// 1, curWidth starts at 400.
			this.getImageMatrix().getValues(values);
			this.bitmap = res;
			originalWidth = bitmap.getWidth();
			originalHeight = bitmap.getHeight();
			curWidth = bitmap.getWidth() * values[Matrix.MSCALE_X];
			curHeight = bitmap.getHeight() * values[Matrix.MSCALE_Y];
		}
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public PointF getLocation() {
		PointF pf = new PointF();
		pf.x = values[Matrix.MTRANS_X];
		pf.y = values[Matrix.MTRANS_Y];
		return pf;
	}

	public PointF getImageSize() {
		PointF pf = new PointF();
		pf.x = curWidth;
		pf.y = curHeight;
		return pf;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// The mask removes the pointer index, so a second finger's down or up events match the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; the finger still down does not drag again until a
		// new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			// Finger(s) up
			mode = NONE;
			dealTranslation();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) { // 拖动
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y); // create the transformation in the matrix
									// of points
			} else if (mode == ZOOM) {
				float newDist = spacing(event);// 取两手指尖的距离
				// Distances of 10 px or less are skipped, because dividing by a tiny distance
				// would give huge scale jumps.
				if (newDist > 10f) {
					// Example: oldDist 100 and newDist 150 give scale 1.5, applied to savedMatrix
					// rather than to the current matrix.
					float scale = (newDist / oldDist);// 实际移动距离与图像绘制比例距离的比
					// 如果新放大比例超出屏幕比例，则不进行任何操作
					if (!canScaleOut() && scale > 1) {

					} else {
						// Reached when growth is still allowed or the pinch shrinks the image;
						// once canScaleOut is false, only shrinking gets through.
						matrix.set(savedMatrix);
						matrix.postScale(scale, scale, mid.x, mid.y);// 缩放比例
						// This local array hides the field; the field is refreshed after
						// setImageMatrix at the end of onTouch.
						float[] values = new float[9];
						matrix.getValues(values);
						curWidth = values[Matrix.MSCALE_X]
								* bitmap.getWidth();
						curHeight = values[Matrix.MSCALE_Y]
								* bitmap.getHeight();
						// 处理放大和缩小，然后居中公共部分
						dealScale();
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Zoom mode starts only if the fingers are more than 10 px apart; otherwise the mode
			// stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
		}
		// Runs for every event, including ACTION_DOWN, where matrix is unchanged.
		view.setImageMatrix(matrix);
		matrix.getValues(values);
		return true;
	}

	/**
	 * 设置是否里面部分是否可以露到外面
	 * 
	 * @param isCan
	 *            true可以露出,false不能露出
	 */
	public void setCanOutside(boolean isCan) {
		this.canOutside = isCan;
	}

	/**
	 * 判断否可以去掉外面
	 */
	public boolean isCanOutside() {
		return this.canOutside;
	}

	private boolean canScaleOut() {
		// Returns false as soon as either dimension reaches its screen size times virtualScale.
		if (curWidth >= screenWidth * virtualScale)
			return false;
		else if (curHeight >= screenHeight * virtualScale)
			return false;
		else
			return true;
	}

	/**
	 * 拖动结束后把超出边界的图片移回允许的范围内
	 */
	private void dealTranslation() {
		// The margin m = (screen * virtualScale - screen) / 2 is how far the image may go past
		// each edge. Example: width 480 and virtualScale 1.5 give m = 120; transX -200 is at or
		// below -120, so the image moves right by 80 and its left edge sits at -120.
		if (!isCanOutside()) {
			// 处理右边界
			if (values[Matrix.MTRANS_X] <= -(screenWidth * virtualScale - screenWidth)
					/ (float) 2) {
				matrix.postTranslate(Math
						.abs(values[Matrix.MTRANS_X]
								+ (screenWidth * virtualScale - screenWidth)
								/ (float) 2), 0);
			}
			// 处理下边界
			if (values[Matrix.MTRANS_Y] <= -(screenHeight * virtualScale - screenHeight)
					/ (float) 2) {
				matrix.postTranslate(
						0,
						Math.abs(values[Matrix.MTRANS_Y]
								+ (screenHeight * virtualScale - screenHeight)
								/ (float) 2));
			}
			// 处理左边界
			if (values[Matrix.MTRANS_X] > -(screenWidth * virtualScale - screenWidth)
					/ (float) 2
					&& values[Matrix.MTRANS_X] + curWidth >= screenWidth
					+ (screenWidth * virtualScale - screenWidth) / (float) 2) {
				// Only when the left edge is inside the margin: if the right edge is past
				// screenWidth + m, move it back to exactly that spot. This uses values from before
				// the shifts above.
				matrix.postTranslate(screenWidth
						+ (screenWidth * virtualScale - screenWidth)
						/ (float) 2 - (values[Matrix.MTRANS_X] + curWidth), 0);
			}
			// 处理上边界
			if (values[Matrix.MTRANS_Y] > -(screenHeight * virtualScale - screenHeight)
					/ (float) 2
					&& values[Matrix.MTRANS_Y] + curHeight >= screenHeight
					+ (screenHeight * virtualScale - screenHeight) / (float) 2) {
				matrix.postTranslate(0, screenHeight
						+ (screenHeight * virtualScale - screenHeight)
						/ (float) 2 - (values[Matrix.MTRANS_Y] + curHeight));
			}
		}
	}

	/**
	 * 把缩放后的尺寸限制在最小值和屏幕允许的最大值之间
	 */
	private void dealScale() {
		// 判断缩放的照片是长图还是高图
		if ((originalWidth / originalHeight) > 1) {
			// 长图

			// 如果大于某个额度则还原
			if (curWidth > screenWidth * virtualScale) {
				// For wide images, width is the measure. Example: limit 480 * 1.5 = 720 and
				// curWidth 900 give a factor of 0.8 around the pinch midpoint. The height is then
				// worked out from the bitmap's aspect ratio.
				matrix.postScale(screenWidth * virtualScale / curWidth,
						screenWidth * virtualScale / curWidth, mid.x, mid.y);
				curWidth = screenWidth * virtualScale;
				curHeight = screenWidth * virtualScale * originalHeight
						/ originalWidth;
			}
			// 小于最小限制还原
			if (curWidth < minWidth) {
				// Example: minWidth 150 and curWidth 100 scale up by 1.5.
				matrix.postScale(minWidth / curWidth, minWidth / curWidth,
						mid.x, mid.y);
				curWidth = minWidth;
				curHeight = minWidth * originalHeight / originalWidth;
			}
		} else if ((originalWidth / originalHeight) < 1) {
			// 高图
			if (curHeight > screenHeight * virtualScale) {
				// For tall images, height is the measure, checked against screenHeight *
				// virtualScale.
				matrix.postScale(screenHeight * virtualScale / curHeight,
						screenHeight * virtualScale / curHeight, mid.x, mid.y);
				curHeight = screenHeight * virtualScale;
				curWidth = screenHeight * virtualScale * originalWidth
						/ originalHeight;
			}
			// 小于最小限制还原
			if (curHeight < minHeight) {
				matrix.postScale(minHeight / curHeight, minHeight / curHeight,
						mid.x, mid.y);
				curHeight = minHeight;
				curWidth = minHeight * originalWidth / originalHeight;
			}
		} else if ((originalWidth / originalHeight) == 1) {
			// 宽高相等
			float curScreen = Math.min(screenWidth * virtualScale,
					screenHeight * virtualScale);
			// 如果大于某个额度则还原
			if (curHeight > curScreen) {
				// For square images, the smaller of the two screen limits applies.
				matrix.postScale(curScreen / curHeight, curScreen / curHeight,
						mid.x, mid.y);
				curHeight = curScreen;
				curWidth = originalWidth * curScreen / originalHeight;
			}
			// 小于最小限制还原
			if (curHeight < minHeight) {
				matrix.postScale(minHeight / curHeight, minHeight / curHeight,
						mid.x, mid.y);
				curHeight = minHeight;
				curWidth = minHeight * originalWidth / originalHeight;
			}
		}
	}

	/**
	 * 获取第一次手指和第二次手指的之间的距离
	 */
	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 求两个点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Half the sum of the two pointer coordinates gives the point that zoom scaling is centred
		// on.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
