/*
 * Wraps a native HTTP file server identified by an int handle that is created when the object is
 * constructed. Each setter or query passes that handle to a matching native method, covering root
 * path, port, directory listing and virtual path maps. recycle or finalization releases the handle
 * once and zeroes it, so a later release does nothing.
 */
package com.jaldetec.library.http;

public class MediaServer {
	/**
	 * native server
	 */
	private int m_native_server = native_creator();

	public int getNative() {
		return m_native_server;
	}

	/**
	 * start server, after done settings
	 */
	public void start() {
		nativeStart(m_native_server);
	}

	/**
	 * stop server
	 */
	public void stop() {
		nativeStop(m_native_server);
	}
	/**
	 * set root file system
	 * @param path
	 */
	public void setRoot(String path) {
		nativeSetRoot(m_native_server, path);
	}
	public int getPort() {
		return 0;
	}

	public void setDirectoryList(boolean enable) {
		nativeSetDirectoryList(m_native_server, enable);
	}
	
	/**
	 * Maps a virtual path to a real file path; removeVirtualFileMap, isVPathExist and the two
	 * lookups use the same vpath key.
	 */
	public void addVirtualFileMap(String vpath, String path) {
		nativeAddVirtualFileMap(m_native_server, vpath, path);
	}
	
	public void removeVirtualFileMap(String vpath) {
		nativeRmVirtualFileMap(m_native_server, vpath);
	}
	
	public void removeAllVirtualFileMap() {
		nativeRmAllVirtualFileMap(m_native_server);
	}
	
	public boolean isVPathExist(String vpath) {
		return nativeIsVPathExist(m_native_server, vpath);
	}
	public String getFilePathFromVPath(String vpath) {
		return nativeGetFilePathFromVPath(m_native_server, vpath);
	}
	public String getFileVPathFromPath(String path) {
		return nativeGetFileVPathFromPath(m_native_server, path);
	}
	
	public void setPort(int port) {
		nativeSetPort(m_native_server, port);
	}	
	
	/**
	 * release resource explicitly
	 */
	public void recycle(){
		// Zero marks a released handle, so this check stops recycle and finalize from destroying
		// the native server twice.
		if (m_native_server != 0) {
			native_destructor(m_native_server);
			m_native_server = 0;
		}
	}
	/**
	 * release resource in GC
	 */
	@Override
	protected void finalize() throws Throwable {
		if (m_native_server != 0) {
			native_destructor(m_native_server);
			m_native_server = 0;
		}
	}
    /*--------------------------------------
     * native methods
     *--------------------------------------*/
	protected native int native_creator();
	protected native void native_destructor(int native_server);
	protected native void nativeStart(int native_server);
	protected native void nativeStop(int native_server);
	protected native void nativeSetPort(int native_server, int port);
	protected native void nativeSetRoot(int native_server, String path);
	protected native void nativeSetDirectoryList(int native_server, boolean enable);
	protected native void nativeAddVirtualFileMap(int native_server, String vpath, String filepath);
	protected native void nativeRmVirtualFileMap(int native_server, String vpath);
	protected native void nativeRmAllVirtualFileMap(int native_server);
	protected native boolean nativeIsVPathExist(int native_server, String vpath);
	protected native String nativeGetFilePathFromVPath(int native_server, String vpath);
	protected native String nativeGetFileVPathFromPath(int native_server, String path);
}
