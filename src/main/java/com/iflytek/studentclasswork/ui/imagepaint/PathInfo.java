/*
 * One recorded pen stroke: its timed points, a time value and the pen color. Every constructor and
 * setter stores the list it is given by reference, without a copy, so later changes to that list
 * show through getPoints.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

import java.util.List;

public class PathInfo {

	private List<TimedPoint> points;

	private long time;
	
	private int pen_color;

	/**
	 * Leaves points null, time 0 and pen_color 0 until the setters run.
	 */
	public PathInfo() {
		
	}
	
	/**
	 * pen_color stays 0 here.
	 */
	public PathInfo(List<TimedPoint> points, long time) {
		this.points = points;
		this.time = time;
	}
	
	public PathInfo(List<TimedPoint> points, long time, int pen_color) {
		this.points = points;
		this.time = time;
		this.pen_color = pen_color;
	}
	
	public int getPen_color() {
		return pen_color;
	}

	public void setPen_color(int pen_color) {
		this.pen_color = pen_color;
	}

	public List<TimedPoint> getPoints() {
		return points;
	}

	public void setPoints(List<TimedPoint> points) {
		this.points = points;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
