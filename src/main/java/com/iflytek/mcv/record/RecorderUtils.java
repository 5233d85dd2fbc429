/*
 * Builds the JSON command strings a recording stores for page turns, slides, media, H5 and plain
 * pages, pen strokes, laser points, pen visibility and zoom, and passes finished commands to the
 * RecorderWriter singleton. Each builder stamps a sortid naming the command and a model taken from
 * the view's current command type, then returns the object as a string. The nested RecordItem and
 * RecordTrackItem hold one recorded action and one audio track. Apart from constants, the class
 * keeps no state of its own; all data lives in the caller's objects.
 */
package com.iflytek.mcv.record;

import android.text.TextUtils;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.ActionInfo.BaseAction;
import com.iflytek.mcv.data.ActionInfo.PenPoint;
import com.iflytek.mcv.data.ActionInfo.PensAction;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.utility.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecorderUtils {
	public static final String PAGE_TYPE_WHITEBOARD = "whiteboard";
	public static final String PAGE_TYPE_PDF = "pdfpage";

	public static final int PAGE_BEGIN = 0;
	public static final int PRE_ANIMATION = -1;
	public static final int NEXT_ANIMATION = 1;

	public static final int MAX_DATA_SIZE = 3;

	public static final int PAGE_TURNTO_PREV = 1;
	public static final int PAGE_TURNTO_NEXT = 2;
	public static final int TURN_TO_PAGE = 0;

	//录课管理器 录制状态
	public final static int RECORDER_STOP = 0x00;
	public final static int RECORDER_RECORDING = 0x01;
	public final static int RECORDER_PAUSE = 0x02;

	/**
	 * Across the message, request, mode and result codes below, the values 0x0B to 0x15, 0x32 to
	 * 0x37 and 0x39 are each used once, so pick a free value when adding a code.
	 */
	public final static int MSG_PROGRESS_UPDATE = 0x10;
	public final static int MSG_IMAGE_ERR = 0x0F;
	public final static int MSG_IMAGE_OK = 0x0E;
	public final static int MSG_PAGESWITCH = 0x11;
	public final static int MSG_H5TOUCHVIEW_PLAY = 0x12;
	public final static int MSG_INSERT_IMG_FROM_NET_COMPLETE = 0x15;

	public final static int MSG_WEBVIEW_LOADED = 0x37;

	public final static int REQUEST_IMAGE_PATH = 0x0B;
	public final static int CAMERA_PATH = 0x0C;
	public final static int QRCODE_PATH = 0x0D;

	public final static int MSG_INSERT_IMAGE_FROM_LOCAL = 0x32;
	public final static int MSG_INSERT_IMAGE_FROM_NET = 0x33;
	public final static int MAG_BATCH_INSERT_IMAGE_FROM_NET = 0x39;

	public final static int MODE_ANNOTATE = 0x34;
	public final static int MODE_DRAFTS = 0x35;
	public final static int MODE_QRCODE = 0x36;

	public final static String LOAD_FILE_NAME = "load_file_name";
	public final static String LOAD_FILE_PATH = "load_file_path";
	public final static String LOAD_PAGES_TYPE = "load_pages_type";
	public final static String LOAD_FILE_PAGES = "load_file_pages";
	public final static String LOAD_FILE_RAW = "load_file_raw";
	public final static String LOAD_FILE_PAGEINDEX = "load_file_page_index";
	public final static String LOAD_FILE_PAGE_ANIMATION = "load_file_page_animation";

	public final static int RESULT_HOMEWORK = 0x13;
	public final static int RESULT_ONLY_MIN_REPORT = 0x14;
	public final static int RESULT_NULL = -1;

	/**
	 * page is the page number before the turn, stored as a number; getPrevJson below builds the
	 * same object with sortid prev.
	 */
	public static String getNextJson(RecorderView view, int beforePageNo,
			int animationIndex) {
		JSONObject message = new JSONObject();
		try {
			message.put("sortid", "next");
			message.put("page", beforePageNo);
			message.put("animation", animationIndex);
			message.put("model", view.getCommandType().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message.toString();
	}

	public static String getPrevJson(RecorderView view, int beforePageNo,
			int animationIndex) {
		JSONObject message = new JSONObject();
		try {
			message.put("sortid", "prev");
			message.put("page", beforePageNo);
			message.put("animation", animationIndex);
			message.put("model", view.getCommandType().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message.toString();
	}

	/**
	 * Unlike the turn commands, animate_index is written as a string, src keeps only the file name
	 * of rawUrl, and ver is fixed at 1.
	 */
	public static String getSlideJson(RecorderView view, int beforePageNo,
			int animationIndex, String rawUrl) {
		JSONObject json = new JSONObject();

		try {
			json.put("sortid", "gotoslide");
			json.put("page", beforePageNo);
			json.put("animate_index", String.valueOf(animationIndex));
			json.put("src", getRecordSrcPath(rawUrl));
			json.put("ver", 1);
			json.put("model", view.getCommandType().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Here page is written as a string, while index stays a number.
	 */
	public static String getMediaJson(RecorderView view, int beforePageNo,
			int mediaIndex) {
		JSONObject json = new JSONObject();
		try {
			json.put("sortid", "media");
			json.put("page", String.valueOf(beforePageNo));
			json.put("index", mediaIndex);
			json.put("model", view.getCommandType().name());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Joins the turn fields of the other builders with the page's position, scale and size; page
	 * and animate_index are strings, and penArray is stored under init.
	 */
	public static String getH5PageJson(RecorderView view, PageInfo pageInfo,
			int h5Index, int animationIndex, String rawUrl,
			int directionFlag, int beforePageNo, JSONArray penArray) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sortid", "h5");
			jsonObject.put("page", String.valueOf(beforePageNo));
			jsonObject.put("animate_index", String.valueOf(animationIndex));
			jsonObject.put("pagename", rawUrl);
			jsonObject.put("direction", directionFlag);
			jsonObject.put("x", pageInfo.getX());
			jsonObject.put("y", pageInfo.getY());
			jsonObject.put("scale", pageInfo.getScale());
			jsonObject.put("screen_width", pageInfo.getPageWidth());
			jsonObject.put("screen_height", pageInfo.getPageHeight());
			jsonObject.put("pageid", pageInfo.getPageNo());
			jsonObject.put("init", penArray);
			jsonObject.put("model", view.getCommandType().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * The same page fields as getH5PageJson but without page, animation or init, and the caller
	 * supplies the sortid.
	 */
	public static String getPageJson(RecorderView view, PageInfo pageInfo,
			String sortid, String rawUrl, int directionFlag) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sortid", sortid);
			jsonObject.put("pagename", rawUrl);
			jsonObject.put("direction", directionFlag);
			jsonObject.put("x", pageInfo.getX());
			jsonObject.put("y", pageInfo.getY());
			jsonObject.put("scale", pageInfo.getScale());
			jsonObject.put("screen_width", pageInfo.getPageWidth());
			jsonObject.put("screen_height", pageInfo.getPageHeight());
			jsonObject.put("pageid", pageInfo.getPageNo());
			jsonObject.put("model", view.getCommandType().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String getPensJson(RecorderView view, int penType,
			PensAction data) {
		JSONArray penTimeArray = new JSONArray();
		JSONArray penXarray = new JSONArray();
		JSONArray penyYarray = new JSONArray();
		JSONObject penJson = new JSONObject();
		// An eraser stroke is written with color 0 and no conversion; any other pen type converts
		// the pen's color with Utils.rgbaToArgb before storing it.
		try {
			// 4: 橡皮擦模式
			if (penType == 4) {
				penJson.put("sortid", "eraser");
				penJson.put("color", 0);
			} else {
				penJson.put("sortid", "pen");
				int temp_color = (int) Utils.rgbaToArgb(data.mPen.mPenColor);
				penJson.put("color", temp_color);
			}
			penJson.put("index", data.mPen.mIndex);
			penJson.put("width", data.mPen.mPenWidth);

			// Each point adds one entry to each of three parallel arrays, so index i of time, x
			// and y describe the same point. Coordinates are cut to int: points (10.7, 20.2) at
			// 100 and (11.9, 21.5) at 116 give x [10, 11], y [20, 21] and time [100, 116].
			for (int i = 0; i < data.size(); i++) {
				PenPoint mPenPoint = data.get(i);
				penTimeArray.put(mPenPoint.mTime);
				penXarray.put((int) mPenPoint.mX);
				penyYarray.put((int) mPenPoint.mY);
			}

			penJson.put("time", penTimeArray);
			penJson.put("x", penXarray);
			penJson.put("y", penyYarray);
			penJson.put("model", view.getCommandType().name());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return penJson.toString();
	}

	/**
	 * Writes one point inside a one-element array with its coordinates cut to int; isUp true
	 * writes show no, and false writes show yes.
	 */
	public static String getLaserJson(RecorderView view, boolean isUp, float x,
			float y) {
		JSONObject laserJson = new JSONObject();
		try {
			laserJson.put("sortid", "laser");
			JSONArray laserpoint = new JSONArray();
			JSONObject laserXY = new JSONObject();
			laserXY.put("relativex", (int) x);
			laserXY.put("relativey", (int) y);
			laserpoint.put(laserXY);
			laserJson.put("laser", laserpoint);
			if (isUp)
				laserJson.put("show", "no");
			else
				laserJson.put("show", "yes");
			laserJson.put("model", view.getCommandType().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return laserJson.toString();
	}

	public static String getPenClear(RecorderView view) {
		JSONObject penclear = new JSONObject();
		try {
			penclear.put("sortid", "penclear");
			penclear.put("model", view.getCommandType().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return penclear.toString();
	}

	public static String getShowPen(RecorderView view, boolean show,
			int penIndex) {
		JSONObject penshow = new JSONObject();
		try {
			penshow.put("sortid", "penshow");
			penshow.put("penindex", penIndex);
			if (show) {
				penshow.put("penshow", "yes");
			} else {
				penshow.put("penshow", "no");
			}
			penshow.put("model", view.getCommandType().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return penshow.toString();
	}

	/**
	 * The zoom factor keeps its float value while the focus point is cut to int, in the same
	 * one-element array form as getLaserJson.
	 */
	public static String getScaleJson(RecorderView view, float scale, float x,
			float y) {
		JSONObject json = new JSONObject();
		try {
			json.put("sortid", "handscale");
			json.put("handscale", scale);
			JSONArray scalepoint = new JSONArray();
			JSONObject scalexy = new JSONObject();
			scalexy.put("relativex", (int) x);
			scalexy.put("relativey", (int) y);
			scalepoint.put(scalexy);
			json.put("scalepoint", scalepoint);
			json.put("model", view.getCommandType().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Keeps only the part after the last File.separator, so /sdcard/course/p1.png gives p1.png.
	 * Null or empty input gives an empty string, and a name without a separator is returned
	 * unchanged.
	 */
	public static String getRecordSrcPath(String rawUrl) {
		String src;
		if (TextUtils.isEmpty(rawUrl)) {
			src = "";
		} else if (rawUrl.contains(File.separator)) {
			int beginIndex = rawUrl.lastIndexOf(File.separator);
			src = rawUrl.substring(beginIndex + 1);
		} else {
			src = rawUrl;
		}
		return src;
	}

	/**
	 * @description 将插图、page、h5等命令写入commands文件
	 */
	public static void recordRemote(JSONObject content, String broadcastUserId) {
		// 发送者是老师
		if (MircoGlobalVariables.getCurrentUser().isTeacher()) {
			// 处于录制状态
			if (MircoGlobalVariables.getIsRecordCommand()) {
				// recordWriter不为NULL
				if (RecorderWriter.getInstance() != null) {
					// Image commands get a filename key copied from src. content is changed in
					// place, and writeContent then adds timeStamp and, when given, userId to the
					// same object, so the caller sees those keys afterwards.
					if ("image".equals(content.optString("sortid"))) {
						try {
							content.put("filename", content.optString("src"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 写入命令至录课文件中
					RecorderWriter.getInstance().writeContent(content,
							broadcastUserId);
				}
			}
		}
	}

	/**
	 * One recorded action, held either as mBaseAction or as a JSON string, tied to an audio track
	 * and a time span.
	 */
	public static class RecordItem {
		/**
		 * 音频文件名
		 */
		public String mTrackName = null;
		/**
		 * 保存到文件的帧Id
		 */
		public int mFrameId = 0;
		/**
		 * 保存到文件的画笔Id
		 */
		public int mPlayId = 0;
		/**
		 * 开始时间
		 */
		public long mStartTime = 0;
		/**
		 * 结束时间
		 */
		public long mEndTime = 0;
		/**
		 * 其它数据保存的JSON字符串
		 */
		public String mJSONString = null;
		/**
		 * 是否已被播放。
		 */
		public boolean mIsPlayed = false;
		/**
		 * 画笔等基本数据,需强制转换为对应类对象
		 */
		public BaseAction mBaseAction = null;

		@Override
		public String toString() {
			// Prints mBaseAction when it is set and otherwise mJSONString, both under the label
			// mJSONString.
			return new StringBuilder()
					.append("mTrackName:")
					.append(mTrackName)
					.append("\n")
					.append("mStartTime:")
					.append(mStartTime)
					.append(", mEndTime:")
					.append(mEndTime)
					.append("\n")
					.append("mFrameId:")
					.append(mFrameId)
					.append(", mPlayId:")
					.append(mPlayId)
					.append("\n")
					.append("mJSONString:")
					.append((mBaseAction == null) ? (mJSONString) : (mBaseAction
							.toString())).toString();
		}

		/**
		 * Resets the track, times and payload but leaves mFrameId, mPlayId and mIsPlayed as they
		 * are.
		 */
		public void clear() {
			mTrackName = null;
			mStartTime = 0;
			mEndTime = 0;
			mBaseAction = null;
			mJSONString = null;
		}
	}

	/**
	 * One audio track of a session, with its length and the record index at which it begins.
	 */
	public static class RecordTrackItem {
		/**
		 * 音频文件名
		 */
		public String mTitle = null;
		/**
		 * 音频的持时。
		 */
		public long mDuration = 0;

		/**
		 * 开始录制的RecordIndex。
		 */
		public int mBeginRecordIndex = 0;

		@Override
		public String toString() {
			return new StringBuilder().append("mTitle:").append(mTitle)
					.append("\n").append("mDuration:").append(mDuration)
					.append("\n").append("mBeginRecordIndex:")
					.append(mBeginRecordIndex).toString();
		}
	}
}
