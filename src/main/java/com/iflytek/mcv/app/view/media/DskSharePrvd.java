/*
 * Adapts a native desktop-share provider, reached through DsksNative, to the
 * VideoEncodeFactory.IVideoEncoder contract. open() creates and starts a native handle and
 * registers this instance in a static handle-to-instance map. encode and compare pass bitmap
 * pixels to the native side while holding the instance lock. The static onFrame uses the handle to
 * find the registered instance and hands the encoded bytes to its after-sink. close() unregisters
 * and stops the handle, after which every handle-guarded call returns -1 or does nothing.
 */
package com.iflytek.mcv.app.view.media;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.net.BaseMircoConnHandler;

import java.util.HashMap;
import java.util.Map;

public class DskSharePrvd implements VideoEncodeFactory.IVideoEncoder {
    /**
     * Native provider handle. A value of 0 means it was never created or has been closed, and each
     * native call is guarded on it.
     */
    private int mHandler = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private VideoEncodeFactory.IEncoder_After_Sink mASink = null;
    private boolean mIsOpen = false;
    private VideoEncodeFactory.IEncoder_Before_Sink mBeforeSink = null;
    /**
     * Static registry from native handle to instance. open() fills it and close() empties it, so
     * the static onFrame can route output by handle.
     */
    private static Map<Integer, DskSharePrvd> mMap = new HashMap<Integer, DskSharePrvd>();
    
    /**
     * Static, so setFrameRate changes the rate reported by every instance.
     */
    private static int mFrameRate = 30; //frameRate
    /**
     * Timestamp set by useEncoder. If useEncoder was never called, useTimeLength returns
     * milliseconds since the epoch.
     */
    private long mUseTimeLength = 0;
    private String mName;
    
    public DskSharePrvd(String name){
        mName = name;
    }

    public int getImageFormat() {
        return 0;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public static void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }
    
    public long useTimeLength(){
        // Elapsed milliseconds since the last useEncoder call. For example, 1,000 then 1,250 gives
        // 250.
        return System.currentTimeMillis()-mUseTimeLength;
    }
    
    public void useEncoder(){
        mUseTimeLength = System.currentTimeMillis();
    }
    
    @Override
    public void setAfterSink(VideoEncodeFactory.IEncoder_After_Sink sink) {
        mASink = sink;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean isOpen() {
        return mIsOpen;
    }

    @Override
    public void open(int w, int h, int bitRate, int imageFormat) {
        mWidth = w;
        mHeight = h;
        // mIsOpen becomes true before the handle is created, so it is true whether or not open()
        // obtains one; bitRate and imageFormat are not used.
        mIsOpen = true;
        open();
    }

    @Override
    public int encode(MediaProvider.EncodingData item) {
        // When the connection handler is not alive, the frame is dropped but 0 is still returned.
        if (!BaseMircoConnHandler.getInstance().isAlive())
            return 0;
        // item.bitmap is read again below, so a before-sink that fills it lets this same call go
        // on to capture.
        if (item.bitmap == null && mBeforeSink != null)
            mBeforeSink.encode(item);

        synchronized (this) {
            if (item.bitmap != null && mHandler != 0) {
                long d = System.currentTimeMillis();
                mWidth = item.bitmap.width;
                mHeight = item.bitmap.height;
                if(item.bitmap.pixels != null)
                    Capture_i(item.bitmap.pixels, item.bitmap.pixelSize, item.bitmap.width, item.bitmap.height, item.isReset);

                ManageLog.I("dsks","encode, tm: " + (System.currentTimeMillis() - d));
                
                return 0;
            }
        }

        return -1;
    }

    /**
     * Follows the same flow as encode(item), but without the liveness check, and returns the
     * native compare result (0 when pixels are null).
     */
    public int compare(MediaProvider.EncodingData item) {
        if (item.bitmap == null && mBeforeSink != null)
            mBeforeSink.encode(item);

        synchronized (this) {
            if (item.bitmap != null && mHandler != 0) {
                long d = System.currentTimeMillis();
                int size = 0;
                mWidth = item.bitmap.width;
                mHeight = item.bitmap.height;
                if(item.bitmap.pixels != null)
                    size = Compare_i(item.bitmap.pixels, item.bitmap.pixelSize, item.bitmap.width, item.bitmap.height, item.isReset);

                ManageLog.I("dsks","encode, tm: " + (System.currentTimeMillis() - d));
                
                return size;
            }
        }

        return -1;
    }

    @Override
    public boolean getVFlip() {
        return false;
    }

    /**
     * Idempotent: a handle is created only if none exists, and it is started and registered only
     * when it is nonzero.
     */
    private boolean open() {
        synchronized (this) {
            if (mHandler == 0) {
                mHandler = jni_CreatePrvd();
                if(mHandler != 0){
                    jni_StartPrvd(mHandler);
                    mMap.put(mHandler, this);
                }
            }
            return mHandler != 0;
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (mHandler != 0) {
                // The handle is unregistered first, so the static onFrame stops routing to this
                // instance before the native side is stopped.
                mMap.remove(mHandler);
                jni_StopPrvd(mHandler);
                jni_UnloadMethod();
                mHandler = 0;
                mIsOpen = false;
            }
        }
    }

    @Override
    public void setOpenStream(boolean isOpen) {
        synchronized (this) {
            if (mHandler != 0) {
                jni_SetOpenStream(mHandler,isOpen);
            }
        }
    }

    /**
     * Callers already hold the instance lock, so this handle check cannot race with close().
     */
    private int Capture_i(int[] pixels, int pixelSize, int width, int height,
            boolean isReset) {
        if (mHandler != 0)
            return jni_Capture(mHandler, pixels, pixelSize, width, height, isReset);
        return -1;
    }
    private int Compare_i(int[] pixels, int pixelSize, int width, int height,
            boolean isReset) {
        if (mHandler != 0)
            return jni_Compare(mHandler, pixels, pixelSize, width, height, isReset);
        return -1;
    }
    
    public int swapNextFrame(){
        synchronized (this) {
            if (mHandler != 0)
                return jni_SwapNextFrame(mHandler);
            return -1;
        }
    }
    
    public int encode(MediaProvider.EncodingData item, boolean isCompare) {
        if (item.bitmap == null && mBeforeSink != null)
            mBeforeSink.encode(item);

        // The handle is checked without the lock as a fast exit, then checked again inside it,
        // because close() may have zeroed it in between.
        if (item.bitmap != null && mHandler != 0) {
            synchronized (this) {
                if (mHandler != 0) {
                    if(isCompare){
                        // In compare mode the native side encodes at the bitmap's size. Otherwise
                        // encode(item) re-enters the same reentrant monitor and applies the
                        // liveness check.
                        return jni_Encode(mHandler, item.bitmap.width, item.bitmap.height);
                    }else {
                        return encode(item);
                    }
                }
            }
        }

        return -1;
    }
    
    public void onFrame(byte[] datas, int size, int width, int height){
        synchronized (this) {
            if (mASink != null)
                mASink.onFrame(this, datas, 0, size, mWidth, mHeight);
        }    
    }
    
    public static void onFrame(int handle, byte[] datas, int size, int width, int height){
        // Output for an unknown or already closed handle is silently dropped.
        DskSharePrvd obj = mMap.get(Integer.valueOf(handle));
        if(obj != null){
            obj.onFrame(datas,size,width,height);
        }    
    }
    
    /**
     * Static and independent of any handle, so it can be used without opening a provider.
     */
    public static int jpegEncode(byte[] pixels, int size, int frameRate, int width, int height){
        return jni_JpegEncode(pixels,size,frameRate,width,height);
    }
    

    @Override
    public String getName() {
        return this.mName;
    }

    /*
     * JNI Method, made through DsksNative
     */
    private static int jni_CreatePrvd() { return DsksNative.createPrvd(); }

    private native static int jni_ReleasePrvd(int handle);

    private static int jni_StartPrvd(int handle) { return DsksNative.startPrvd(handle); }

    private static int jni_StopPrvd(int handle) { return DsksNative.stopPrvd(handle); }

    private static int jni_SetOpenStream(int handle,boolean isOpen) { return DsksNative.setOpenStream(handle, isOpen); }

    private static int jni_Capture(int handle, int[] pixels,
            int pixelSize, int width, int height, boolean isReset) { return DsksNative.capture(handle, pixels, pixelSize, width, height, isReset); }

    private static int jni_Compare(int handle, int[] pixels,
            int pixelSize, int width, int height, boolean isReset) { return DsksNative.compare(handle, pixels, pixelSize, width, height, isReset); }
    
    private static int jni_SwapNextFrame(int handle) { return DsksNative.swapNextFrame(handle); }
    
    /**
     * Unlike most wrappers here, this one is a native method bound from the loaded library instead
     * of delegating to DsksNative.
     */
    private native static int jni_JpegEncode(byte[] pixels, int size, int frameRate, int width, int height);
    
    private static int jni_Encode(int handle, int width, int height) { return DsksNative.encode(handle, width, height); }

    private static int jni_UnloadMethod() { return DsksNative.unloadMethod(); }

    static {
        // A load failure is only printed. The class still initializes, and calling a native method
        // declared here would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("dsks");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("WARNING: Could not load libVideoex.so");
        }
    }

    @Override
    public void setKeyFrame(int length) {
      //nothing
    }

    @Override
    public void setBeforeSink(VideoEncodeFactory.IEncoder_Before_Sink bsink) {
      mBeforeSink = bsink;
    }

    @Override
    public boolean isSurfaceEncoding() {
      return false;
    }

    @Override
    public void start() {
    }
}
