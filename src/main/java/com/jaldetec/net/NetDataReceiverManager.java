/*
 * Keeps the list of receivers, guarded by mSync, and routes incoming packages to them on its own
 * NetDataThread. requestToProcess queues a package on that thread, whose handler calls runIfMatch.
 * runIfMatch reads the action, id and key and runs the first receiver that matches. Receivers are
 * added by createReceiver and removed by kill, by their own timeout, or all at once by destroy.
 */
package com.jaldetec.net;

import java.util.ArrayList;

public class NetDataReceiverManager {
	protected ArrayList<NetDataReceiver> mReceivers = null;
	protected Object mSync = new Object();
	NetDataThread mThread;
	
	/**
	 * Sleeping 33 ms gives the new thread time to create its handler, since processData drops
	 * packages until that handler exists.
	 */
	NetDataReceiverManager() {
		mReceivers = new ArrayList<NetDataReceiver>();
		mThread = new NetDataThread(this);
		mThread.start();
		try {
			Thread.sleep(33);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void createReceiver(int action, int id, int key, NetDataReceiverListener process, boolean infinit) {
		NetDataReceiver receiver = new NetDataReceiver(action, id, key, process, this, infinit);
		synchronized(mSync) {
			mReceivers.add(receiver);
			NetManager.log_i(String.format("-- Create Receiver|Action: 0x%08x|Id: 0x%08x|Key: 0x%08x",
					action, id, key));
			NetManager.log_i("-- Receiver Number: " + mReceivers.size());
		}
	}
	
	public int createKey(int action, int id) {
		boolean repeated;
		int key;
		
		// Draws random keys until none clashes with an existing receiver for the same action and
		// id.
		do {
			repeated = false;
			// Half the time the key lies in 0 to Integer.MAX_VALUE - 1 and otherwise in
			// Integer.MIN_VALUE + 1 to 0, so both signs are used.
			if (Math.random() > 0.5) key = (int)((Integer.MAX_VALUE)*Math.random());
			else key = (int)((Integer.MIN_VALUE)*Math.random());
			
			synchronized(mSync) {
				for (NetDataReceiver p : mReceivers) {
					if (p.isMatch(action, id, key)) {
						repeated = true;
						break;
					}
				}
			}
		} while (repeated == true);
		
		return key;
	}
	
	void kill(NetDataReceiver receiver) {
		synchronized(mSync) {
			if (receiver != null) {
				mReceivers.remove(receiver);
				receiver.destroy();
				NetManager.log_w(String.format("-- Kill Receiver|Action: 0x%08x|Id: 0x%08x|Key: 0x%08x",
						receiver.mAction, receiver.mId, receiver.mKey));
				NetManager.log_w("-- Receiver Number: " + mReceivers.size());
			}
		}
	}
	
	public void kill(int action, int id, int key) {
		synchronized(mSync) {
			for (NetDataReceiver p : mReceivers) {
				if (p.isMatch(action, id, key)) {
					kill(p);
					// Stop after the first removal, because going on with the for-each after
					// removing from the list would throw ConcurrentModificationException.
					break;
				}
			}	
		}
	}
	
	void requestToProcess(ByteBufferPackage pack, NetUser nu) {
		mThread.processData(pack, nu);
	}
	
	/**
	 * Runs on the NetDataThread. The listener is called while mSync is held, so its calls back
	 * into this manager from that thread take the same lock again.
	 */
	void runIfMatch(ByteBufferPackage pack, NetUser nui) {
		int action = pack.getAction();
		int id = NetData.getId(pack.getByteBuffer());
		int key = NetData.getKey(pack.getByteBuffer());
		
		synchronized(mSync) {
			NetManager.log_w(String.format("-- Check package|Action: %x|ID: %x|Key: %x",
					action, id, key));
			NetManager.log_w("-- From: " + nui.mName + "|" + nui.getIpAddress() + ":" + nui.getSocketPort());
			for (NetDataReceiver p : mReceivers) {
				if (p.runIfMatch(action, id, key, pack, nui)) {
					NetManager.log_i(String.format("-- Process package|Action: %x|ID: %x|Key: %x",
							action, id, key));
					NetManager.log_i("-- From: " + nui.mName + "|" + nui.getIpAddress() + ":" + nui.getSocketPort());
					break;
				}
			}
		}
	}
	
	public void touch(int action, int id, int key) {
		synchronized(mSync) {
			for (NetDataReceiver p : mReceivers) {
				if (p.isMatch(action, id, key)) {
					p.touch();
					break;
				} 
			}
		}
	}
	
	void destroy() {
		mThread.quit();
		synchronized (mSync) {
			for (NetDataReceiver p : mReceivers) {
				p.destroy();
			}
			mReceivers.clear();
		}
	}
}
