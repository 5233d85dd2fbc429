package com.jaldetec.net;

/**
 * Called from NetHandler and NetManager. onConnect and onUpdate run on the handler's looper,
 * onClear on the thread that stops the net.
 */
public interface NetUserListener {
	/**
	 * When a user is connected to network manager, this function would be called.
	 */
	public void onConnect(NetUser newNU, int result);
	/**
	 * When some user's information has been updated, this function
	 * is called.
	 * @param nu
	 */
	public void onUpdate(NetUser nu);
	/**
	 * When a user is disconnected to us, this function would
	 * be called.
	 */
	public void onDisconnect(NetUser rmNU);
	/**
	 * When the net is stopped and all users are cleared, this function would be called.
	 */
	public void onClear();
}
