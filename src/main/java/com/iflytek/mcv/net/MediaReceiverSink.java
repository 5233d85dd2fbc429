/*
 * Tracks incoming media streams by stream id and decodes the desktop and video ones. Websocket
 * callbacks register, replace or remove MediaStream records in mStreams. A desktop or video record
 * gets a decoder bound to the shared decoder thread, plus the display sink registered under
 * "desktop" when one exists. onSendStream and onKeyStream then feed packets to that decoder. start
 * must run before decoding, since data is dropped while not live. cleanup closes every decoder,
 * clears both maps and stops the thread.
 */
package com.iflytek.mcv.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.view.media.MediaProvider;
import com.iflytek.mcv.app.view.media.VideoUtils;
import com.iflytek.online.net.WebsocketControl;
import com.iflytek.real.vnc.VideoDecoderFactory;
import com.iflytek.real.net.MeetConnHandlerEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MediaReceiverSink implements MediaProvider.IMediaReceive_Sink {
	
	///显示相关
	public class MediaStream {
		public String id = "";
		public String protocol = "";
		public String data = "";
		public String action = "";
		/**
		 * Set by onGetStream or onOpenStream; onSendStream ignores packets for records whose json
		 * is null.
		 */
		public JSONObject json = null;
		/**
		 * Created only by onGetStream for "desktop" or "video" records; otherwise null, so packets
		 * for the record are not decoded.
		 */
		public VideoDecoderFactory.IVideoDecoder stream = null;
		/**
		 * Extra bytes from slot 4 of the get-stream packet, passed to every asyncDecode call for
		 * this stream.
		 */
		public byte[] buffer = null;
		public MediaStream(String p_id, String p_protocol, String p_data, String p_action) {
			id = p_id;
			protocol = p_protocol;
			data = p_data;
			action = p_action;
		}
	}
	/**
	 * Keyed by stream id; putting an existing id replaces the earlier record.
	 */
	private Map<String, MediaStream> mStreams = new HashMap<String, MediaStream>();
	/**
	 * Sinks keyed by data kind; onGetStream only ever looks up the "desktop" key.
	 */
	private Map<String, VideoDecoderFactory.IVideoDecoder_Sink> mStreamSinks = new HashMap<String, VideoDecoderFactory.IVideoDecoder_Sink>();
	
	private boolean mIsLive = false;
	private VideoDecoderFactory.VideoDecoderThread mVideoThread = null;
	private Context mContext =null;
	private Context mMeidaContext=null;
	private boolean mStartActivity=false;
	public MediaReceiverSink(Context context){
		mContext = context;
		// Registered through a call on the factory class rather than on this instance.
		VideoDecoderFactory.setVideoConverter(new VideoDecoderFactory.IVideoConverter() {
			@Override
			public int convertToARGB(byte[] pSrc, int iSrcSize, int[] pARGB, int width, int height, int iFormat) {
				return VideoUtils.jni_ConvertToARGB(pSrc, iSrcSize, pARGB, width, height, iFormat);
			}
		});
	}
	
	public void start(Context media_context) {
		// Restarting while live first tears down everything owned by the previous media context.
		if (mIsLive) stop(mMeidaContext);
		mIsLive = true;
		mMeidaContext = media_context;
		// Created but not started; onSendStream starts it on the first video packet.
		mVideoThread = new VideoDecoderFactory.VideoDecoderThread();
	}
	
	public void stop(Context media_context) {
		// Compared by reference, so a stop from any context other than the one passed to start is
		// ignored.
		if (mMeidaContext == media_context) {
			cleanup();
		}
	}
	
	public void cleanup() {
		mStreamSinks.clear();
		Collection<MediaStream> lst = mStreams.values();
		for (MediaStream s : lst) {
			if (s.stream != null) {
				s.stream.close();
			}
		}
		mStreams.clear();
		// Checked because start never runs the thread, so it may still be idle.
		if (mVideoThread != null && mVideoThread.isAlive()) {
			mVideoThread.stopThread();
		}
		mIsLive = false;
		mMeidaContext = null;
		mVideoThread = null;
	}
	
	// uId, streamId
	@Override
	public void onOpenNotifyStream(WebsocketControl.IMsgSender sender, Param pdu) {
        Log.e("test", "onOpenNotifyStream!!!!!");
		// Payload JSON sits in slot 4; the stream is requested back with the local user id.
		JSONObject json = pdu.getJson(pdu.getString(4));
		if (json != null) {
			String uId = json.optString("uId");
			
			String streamId = json.optString("streamId");
			String s_uId = MeetConnHandler.getInstance().getMeetSender().getUId();
			MeetConnHandler.getInstance().sendGetStream(streamId, s_uId);
		}
	}

	@Override
	public void onSendStream(WebsocketControl.IMsgSender sender, Param pdu) {
	    Log.e("test", "onSendStream!!!!!!!!");
		String streamId = pdu.getString(0);
		byte[] buffer = pdu.getBytes(1);
		// Packets are dropped when there is no payload or start has not run.
		if (buffer != null && mIsLive) {
			long time = 0;
			try {
				// Timestamp arrives as hex text, e.g. "1f4" gives 500; a parse failure leaves 0.
				time = Long.valueOf(pdu.getString(2), 16);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MediaStream media = mStreams.get(streamId);
			if (media != null && media.json != null) {
				String d = media.json.optString("d");
				String action=media.action;
				// VIDEO
				if (("desktop".equals(d) || "video".equals(d)) 
						&& media.stream != null) {
					if (!mVideoThread.isAlive()) {
						mVideoThread.startThread();
					}
					media.stream.asyncDecode(buffer, 0, buffer.length, 
						media.buffer, time);
				}
			}
		}
	}

	@Override
	public void onGetStream(WebsocketControl.IMsgSender sender, Param pdu) {
         Log.e("test", "onGetStream!!!!!!!!");
		// Slot 1 holds the JSON, slot 2 the stream id, slot 4 the extra bytes stored on the
		// record.
		JSONObject json = pdu.getJson(pdu.getString(1));
		if (json != null) {
			String streamId = pdu.getString(2);
			String p = json.optString("p");
			String d = json.optString("d");
			String action= json.optString("a");//满足录屏专用类型，pc电脑屏幕和安卓屏幕类型区分
			String media=json.optString("m");
			// Both "p" and "d" must be non-empty, otherwise the packet is ignored.
			if (!TextUtils.isEmpty(p) && !TextUtils.isEmpty(d)) {
				// Closes any decoder already held under this id before the record is replaced.
				closeStream(streamId);
				MediaStream info = new MediaStream(streamId, p, d,action);
				info.json = json;
				info.buffer = pdu.getBytes(4);
				mStreams.put(streamId, info);
				if ("desktop".equals(d) || "video".equals(d)) {
					int w = json.optInt("w");
					int h = json.optInt("h");
					// The new record is already in the map but has no decoder yet, so it survives
					// while every other record with a decoder is closed and removed.
					closeVideoStreams();
					// Decoder kind is taken from the "m" field.
					info.stream = VideoDecoderFactory.CreateVideoDecoder(media, mVideoThread);
					VideoDecoderFactory.IVideoDecoder_Sink sink = mStreamSinks.get("desktop");
					if (sink != null) {
						sink.setSurface(media, info.stream, w, h);
						info.stream.setVideoSink(sink);
					}else{
						if(!"remote_desktop_and".equals(action)
								&&!mStartActivity){
							if("remote_desktop_pc".equals(action)){
								Log.e("test", "REMOTE_PC_DESKTOP_TAG!!!!!!!!!!!!!!!!!");
							}
						}
					}
					// With no sink the decoder is opened without a target; setMediaSink can attach
					// one later.
					if (sink == null) {
						info.stream.open(w, h, null);
					}
					String uId = MeetConnHandler.getInstance().getMeetSender().getUId();
					MeetConnHandler handler = MeetConnHandler.getInstance();
					// The key-stream request is sent only when the handler is the extended
					// subtype.
					if (handler instanceof MeetConnHandlerEx) {
						((MeetConnHandlerEx) handler).SendKeyStream(uId, streamId);
					}
				} 
				ManageLog.A("media", "onGetStream, streamId: " + streamId + ", json: " + json.toString());
			}
		}
	}
	
	

	// protocol, streamId, uId
	@Override
	public void onCloseStream(WebsocketControl.IMsgSender sender, Param pdu) {
         Log.e("test", "onCloseStream!!!!!!!!");
		String streamId = pdu.getString(1);
		closeStream(streamId);
	}
	
	public void setMediaSink(String data, VideoDecoderFactory.IVideoDecoder_Sink sink) {
		Collection<MediaStream> lst = mStreams.values();
		for (MediaStream s : lst) {
			// Only records whose "d" was "desktop" are switched to the new sink; "video" records
			// keep their old sink.
			if ("desktop".equals(s.data) && s.stream != null) {
				s.stream.setVideoSink(sink);
				mStartActivity = false;
			}
		}
		// Stored after the loop, replacing any earlier sink under the same key.
		mStreamSinks.put(data, sink);
	}
	

	@Override
	public void onCloseNotifyStream(WebsocketControl.IMsgSender sender, Param pdu) {
         Log.e("test", "onCloseNotifyStream!!!!!!!!");
		// JSON from slot 4; both the broadcast and the close happen only when streamName is
		// non-empty.
		JSONObject josn = pdu.getJson(pdu.getString(4));
		if(josn != null){
			String streamName=josn.optString("streamName");
			String streamId = josn.optString("streamId");
			//1.栈顶的是远端桌面播放界面关闭，判断是安卓还是pc的远程桌面
			if(!StringUtils.isEmpty(streamName)){
				if(streamName.endsWith(".remote_desktop_pc")){
				}
				Intent intent = new Intent();
				// Sent on the constructor's context, not the media context.
				intent.setAction("com.close.ShotScreenActivity");
			    mContext.sendBroadcast(intent);
				ManageLog.A("media", "onCloseNotifyStream, streamId: " + streamId + ", json: " + josn.toString());
				closeStream(streamId);
				//2.关闭远端桌面流
			}
		}
	}
	
	// protocol, streamId, uId, json, seq
	@Override
	public void onOpenStream(WebsocketControl.IMsgSender sender, Param pdu) {
        Log.e("test", "onOpenStream!!!!!!!");
		String streamId = pdu.getString(1);
		// The record gets no decoder here, so its packets are not decoded until onGetStream runs
		// for the same id.
		JSONObject json = pdu.getJson(pdu.getString(3));
		if (json != null) {
			String p = json.optString("p");
			String d = json.optString("d");
			String action= json.optString("a");
			ManageLog.A("media", "onCloseSpeak, streamId: " + streamId + 
					", json: " + json.toString());
			if (!TextUtils.isEmpty(p) && !TextUtils.isEmpty(d)) {
				MediaStream info = new MediaStream(streamId, p, d,action);
				info.json = json;
				mStreams.put(streamId, info);
			}
		}
	}
	
	@Override
	public void onKeyStream(WebsocketControl.IMsgSender sender, Param pdu) {
         Log.e("test", "onKeyStream!!!!!!!");
		JSONObject json = pdu.getJson(pdu.getString(3));
		// A payload that cannot be parsed is ignored.
		if (json == null) return;
		String streamId = json.optString("streamId");
		int width = json.optInt("w");
		int height = json.optInt("h");
		MediaStream media = mStreams.get(streamId);
		if (media != null && media.stream != null) {
			// A copy of the current frame is taken before the key data is queued and recycled
			// right after.
			Bitmap bm = media.stream.getBitmap();
			if (bm != null) {
				bm = Bitmap.createBitmap(bm);
			}
			byte[] buffer = pdu.getBytes(4);
			// Key data from slot 4 is queued with no extra buffer and timestamp 0.
			if (buffer != null) media.stream.asyncDecode(buffer, 0, buffer.length, null, 0);
			if (bm != null) bm.recycle();
		}
	}
	
	
	// streamId
	@Override
	public void closeStream(String streamId) {
         Log.e("test", "closeStream!!!!!!!");
		// An unknown id still falls through to remove, which does nothing.
		MediaStream media = mStreams.get(streamId);
		if (media != null && media.stream != null) {
			media.stream.close();
		}
		mStreams.remove(streamId);
	}
	
	private void closeVideoStreams() {
		// Iterates a copy because closeStream removes entries from mStreams during the loop.
		Collection<MediaStream> lst = new ArrayList<MediaStream>(mStreams.values());
		for (MediaStream m : lst) {
			if (m.stream != null) {
				closeStream(m.id);
			}
		}
	}

}
