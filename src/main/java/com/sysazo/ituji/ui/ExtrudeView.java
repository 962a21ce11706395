/*
 * Custom view that paints a 480-pixel-wide rectangle of the set height, filled with a bitmap that
 * is mirrored past its edges, after mapping the canvas through a point-to-point matrix. setBm and
 * setHeight only store values, so they take effect on the next redraw. With no bitmap set, the
 * banner drawable is decoded on the first draw and kept.
 */
package com.sysazo.ituji.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.sysazo.ituji.R;

public class ExtrudeView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix mMatrix = new Matrix();
    private Bitmap bm;
    private int height=300;

    public ExtrudeView(Context context) {
        super(context);
    }

    public void setBm(Bitmap bm){
        this.bm = bm;
    }
    public void setHeight(int h){
        this.height=h;
    }

    private void doDraw(Canvas canvas, float[] src, float[] dst) {
        canvas.save();
        // The point count is src.length >> 1, the number of x,y pairs. onDraw passes one pair
        // mapping (0,0) to (0,0), a zero translation, so the bitmap is drawn unwarped.
        mMatrix.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
        canvas.concat(mMatrix);

        if (bm == null) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.banner);
        }
        // 渲染
        Shader s = new BitmapShader(bm, Shader.TileMode.MIRROR,
                Shader.TileMode.MIRROR);
        mPaint.setShader(s);
        mPaint.setColor(Color.GRAY);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(0, 0, 480, height, mPaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //清除画面
        canvas.drawColor(Color.WHITE);
        //x,y的位移
        canvas.save();
        canvas.translate(0, 0);
        doDraw(canvas,new float[]{0,0},new float[]{0,0});
        canvas.restore();
    }
}
