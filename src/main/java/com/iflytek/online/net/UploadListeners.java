/*
 * Holds upload-file listeners in registration order and forwards progress, success, failure, data
 * and cancel events to them. Dispatch stops at the first listener that returns true. Every method
 * locks on the listener list, and the lock stays held while callbacks run, so registration and
 * dispatch never interleave. mUploadTimes keeps a last-touched time per listener. It is touched on
 * registration and when a listener accepts data, and entries untouched for over 60 seconds are
 * purged whenever a listener is removed.
 */
package com.iflytek.online.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadListeners {
    /**
     * time is the last touch in epoch milliseconds; offset is set only when the entry is first
     * created.
     */
    class UploadTime {
        long time = 0;
        long offset = 0;
    }

    private List<WebsocketControl.IUploadFileListener> mUploadFileListeners = new ArrayList<WebsocketControl.IUploadFileListener>();
    private Map<WebsocketControl.IUploadFileListener, UploadTime> mUploadTimes = new HashMap<WebsocketControl.IUploadFileListener, UploadTime>();
    public void clearUploadFileListeners() {
        synchronized(mUploadFileListeners) {
            mUploadFileListeners.clear();
            mUploadTimes.clear();
        }
    }
    /**
     * Registering the same listener again does not add it twice, but it does refresh its
     * timestamp.
     */
    public void setOnUploadFileListener(WebsocketControl.IUploadFileListener l){
        synchronized(mUploadFileListeners) {
            if(!mUploadFileListeners.contains(l)) mUploadFileListeners.add(l);
            record(l, 0);
        }
    }

    public void removeOnUploadLister(WebsocketControl.IUploadFileListener u) {
        synchronized(mUploadFileListeners) {
            mUploadFileListeners.remove(u);
            remove(u);
        }
    }

    /**
     * The first listener returning true consumes the event. Example: with three listeners where
     * the second returns true, the third is never called.
     */
    public void onUpdateUpload(int total, int index){
        synchronized(mUploadFileListeners) {
            if(!mUploadFileListeners.isEmpty()){
                for(int i=0; i < mUploadFileListeners.size(); i++) {
                    WebsocketControl.IUploadFileListener l = mUploadFileListeners.get(i);
                    boolean result = l.onUpdate(total, index);
                    if(result) break;
                }
            }
        }
    }

    public void onSuccessUpload(String md5, String id, String path, String type, String reason){
        synchronized(mUploadFileListeners) {
            if(!mUploadFileListeners.isEmpty()){
                for(int i=0; i < mUploadFileListeners.size(); i++) {
                    WebsocketControl.IUploadFileListener l = mUploadFileListeners.get(i);
                    boolean result = l.onSuccess(md5, id, path, type, reason);
                    if(result) break;
                }
            }
        }
    }

    public void onFailedUpload(String id, String path, String msg){
        synchronized(mUploadFileListeners) {
            if(!mUploadFileListeners.isEmpty()){
                for(int i=0; i < mUploadFileListeners.size(); i++) {
                    WebsocketControl.IUploadFileListener l = mUploadFileListeners.get(i);
                    boolean result=l.onFailed(id, path, msg);
                    if(result) break;
                }
            }
        }
    }

    /**
     * Overload for failures with only a reason, routed to onFailed(String).
     */
    public void onFailedUpload(String reason){
        synchronized(mUploadFileListeners) {
            if (!mUploadFileListeners.isEmpty()) {
                for(int i=0; i < mUploadFileListeners.size(); i++) {
                    boolean result = mUploadFileListeners.get(i).onFailed(reason);
                    if(result) break;
                }
            }
        }
    }

    /**
     * Only the listener that accepts the data gets its timestamp refreshed; the offset argument is
     * not stored on existing entries.
     */
    public void onDataUpload(String busid, String key, long offset){
        synchronized(mUploadFileListeners) {
            if(!mUploadFileListeners.isEmpty()){
                for(int i=0; i < mUploadFileListeners.size(); i++) {
                    WebsocketControl.IUploadFileListener l = mUploadFileListeners.get(i);
                    if(l.onData(busid, key, offset)){
                        record(l, 0);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns whether any listener claimed the cancel.
     */
    public boolean onCancelUpload(String filename, String tag){
        synchronized(mUploadFileListeners) {
            if (!mUploadFileListeners.isEmpty()) {
                for (int i = 0; i < mUploadFileListeners.size(); i++) {
                    WebsocketControl.IUploadFileListener l = mUploadFileListeners.get(i);
                    boolean result = l.onCancel(filename, tag);
                    if (result) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Caller must hold the list lock. An existing entry only has its time refreshed; its offset
     * stays as first recorded.
     */
    private void record(WebsocketControl.IUploadFileListener l, long offset) {
        if(!mUploadTimes.containsKey(l)) {
            UploadTime info = new UploadTime();
            info.offset = offset;
            info.time = System.currentTimeMillis();
            mUploadTimes.put(l, info);
        }else{
            UploadTime info = mUploadTimes.get(l);
            info.time = System.currentTimeMillis();
        }
    }

    /**
     * Stale keys are collected first and removed afterwards, because removing from the map while
     * iterating its keySet would throw ConcurrentModificationException. The purge affects only
     * mUploadTimes, not the listener list.
     */
    private void remove(WebsocketControl.IUploadFileListener l) {
        mUploadTimes.remove(l);
        Set<WebsocketControl.IUploadFileListener> lst = mUploadTimes.keySet();
        List<WebsocketControl.IUploadFileListener> removeListeners = null;
        for(WebsocketControl.IUploadFileListener key : lst) {
            UploadTime info = mUploadTimes.get(key);
            if(System.currentTimeMillis() - info.time > 60*1000){
                if(removeListeners == null) {
                    removeListeners = new ArrayList<>(mUploadTimes.size());
                }
                removeListeners.add(key);
            }
        }
        if(removeListeners != null) {
            for(int i=0; i < removeListeners.size(); i++) {
                mUploadTimes.remove(removeListeners.get(i));
            }
        }
    }
}
