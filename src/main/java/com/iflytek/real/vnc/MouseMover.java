package com.iflytek.real.vnc;

import android.os.Handler;
import android.os.SystemClock;

//
// Concrete inertial panner for the VNC mouse cursor
//
/**
* This class provides the physical motion behavior for panning the mouse cursor using the panning gesture
* 该类提供了使用平移手势来平移鼠标光标的物理运动行为
*/
public class MouseMover extends Panner {

	/**
	 * @see Panner#Panner(RFBScreenView, android.os.Handler)
	 */
	public MouseMover(RFBScreenView aView, Handler aHandler) {
		super(aView, aHandler);
	}
	/**
	 * Once-per-cycle panning implementation for the mouse cursor, called by the Panner superclass. Moves the mouse cursor and keeps
	 *  going until the inertia computation/animation is over.
	 *  每一次平移实现鼠标指针，由Panner的superclass来调用。移动鼠标指针，直到惯性计算/动画结束。
	 * Uses several of the superclass's members/methods
	 */
	@Override
	public void run() {
		long now = SystemClock.uptimeMillis();
		long dt = now - lastSent;
		lastSent += dt;

		// Velocity is per 50 ms, the repost interval. A 75 ms gap gives inc 1.5.
		double inc = dt / 50.;

		RFBCanvas rc = mView.mRFBCanvas;

		if (rc.processPointerEvent((int)(rc.mouseX + velocity.x * inc), (int)(rc.mouseY + velocity.y * inc), 0x2, 0, false, false)) {

			// Stops once the pointer event is refused or the velocity update ends the motion.
			if (updater.updateVelocity(velocity, dt))
				handler.postDelayed(this, 50);
			else
				stop();
		} else
			stop();

	}

}
