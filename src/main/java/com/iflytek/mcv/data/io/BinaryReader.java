/*
 * Loads a recorded lesson from an INI-style index and the binary stroke files it refers to. In EPG
 * mode (MyApplication.bIsEpg) the index and strokes are entries read through FilePackage;
 * otherwise they are plain files beside the index. load first calls loadIni, which clears all four
 * collections, sets the base path and fills the source-page map, play-frame map and audio tracks.
 * It then parses stroke_0 through stroke_N inclusive, appending every drawn action to mRecords.
 * Records accumulate across frames, so the getters return the combined result of the last load.
 */
package com.iflytek.mcv.data.io;

import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FilePackage;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.record.RecorderUtils.RecordItem;
import com.iflytek.mcv.record.RecorderUtils.RecordTrackItem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BinaryReader implements IFileReader {

	/**
	 * Directory prefix for stroke files, including its trailing separator; empty in EPG mode.
	 */
	private String mSavePath="";
	private String mRecordFilePath=null;
	/**
	 * Largest frame index found in the index, raised to at least the number of play frames.
	 */
	private long mFrameCount=0;

	/**
	 * Keyed by the numeric suffix of MediaPage_N entries; mPlayMap below uses Frame_N entries.
	 */
	private Map<Long, SrcFrameInfo> mSrcMap=new  HashMap<Long, SrcFrameInfo>();		
	private Map<Long, PlayFrameIndex> mPlayMap=new  HashMap<Long, PlayFrameIndex>();		
	private ArrayList<RecordItem> mRecords=new ArrayList<RecordItem>();
	private ArrayList<RecordTrackItem> mRecordTracks=new ArrayList<RecordTrackItem>();		
	
	
	@Override
	public ArrayList<RecordTrackItem> getRecordTracks() {
		return mRecordTracks;
	}

	@Override
	public ArrayList<RecordItem> getRecords() {
		return mRecords;
	}

	@Override
	public Map<Long, SrcFrameInfo> getSrcMap() {return mSrcMap;}

	@Override
	public Map<Long, PlayFrameIndex> getPlayMap() {
		return mPlayMap;
	}
	
	public boolean loadIni(String pathname){
		mSrcMap.clear();
		mPlayMap.clear();
		mRecords.clear();
		mRecordTracks.clear();
		this.mRecordFilePath=pathname;

		if(MyApplication.bIsEpg) {

			mSavePath="";

		}else {
			// For "/sd/course/video.ini" this gives "/sd/course/"; with no slash past position 0,
			// the whole pathname is used as the base.
			int idx=mRecordFilePath.lastIndexOf("/");
			if(idx>0)
			{
				mSavePath=mRecordFilePath.substring(0,idx+1);
			}
			else mSavePath=pathname;
		}

		// True only when at least one Audio track and one Frame entry were parsed.
		boolean ret= parseIni();
		if(ret) ret=true;

		return ret;
	}
	@Override
	public boolean load(String pathname) {
		boolean ret= loadIni(pathname);
		if(ret)
		{
			// Inclusive bound: a frame count of 3 reads stroke_0 to stroke_3; a missing file just
			// returns false and is skipped.
			for (int i = 0; i <= mFrameCount; i++) {
				if(MyApplication.bIsEpg) {
					parsePlayFrameForEpg(i);
				}else {
					parsePlayFrame(i);
				}

			}
		}
		
		return ret;
	}
	/**
	 * Reads actions until fewer than 6 bytes remain; paintType is passed back into info.read so
	 * each action can depend on the previous one.
	 */
	private void readActions(DataInputStream dis) throws IOException {
		RecordItem item = null;
		ActionInfo info = new ActionInfo();
		long playid=0;
		long frameid=0;
		int paintType = -1;
		// Stops before a trailing fragment too short to hold an action.
		while (dis.available() >= 6) {

			paintType = info.read(paintType, dis);
			switch (info.getPaintType()) {
			case 0: // pen
			case 1: // pen 直线
			case 2: // 矩形
			case 3: // 圆
			case 4: // 三角形
			case 5: // 椭圆
			case 10:
			case 11: // 橡皮
			case 12: // 橡皮 矩形
			case 13: // 橡皮 圆
			{
				// Drawing actions take the play and frame ids set by the most recent text,
				// background or inverse action; before any such action both are 0.
				item = info.createRecordItem(null, null,0);
				item.mPlayId=(int)playid;
				item.mFrameId=(int)frameid;				
				mRecords.add(item);
				break;
			}
			case 6://文字
			case 7://背景图片
			case 9://反显
			{
				// The action's index selects a play frame, whose SrcIndex becomes the frame id for
				// later drawing actions; if that play frame is absent, the action is dropped and
				// the ids stay as they were.
				playid=info.getIndex();
				PlayFrameIndex play=mPlayMap.get(playid);
				if(play!=null)
				{
					frameid =(int)play.SrcIndex; 
					SrcFrameInfo src=mSrcMap.get(play.SrcIndex);
					item = info.createRecordItem(src,play,play.SrcIndex);
					item.mPlayId=(int)playid;
					item.mFrameId=(int)frameid;				
					mRecords.add(item);
				}
				break;
			}
			default:
				break;
			}
			// item keeps its last value, so a default-case action re-tags the previous record;
			// indexing track 0 relies on loadIni having found at least one track.
			if (item != null) {
				item.mTrackName = mRecordTracks.get(0).mTitle;
			}
		}
	}

	public boolean parsePlayFrameForEpg(int index){
		String filename = "stroke_"+index;
		FilePackage filePackage = FilePackage.instance();
		byte[] buf = filePackage.readBufferFromPck(mRecordFilePath,filename);
		try {
			ByteArrayInputStream fis = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(fis);
			// A fixed 32-byte header; only its "mcv_1" prefix is checked.
			final int headLen = 32;
			byte[] ch = new byte[headLen];
			dis.read(ch);
			String head = new String(ch, "UTF8");

			if (!head.startsWith("mcv_1")) {
				return false;
			}
			readActions(dis);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Counts records from all frames parsed so far, not just this one.
		return mRecords.size()>0;
	}
	
	@Override
	public boolean parsePlayFrame(int index) {
		String filename = getActionFile(index);
		File f = new File(filename);
		if (!f.exists())
			return false;

		DataInputStream dis = null;
		try {
			FileInputStream fis = new FileInputStream(f);
			dis = new DataInputStream(fis);
			final int headLen = 32;
			byte[] ch = new byte[headLen];
			dis.read(ch);
			String head = new String(ch, "UTF-8");
			// Closes and returns false on a bad header; the finally block closes the stream again.
			if (!head.startsWith("mcv_1")) {

				if(dis!=null){
					dis.close();
				}
				return false;
			}
			readActions(dis);
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		ManageLog.D("", "read binary file mRecords.toString>>>>>>>"+mRecords.toString());
		return mRecords.size()>0;
	}

	private boolean parseIni() {

		StringBuffer data = null;
		if(MyApplication.bIsEpg){
			FilePackage filePackage = FilePackage.instance();
			data = filePackage.readFileFromPck(mRecordFilePath,"video.ini");
		}else {
			data =FileUtils.readText(mRecordFilePath,"UTF-8");
		}
		this.mFrameCount=BinaryReader.getRecordTrackItems(this.mRecordTracks,mSrcMap,mPlayMap,data);
		// For example, Frame_0 to Frame_4 give index 4 but five entries, so the count becomes 5.
		if(mFrameCount<mPlayMap.size())mFrameCount=mPlayMap.size();
		return mRecordTracks.size()>0 && mPlayMap.size()>0;
	} 
	
    /**
     * Strips BOM characters, splits on CRLF and keeps only lines with exactly one '='. Lines whose
     * name ends in MircoVideo go to CoursewareIni, frame keys go into the maps, and Audio lines
     * become tracks. It returns the largest frame index below 500.
     */
    public static long getRecordTrackItems(ArrayList<RecordTrackItem> lst,Map<Long, SrcFrameInfo> src ,Map<Long, PlayFrameIndex> ply, StringBuffer data) {			
    	if(data==null)return 0;
    	long Count=0;
		CoursewareIni ware = new CoursewareIni();
		String r = String.valueOf((char)(0xFEFF));// BOM
		String[] items = data.toString().replaceAll(r, "")
				.split("\r\n");
		for (String item : items) {
			if (TextUtils.isEmpty(item))
				continue;
			String[] ss = item.split("=");
			if (ss.length == 2) {
				String name = ss[0];
				String value = ss[1];
				if (name.endsWith("MircoVideo"))
					ware.decode(value);
				else {
					long Index = parseFrameInfo(src,ply,name,value);
					if(Index !=-1)
					{
						// MediaPage_7 and Frame_3 give 7; Frame_600 is still stored in the map but
						// does not raise the count.
						if(Count<Index&& Index<500) Count=Index; 
					}
					else if ("Audio".equals(name)) {
						RecordTrackItem track = new RecordTrackItem();
						track.mTitle = value;
						lst.add(track);
					}					
				}
			}
		}	
		return Count;
	}
	
    private static long parseFrameInfo(Map<Long, SrcFrameInfo> src ,Map<Long, PlayFrameIndex> ply, String name,String data)
	{
		long frameIndex =-1;
		// "Frame_12" splits into "Frame" and "12"; a non-numeric suffix makes Long.valueOf throw
		// NumberFormatException out of the parse.
		int idx = name.lastIndexOf("_");
		if(idx>0)
		{
			String key1 =name.substring(0,idx);
			String key2 =name.substring(idx+1);
			if(key1.equals("MediaPage")){
				setSrcFrame(src,key1,Long.valueOf(key2),data);
				frameIndex=Long.valueOf(key2);
			}else if(key1.equals("Frame")){
				setPlayFrame(ply,key1,Long.valueOf(key2),data);
				frameIndex=Long.valueOf(key2);
			}
		}
		return frameIndex;
	}
	
	private static void  setSrcFrame(Map<Long, SrcFrameInfo> srcFrames ,String key,long index,String data){
		// The entry is created before the JSON is parsed, so malformed JSON leaves a default entry
		// in the map, and a repeated key overwrites the same entry.
		SrcFrameInfo info = srcFrames.get(index);
		if(info==null){
			 info = new SrcFrameInfo();
			 srcFrames.put(index, info);
		}
		try {
			JSONObject json = new JSONObject(data);
			String type = json.optString("type");
			String src = json.optString("src");
			// Missing fields default to -1 for colour and position, 1 for scale and 0 for size.
			int bg_color = json.optInt("bg_color",-1);
			float x = (float)json.optDouble("x",-1);  
			float y = (float)json.optDouble("y",-1);
			float scale = (float)json.optDouble("scale",1); 
			String gravity = json.optString("gravity");
			float w = (float)json.optDouble("width",0);  
			float h = (float)json.optDouble("height",0);
			info.Type=type;
			info.Src=src;
			info.X=x;
			info.Y=y;
			info.W=w;
			info.H=h;
			info.Scale=scale;
			info.Gravity=gravity;
			info.BGColor=bg_color;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private static void  setPlayFrame(Map<Long, PlayFrameIndex> plyFrames ,String key,long index,String data){
		PlayFrameIndex info = plyFrames.get(index);
		if(info==null){
			 info = new PlayFrameIndex();
			 plyFrames.put(index, info);
		}		
		try {
			JSONObject json = new JSONObject(data);
			// Missing fields default to 0 or the empty string; "end" is stored as FrameRecordTime.
			long start = json.optLong("start");  
			long end = json.optLong("end");
			String stroke = json.optString("stroke"); 
			long src = json.optLong("src");
			
			info.FrameRecordStart=start;
			info.FrameRecordTime=end;
			info.StrokesFile=stroke;
			info.SrcIndex=src;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private String getActionFile(int index) {
		// Appends the separator once and stores it, so later calls reuse it.
		if(!mSavePath.endsWith(File.separator))mSavePath+=File.separator;
		// For example, "/sd/course/" and index 5 give "/sd/course/stroke_5".
		return String.format("%sstroke_%d", mSavePath, index);
	}

	@Override
	public long getmFrameCount() {
		return mFrameCount;
	}

}
