/*
 * Keeps the list of known NetUser entries and guards every access except get(int) by synchronizing
 * on the list itself. add merges a user into an equal existing entry or appends it. remove drops
 * an entry by key. update and the get overloads find entries through the NetUser.equals overloads
 * for a client, a socket address, or an address and port. getSyncObject hands out the same lock,
 * so callers can hold it across several calls.
 */
package com.jaldetec.net;

import android.util.Log;

import com.jaldetec.library.sdsp.SdspClient;
import com.jaldetec.library.sdsp.SocketAddress;

import java.util.ArrayList;
import java.util.Iterator;

public class NetUserManager {

	/// log辅助
	private static final String TAG = "NetUserManager";
	/**
	 * Mirrors NetManager.DEBUG; the log_ helpers print only when it is true.
	 */
	static final boolean DEBUG = NetManager.DEBUG;

	
	/**
	 * The list is also the monitor for every synchronized block here and the object getSyncObject
	 * returns.
	 */
	private ArrayList<NetUser> mUsers = new ArrayList<NetUser>(); 
	
	
	NetUserManager() {
		
	}
	
	
	
	
	final void log_i(String string) {
    	if (DEBUG) {
    		Log.i(TAG, string);
    	}
    }
	
	final void log_w(String string) {
    	if (DEBUG) {
    		Log.w(TAG, string);
    	}
    }
	
	final void log_e(String string) {
    	if (DEBUG) {
    		Log.e(TAG, string);
    	}
    }
	
	public void clear() {
		synchronized (mUsers) {
			mUsers.clear();
		}
	}
	
	public int size() {
		synchronized (mUsers) {
			return mUsers.size();
		}
	}
	
	
	/**
	 * Returns 1 when an equal user already existed and was updated in place; the passed object is
	 * then not stored. Returns 0 when the user was appended.
	 */
	public int add(final NetUser user) {
		
		int result = 0;
		synchronized (mUsers) {
			for (NetUser exist : mUsers) {
				// 根据传进来的帐号信息进行替换或增加
				if (user.equals(exist)) {
					result = 1;
					// 帐号存在, 那么更新该用户的信息
					exist.updateNetUser(user);
					log_i("Replace!" + exist.mName);	
					break;
				}
			}
			if (result == 0) {
				log_i("Add New!" + user.mName);
				mUsers.add(user);
			}
		}

		
		return result;
	}
	
	
	/**
	 * 按key移除用户
	 * @param key
	 * @param l
	 * @return 被移除的用户, 不存在时为null
	 */
	public NetUser remove(final int key, final NetUserListener l) {

		NetUser exist = null;
		// Key 0 returns null without searching, matching the 0 written into removed users below.
		if (key == 0) {
			return exist;
		}
		
		synchronized (mUsers) {

			for (NetUser user : mUsers) {
				if (user.getKey() == key) {
					exist = user;
					break;
				}
			}

			if (exist != null) {
				log_i("Remove! " + exist.mAccount + ":" + exist.mName);
				mUsers.remove(exist);
				// Clears the key of the detached user, so a later remove with this user's old key
				// finds nothing.
				exist.mKey = 0;
			}
		}
		
		return exist;
	}
	
	/**
	 * Refreshes only the first user equal to the client and returns it, or null; unknown clients
	 * are not added.
	 */
	public NetUser update(SdspClient client) {
		log_i("update " + client.getName());
		NetUser result = null;
		
		synchronized (mUsers) {
			
			for (NetUser user : mUsers) {
				if (user.equals(client)) {
					result = user;
					result.updateClient(client);
					break;
				}
			}
		}
		
		return result;
	}
	
	
	
	public String getName(int deviceIndex) {
		String result = null;
		
		synchronized (mUsers) {
			int size = mUsers.size();
			// Indexes at or past the end yield null instead of reaching ArrayList.get.
			if (deviceIndex >= size) {
				return result;
			}

			NetUser user = mUsers.get(deviceIndex);
			result = user.mName;
		}
		return result;
		
	}
	
	public NetUser get(int deviceIndex) {
		// Unlike getName, this takes no lock and has no range check, so an index outside the list
		// throws IndexOutOfBoundsException.
		return mUsers.get(deviceIndex);
	}
	
	
	public NetUser get(SdspClient client) {
		
		NetUser result = null;
		SocketAddress socketAddress = client.getAddress();
		// A client without an address yields null before the lock is taken.
		if (socketAddress == null) {
			return result;
		}
		synchronized (mUsers) {
			for (NetUser user : mUsers) {
				if (user.equals(socketAddress)) {
					result = user;
					break;
				}
			}
		}
		
		return result;
	}
	
	public NetUser get(String adress, int port) {
		
		NetUser result = null;
		if (adress == null) {
			return result;
		}
		synchronized (mUsers) {
			for (NetUser user : mUsers) {
				if (user.equals(adress, port)) {
					result = user;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Synchronizing on this object excludes every method above except get(int).
	 */
	public Object getSyncObject() {
		return mUsers;
	}
}
