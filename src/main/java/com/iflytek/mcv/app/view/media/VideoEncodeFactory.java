/*
 * Builds video encoders that compress captured frames and pass the output to a sink.
 * CreateVideoEncoder picks an implementation by name. Every encoder follows the IVideoEncoder
 * contract: open it with a size, bitrate and source format, call encode with one EncodingData item
 * at a time, and receive each compressed result through IEncoder_After_Sink.onFrame; an optional
 * IEncoder_Before_Sink sees the item first. SmartEncoder wraps a desktop share encoder and an
 * H264Encoder and switches between them based on measured output traffic and image change. Static
 * fields such as HARDWARE_ENCODE_MODE and the frame rates are shared by every instance.
 */
package com.iflytek.mcv.app.view.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.utility.TDevice;
import com.iflytek.mcv.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class VideoEncodeFactory {
	public static final String TAG="VideoEncodeFactory";
	
	public static final int IMAGE_BITMAP=0;
	public static final int IMAGE_JPEG=1;
	/**
	 * H264Encoder.open reads this flag each time it runs, so a change only affects encoders opened
	 * afterwards.
	 */
	public static boolean HARDWARE_ENCODE_MODE =true;
	
	public static Bitmap.Config SHOT_IMAGE_FORMAT=Bitmap.Config.ARGB_8888;
	public static Bitmap.Config CAMERA_FORMAT=Bitmap.Config.ARGB_8888;
	public static int JPEG_RATE=100;
	
	/**
	 * Each call builds a new instance. Any name other than the four listed returns null. The name
	 * must not be null, because equals is called on it.
	 */
	public static IVideoEncoder CreateVideoEncoder(String name){
		IVideoEncoder result=null;
		if(name.equals("x264")){
			result=new X264Encoder(name);
		}else if(name.equals("h264")){
			result=new H264Encoder(name);
		}else if(name.equals("dsks")){
			result=new DskSharePrvd(name);
		}else if(name.equals("smart")){
			result=new SmartEncoder(name);
		}
		return result;
	}
	
	/**
	 * Passed to TrafficCalc when SmartEncoder builds its image and time counters.
	 */
	public static final int MIN_USE_TIME=5;
	public static final int DSK_MIN_USE_TIME_LENGTH=3000;//桌面共享 最小 间隔
	/**
	 * Compared with H264Encoder.useTimeLength, which is in milliseconds, so this is 12000 ms.
	 */
	public static final int H264_MIN_USE_TIME_LENGTH=10000+2000;//h264最小间隔
	public static final int INTERACTION_DSKSHARE=1;
	public static final int HOME_DSKSHARE=2;
	public static final int CAM_DSKSHARE=3;
	public static final int WPS_DSKSHARE=0;
	/**
	 * These are checked against mNetTraffic.avg() in smartNetTraffic, and a higher average allows
	 * an earlier switch. Example: an average of 80k with the desktop encoder in use for 2000 ms
	 * fails the first branch, because 2000 is not above 3000. It passes the second branch, because
	 * 80k is at least 70k and 2000 is above 1500.
	 */
	public static final int DSKS_TRAFFIC_LIMIT_1=50*1024;//50k
	public static final int DSKS_TRAFFIC_LIMIT_2=70*1024;//70k
	public static final int DSKS_TRAFFIC_LIMIT_3=100*1024;//100k
	
	/**
	 * Registers itself as the after sink of both inner encoders, so it can count their output
	 * bytes before forwarding them. The desktop share encoder starts as the current one, and
	 * getImageFormat and getFrameRate report whichever encoder is current.
	 */
	public static class SmartEncoder implements IVideoEncoder,IEncoder_After_Sink{
		private String mName;
		/**
		 * Starts empty and is compared with non-empty encoder names, so the first encoded item is
		 * always flagged for reset.
		 */
		private String mLastEncoder="";
		private int mWidth=0;
		private int mHeight=0;
		private DskSharePrvd mDsksEncoder=null;
		private H264Encoder mH264Encoder=null;
		private IVideoEncoder mCurrentEncoder=null;
		private IEncoder_After_Sink mASink=null;
		private TrafficCalc mNetTraffic=null;
		private TrafficCalc mImageTraffic=null;
		private TrafficCalc mTimeTraffic=null;
		/**
		 * Shared by both switching checks. Each check returns early within 1000 ms of this time
		 * and stores the time again once it gets past that guard.
		 */
		private long mLastChangeTime=0;
		
		@Override
		public int getImageFormat() {
			return mCurrentEncoder.getImageFormat();
		}


		@Override
		public int getFrameRate() {
			return mCurrentEncoder.getFrameRate();
		}


		/**
		 * Starts both use timers here, so useTimeLength has a baseline before the first switching
		 * check.
		 */
		public SmartEncoder(String name){
			mName=name;
			mDsksEncoder=new DskSharePrvd("dsks");
			mH264Encoder=new H264Encoder("h264");
			mNetTraffic=new TrafficCalc(3);
			mImageTraffic=new TrafficCalc(MIN_USE_TIME);
			mTimeTraffic=new TrafficCalc(MIN_USE_TIME);
			mCurrentEncoder=mDsksEncoder;
			mDsksEncoder.useEncoder();
			mH264Encoder.useEncoder();
		}
		
		
		@Override
		public String getName() {
			return mName;
		}

		
		/**
		 * The inner encoders report to this object rather than to asink, so onFrame can add each
		 * frame to mNetTraffic before forwarding it.
		 */
		@Override
		public void setAfterSink(IEncoder_After_Sink asink) {
			mASink=asink;
			mDsksEncoder.setAfterSink(this);
			mH264Encoder.setAfterSink(this);
		}


		@Override
		public void setBeforeSink(IEncoder_Before_Sink bsink) {
			mDsksEncoder.setBeforeSink(bsink);
			mH264Encoder.setBeforeSink(bsink);
		}


		@Override
		public int getWidth() {
			return mWidth;
		}


		@Override
		public int getHeight() {
			return mHeight;
		}

		/**
		 * Only the desktop share encoder receives the stream flag, and only the H264 encoder
		 * receives the key frame value.
		 */
		@Override
		public void setOpenStream(boolean value) {
			mDsksEncoder.setOpenStream(value);
		}

		@Override
		public void setKeyFrame(int value) {
			mH264Encoder.setKeyFrame(value);
		}
		
		/**
		 * Opens both encoders with the same parameters, so either can encode without reopening.
		 * The selection goes back to desktop share and its timer restarts.
		 */
		@Override
		public void open(int width, int height, int bitrate, int format) {
			mDsksEncoder.open(width, height, bitrate, format);
			mH264Encoder.open(width, height, bitrate, format);
			mCurrentEncoder=mDsksEncoder;
			mDsksEncoder.useEncoder();
		}

		
		@Override
		public void close() {
			mDsksEncoder.close();
			mH264Encoder.close();
		}
		
		/**
		 * Reports the desktop share encoder's state only.
		 */
		@Override
		public boolean isOpen() {
			return mDsksEncoder.isOpen();
		}

		
		/**
		 * Returns 0 without encoding while the connection handler is not alive, and -1 for a
		 * format that maps to no encoder. The encoder that runs is chosen from item.format, not
		 * from mCurrentEncoder. The desktop share path always returns 0; the H264 path returns
		 * that encoder's result.
		 */
		@Override
		public int encode(MediaProvider.EncodingData item) {
			if(!BaseMircoConnHandler.getInstance().isAlive()){
				return 0;
			}
			IVideoEncoder encoder=getVideoEncoder(item.format);
			if(encoder==null){
				return -1;
			}
			// Flags the item with setReset(true) whenever the chosen encoder differs from the
			// previous item's encoder.
			if(!mLastEncoder.equals(encoder.getName())){
				item.setReset(true);
				mLastEncoder=encoder.getName();
			}
			int ret=0;
			// The compare step runs before encoding, and its flag tells the desktop share encoder
			// whether compare already ran for this item. When H264 encodes instead, the desktop
			// share encoder still gets swapNextFrame.
			boolean isCompare=smartImageTraffic_b(item);
			if(encoder==mDsksEncoder){
				mDsksEncoder.encode(item,isCompare);
			}else{
				mDsksEncoder.swapNextFrame();
				ret=encoder.encode(item);
			}
			// After each item, checks whether to switch back from H264 to desktop share.
			smartImageTraffic_e();
			return ret;
		}
		
		@Override
		public boolean getVFlip() {
			return true;
		}

	
		/**
		 * Bytes from either inner encoder are counted, but only desktop share output triggers the
		 * check for a switch to H264. Returns false when no outer sink is set.
		 */
		@Override
		public boolean onFrame(IVideoEncoder sender, byte[] dest, int pos,
				int destSize, int width, int height) {
			mNetTraffic.add(destSize);
			if(sender==mDsksEncoder)
				smartNetTraffic();
			return mASink!=null ? 
					mASink.onFrame(sender, dest, pos, destSize, width, height):
						false;
		}
		
		// format 0 selects the desktop share encoder, format 1 the h264 encoder
		private IVideoEncoder getVideoEncoder(int format){
			return format==0 ? mDsksEncoder :
				(format==1 ? mH264Encoder : null);
		}
		
		
		/**
		 * Repeated items (repeatCount above 0) count as 0 image change; other items count the
		 * value returned by mDsksEncoder.compare. The time counter gets 1 for every item, so the
		 * two sums give an average per item. Returns true only when compare ran.
		 */
		private boolean smartImageTraffic_b(MediaProvider.EncodingData item){
			boolean isCompare=false;
			if(item.repeatCount>0){
				mImageTraffic.add(0);
			}else{
				int size=mDsksEncoder.compare(item);
				mImageTraffic.add(size);
				isCompare=true;
			}
			mTimeTraffic.add(1);
			return isCompare;
		}
		
		/**
		 * Runs only while H264 is current, and at most once per second. Example: at 1280x720 the
		 * limit is 921600 * 0.1 = 92160. An image sum of 400000 over a time sum of 5 gives 80000,
		 * which is within the limit. If H264 has also been in use for more than 12000 ms, desktop
		 * share becomes current, all counters clear and its timer restarts.
		 */
		private void smartImageTraffic_e(){
			if(mCurrentEncoder==mH264Encoder){
				int size=mDsksEncoder.getWidth()*mDsksEncoder.getHeight();
				long time=System.currentTimeMillis();
				
				if(mLastChangeTime+1000>time){
					return;
				}
				long image_traffic=mImageTraffic.sum();
				long time_traffic=mTimeTraffic.sum();
				// The time_traffic > 0 test keeps the division from running on an empty count.
				if(time_traffic>0 && 
						(image_traffic/time_traffic<=size*0.1) &&
						mH264Encoder.useTimeLength()>H264_MIN_USE_TIME_LENGTH){
					mCurrentEncoder=mDsksEncoder;
					mTimeTraffic.reset();
					mImageTraffic.reset();
					mNetTraffic.reset();
					mDsksEncoder.useEncoder();
				}
				mLastChangeTime=time;
			}
		}
		
		/**
		 * Called only for desktop share output. It switches to H264 when the average network
		 * traffic passes one of the three limits and the desktop encoder has been in use long
		 * enough for that limit.
		 */
		private void smartNetTraffic(){
			long time=System.currentTimeMillis();
			if(mLastChangeTime+1000>time){
				return;
			}
			long traffic=mNetTraffic.avg();
			boolean change=false;
			if(traffic>=DSKS_TRAFFIC_LIMIT_1 && mDsksEncoder.useTimeLength()>DSK_MIN_USE_TIME_LENGTH){
				change=true;
			}else if(traffic>=DSKS_TRAFFIC_LIMIT_2 && mDsksEncoder.useTimeLength()>DSK_MIN_USE_TIME_LENGTH/2){
				change=true;
			}else if(traffic>=DSKS_TRAFFIC_LIMIT_3 && mDsksEncoder.useTimeLength()>1000){
				change=true;
			}
			// Clearing the counters gives the switch-back check fresh data. Restarting the H264
			// timer sets the point from which its 12000 ms minimum is measured.
			if(change){
				mCurrentEncoder=mH264Encoder;
				mImageTraffic.sum();
				mTimeTraffic.sum();
				mTimeTraffic.reset();
				mImageTraffic.reset();
				mNetTraffic.reset();
				mH264Encoder.useEncoder();
			}
			mLastChangeTime=time;
		}

		/**
		 * Frames keyed by an action name are not forwarded; this always returns false.
		 */
		@Override
		public boolean onFrame(String actiongName, byte[] dest, int offset,
				int destSize, int width, int height) {
			return false;
		}

		@Override
		public boolean isSurfaceEncoding() {
			return false;
		}

		@Override
		public void start() {
		}
	}
	
	/**
	 * Encodes through native VideoUtils calls. A non-zero mHandle means the encoder is open, and
	 * mFrameRate is static, so it is shared by all instances.
	 */
	public static class X264Encoder implements IVideoEncoder {
		private String mName;
		
		private static int mFrameRate=30;
		private int mHandle=0;
		private int mWidth=0;
		private int mHeight=0;
		private int mBitrate=0;
		private int mSrcFormat=1111970369;
		
		private IEncoder_After_Sink mSink=null;
		private String mFileName="";
		private RandomAccessFile mVideoFile=null;
		private byte[] mDestBuffer =new byte[0];
		private byte[] mI420s=new byte[0];
		private int mGop=50;
		private IEncoder_Before_Sink mBeforeSink=null;
		
		public X264Encoder(String name) {
			 mName=name;
		}
		
		@Override
		public int getImageFormat() {
			return IMAGE_JPEG;
		}
		
		@Override
		public String getName() {
			return mName;
		}
		
		public static void setFrameRate(int value){
			mFrameRate=value;
		}
		
		
		@Override
		public void setAfterSink(IEncoder_After_Sink asink) {
			mSink=asink;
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
		public void setOpenStream(boolean value) {
		}
		
		@Override
		public void setKeyFrame(int value) {
			mGop=value;
		}
		
		@Override
		public int getFrameRate(){
			return mFrameRate;
		}
		
		/**
		 * Maps the source format to the first value passed to jni_open; formats not listed pass 0.
		 * A file is opened only when mFileName is non-empty, and an open failure is printed while
		 * the encoder stays usable.
		 */
		@Override
		public void open(int width, int height, int bitrate, int format) {
			mWidth = width;
			mHeight = height;
			mSrcFormat = format;
			mBitrate=bitrate;
			int csp=0;
			switch (mSrcFormat) {
			case ImageFormat.NV16:
				csp = 4102;
				break;
			case ImageFormat.NV21:
				csp = 4098;
				break;
			case ImageFormat.YV12:
				csp = 4098;
				break;
			case 1111970369:
				csp = 4098;
				break;
			default:
				break;
			}
			mHandle = VideoUtils.jni_open(csp, 50, 
					3000,
					15, mWidth, mHeight);
			try {
				if (!TextUtils.isEmpty(mFileName)) {
					mVideoFile = new RandomAccessFile(mFileName, "rw");
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Can be called repeatedly: the handle is zeroed and the file reference cleared after
		 * release.
		 */
		@Override
		public void close() {
			if (mHandle != 0) {
				VideoUtils.jni_close(mHandle);
				mHandle = 0;
			}
			FileUtils.closeCloseable(mVideoFile);
			mVideoFile = null;
		}

		@Override
		public boolean isOpen() {
			return mHandle != 0;
		}

		/**
		 * Converts the item into I420 in mI420s, which only grows and is reused between calls. A
		 * bitmap takes priority over raw data, and its own dimensions are used. Example: 640x480
		 * needs 307200 luma bytes plus 153600 chroma bytes, 460800 in total. Returns -1 when the
		 * conversion reports a negative result.
		 */
		private int encodeYuv(MediaProvider.EncodingData item) {
			int result = 0;
			byte[] srcData = item.src;
			int srcWidth = item.width;
			int srcHeight = item.height;
			int srcSize = item.srcSize;
			if (item.bitmap != null) { // convert from the bitmap pixels
				srcWidth = item.bitmap.width;
				srcHeight = item.bitmap.height;
				srcSize = srcWidth * srcHeight;
				int size = srcSize * 3 / 2;
				if (size> mI420s.length) {
					mI420s = new byte[size];
				}
				result = VideoUtils.ConvertToI420(item.bitmap.pixels,
						item.bitmap.pixelSize, mI420s, srcWidth, srcHeight,
						VideoUtils.getYuvFormat(mSrcFormat));
				
				if (result < 0) {
					return -1;
				}
				result = size;
			} else { // use the raw yuv data
				int size = srcWidth * srcHeight * 3 / 2;
				if (size> mI420s.length) {
					mI420s = new byte[size];
				}
				result = VideoUtils.ConvertToI420(srcData, srcSize, mI420s,
						srcWidth, srcHeight,
						VideoUtils.getYuvFormat(mSrcFormat));
				
				if (result < 0) {
					return -1;
				}
				result = size;
			}
			return result;
		}
		
		/**
		 * The before sink sees the item first. A size change closes and reopens the encoder with
		 * the stored bitrate and format before anything is encoded.
		 */
		@Override
		public int encode(MediaProvider.EncodingData item) {
			if(mBeforeSink!=null){
				mBeforeSink.encode(item);
			}
			if (mWidth != item.getWidth() || mHeight != item.getHeight()) {
				close();
				open(item.getWidth(), item.getHeight(), mBitrate,
						mSrcFormat);
				mWidth = item.getWidth();
				mHeight = item.getHeight();
			}
			byte[] src=null;;
			int bufferSize=0;
			// The three listed formats are converted to I420; any other format sends the item's
			// bytes unchanged.
			switch (mSrcFormat) {
			case ImageFormat.YV12:
				bufferSize=encodeYuv(item);
				src = mI420s;
				break;
			case ImageFormat.NV21:
				bufferSize=encodeYuv(item);
				src = mI420s;
				break;
			case 1111970369:
				bufferSize=encodeYuv(item);
				src = mI420s;
				break;
			default:
				src = item.src;
				bufferSize = item.srcSize;
				break;
			}
  
			// Output space is a third of the input size and at least 1024 bytes; for example,
			// 460800 input bytes give a 153600-byte buffer. The buffer only grows.
			if (bufferSize < 1024) {
				bufferSize = 1024;
			}
			if (mDestBuffer.length < (bufferSize/3)) {
				mDestBuffer = new byte[bufferSize/3];
			}
			long last = System.currentTimeMillis();
			
			ManageLog.D(TAG, "encode time: "+last);
			// The native return value is the length handed to the sink and returned to the caller.
			// Frames larger than 300000 bytes also log how long encoding took.
			int size = VideoUtils.x264_encode(mHandle, src, mDestBuffer);
			if(size>300*1000){
				ManageLog.D(TAG, "time: "+(System.currentTimeMillis() - last) + ", size: "+size);
			}
			if (mSink != null) {
				mSink.onFrame(this, mDestBuffer, 0, size, item.getWidth(),
						item.getHeight());
			}
			return size;
		}

		@Override
		public boolean getVFlip() {
			return false;
		}

		@Override
		public void setBeforeSink(IEncoder_Before_Sink bsink) {
			mBeforeSink=bsink;
		}

		@Override
		public boolean isSurfaceEncoding() {
			return false;
		}

		@Override
		public void start() {
		}
	}

	/**
	 * Works in one of two modes, fixed at open by HARDWARE_ENCODE_MODE. Surface mode hands capture
	 * to a screen-to-video object. Buffer mode feeds each frame to a MediaCodec through its input
	 * and output buffer arrays.
	 */
	public static class H264Encoder implements IVideoEncoder{
	    // parameters for the encoder
	    public static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
	    private static final int TIMEOUT_US = 10000;
		
		/**
		 * Passed to ScreenToVideoThread on the non-Ee surface path, so it must be set before that
		 * delayed creation runs.
		 */
		public static MediaProjection mMediaProjection;
	
		private String mName;
		
	    private MediaCodec mMediaCodec=null;
	    private int mWidth = 0;
	    private int mHeight = 0;
	    private int mBitRate = 0; 
	    private int mSrcFormat=ImageFormat.UNKNOWN;
	    private int mDestFormat=MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
	    private static int mFrameRate = 30;
	    private int mGopLength = 1; 
	    /**
	     * Holds the time of the last useEncoder call. Before the first call it is 0, so
	     * useTimeLength returns the full current epoch milliseconds.
	     */
	    private long mUseTimeLength=0;
		private IEncoder_Before_Sink mBeforeSink=null;
		private IEncoder_After_Sink mAfterSink=null;
		private byte[] mYuv420sp=null;
		private byte[] mBuffer=null;
		private IScreenToVideoBase screenToVideoThread = null;
		private Surface mSurface;
		private boolean mIsSurfaceEncoding=true;
	    
	    public H264Encoder(String name){
	    	mName=name;
	    }
		
		@Override
		public int getImageFormat() {
			return 0;
		}

		@Override
		public int getFrameRate() {
			return mFrameRate;
		}
		
	    public static void setFrameRate(int value){
	    	mFrameRate=value;
	    }
	    
	    public long useTimeLength(){
	    	return System.currentTimeMillis()-mUseTimeLength;
	    }
	    
	    public void useEncoder(){
	    	mUseTimeLength=System.currentTimeMillis();
	    }
	    
		@Override
		public void setAfterSink(IEncoder_After_Sink asink) {
			mAfterSink=asink;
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
		public String getName() {
			return mName;
		}

		@Override
		public void setOpenStream(boolean value) {}
		
		@Override
		public boolean isOpen() {
			// On the delayed surface path this stays false for roughly 200 ms, until the posted
			// runnable creates the screen object.
			return mMediaCodec != null || screenToVideoThread != null;
		}

		@Override
		public void setKeyFrame(int value) {
			mGopLength=value;
		}
		
		/**
		 * If no codec handles video/avc, this returns with mMediaCodec still null. The chosen
		 * color format is stored so encodeYUV can match its conversion to it. KEY_I_FRAME_INTERVAL
		 * is in seconds. If configure fails, the codec is released and left null. An IOException
		 * from createByCodecName goes to open, which prints it.
		 */
		@SuppressLint("NewApi")
		private void prepareEncoder() throws IOException {
	        MediaCodecInfo codecInfo = VideoUtils.selectCodec(MIME_TYPE);
	        if (codecInfo == null) {
	            ManageLog.A(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
	            return;
	        }
	        mDestFormat=VideoUtils.selectColorFormat(MIME_TYPE);
	        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE,mWidth, mHeight);
	        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
	        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
	        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mDestFormat);
	        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mGopLength);
	        mMediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
	        try{
	        	mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	        }catch(Exception e){
	        	ManageLog.E(TAG, "error:"+e.toString());
	        	mMediaCodec.release();
	        	mMediaCodec=null;
	        	return;
	        }
	        mMediaCodec.start();
	        ManageLog.A(TAG, "prepareEncoder selected format: " + mDestFormat+", src format: "+mDestFormat);
	    }
		
		/**
		 * The surface or buffer mode is decided here and is kept until the next open.
		 */
		@SuppressLint("NewApi")
		@Override
		public void open(int width, int height, int bitrate, int format) {
			mWidth = width;
			mHeight = height;
			mBitRate = bitrate;
			mSrcFormat=format;
			mIsSurfaceEncoding=HARDWARE_ENCODE_MODE;
			try {
				if (isSurfaceEncoding()) {
					prepareHdencoderMode();
				}else{
					prepareEncoder();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Does nothing if a screen object already exists. The Ee path uses a bitrate of
		 * width*height*3; for example, 1920x1080 gives 6220800. The other path uses new Handler(),
		 * which needs a Looper on the calling thread. It then creates the object 200 ms later
		 * using the real screen size, 4000000 bps and 30 fps. Both paths overwrite mWidth and
		 * mHeight.
		 */
		private void prepareHdencoderMode() {
			if(screenToVideoThread==null){
				if (Utils.isEeEnEben()){
					mWidth= TDevice.getCastWidthEx();

					mHeight= TDevice.getCastHeightEx();

					int brate = (mWidth*mHeight*3);
					ManageLog.Action("BitRate="+brate);

					ManageLog.E(TAG,String.valueOf(mWidth)+","+String.valueOf(mHeight));

					screenToVideoThread = new ScreenToVideoEreb(
							mWidth, mHeight,brate, 25, 10);
					screenToVideoThread.setAfter_Sink(mAfterSink);
				}else{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int brate = (4 * 1000*1000);
							ManageLog.Action("BitRate=" + brate);

							mWidth = TDevice.getRealScreenSize()[0];

							mHeight = TDevice.getRealScreenSize()[1];

							ManageLog.E(TAG, String.valueOf(mWidth) + "," + String.valueOf(mHeight));

							screenToVideoThread = new ScreenToVideoThread(
									mWidth, mHeight, brate, 30, 1, TDevice.getDensity(), mMediaProjection);
							screenToVideoThread.setAfter_Sink(mAfterSink);
						}
					}, 200);
				}
			}
		}
		
		/**
		 * Codec stop or release errors are printed, and the reference is cleared only if both
		 * calls succeed.
		 */
		@SuppressLint("NewApi")
		@Override
		public void close(){
			try{
				if(mMediaCodec!=null){
					mMediaCodec.stop();
					mMediaCodec.release();
					mMediaCodec=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//释放虚拟化屏幕
			if(screenToVideoThread != null){
				screenToVideoThread.release();
				screenToVideoThread = null;
			}
		}
		
		/**
		 * In surface mode the item and the before sink are ignored; the screen object is asked to
		 * encode and the method returns 0. Buffer mode returns 0 once any output buffer is
		 * handled, and -1 otherwise.
		 */
		@SuppressLint("NewApi")
		@Override
		public int encode(MediaProvider.EncodingData item) {
			if(isSurfaceEncoding()){
				if(screenToVideoThread != null){
					screenToVideoThread.encode();
				}
				return 0;
			}else{

			if(mBeforeSink!=null){
				mBeforeSink.encode(item);
			}

			if(mWidth != item.getWidth() || mHeight != item.getHeight()) {
				close();
				open(item.getWidth(), item.getHeight(), mBitRate, mSrcFormat);
				mWidth = item.getWidth();
				mHeight = item.getHeight();
			}
			int result=-1;
		    try {
		        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
		        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
		        //获取编码器里面第一个可用buffer下标
		        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
		        if (inputBufferIndex >= 0) {
		        	int bufferSize=0;
		        	    // fill inputBuffers[inputBufferIndex] with valid data
		            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
		            inputBuffer.clear();
		            int len=item.srcSize;
		            // NV21 items are copied as they are. Items in the default source format are
		            // converted from their bitmap, and the converted length replaces srcSize.
		            if(mSrcFormat==1111970369 || item.getFormat()==ImageFormat.NV21){
		            	if(item.getFormat()==ImageFormat.NV21){
			            	bufferSize=item.srcSize;
			            	if(bufferSize>0)
			            		inputBuffer.put(item.src,0,bufferSize);
		            	}else{
		            		len=encodeYUV(item);
		            		if(len>0)
		            			inputBuffer.put(mYuv420sp,0,len);
		            	}
		            }
		            // encode the frame. Set presentation time in micro second.
		            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, len, System.nanoTime() / 1000, 0);
		        }
		        // check the encoded output buffer and pass it to the sink
		        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
		        // Each output is copied into mBuffer, which only grows, and is handed to the sink
		        // with the item's dimensions before the codec buffer is released.
		        while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
		        	ByteBuffer outputBuffer=null;
		            if(outputBufferIndex==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
		            	outputBuffers=mMediaCodec.getOutputBuffers();
		                ManageLog.A(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
		            }else if(outputBufferIndex==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
		                ManageLog.A(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");
		            }else if(outputBufferIndex>=0){     
			            outputBuffer = outputBuffers[outputBufferIndex];
			            if(outputBuffer==null){
			            	return -1;
			            }
			            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
			            	// codec config data is passed on like any other frame
			            }
			            if (bufferInfo.size != 0&&mAfterSink!=null) {
			                int size=bufferInfo.size;
			                if(mBuffer==null || mBuffer.length<size){
			                	mBuffer=new byte[size];
			                }
			                outputBuffer.position(bufferInfo.offset);
			                outputBuffer.get(mBuffer, 0, size);
			                mAfterSink.onFrame(this, mBuffer, 0, size, item.getWidth(), item.getHeight());
			            }
			            result=0;
			            mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
			            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
		            }
		            // only a further output buffer keeps the loop going
		            if(outputBufferIndex<0){
		            	break;
		            }
		        }
		    } catch (Throwable t) {
		        t.printStackTrace();
		    }
		    if(item.sink!=null){
		    }
		    return result;
			}
		}

	    private void saveFile(byte[] buffer, int len) { 
	        try { 
	            String ROOT = Environment.getExternalStorageDirectory()
						.toString();
	            RandomAccessFile VideoFile=new RandomAccessFile(ROOT+"/Log/media.h264", "rw"); 
				VideoFile.seek(VideoFile.length());
	            VideoFile.write(buffer, 0, len);
	            VideoFile.close();
	        } catch (Exception e1) { 
	                e1.printStackTrace(); 
	        } 
	    } 

		@Override
		public boolean getVFlip() {
			return true;
		}

		//////////////////////////bmp2yuv420sp/////////////////////////////////////////
	    private int encodeYUV(MediaProvider.EncodingData item) {
	    	MediaProvider.BitmapItem bm=item.bitmap;
	    	int YSize = bm.width * bm.height;
			int size = YSize * 3 / 2;

			if (null == mYuv420sp || mYuv420sp.length < size) {
				mYuv420sp = new byte[size];
			}
			if (mDestFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
					|| mDestFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {

				int result = VideoUtils.ConvertToI420(bm.pixels,
						bm.pixelSize, mYuv420sp, bm.width, bm.height,
						1111970369);
				if (result < 0) {
					return -1;
				}
			}else if (mDestFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
				int result=VideoUtils.ConvertARGBToNV12(bm.pixels, bm.pixelSize, mYuv420sp, bm.width, bm.height);
				if (result < 0) {
					return -1;
				}
			} else {
				ManageLog.E(TAG, "error, not support format!");
			}

			return size;
			}

	@Override
	public void setBeforeSink(IEncoder_Before_Sink bsink) {
		mBeforeSink=bsink;
	}

	@Override
	public boolean isSurfaceEncoding() {
		return mIsSurfaceEncoding;
	}
	/**
	 * Starts the screen object only on the Ee path.
	 */
	@Override
	public void start() {
		if (Utils.isEeEnEben() && screenToVideoThread != null)
			screenToVideoThread.start();
	}

}

	/**
	 * getBuffer returns the internal array without copying. The array constructor uses the
	 * caller's array as the initial buffer, with the count still 0, and growth past its capacity
	 * replaces buf with a new array.
	 */
	public static class ByteArrayOutputStreamEx extends ByteArrayOutputStream {
		public ByteArrayOutputStreamEx(byte[] buffer) {
			buf=buffer;
		}

		public ByteArrayOutputStreamEx() {}

		public byte[] getBuffer() {
			return buf;
		}
	}

	/**
	 * Receives compressed output. The first overload identifies the producing encoder; the second
	 * identifies output by an action name.
	 */
	public interface IEncoder_After_Sink {
		boolean onFrame(IVideoEncoder sender, byte[] dest, int pos, int destSize, int width, int height);

		boolean onFrame(String actionName, byte[] dest, int offset, int destSize, int width, int height);
	}

	/**
	 * Called with each item before encoding by X264Encoder and by H264Encoder in buffer mode.
	 */
	public interface IEncoder_Before_Sink {
		int encode(MediaProvider.EncodingData item);
	}

	/**
	 * Lifecycle contract: open with a size, bitrate and format; call start when needed; call
	 * encode for each item; then close. Outputs reach the after sink.
	 */
	public interface IVideoEncoder {
		void close();

		int encode(MediaProvider.EncodingData item);

		int getFrameRate();

		int getHeight();

		int getImageFormat();

		String getName();

		boolean getVFlip();

		int getWidth();

		boolean isOpen();

		boolean isSurfaceEncoding();

		void open(int width, int height, int bitrate, int format);

		void setAfterSink(IEncoder_After_Sink asink);

		void setBeforeSink(IEncoder_Before_Sink bsink);

		void setKeyFrame(int value);

		void setOpenStream(boolean value);

		void start();
	}

	/**
	 * Controls a screen-sharing service: start it with an address, title, size and home flag, stop
	 * it, cancel it by user action, and query its state and share type.
	 */
	public interface IScreenShot {
		void cancelByUser();

		int getDSKshareType();

		boolean isShowHome();

		boolean isStartService();

		void startService(Context context, String address, String title, boolean showHome, int width, int height);

		void stopService();
	}
}
