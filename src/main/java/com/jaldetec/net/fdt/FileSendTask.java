/*
 * Holds one outgoing transfer: file path, target user and listener.
 */
package com.jaldetec.net.fdt;

import com.jaldetec.net.NetUser;

class FileSendTask {

	protected String		mPath;
	
	protected NetUser		mTarget;
	
	protected FileSendListener	mListener;
	
	public FileSendTask(String path, NetUser target, 
			FileSendListener listener)
	{
		mPath = path;
		mTarget = target;
		mListener = listener;
	}
	
	/**
	 * True only for equal paths ignoring case, equal targets and the very same listener object; a
	 * null path, target or argument gives false.
	 */
	public boolean equals(FileSendTask fst) 
	{
		if (mPath != null && mTarget != null && fst != null 
				&& mPath.equalsIgnoreCase(fst.mPath) 
				&& mTarget.equals(fst.mTarget) 
				&& mListener == fst.mListener)
			return true;
		
		return false;
	}
}
