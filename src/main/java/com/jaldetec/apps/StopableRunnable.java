/*
 * Runnable base with an mStop flag that markStop sets and unmarkStop clears.
 */
package com.jaldetec.apps;

public abstract class StopableRunnable implements Runnable
{
	protected boolean mStop = false;
	
	public void markStop()
	{
		mStop = true;
	}
	
	public void unmarkStop()
	{
		mStop = false;
	}
}
