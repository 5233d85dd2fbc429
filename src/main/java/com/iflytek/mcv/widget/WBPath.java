/*
 * Builds an android Path for one pen stroke from the points given to addPoint. In mode 1 the
 * stroke is one straight segment from the first point; otherwise it is a chain of quadratic curves
 * through midpoints. Points stay in the source rectangle's coordinates, so update can rebuild the
 * same mPath scaled into another view rectangle.
 */
package com.iflytek.mcv.widget;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class WBPath {
    
    /**
     * With a tolerance of 0, the distance test in drawStroke passes for any non-NaN point.
     */
    protected static final float TOUCH_TOLERANCE = 0;

    public int color;
    public int penWidth;

    /** 1 draws a straight line from the first point, otherwise a smoothed stroke */
    public int mode = 0;
    public float zoomRatio = 1.0f;
    public boolean bShow = true;
    public boolean bRemove = false;
    public int index = -1;
    public int indexInTotal = -1;
    
    /**
     * Rectangle the stored points were captured in. It stays empty (all zero) when the constructor
     * gets null, which makes update return without rebuilding.
     */
    private RectF mRect = new RectF();
    private int mPointCount = 0;
    private List<PointF> mPoints = new ArrayList<PointF>();
    private Path mPath = null;

    public WBPath(RectF rc){
        if(mPath == null){
            mPath = new Path();
        }
        if(rc != null){
            mRect.set(rc);
        }
    }

    public void reset(){
        mPoints.clear();
        mPath.reset();
    }

    public Path getPath(){
        return mPath;
    }

    public int getPointCount(){
        return mPointCount;
    }
    
    public void addPoint(float x,float y,boolean bDraw){
        addPoint(new PointF(x, y), bDraw);
    }

    public void addPoint(PointF pt, boolean bDraw) {
        boolean add = true;
        // In line mode, remove(1) drops the previous end point before the new one is appended, so
        // the list holds at most the first point and the newest one.
        if(mode == 1){
            remove(1);
            drawLine(pt);
        }else {
            add = drawStroke(pt, bDraw);
        }

        if(add){
            mPoints.add(pt);
        }
    }
    
    // Keeps only the first 'size' points.
    private void remove(int size){
        while(mPoints.size() > size){
            mPoints.remove(size);
        }
    }

    private void drawLine(PointF pt) {
        mPath.reset();
        if(mPoints.size()>0){
            mPath.moveTo(mPoints.get(0).x, mPoints.get(0).y);
            mPath.lineTo(pt.x, pt.y);
        }
    }

    private boolean drawStroke(PointF pt, boolean bDraw){
        boolean add = true;
        // The first point only moves the pen. Each later point adds a curve controlled by the
        // previous point and ending halfway to the new one; for example, last (0,0) and new (10,4)
        // end the curve at (5,2).
        if(mPoints.isEmpty()){
            mPath.moveTo(pt.x, pt.y);
        } else {
            final PointF last = mPoints.get(mPoints.size()-1);
            final float dx = Math.abs(pt.x - last.x);
            final float dy = Math.abs(pt.y - last.y);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(last.x, last.y, (pt.x + last.x)/2, (pt.y + last.y)/2);
                // bDraw extends the curve from that midpoint to the new point itself, so the drawn
                // stroke reaches the finger instead of stopping halfway.
                if(bDraw){
                    mPath.quadTo((pt.x + last.x)/2, (pt.y + last.y)/2, pt.x, pt.y);
                }
            } else {
                add = false;
            }
        }
        return add;
    }

    public float getLastX() {
        return mPoints.isEmpty()? 0 : mPoints.get(mPoints.size()-1).x;
    }
    public float getLastY() {
        return mPoints.isEmpty()? 0 : mPoints.get(mPoints.size()-1).y;
    }
    public PointF getLastPoint(){
        return mPoints.isEmpty()? null : mPoints.get(mPoints.size()-1);
    }

    // Rebuilds the path with the points scaled from the original rect into rcView.
    public void update(RectF rcView) {
        if(mRect == null || rcView == null
                || mRect.width() == 0 || mRect.height() == 0){
            return;
        }

        // Example: mRect 0,0,100,100 and rcView 0,0,200,50 give wr 2 and hr 0.5, so a stored point
        // (10,20) maps to (20,10).
        final float wr = rcView.width()/mRect.width();
        final float hr = rcView.height()/mRect.height();
        PointF last = null;
        float x,y,lastx,lasty;
        mPath.reset();
        for(int i = 0; i < mPoints.size(); i++){
            PointF pt = mPoints.get(i);
            x = (pt.x - mRect.left) * wr + rcView.left;
            y = (pt.y - mRect.top) * hr + rcView.top;
            if(i == 0 ){
                mPath.moveTo(x, y);
            } else {
                last = mPoints.get(i-1);
                lastx = (last.x - mRect.left) * wr + rcView.left;
                lasty = (last.y - mRect.top) * hr + rcView.top;
                if(mode == 1){
                    mPath.lineTo(x, y);
                } else {
                    // The rebuilt smoothed path ends at the midpoint of the last two points, not
                    // at the last point.
                    mPath.quadTo(lastx, lasty, (x + lastx)/2, (y + lasty)/2);
                }
            }
        }
    }
}
