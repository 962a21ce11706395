/*
 * Draws a route on a Baidu map as one polyline through a list of geographic points, red and 5
 * pixels wide unless the setters change it. The constructor makes one reusable Point per GeoPoint.
 * On every draw, each GeoPoint is projected into the Point at the same index, so the list must
 * keep the size it had at construction.
 */
package com.sysazo.ituji.track;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class LineOverlay extends Overlay {
	
	private List<GeoPoint> geoPointList;
	private int pathColor = Color.RED;
	private int pathWidth = 5;
	
	private List<Point> pointList;

    public LineOverlay(List<GeoPoint> list) {
        this.geoPointList = list;
        
        // Allocated once so each redraw fills existing Points instead of creating new ones.
        this.pointList = new ArrayList<Point>();
        for(int i=0;i<list.size();i++)
        {
        	Point p=new Point();
        	pointList.add(p);
        }
    }

    public void setPathColor(int pathColor) {
        this.pathColor = pathColor;
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        
        //将路线通过点对象绘制
        drawPath(canvas, mapView);
    }

    private void drawPath(Canvas canvas, MapView mapView) {
    	
        //	设置画笔
        Paint paint = new Paint();
        paint.setColor(pathColor);  //设置路线颜色
        paint.setDither(true);   //使用抖动效果
        // Stroke style with round joins and caps draws an outline along the route, with no fill
        // between the points.
        paint.setStyle(Paint.Style.STROKE); //空心样式
        paint.setStrokeJoin(Paint.Join.ROUND); //结合方式
        paint.setStrokeCap(Paint.Cap.ROUND);  //笔触类型
        paint.setStrokeWidth(pathWidth); //路径的宽度
        paint.setAntiAlias(true);   //抗锯齿
        
        //将经纬度转换为pixels并放置于pointList中
        Projection projection = mapView.getProjection();
        Path path = new Path();
        for(int i=0;i<geoPointList.size();i++)
        {
        	projection.toPixels(geoPointList.get(i), pointList.get(i));
        	// The path starts at the first point; the lineTo that follows for it has zero length.
        	// An empty list leaves the path empty and nothing is drawn.
        	if ( i == 0)              //路径起点移动到第一个点
            {
                path.moveTo(pointList.get(i).x, pointList.get(i).y);
            }
        	path.lineTo(pointList.get(i).x, pointList.get(i).y);
        }
        canvas.drawPath(path, paint);	//绘制路径
        
        
    }
}
