package com.jaldetec.net;

import com.jaldetec.library.sdsp.SdspClient;
import com.jaldetec.library.sdsp.SocketAddress;

/**
 * A remote peer. Equality is by socket address only, so the same address with a new client or name
 * counts as the same user.
 */
public class NetUser{
	//-------------------------------------------------------------------------
	// Entity instances.
	//-------------------------------------------------------------------------
	/**
	 * Friend name, which belongs to remote user.
	 */
	public String mName;
	/**
	 * The socket handler.
	 */
	private SdspClient mClient;
	/**
	 * Socket address, which belongs to remote user.
	 */
	private SocketAddress mSocketAddress;
	
	//-------------------------------------------------------------------------
	// Setting parameters.
	//-------------------------------------------------------------------------
	public int mKey;
	
	//-------------------------------------------------------------------------
	// For user management use.
	//-------------------------------------------------------------------------
	/**
	 * There is no way to obtain an unique identification of a user from the network. 
	 * Therefore, create this string manually. The format you should obey is: 
	 * user-name@country-ISO-code@city-code where only the field enclosed in symbol [@] can be changed. 
	 * For example, [user@cn@0519].
	 */
	public String mAccount = null;
	/**
	 * On sd card full path.
	 */
	public String mImagePath = null;
	/**
	 * Selected state for edit mode.
	 */
	public boolean mSelected = false;
	/**
	 * Switch logout mode.
	 */
	public boolean mLogOut = false;
	//-------------------------------------------------------------------------
	// Constructor & destructor.
	//-------------------------------------------------------------------------
	public NetUser(SdspClient client) {
		mClient = client;
		mName = client.getName();
		mSocketAddress = client.getAddress();
		// The native key is what disconnect messages use to find this user.
		mKey = client.getNative();
	}
	//-------------------------------------------------------------------------
	// Operation.
	//-------------------------------------------------------------------------
	/**
	 * Obtain the native key of the client.
	 * @return The user's key.
	 */
	public int getKey(){
		return mKey;
	}
	/**
	 * Takes the client, name and key from nu but keeps the old socket address.
	 */
	public void updateNetUser(NetUser nu){
		mClient = nu.mClient;
		mName = nu.mName;
		mKey = nu.mKey;
	}
	public void setClient(NetUser nu){
		mClient = nu.mClient;
	}
	public SdspClient getClient(){
		return mClient;
	}
	public String getName(){
		return mName;
	}
	
	public String getIpAddress(){
		return mSocketAddress != null ? mSocketAddress.getIpAddress() : null;
	}
	public int getSocketPort(){
		return mSocketAddress != null ? mSocketAddress.getPort() : 0;
	}
	public void updateClient(SdspClient c){
		mClient = c;
		mName = c.getName();
		mKey = c.getNative();
	}
	public boolean equals(String ipString, int socketPort){
		if(ipString == null) return false;
		// Throws if this user has no socket address; the other equals overloads need it too.
		int my_port = mSocketAddress.getPort();
		if(my_port != socketPort) return false;
		String my_ip_string = mSocketAddress.getIpAddress();
		// The port is compared first, then the exact IP string.
		if(ipString.compareTo(my_ip_string) == 0)
			return true;
		return false;
	}
	public boolean equals(SocketAddress address){
		if(address == null) return false;
		return mSocketAddress.equals(address);
	}
	public boolean equals(SdspClient client){
		if(client == null) return false;
		SocketAddress client_address = client.getAddress();
		if(client_address == null) return false;
		return this.mSocketAddress.equals(client_address);
	}
	public boolean equals(NetUser nu){
		return nu == null ? false : this.mSocketAddress.equals(nu.mSocketAddress);
	}
	@Override
	public boolean equals(Object o) {
		if(o == null) return false;
		if(o instanceof NetUser == false) return false;
		NetUser nu = (NetUser)o;
		return this.mSocketAddress.equals(nu.mSocketAddress);
	}
}
