/*
 * Keeps live FileSender objects so each can be destroyed, stopping its block thread, when it ends
 * or everything shuts down.
 */
package com.jaldetec.net.fdt;

import java.util.ArrayList;

class FileSenderManager {

	private ArrayList<FileSender>		mSenders = new ArrayList<FileSender>();
	
	private FDTManager					mFDTM;
	FileSenderManager(FDTManager fdtm)
	{
		mFDTM = fdtm;
	}
	
	FileSender createSender()
	{
		FileSender fs = new FileSender(mFDTM, this);
		mSenders.add(fs);
		return fs;
	}
	
	void destroy()
	{
		for (FileSender fs : mSenders)
		{
			fs.destroy();
		}
		mSenders.clear();
	}
	
	void remove(FileSender fs)
	{
		if (fs != null)
		{
			mSenders.remove(fs);
			fs.destroy();
		}
	}
}
