/*
 * Keeps the ordered pages of a handwriting document, keyed by page id, together with a document
 * name and a current index, and converts them to and from JSON. Page order is the map's insertion
 * order, so insertion and removal rebuild the whole map. decode clears the recorder and then
 * appends each stored page through addPage, which numbers the pages in the order they are read.
 * BitmapWriterTask writes an in-memory byte buffer to a file on a background thread and reports
 * success or failure to an IWriterLister.
 */
package com.iflytek.studentclasswork.ui.handwrite;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandWriteRecorder {
	
	/**
	 * Insertion order is page order. Putting an id that is already present replaces its value but
	 * keeps its old position.
	 */
	private LinkedHashMap<String, PageInfo> mPages = new LinkedHashMap<String, PageInfo>();
	private String mName = "";
	private int mIndex = 0;
	
	public void setName(String value) {
		mName = value;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setIndex(int index) {
		mIndex = index;
	}
	
	public int getIndex(){
		return mIndex;
	}
	
	public int size() {
		return mPages.size();
	}
	
	public void addPage(int index, PageInfo info) {
		// Appending: with 3 pages and index 5, the page goes last and gets index 3.
		if (index >= mPages.size()) {
			info.setIndex(mPages.size());
			mPages.put(info.getId(), info);
		} else {
			// Inserting rebuilds the map. With pages A,B,C and X inserted at 1, the order becomes
			// A(0), X(1), B(2), C(3).
			List<PageInfo> lst = this.getPages();
			mPages.clear();
			for (int i = 0; i < lst.size(); ++i) {
				if (i < index || i > index) {
					lst.get(i).setIndex(i < index ? i : i + 1);
					mPages.put(lst.get(i).getId(), lst.get(i));
				} else if (i == index) {
					info.setIndex(index);
					mPages.put(info.getId(), info);

					lst.get(i).setIndex(i+1);
					mPages.put(lst.get(i).getId(), lst.get(i));
				}
			}
		}
	}
	
	public void removePage(String id) {
		List<PageInfo> lst = this.getPages();
		// The remaining pages keep their old index fields; they are not renumbered after a
		// removal.
		mPages.clear();
		for (int i = 0; i < lst.size(); ++i) {
			if (!lst.get(i).getId().equals(id)) {
				mPages.put(lst.get(i).getId(), lst.get(i));
			}
		}
	}
	
	public boolean contain(String id) {
		return mPages.containsKey(id);
	}
	
	public List<PageInfo> getPages() {
		// A new list, so reordering it does not affect the recorder, but the PageInfo objects in
		// it are shared.
		List<PageInfo> lst = new ArrayList<HandWriteRecorder.PageInfo>(mPages.values());
		return lst;
	}
	
	public String encode() {
		JSONObject json = new JSONObject();
		JSONArray lst = new JSONArray();
		try {
			// A fixed marker; decode rejects any JSON without it.
			json.put("pages", "wb");
			json.put("name", getName());
			json.put("index", getIndex());
			
			Collection<PageInfo> pages = HandWriteRecorder.this.mPages.values();
			for (PageInfo p : pages) {
				JSONObject item = new JSONObject();
				item.put("id", p.getId());
				item.put("src", p.getSrc());
				// Stored by enum name, "wb" or "image".
				item.put("page", p.getPage().name());
				lst.put(item);
			}
			json.put("data", lst);
		} catch (Exception e) {
			
		}
		return json.toString();
	}
	
	public boolean decode(String value) {
		// Cleared before parsing, so a string without the marker leaves the recorder empty. A
		// parse error part way keeps the pages read so far and still returns true.
		this.mPages.clear();
		try {
			JSONObject json = new JSONObject(value);
			if (!"wb".equals(json.optString("pages"))) {
				return false;
			}
			
			this.mName = json.optString("name");
			this.setIndex(json.optInt("index"));
			JSONArray lst = json.getJSONArray("data");
			for (int i = 0; i < lst.length(); ++i) {
				JSONObject item = (JSONObject)lst.get(i);
				PageInfo p = new PageInfo();
				// Any other page value, including a missing one, makes an image page with its src.
				if (PageType.wb.name().equals(item.optString("page"))) {
					p.set(item.optString("id"));
				} else {
					p.set(item.optString("id"), item.optString("src"));
				}
				addPage(size(), p);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static enum PageType {
		wb,
		image;
	}

	public static class PageInfo {
		private String Id;
		private String src;
		private PageType page = PageType.wb;
		private int index = 0;
		
		public String getId() {
			return Id;
		}
		
		public String getSrc() {
			return src;
		}
		
		public PageType getPage() {
			return page;
		}
		
		public int getIndex() {
			return index;
		}
		
		public void set(String id) {
			page = PageType.wb;
			Id = id;
			src = "";
		}
		
		public void set(String id, String src) {
			page = PageType.image;
			Id = id;
			this.src = src;
		}
		
		public void setIndex(int index) {
			this.index = index;
		}
	}
	
	public static class BitmapWriterTask extends AsyncTask<Void, Integer, Boolean> {
		private ByteArrayOutputStream baos = null;
		private String path;
		private IWriterLister mWriter = null;
		public BitmapWriterTask(ByteArrayOutputStream baos, String path) {
			this.baos = baos;
			this.path = path;
		}
		
		public void setWriter(IWriterLister l) {
			mWriter = l;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			File file = new File(path);
			File dir = file.getParentFile();
			if(!dir.exists()) {
				dir.mkdirs();
			}
			// Deleting first ensures no bytes from an older, longer file remain.
			if(file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] buffer = baos.toByteArray();
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer, 0, buffer.length);
				fos.flush();
				fos.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				// False only when writing the bytes fails; a failed createNewFile is printed, and
				// the write is still attempted.
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the write.
			if (mWriter != null) {
				mWriter.onPostExecute(result);
			}
		}
	}
	
	public static interface IWriterLister {
		void onPostExecute(boolean success);
	}
}
