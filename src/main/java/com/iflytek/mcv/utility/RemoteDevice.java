/*
 * Wraps an SdspClient and caches its address, name, native key and service id when constructed.
 */
package com.iflytek.mcv.utility;

import com.jaldetec.library.sdsp.SdspClient;
import com.jaldetec.library.sdsp.SocketAddress;

public class RemoteDevice {
    private SdspClient m_SdspClient = null;
    private SocketAddress m_address = null;
    private String m_name = null;
    private byte[] m_svc = null;
    private int m_key = 0;

    public RemoteDevice(SdspClient sdspClient) {
        m_SdspClient = sdspClient;
        // Address and key are read only here; name and service id can be refreshed later by sync.
        m_address = m_SdspClient.getAddress();
        m_name = m_SdspClient.getName();
        m_key = sdspClient.getNative();
        m_svc = sdspClient.getSVCID();
    }

    public String getName() {
        return m_name;
    }

    public int getKey() {
        return m_key;
    }

    public byte[] getSVC() {
        return m_svc;
    }

    public SocketAddress getSocketAddress() {
        return m_address;
    }

    /**
     * Two devices match by socket address alone.
     */
    public boolean equal(SocketAddress address) {
        return m_address.equals(address);
    }

    public boolean equal(SdspClient client) {
        return m_address.equals(client.getAddress());
    }

    SdspClient getClient() {
        return m_SdspClient;
    }

    /**
     * Refreshes name and service id from the client.
     */
    void sync() {
        m_name = m_SdspClient.getName();
        m_svc = m_SdspClient.getSVCID();
    }

}
