/*
 * Takes camera preview frames, feeds them to a video service sink, and relays the encoder's output
 * to the shared media provider under the action name. On each frame, while alive, it asks the
 * provider whether it is alive. If not, it closes an open stream. Otherwise it opens the encoder
 * and sink on demand, announces the stream first, and pushes frames on later calls. Format 17
 * frames are either turned into ARGB pixels or copied as raw bytes, chosen by a device check.
 * Encoded output returns through mEncoder_Sink, so setEncoder must be called before frames arrive.
 */
package com.iflytek.mcv.app.view.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;

import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.mcv.app.view.media.MediaProvider.IMediaService_Client;
import com.iflytek.mcv.app.view.media.MediaProvider.IVideoService_Sink;
import com.iflytek.mcv.app.view.media.MediaProvider.MediaInfo;
import com.iflytek.mcv.app.view.media.VideoEncodeFactory.ByteArrayOutputStreamEx;
import com.iflytek.mcv.app.view.media.VideoEncodeFactory.IEncoder_After_Sink;
import com.iflytek.mcv.app.view.media.VideoEncodeFactory.IVideoEncoder;
import com.iflytek.mcv.data.controller.MircoDirector;

public class CameraVideoHelper implements PreviewCallback
{
	/**
	 * When false, onPreviewFrame ignores every frame; only setAlive changes it.
	 */
	private boolean mAliveStream=true;
	private IVideoEncoder mVideoEncoder=null;
	private IVideoService_Sink mSink=null;
	private String mAction="";
	private int mWidth=0;
	private int mHeight=0;
	/**
	 * Open overwrites this before opening the encoder: 2*1024*1024 = 2097152 when
	 * isSlowSamsunPhone matches, otherwise 4000000.
	 */
	private int mBitRate=1024 * 1000;
	private int mFormat=0;
	private String mSentRole="all";
	private IMediaService_Client mClient=null;
	/**
	 * These buffers persist across frames and are reallocated only when the frame size changes.
	 */
	private ByteArrayOutputStreamEx mBaos=null;
	YuvImage mYuvimage = null;
	byte[] myuvData=null;
	
	int[] mPixels = null;
	
	/**
	 * Registered with the encoder by setEncoder; each encoded frame arrives here.
	 */
	private IEncoder_After_Sink mEncoder_Sink=new IEncoder_After_Sink()
	{
		private int mVwidth=0;
		private int mVheight=0;
		@Override 
		public boolean onFrame(IVideoEncoder sender, byte[] dest, int offset,
				int destSize, int width, int height)
		{ 
			// Empty output sends nothing but still reports success.
			if(destSize>0)
			{
				if(mVwidth==0&&mVheight==0)
				{
					mVwidth=mWidth;
					mVheight=mHeight;
				}
				MediaInfo info=MircoDirector.getDirector().getMediaProvider().getMediaInfo(mAction);
				// Keeps the provider's media info in step with the encoder's size; for example,
				// 640x480 output replaces a stored 1280x720.
				if(info.getWidth()!=width||info.getHeight()!=height)
				{
					info.setWidth(width);
					info.setHeight(height);
				} 
				// 4-byte header: width and height as big-endian 16-bit values
				int n=0;
				byte[] head=new byte[4];
				// For 1280x720 the header is 0x05 0x00 0x02 0xD0; a dimension above 65535 loses
				// its high bits.
				head[n++]= (byte)(width>>8);
				head[n++]= (byte)width;
				head[n++]= (byte)(height>>8);
				head[n++]= (byte)height;
				MircoDirector.getDirector().getMediaProvider().sendAllVideoData(mAction,head,dest,destSize);
				mVwidth=width;
				mVheight=height;
			}
			return true;
		}

		@Override
		public boolean onFrame(String actiongName, byte[] dest, int offset,
				int destSize, int width, int height) {
			// This overload does no work and returns false.
			return false;
		}
		
	};

	
	public CameraVideoHelper(int width,int height,String action,String role,int format)
	{
		mWidth=width;mHeight=height;
		mAction=action;mFormat=format;
		mSentRole=role;
	}
	
	public void setAlive(boolean value)
	{
		mAliveStream=value;
	}
	
	public void setEncoder(IVideoEncoder encoder)
	{
		mVideoEncoder=encoder;
		// The encoder must be non-null here, or this call throws.
		mVideoEncoder.setAfterSink(mEncoder_Sink);
	}
	
	public void setServiceSink(IVideoService_Sink sink)
	{
		mSink=sink;
	}
	
	/**
	 * The encoder is opened only if set and not yet open, but the sink is started on every call.
	 */
	public void Open(IMediaService_Client client)
	{
		mClient=client;
		int format;
		if (mVideoEncoder != null)
		{
			if (!mVideoEncoder.isOpen())
			{
				format=mFormat;
				if(17==mFormat)
					format=1111970369;
				// A static flag on the factory, so this affects every encoder it creates.
				VideoEncodeFactory.HARDWARE_ENCODE_MODE = false;
				if(isSlowSamsunPhone()){
					mBitRate = 2*1024*1024;
				}else{
					mBitRate = 4*1000*1000;//4M
				}
				mVideoEncoder.open(mWidth, mHeight, mBitRate,format);
			}
		}
		if (mSink != null)
			mSink.startService(mClient);
	}
	
	private boolean isSlowSamsunPhone(){
		String phonename=OSUtils.getDevicName();
		String versionString=OSUtils.getDevicOsversion();
		boolean dealByJpeg=false;
		// Null name or version counts as no match.
		if(phonename!=null&&phonename.contains("GT-N8010")&&versionString!=null&&versionString.contains("4.1.2")){
			dealByJpeg=true;
		}
		return dealByJpeg;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{		
		if (mAliveStream)
		{
			if(!MircoDirector.getDirector().getMediaProvider().aliveMirco())
			{
				// Closing only an open stream keeps later frames from closing again while the
				// provider stays down.
				if (MircoDirector.getDirector().getMediaProvider().isOpenStream(mAction))
				{
					Close();
				}
			}
			else{
				// Reopens lazily after a Close, using the last client.
				if (!isOpen()) {
					Open(mClient);
				}
				Size size=  camera.getParameters().getPreviewSize();
				// The frame that announces the stream is not itself pushed; pushing starts with
				// the next frame.
				if (!MircoDirector.getDirector().getMediaProvider().isOpenStream(mAction))
				{
					MircoDirector.getDirector().getMediaProvider().sendOpenVideoStream(size.width, size.height, mAction, "video",
							mVideoEncoder.getName(), mSentRole,mVideoEncoder.getVFlip(),false);
				}
				else if(17==mFormat)
				{
					boolean dealByJpeg=isSlowSamsunPhone();
					if(!dealByJpeg){
							if(mBaos==null)
								mBaos=new ByteArrayOutputStreamEx();	
							else 
								mBaos.reset();
							// For 640x480 this is 307200 ints.
							int pixesls_size=size.width*size.height;
							Rect rect=new Rect(0,0,size.width,size.height);
							if(mYuvimage==null||mYuvimage.getWidth()!=size.width||mYuvimage.getHeight()!=size.height)
								mYuvimage=new YuvImage(data,mFormat,size.width,size.height,null);
							else{
								// Reusing the image copies the whole frame into its existing
								// buffer.
								System.arraycopy(data, 0, mYuvimage.getYuvData(), 0, data.length);
							}
								
							// Convert the frame to ARGB pixels via a JPEG round trip
							mYuvimage.compressToJpeg(rect,100,mBaos);
							if(mPixels==null||mPixels.length!=pixesls_size)	
								mPixels = new int[pixesls_size];								
		
							Options options = new BitmapFactory.Options();
							options.inPreferredConfig=VideoEncodeFactory.CAMERA_FORMAT;
							// Decodes only the first size() bytes, since the stream's buffer can
							// be larger than its content.
							Bitmap bm = BitmapFactory.decodeByteArray(mBaos.getBuffer(), 0, mBaos.size(), options); 
							bm.getPixels(mPixels, 0, size.width,0, 0, size.width, size.height);
							// Safe to free here because getPixels has already copied the pixels
							// into mPixels.
							bm.recycle();
							if (mSink != null) {
								mSink.pushData(mClient, mPixels, new Point(size.width, size.height), mVideoEncoder, null, 0);
							}
					}else{
						// The buffer only grows; the explicit length passed below ignores spare
						// capacity.
						if(myuvData==null||myuvData.length<data.length)
							myuvData=new byte[data.length];
						System.arraycopy(data, 0, myuvData, 0, data.length);
						if(mSink!=null)
						{
							mSink.pushData(mClient, 17, myuvData, data.length, new Point(size.width, size.height),mVideoEncoder, null, 0);
						}
					}
		        }
				else
				{
					// Other formats hand the camera's own buffer to the sink without copying.
					if (mSink != null)
						mSink.pushData(mClient, mFormat, data, data.length,
								new Point(size.width, size.height),
								mVideoEncoder, null, 0);
				}
			}
		}
	}
	
	private boolean isOpen()
	{
		// With no encoder set, the helper counts as closed.
		return mVideoEncoder != null ? mVideoEncoder.isOpen() : false;
	}
	
	/**
	 * The service stops before the encoder is closed, and the provider is notified last; the
	 * encoder is kept, so a later Open reopens it.
	 */
	public void Close()
	{
		if (mSink != null)
			mSink.stopService(mClient);

		if (mVideoEncoder != null) {
			mVideoEncoder.close();
		}
		MircoDirector.getDirector().getMediaProvider().notifyClose(mAction);
		MircoDirector.getDirector().getMediaProvider().close(mAction);
	}
}
