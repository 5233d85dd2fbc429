package com.mobile.customcamera.scanner;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edge points of a scanned page; corners are keyed 0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right, as in ScannerActivity's outline.
 */
public class PolygonView extends View {

	public PolygonView(Context context) {
		super(context);
	}

	public PolygonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Points above the centre of all points are the top ones, the rest the bottom ones; of each
	 * pair the smaller x is the left one.
	 */
	public Map<Integer, PointF> getOrderedPoints(List<PointF> points) {
		PointF centre = new PointF();
		for (PointF p : points) {
			// With an empty list nothing runs and the returned map is empty.
			centre.x += p.x / points.size();
			centre.y += p.y / points.size();
		}
		Map<Integer, PointF> ordered = new HashMap<Integer, PointF>();
		for (PointF p : points) {
			int index = (p.y < centre.y ? 0 : 2) + (p.x < centre.x ? 0 : 1);
			// Two points in one quadrant share a key: the later one wins and the map has fewer
			// than four entries.
			ordered.put(index, p);
		}
		return ordered;
	}

	/**
	 * Valid when each of the four corners got its own point.
	 */
	public boolean isValidShape(Map<Integer, PointF> points) {
		// Fewer than four when points shared a quadrant or were too few.
		return points.size() == 4;
	}
}
