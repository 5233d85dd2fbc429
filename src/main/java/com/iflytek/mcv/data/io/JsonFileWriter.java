/*
 * Saves a recording as a video.ini text file plus one stroke JSON array, both in the directory
 * given to setActionPath. write ignores calls with no records or no tracks. It then builds the
 * ini: the first track's title as Audio, the courseware set by setCourseware, one Frame_n entry
 * per page-changing record, and one MediaPage_n entry the first time each source id appears.
 * setCourseware must come before write because writeIniFile dereferences it. A HashSet of source
 * ids and a running frame index are passed through the encode helpers so each page source is
 * written once while frames are numbered densely. encodePage then writes every record's JSON into
 * stroke_<mPageIndex>.json.
 */
package com.iflytek.mcv.data.io;

import android.text.TextUtils;

import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileWriter implements IFileWriter {
	/**
	 * Never changes here, so the stroke file is always stroke_0.json, which matches the "stroke"
	 * value each Frame entry points to.
	 */
	private int mPageIndex = 0;
	private String mSavePath = "";
	private CoursewareIni mCoursewareIni = null;

	@Override
	public void setActionPath(String value) {
		this.mSavePath = value;
	}

	@Override
	public void setCourseware(CoursewareIni ware) {
		this.mCoursewareIni = ware;
	}

	@Override
	public void write(ArrayList<RecorderUtils.RecordItem> records, ArrayList<RecorderUtils.RecordTrackItem> recordTracks, long startTime, long duration) {
		if ((records == null) || (records.size() <= 0)) {
			return;
		}

		if ((recordTracks == null) || (recordTracks.size() <= 0)) {
			return;
		}
		writeDataToFile(records, recordTracks, startTime, duration);
	}

	private void writeDataToFile(ArrayList<RecorderUtils.RecordItem> records, ArrayList<RecorderUtils.RecordTrackItem> recordTracks, long startTime, long duration) {
		if (!mSavePath.endsWith(File.separator))
			mSavePath += File.separator;
		String filePath = mSavePath + "video.ini";
		File file = new File(filePath);
		// The old ini is removed so a shorter new one leaves no trailing content.
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			writeIniFile(fos, recordTracks, records, startTime, duration);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		encodePage(records);
	}

	public void writeIniFile(FileOutputStream fos, ArrayList<RecorderUtils.RecordTrackItem> recordTracks, List<RecorderUtils.RecordItem> records, long startTime, long duration){
		String token = MircoGlobalVariables.getUserToken();
		// Mutates the caller's courseware object, so these values persist after write returns.
		this.mCoursewareIni.setStartRecordTime(startTime);
		this.mCoursewareIni.setTotalTime(duration);
		this.mCoursewareIni.setToken(token == null ? "" : token);
		StringBuilder builder = new StringBuilder();
		if (recordTracks.size() > 0) {
			RecorderUtils.RecordTrackItem audio = recordTracks.get(0);
			Utils.setItems(builder, "Audio", audio.mTitle);
		}
		encodeCourse(builder,this.mCoursewareIni, records);
		// getBytes uses the platform default charset, while the reader decodes stroke files as
		// UTF-8.
		byte[] buffer = builder.toString().getBytes();
		try {
			fos.write(buffer, 0, buffer.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Courseware entries are encoded first. Records with other sortids, or with unparsable JSON,
	 * are skipped and do not advance the frame index.
	 */
	private void encodeCourse(StringBuilder builder, CoursewareIni info, List<RecorderUtils.RecordItem> records) {
		info.encode(builder);
		Set<Long> set = new HashSet<>();
		int recordIndex = 0;
		for (RecorderUtils.RecordItem item : records) {
			try {
				JSONObject json = new JSONObject(item.mJSONString);
				String sortid = json.optString("sortid");
				if (sortid.equals("gotoslide") || sortid.equals("h5")) {
					recordIndex = encodeH5(builder, sortid, json, item, set, recordIndex);
				}else if (sortid.equals("pdfpage") || sortid.equals("whiteboard")) {
					recordIndex = encodePdf(builder, sortid, json, item, set, recordIndex);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private int encodeH5(StringBuilder builder, String sortid, JSONObject json, RecorderUtils.RecordItem item, Set<Long> set, int recordIndex) throws JSONException {
		long realSrc = 0;
		long page = 0;
		long pageid = 0;
		String pagename = json.optString("src");
		page = json.optLong("page", 0);
		pageid = json.optLong("pageid", 0);
		// Source id priority is pageid, then page, then a value derived from the name. With pageid
		// 0 and page 4 the id is 4. If both are 0 the id is "a.html".hashCode(), or the start time
		// when src is empty.
		realSrc = pageid != 0 ? pageid : (page != 0 ? page : getPageIndex(item, pagename));
		if (pagename.equals("cmd:wb")) {
			encodePlayFrame(builder, recordIndex, realSrc, item);
			if (!set.contains(realSrc)) {
				//写入 type = whiteboard 的页面JSON
				encodeSrcFrame(builder, realSrc, "whiteboard", json);
				set.add(realSrc);
			}
			recordIndex++;
		}else if(sortid.equals("h5") || pagename.equals("cmd:goto")){
			encodePlayFrame(builder, recordIndex, realSrc, item);
			if (!set.contains(realSrc)) {
				//写入 type = h5 的页面JSON
				encodeSrcFrame(builder, realSrc, "h5", json);
				set.add(realSrc);
			}
			recordIndex++;
		} else {
			encodePlayFrame(builder, recordIndex, page, item);
			if (!set.contains(page)) {
				//写入 type = pdfpage 的图片页面JSON
				encodeImgSrcFrame(builder, page, "pdfpage", json);
				set.add(page);
			}
			recordIndex++;
		}
		return recordIndex;
	}

	/*pdfpage 和 whiteboard*/
	private int encodePdf(StringBuilder builder, String sortid, JSONObject json, RecorderUtils.RecordItem item, Set<Long> set, int recordIndex) throws JSONException {
		if (sortid.equals("pdfpage")) {
			String pagename = json.optString("src");
			long direction = json.optInt("direction", 0);
			long src = json.optLong("pageid", 0);
			// A pageid of 0 means no id was recorded, so the key falls back to the name hash or
			// the start time.
			src = src != 0 ? src : getPageIndex(item, pagename);
			encodePlayFrame(builder, recordIndex, src, item);
			if (!set.contains(src)) {
				encodeSrcFrame(builder, src, "pdfpage", json);
				set.add(src);
			}
			recordIndex++;
		} else if (sortid.equals("whiteboard")) {
			String pagename = json.optString("src");
			long direction = json.optInt("direction", 0);
			long src = json.optLong("pageid", 0);
			src = src != 0 ? src : getPageIndex(item, pagename);
			encodePlayFrame(builder, recordIndex, src, item);
			if (!set.contains(src)) {
				encodeSrcFrame(builder, src, "whiteboard", json);
				set.add(src);
			}
			recordIndex++;
		}
		return recordIndex;
	}

	/**
	 * Writes "Frame_<index>" holding start and end times, the fixed stroke file name and the
	 * source id that links it to a MediaPage entry.
	 */
	private void encodePlayFrame(StringBuilder builder, int index, long src, RecorderUtils.RecordItem item) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("start", item.mStartTime);
		json.put("end", item.mEndTime);
		json.put("stroke", "stroke_0.json");
		json.put("end", item.mEndTime);
		json.put("src", src);
		setItems(builder, "Frame", index, json.toString());
	}

	private void encodeImgSrcFrame(StringBuilder builder, long index, String type, JSONObject old) throws JSONException {
		String src = old.optString("src", "");
		String gravity = old.optString("gravity", "");
		float x = (float) old.optDouble("x", 0f);
		float y = (float) old.optDouble("y", 0f);
		float scale = (float) old.optDouble("scale", 1f);
		int bg_color = old.optInt("bg_color", -1);
		int width = 0;
		int height = 0;
		// isNull is also true for a missing key, giving 0. getString followed by parseDouble
		// accepts numbers or numeric strings, so 1280.6 becomes 1280.
		if(!old.isNull("screen_width")){
			width = (int) Double.parseDouble(old.getString("screen_width"));
		}
		if(!old.isNull("screen_height")){
			height = (int) Double.parseDouble(old.getString("screen_height"));
		}
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("src","Pdf/" + src);
		json.put("bg_color", bg_color);
		json.put("x",x);
		json.put("y",y);
		json.put("width",width);
		json.put("height",height);
		json.put("scale",scale);
		json.put("gravity",gravity);
		setItems(builder, "MediaPage", index, json.toString());
	}

	private void encodeSrcFrame(StringBuilder builder, long index, String type, JSONObject old) throws JSONException {
		// Unlike encodeImgSrcFrame, the source comes from "pagename", not "src", and gets no Pdf/
		// prefix.
		String src = old.optString("pagename", "");
		String gravity = old.optString("gravity", "");
		float x = (float) old.optDouble("x", 0f);
		float y = (float) old.optDouble("y", 0f);
		float scale = (float) old.optDouble("scale", 1f);
		int bg_color = old.optInt("bg_color", -1);
		int width = 0;
		int height = 0;
		if(!old.isNull("screen_width")){
			width = (int) Double.parseDouble(old.getString("screen_width"));
		}
		if(!old.isNull("screen_height")){
			height = (int) Double.parseDouble(old.getString("screen_height"));
		}
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("src",src);
		json.put("bg_color", bg_color);
		json.put("x",x);
		json.put("y",y);
		json.put("width",width);
		json.put("height",height);
		json.put("scale",scale);
		json.put("gravity",gravity);
		setItems(builder, "MediaPage", index, json.toString());
	}

	/**
	 * Writes all records as one JSON array. The first record opens the file, whatever its type.
	 * The file path uses mPageIndex, which never changes here.
	 */
	private void encodePage(List<RecorderUtils.RecordItem> records) {
		// Running count handed to writeItemJson so page records get sequential index values across
		// the whole file.
		int pageIndex = 0;
		PrintWriter printWriter = null;
		try {
			for (RecorderUtils.RecordItem item : records) {
				JSONObject json = new JSONObject(item.mJSONString);
				String sortid = json.getString("sortid");
				// A comma goes before every item except the first, because the file is opened on
				// the first record.
				if (printWriter != null) {
					if (printWriter != null) {
						printWriter.write(",");
					}
				} else {
					if (printWriter != null) {
						printWriter.write("]");
					}
					FileUtils.closeCloseable(printWriter);
					printWriter = null;
					File f = new File(getActionFile(this.mPageIndex) + ".json");
					if (f.exists())
						f.delete();
					FileOutputStream os = new FileOutputStream(f);
					printWriter = new PrintWriter(os);
					printWriter.write("[");
				}
				pageIndex = writeItemJson(item, sortid, json, pageIndex, printWriter);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		// The closing bracket is written after the loop even if an exception stopped it early.
		if (printWriter != null) {
			printWriter.write("]");
		}
		FileUtils.closeCloseable(printWriter);
	}

	/**
	 * Pen and eraser keep their x, y and time arrays, which the reader needs. For other kinds
	 * every bracket is stripped from the text, so a one-element array like [3] becomes 3. Non-pen
	 * items get "time", which the reader reads back as the start time. Page kinds get "index", and
	 * the next index is returned: pdfpage, pen, h5 receive 0, none, 1.
	 */
	private int writeItemJson(RecorderUtils.RecordItem item, String sortid, JSONObject json, Integer index, PrintWriter printWriter) throws Exception {
		String newJson = item.mJSONString;
		if(!isPen(sortid) && !"h5".equals(sortid)){
			newJson = newJson.replaceAll("\\[", "");
			newJson = newJson.replaceAll("]", "");
		}
		JSONObject jsonObject = new JSONObject(newJson);
		if(!isPen(sortid))
			jsonObject.put("time", item.mStartTime);
		if(sortid.equals("pdfpage") || sortid.equals("whiteboard") || sortid.equals("h5")){
			Integer nextIndex = index + 1;
			jsonObject.put("index",index);
			index = nextIndex;
		}
		if(printWriter != null && jsonObject != null){
			printWriter.write(jsonObject.toString());
		}
		return index;
	}
	private boolean isPen(String sortid) {
		return "pen".equals(sortid)
				|| "eraser".equals(sortid);
	}

	private long getPageIndex(RecorderUtils.RecordItem item, String name) {
		// String.hashCode can be negative and different names can share a value, so two pages
		// could map to one source id.
		return TextUtils.isEmpty(name) ? item.mStartTime : name.hashCode();
	}

	/**
	 * Builds keys such as "Frame_2" or "MediaPage_-123" before handing them to Utils.setItems.
	 */
	private void setItems(StringBuilder builder, String key, long idx, String value) {
		key = key + "_" + idx;
		Utils.setItems(builder, key, value);
	}

	private String getActionFile(int index) {
		if (!mSavePath.endsWith(File.separator))
			mSavePath += File.separator;
		return String.format(Locale.getDefault(), "%sstroke_%d", mSavePath, index);
	}

}
