/*
 * Periodically captures the current resumed top-level activity into a reused bitmap on a Handler
 * loop. On the first shot it opens a ScreenVideoHelper encoder, then pushes each bitmap to the
 * media encoder service. Encoded frames return through ScreenVideoHelper.onFrame and are sent in
 * chunks to IMediaService. The caller must register getLifecycleCallbacks() so a capture target
 * exists, and must call startService on a Looper thread. Capture starts paused, and the liveness
 * check on every tenth tick sets or clears the pause.
 */
package com.iflytek.mcv.app.view.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import com.iflytek.elpmobile.framework.ui.entity.BaseActivity;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.controller.ProxyDirector;

public class ScreenShotHelper implements VideoEncodeFactory.IScreenShot {
    public static final int SHOT_FRAME_RATE = 30; // 截图速率
    /**
     * Lower bound, in milliseconds, on the delay between shots, which caps capture at about
     * 1000/70 ≈ 14 shots per second.
     */
    private static final int MIN_POST_TIME = 70;
    /**
     * Chunk size in bytes (128 KiB) used when onFrame splits an encoded frame.
     */
    public static final int SEND_SIZE = 131072;

    @SuppressLint("NewApi")
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            synchronized (mActivityLifecycleCallbacks) {
                // The target is cleared only if it is the paused activity, so a pause arriving
                // after another activity resumed does not drop the newer one.
                if (mCurrentActivity == activity)
                    mCurrentActivity = null;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (mActivityLifecycleCallbacks) {
                // Only activities without a parent become the capture target, so embedded child
                // activities are skipped.
                if (activity.getParent() == null)
                    mCurrentActivity = activity;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

    };
    private IMircoService mRemoteService = null;
    private ServiceConnection mRemoteConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mRemoteService = IMircoService.Stub.asInterface(service);
            if (mScreenVideoHelper != null)
                mScreenVideoHelper.setService(mRemoteService, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mRemoteService = null;
            if (mScreenVideoHelper != null)
                mScreenVideoHelper.setService(null, null);
        }
    };

    public interface IScreenShot_Sink {
        void post();
    }
    
    private Activity mCurrentActivity = null;
    private boolean mIsPauseService = false;
    private boolean mIsStartService = false;
  
    private Activity getCurrentActivity() {
        synchronized (mActivityLifecycleCallbacks) {
            return mCurrentActivity;
        }
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return mActivityLifecycleCallbacks;
    }

    private Handler mHandler = null;
    /**
     * One capture tick. When nothing was pushed, the tick reschedules itself through mShotHandler;
     * otherwise mShotHandler is handed to pushData as the sink.
     */
    private Runnable mShotRunnable = new Runnable() {

        private int mExecCount = 0;
        
        @Override
        public void run() {
            boolean isPost = false;
            Activity a = getCurrentActivity();
            if (a != null && !a.isFinishing()) {
                isPost = pushShot(a);
            }

            if (!isPost){
                mShotHandler.post();
            }
            
            //经常判断连接是否存活
            if(mScreenVideoHelper != null && mExecCount++ % 10 == 0){
                mIsPauseService = !mScreenVideoHelper.isConnectionLive();
            }
        }

        private boolean pushShot(Activity a) {
            // 判断连接是否存活.
            if (!mIsPauseService&&mScreenVideoHelper.isConnectService()) {
                Bitmap bm = screenShot(a);
                if (bm != null) {
                    // The encoder is opened lazily with the size of the first captured bitmap.
                    if(!mScreenVideoHelper.isOpen())
                        mScreenVideoHelper.OpenScreen(bm.getWidth(),bm.getHeight(),"remote_desktop_and","desktop");
                    return mScreenVideoHelper.pushData(bm, mShotHandler, 0);
                }
            }

            return false;
        }
    };
    

    private IScreenShot_Sink mShotHandler = new IScreenShot_Sink() {

        @Override
        public void post() {
            if (mIsStartService) {
                // Example at 30 fps: 1000/30 = 33 ms; minus 10 ms elapsed since the last shot
                // gives 23, which is raised to 70. Nothing is posted once stopService has run,
                // which ends the loop.
                long tm = 1000/mScreenVideoHelper.getFrameRate() - (System.currentTimeMillis() - mLastTm);
                if (tm < MIN_POST_TIME)
                    tm = MIN_POST_TIME;

                mHandler.postDelayed(mShotRunnable, tm);

                ManageLog.D("dsks","post, time: " + tm
                      + ", wait: " + (System.currentTimeMillis() - mLastTm));
            }
        }

    };

    private ScreenVideoHelper mScreenVideoHelper = null;
    private Context mContext = null;
    private long mLastTm = 0;
    /**
     * Returned by getDSKshareType and replaced on each startService.
     */
    private int mShareType = 2;

    @Override
    public void startService(Context context, String styleName, String roleName,
            boolean isShowHome, int gopLength, int shareType) {
        this.mContext = context;

        // Any previous session is closed and unbound before the new state is set up.
        stopService();

        mShareType = shareType;
        mIsStartService = true;

        // The Handler binds to the calling thread's Looper, so shots and their scheduling run on
        // that thread.
        mHandler = new Handler();
        mScreenVideoHelper = new ScreenVideoHelper(styleName,roleName);
        mScreenVideoHelper.setKeyFrame(gopLength);
        // The remote service may still be null here, and the connection callback supplies it
        // later.
        mScreenVideoHelper.setService(mRemoteService, null);

        // 连接服务
        connectService(mContext);
        mHandler.post(mShotRunnable);
        // Pausing after posting still pauses the first tick, because that tick runs later; its
        // count-0 liveness check then clears the pause if the service is live.
        pause();
    }

    @Override
    public void cancelByUser() {

    }

    @Override
    public void stopService() {
        if (mIsStartService) {
            // Clearing this flag stops post() from scheduling further ticks.
            mIsStartService = false;
            if (mScreenVideoHelper != null)
                mScreenVideoHelper.Close();
            mRemoteService = null;
            disconnectService(mContext);
        }
    }

    public void pause() {
        mIsPauseService = true;
    }

    public void resume() {
        mIsPauseService = false;
    }

    private void connectService(Context context) {
        Intent mircosIntent = new Intent();
        ComponentName cn = new ComponentName("com.calnolix.apps.iemaker",
                "com.iflytek.mcv.service.MircoService");
        mircosIntent.setComponent(cn);

        context.startService(mircosIntent);
        context.bindService(mircosIntent, mRemoteConnection,
                Context.BIND_NOT_FOREGROUND);
    }

    private void disconnectService(Context context) {
        Intent mircosIntent = new Intent();
        mircosIntent.setClassName(context,
                "com.iflytek.mcv.service.MircoService");

        context.stopService(mircosIntent);
        context.unbindService(mRemoteConnection);
    }

    @Override
    public boolean isStartService() {
        return false;
    }

    @Override
    public boolean isShowHome() {
        return false;
    }

    public int getFrameRate() {
        if (mScreenVideoHelper != null)
            return mScreenVideoHelper.getFrameRate();
        ManageLog.A("shot", "getFrameRate, mScreenVideoHelper == null");
        return SHOT_FRAME_RATE;
    }

    // 支持几种版本的截图方法
    private Bitmap mBitmap = null;

    /**
     * The returned bitmap is the shared buffer and is overwritten by the next shot. It is null if
     * the activity is finishing, the view has no size, or drawing fails.
     */
    private Bitmap screenShot(Activity a) {
        if (a.isFinishing())
            return null;

        // The timestamp is taken before capture, so the post delay is measured from the start of
        // the shot.
        mLastTm = System.currentTimeMillis();
        View dcm = a.getWindow().getDecorView().getRootView();
        if (dcm.getHeight() <= 0 || dcm.getWidth() <= 0)
            return null;

        // The buffer is reallocated only when the window size changes, and the old one is recycled
        // first.
        if (mBitmap == null || mBitmap.getWidth() != dcm.getWidth()
                || mBitmap.getHeight() != dcm.getHeight()) {
            if (mBitmap != null)
                mBitmap.recycle();
            mBitmap = Bitmap.createBitmap(dcm.getWidth(), dcm.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        if (a instanceof BaseActivity) {
            return ((BaseActivity) a).getDrawingCache(mBitmap);
        } else {
            if (BaseActivity.convertViewToBitmap(dcm, mBitmap))
                return mBitmap;
        }
        return null;
    }

    @Override
    public int getDSKshareType() {
        return this.mShareType;
    }

    /**
     * Owns an encoder chosen by style name and a media encoder service. Bitmaps go from pushData
     * to the service to the encoder, and encoder output comes back through onFrame to be sent to
     * IMediaService.
     */
    public static class ScreenVideoHelper implements VideoEncodeFactory.IEncoder_After_Sink,
            MediaProvider.IMediaService_Client {
        private VideoEncodeFactory.IVideoEncoder mMeidaEncoder = null;
        private MediaProvider.MideaEncoderService mService = null;
        /**
         * Bit rate passed to the encoder's open().
         */
        private int mBitRate = 10240000; // 10M
        /**
         * Must be set through setKeyFrame before OpenScreen to take effect, since it is applied
         * only when the encoder is opened.
         */
        private int mGopLength = 1;

        private String mRole = "";
        private IMircoService mRemoteService = null;
        private IMediaService mMediaService = null;
        /**
         * A single message object reused for every send, guarded by mSendSyncObject.
         */
        private VideoDataItem mVideoItem = new VideoDataItem(0);
        private String mAction;

        public ScreenVideoHelper(String name,String role) {
            mRole = role;
            ManageLog.Action("ScreenVideoHelper\uff0cname="+name);
            mMeidaEncoder = VideoEncodeFactory.CreateVideoEncoder(name);
            mService = ProxyDirector.getDirector().getMediaProvider()
                    .createMideaEncoderService();
        }

        public int getImageFormat() {
            return mMeidaEncoder != null ? mMeidaEncoder.getImageFormat() : 0;
        }

        public int getFrameRate() {
            return mMeidaEncoder != null ? mMeidaEncoder.getFrameRate()
                    : SHOT_FRAME_RATE;
        }

        public void setKeyFrame(int length) {
            mGopLength = length;
        }

        public void setService(IMircoService mirco_service,
                IMediaService mediaService) {
            mRemoteService = mirco_service;
            mMediaService = mediaService;
        }

        public void setBeforeSink(VideoEncodeFactory.IEncoder_Before_Sink bsink) {
            if (mMeidaEncoder != null)
                mMeidaEncoder.setBeforeSink(bsink);
        }

        public boolean isConnectService() {
            return mRemoteService != null;
        }
        
        /**
         * Returns false when no binder is set or when the remote call throws.
         */
        public boolean isConnectionLive(){
            boolean isLive = false;
            if(mRemoteService != null){
                try {
                    isLive = mRemoteService.isConnectionLive();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            
            return isLive;
        }

        public boolean isOpen() {
            return mMeidaEncoder != null ? mMeidaEncoder.isOpen() : false;
        }
        
        public void clearData(){
            if(mService != null)
                mService.clearData();
        }

        public void OpenScreen(int width, int height,
                String appId,String filePath)  {
            // The action is kept so later sends and stopVideoSender use the same identifier.
            mAction = appId;
            mMeidaEncoder.setAfterSink(this);
            // The encoder is opened only once, and later calls just restart the services.
            if (mMeidaEncoder != null && !mMeidaEncoder.isOpen()) {
                mMeidaEncoder.setKeyFrame(mGopLength);
                mMeidaEncoder.open(width, height, mBitRate, 1111970369);
                mMeidaEncoder.setOpenStream(true);
            }

            if (mService != null)
                mService.startService(this);
            if (mMediaService != null) {
                try {
                    mMediaService.startVideoSender(width, height, appId,filePath,
                            mMeidaEncoder.getName(), mRole,
                            mMeidaEncoder.getVFlip());
                    
                    if (mMeidaEncoder != null){
                        //桌面演示延迟300毫秒启动录制线程
                        Handler handler = new Handler();
                        // The encoder thread starts 300 ms after the sender. The Handler needs the
                        // calling thread's Looper.
                        handler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                 mMeidaEncoder.start();
                            }}, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
              
            // Surface encoders get one initial push with no pixel buffer, carrying only the
            // encoder size.
            if (mMeidaEncoder.isSurfaceEncoding()) {
            Point size = new Point(mMeidaEncoder.getWidth(), mMeidaEncoder.getHeight());
            pushData(null, size, null, 0);
            }
        }

        @Override
        public void Close() {
            if (mService != null)
                mService.stopService(this);
            if (mMeidaEncoder != null) {
                mMeidaEncoder.close();
                // The encoder is nulled, so isOpen, getFrameRate and getImageFormat fall back to
                // their defaults afterwards.
                mMeidaEncoder = null;
            }
            if (mMediaService != null) {
                try {
                    mMediaService.stopVideoSender(mAction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        Object mSendSyncObject = new Object();
        @Override
        public boolean onFrame(VideoEncodeFactory.IVideoEncoder sender, byte[] dest, int off,
                int size, int width, int height) { 
            return this.onFrame(sender.getName(), dest, off, size, width, height);
        }

        @Override
        public MediaProvider.IVideoService_Sink getVideoService(){
            return mService;
        }
        
        @Override
        public boolean onFrame(String name, byte[] dest, int off,
                int size, int width, int height) {
            // Protocol: command 0 carries the total size, command 1 carries chunks with rising
            // indices, and command 2 ends the frame. Example: 300000 bytes gives chunks of 131072,
            // 131072 and 37856 with indices 0 to 2.
            synchronized (mSendSyncObject) {
                if (size > 0 && mRemoteService != null && mMediaService != null) {
                    try {
                        // start, data chunks, end
                        mVideoItem.setCommand(0);
                        mVideoItem.setAction(name,mAction);
                        mVideoItem.setSize(width,height);
                        mVideoItem.setBufferSize(size);
                        mMediaService.sendVideo(mVideoItem);
                        
                        int bufSize = SEND_SIZE;
                        for (int i=0,index=0; i<size; i+=bufSize) {
                            int nextSize = Math.min(bufSize,size - i);
                            mVideoItem.setCommand(1);
                            mVideoItem.setAction(name,mAction);
                            mVideoItem.setBuffer(index++,dest,off+i ,nextSize);
                            mMediaService.sendVideo(mVideoItem);
                        }

                        mVideoItem.setCommand(2);
                        mVideoItem.setAction(name,mAction);
                        mMediaService.sendVideo(mVideoItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                try {
                  // Sleeps 10 ms while holding the lock after every frame, even when nothing was
                  // sent, and always returns true.
                  Thread.sleep(10);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                
                return true;
            }
        }

        /**
         * Each pushData overload passes this client and the current encoder to the media encoder
         * service along with the data.
         */
        public boolean pushData(Bitmap bm, IScreenShot_Sink sink, int tmWait) {
            return mService.pushData(this,bm, mMeidaEncoder, sink, tmWait);
        }

        public boolean pushData(int[] buf, Point size, IScreenShot_Sink sink,
                int tmWait) {
            return mService.pushData(this, buf, size, mMeidaEncoder, sink, tmWait);
        }

        public boolean pushData(int format, byte[] buf, int roWidth,
                Point roSize, IScreenShot_Sink sink, int tmWait) {
            return mService.pushData(this,format,buf,
                                           roWidth,roSize,
                                           mMeidaEncoder, sink,tmWait);
        }
        
        /**
         * Reports the cache size of the media encoder service.
         */
        public int getCatchSize(){
            return mService.getCacheSize();
        }

    }
}
