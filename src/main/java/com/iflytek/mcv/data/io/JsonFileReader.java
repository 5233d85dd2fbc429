/*
 * Loads a recorded session, either from a directory on disk or, in EPG mode, from a package file,
 * and rebuilds its playback records. load clears all four collections, derives the directory
 * prefix, and parses video.ini through BinaryReader into the audio tracks, the source map and the
 * play map. Only if that yields at least one track and one play frame does it read stroke_0.json.
 * parsePlayFrame turns that JSON array into RecordItems: pen and eraser strokes are expanded point
 * by point, and other actions get play and frame ids. The getters hand out the live collections,
 * so a later load changes what callers already hold.
 */
package com.iflytek.mcv.data.io;

import com.iflytek.elpmobile.utils.io.FilePackage;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.record.RecorderUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFileReader implements IFileReader {
	/**
	 * Directory prefix for stroke files. It is empty in EPG mode, and once getActionFile has run
	 * it ends with a separator.
	 */
	private String mSavePath = "";//全路径4json
	private String mRecordFilePath = null;
	private long mFrameCount = 0;
	/**
	 * Filled from video.ini by BinaryReader together with mPlayMap and mRecordTracks.
	 */
	private Map<Long, SrcFrameInfo> mSrcMap = new HashMap<Long, SrcFrameInfo>();
	private Map<Long, PlayFrameIndex> mPlayMap = new HashMap<Long, PlayFrameIndex>();
	/**
	 * Records in file order. Pen items appended by parsePenData depend on the last entry already
	 * here.
	 */
	private ArrayList<RecorderUtils.RecordItem> mRecords = new ArrayList<RecorderUtils.RecordItem>();
	private ArrayList<RecorderUtils.RecordTrackItem> mRecordTracks = new ArrayList<RecorderUtils.RecordTrackItem>();
	
	@Override
	public ArrayList<RecorderUtils.RecordTrackItem> getRecordTracks() {
		return this.mRecordTracks;
	}

	@Override
	public ArrayList<RecorderUtils.RecordItem> getRecords() {
		return mRecords;
	}

	@Override
	public Map<Long, SrcFrameInfo> getSrcMap() {
		return mSrcMap;
	}

	@Override
	public Map<Long, PlayFrameIndex> getPlayMap() {
		return mPlayMap;
	}

	@Override
	public boolean load(String path) {
		mSrcMap.clear();
		mPlayMap.clear();
		mRecords.clear();
		mRecordTracks.clear();
		this.mRecordFilePath = path;
		// In EPG mode video.ini is read out of the package named by path, so no directory prefix
		// is kept and stroke files are read out of the same package.
		if (MyApplication.bIsEpg) {
			mSavePath = "";
		} else {
			// For "/sdcard/rec/video.ini" the prefix becomes "/sdcard/rec/". With no slash, or
			// only a leading one, the whole path is kept as the prefix.
			int idx = mRecordFilePath.lastIndexOf("/");
			if (idx > 0)
				mSavePath = mRecordFilePath.substring(0, idx + 1);
			else
				mSavePath = path;
		}
		// parsePlayFrame reads mRecordTracks.get(0), so it runs only after parseIni has confirmed
		// at least one track.
		boolean ret = parseIni();
		if (ret) {
			parsePlayFrame(0);
		}
		return ret;
	}

	@Override
	public boolean parsePlayFrame(int index) {
		// Index 0 gives "<dir>/stroke_0.json". In EPG mode only the file name "stroke_0.json" is
		// used, as the entry name inside the package.
		File file = new File(getActionFile(index) + ".json");
		if (!MyApplication.bIsEpg && !file.exists())
			return false;
		try {
			StringBuffer sb = new StringBuffer();
			if (MyApplication.bIsEpg) {
				sb.append(FilePackage.instance().readFileFromPck(mRecordFilePath, file.getName()));
			} else {
				FileInputStream fin = new FileInputStream(file);
				InputStreamReader in = new InputStreamReader(fin, "UTF-8");
				BufferedReader br = new BufferedReader(in);
				char[] buffer = new char[1024];
				int len;
				while (-1 != (len = br.read(buffer))) {
					sb.append(buffer, 0, len);
				}
				br.close();
			}
			// Ids follow page changes. For goto 3, goto 3, goto 5 the records get playid 1, 1, 2
			// and frameid 3, 3, 5. Every H5 page action raises playid, and other actions keep the
			// current ids.
			int playid = 0;
			int frameid = 0;
			ActionInfo actonInfo = new ActionInfo();
			JSONArray jsonArray = new JSONArray(sb.toString());
			int iSize = jsonArray.length();
			for (int i = 0; i < iSize; i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				if (json == null)
					continue;
				String sortId = json.getString("sortid");
				if (sortId.equals("pen") || sortId.equals("eraser"))
					parsePenData(sortId, json);
				else {
					RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
					item.mBaseAction = actonInfo.decodeJson(json);
					item.mStartTime = json.getLong("time");
					json.remove("time");
					item.mEndTime = 0;
					// The first track always exists here because load only calls this after
					// parseIni succeeds.
					item.mTrackName = this.mRecordTracks.get(0).mTitle;
					if (item.mBaseAction instanceof ActionInfo.H5PageAction) {
							ActionInfo.H5PageAction h5action = (ActionInfo.H5PageAction) item.mBaseAction;
						frameid = h5action.mPage;
						playid++;
					} else if (item.mBaseAction instanceof ActionInfo.GotoSlideAction) {
						ActionInfo.GotoSlideAction gotoAction = (ActionInfo.GotoSlideAction) item.mBaseAction;
						int page = gotoAction.mPage;
						if (frameid != page) {
							playid++;
							frameid = page;
						}
					} 
					item.mFrameId = frameid;
					item.mPlayId = playid;
					this.mRecords.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (this.mRecords.size() > 0);
	}

	/**
	 * penType is 2 for "pen" and 4 for "eraser", and the eraser colour is fixed at 0. A stroke
	 * with width of 0 or less adds nothing. The x, y and time arrays are indexed together, so a
	 * shorter y or time array throws partway, after earlier points were already added. A one-point
	 * stroke yields only a pen-down item, and a two-point stroke yields down then up.
	 */
	private void parsePenData(String sortId, JSONObject penJson) {
		int penType = 2;
		if (sortId.equals("pen"))
			penType = 2;
		else
			penType = 4;
		try {
			if (penJson == null)
				return;
			long penColor = 0;
			if (penType == 4) {
				penColor = 0;
			} else {
				penColor = penJson.getLong("color");
			}
			int penIndex = penJson.getInt("index");
			float penWidth = (float) penJson.getInt("width");
			if (penWidth <= 0)
				return;
			JSONArray actionTime = penJson.getJSONArray("time");
			JSONArray xs = penJson.getJSONArray("x");
			JSONArray ys = penJson.getJSONArray("y");
			for (int i = 0; i < xs.length(); i++) {
				RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
				if (0 == i) {
					// 第一个点：落笔
					ActionInfo.PenAction action = new ActionInfo.PenAction(penType);
					action.setAction((byte) 0);
					action.mPen.mIndex = penIndex;
					// The cast keeps only the low 8 bits of the width.
					action.mPen.mPenWidth = (byte) penWidth;
					action.mPen.mPenColor = (int) penColor;
					item.mStartTime = actionTime.getLong(i);
					item.mBaseAction = action;
				} else if (i < xs.length() - 1) {
					// 中间点：移动
					ActionInfo.PenAction action = new ActionInfo.PenAction(penType);
					action.setAction((byte) 2);
					action.mPoint.mX = xs.getInt(i);
					action.mPoint.mY = ys.getInt(i);
					item.mBaseAction = action;
					item.mStartTime = actionTime.getLong(i);
				} else if (xs.length() - 1 == i) {
					// 最后一个点：抬笔
					ActionInfo.PenAction action = new ActionInfo.PenAction(penType);
					action.setAction((byte) 1);
					action.mPoint.mX = xs.getInt(i);
					action.mPoint.mY = ys.getInt(i);
					action.mPen.mIndex = penIndex;
					item.mBaseAction = action;
					item.mStartTime = actionTime.getLong(i);
				}

				if (item == null)
					continue;
				if (this.mRecordTracks.size() > 0)
					item.mTrackName = this.mRecordTracks.get(0).mTitle;
				// Strokes inherit the ids of the last record, so they attach to the page shown
				// before them. A stroke that comes first in the file keeps the item's default ids.
				if (this.mRecords.size() > 0) { // 沿用上一条记录的 playId 和 frameId
					item.mPlayId = this.mRecords.get(this.mRecords.size() - 1).mPlayId;
					item.mFrameId = this.mRecords.get(this.mRecords.size() - 1).mFrameId;
				}
				mRecords.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Outside EPG mode the record path itself is the ini file. The load succeeds only when at
	 * least one track and one play frame were parsed.
	 */
	private boolean parseIni() {
		// 读取 video.ini，解析音轨和帧信息
		StringBuffer data = null;
		if (MyApplication.bIsEpg) {
			FilePackage filePackage = FilePackage.instance();
			data = filePackage.readFileFromPck(mRecordFilePath, "video.ini");
		} else {
			data = FileUtils.readText(mRecordFilePath, "UTF-8");
		}
		this.mFrameCount = BinaryReader.getRecordTrackItems(mRecordTracks, mSrcMap, mPlayMap, data);
		return (mRecordTracks.size() > 0 && mPlayMap.size() > 0);
	}

	/**
	 * Appends the separator to mSavePath permanently, so later calls reuse the fixed prefix.
	 */
	private String getActionFile(int index) {
		if (!mSavePath.endsWith(File.separator))
			mSavePath += File.separator;
		return String.format("%sstroke_%d", mSavePath, index);
	}

	@Override
	public long getmFrameCount() {
		return mFrameCount;
	}
}
