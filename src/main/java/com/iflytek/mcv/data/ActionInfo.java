/*
 * Represents recorded board events (pen and eraser strokes, pen visibility, laser pointer, hand
 * scaling, whiteboard, PDF and H5 page changes, slide navigation, clearing and media playback) and
 * converts them between a binary record stream and JSON messages. ActionInfo wraps one BaseAction
 * subclass in mObjAction: read picks the subclass from an int paint-type tag and lets it parse the
 * rest, decodeJson picks it from the JSON "sortid" string, and write and encodeJson go back out
 * through that same object. A binary record starts with the int tag that the subclass's write
 * emits, followed by fixed-width big-endian DataOutputStream fields. createRecordItem turns an
 * action into a RecorderUtils.RecordItem carrying its start time, and the page actions also pull
 * page size, source and direction from the frame info passed in. An action must be installed
 * through the constructor, read or decodeJson before getTime or setTime is called.
 */
package com.iflytek.mcv.data;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.mcv.data.io.IFileReader;
import com.iflytek.mcv.record.RecorderUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for one action plus a set of loose per-event fields; serialization, time and paint type
 * all go through the wrapped BaseAction, while the fields below are only reached through their
 * accessors.
 */
public class ActionInfo {
	
	/**
	 * Paint-type tags: each is written as the leading int of a binary record by the action's write
	 * and is matched by the switch in read. IMAGE_PAGE has no class of its own and is read into a
	 * PDFPageAction.
	 */
	public static final short PEN = 0;
	public static final short ERASER = 1;
	public static final short CLEAR = 2;
	public static final short PEN_SHOW = 3;
	public static final short LASER = 4;
	public static final short HAND_SCALE = 5;
	public static final short WHITE_BORD = 6;
	public static final short PDF_PAGE = 7;
	public static final short IMAGE_PAGE = 8;
	public static final short H5_PAGE = 9;
	public static final short GOTOSLIDE = 10;
	public static final short NEXT = 11;
	public static final short PREV = 12;
	public static final short PLAY_MEDIA = 13;

	/**
	 * Phase of a pen point, stored as a byte in PenPoint; DOWN and UP carry pen settings or an
	 * index, MOVE carries only position.
	 */
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_MOVE = 2;

	/**
	 * Plain storage behind the getters and setters further down; neither write, read nor the JSON
	 * methods touch these fields.
	 */
	private int mIndex = 0;
	private long mTime = 0;
	private float mX = 0;
	private float mY = 0;
	private byte mAction = 0;
	private byte mPenWidth = 0;
	private int mPenColor = 0;
	private float mScale = 0;
	private byte mShow = 0;
	private int mPage = 0;
	private String src = "";
	private int mAnimation = 0;

	/**
	 * The wrapped action. It is replaced by read and decodeJson, and it is null on a
	 * default-constructed instance until one of those succeeds.
	 */
	private BaseAction mObjAction = null;
	/**
	 * Pen settings shared by the points of a stroke: width, colour and the index the stroke is
	 * known by in JSON and getIndex.
	 */
	public static class PenInfo{
		public byte mPenWidth = 0;
		public int mPenColor = 0;
		public int mIndex = 0;
	}
	/**
	 * One sampled pen position with its phase and time; it is read and written as a fixed 17-byte
	 * block (1 byte phase, 8 byte time, 4 bytes each for x and y).
	 */
	public static class PenPoint{
		private byte mAction = 0;
		public long mTime = 0;
		public float mX = 0;
		public float mY = 0;

		public byte getAction(){
			return mAction;
		}
		public void setAction(byte value){
			mAction = value;
		}
		/**
		 * Copies all four values, including the private phase, from another point; this instance
		 * is overwritten, not replaced.
		 */
		public void asigned(PenPoint point){
			mAction = point.mAction;
			mTime = point.mTime;
			mX = point.mX;
			mY = point.mY;
		}
		/**
		 * Field order must match write exactly, because the block has no length or field markers;
		 * swapping two reads would shift every later value in the stream.
		 */
		public void read(DataInputStream dis) throws IOException{
			mAction = dis.readByte();
			mTime = dis.readLong();
			mX = dis.readFloat();
			mY = dis.readFloat();
		}
		public void write(DataOutputStream dos) throws IOException{
			dos.writeByte(mAction);
			dos.writeLong(mTime);
			dos.writeFloat(mX);
			dos.writeFloat(mY);
		}
		/**
		 * Builds the JSON for one point. The phase picks the sortid: DOWN becomes "startpen", MOVE
		 * "freepen" and UP "endpen", and only UP adds the pen index at this step. A phase outside
		 * these three gets no sortid.
		 */
		public String encodePenJson(PenAction pen) {
			JSONObject json = new JSONObject();
			try {
				if (this.mAction == ACTION_DOWN)
					json.put("sortid", "startpen");
				else if (this.mAction == ACTION_MOVE)
					json.put("sortid", "freepen");
				else if (this.mAction == ACTION_UP) {
					json.put("sortid", "endpen");
					json.put("penindex", pen.mPen.mIndex);
				}
				// The phase-specific fields are filled after the sortid, so a DOWN point gains
				// width and colour and MOVE or UP points gain their position.
				this.encodePenJson_i(pen, json);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
		}
		/**
		 * For DOWN, writes index, width and colour from the owning PenAction's PenInfo, so
		 * pen.mPen must be non-null for a DOWN point. For MOVE and UP the position goes into a
		 * one-element "freepen" array of relativex/relativey objects.
		 */
		private void encodePenJson_i(PenAction pen, JSONObject json) {
			try{
				if (this.mAction == ACTION_DOWN) {
					json.put("penindex", pen.mPen.mIndex);
					json.put("penwidth", pen.mPen.mPenWidth);
					// Eraser strokes report colour 0 whatever the stored colour is, matching the
					// binary write of PenAction.
					if (pen.mPaintType==ActionInfo.ERASER)
						json.put("pencolor", 0);
					else
						json.put("pencolor", pen.mPen.mPenColor);
				}
				else if (this.mAction == ACTION_MOVE || this.mAction == ACTION_UP) {
					// The position is wrapped in an array holding a single point object;
					// decodePenPos reads element 0 of this same shape.
					JSONArray location = new JSONArray();
					JSONObject point = new JSONObject();
					point.put("relativex", this.mX);
					point.put("relativey", this.mY);
					location.put(point);
					json.put("freepen", location);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Reads x and y from the first element of the "freepen" array through
		 * StringUtils.parseDouble on the string form of each value; failures are caught and
		 * printed, leaving the old coordinates in place.
		 */
		private void decodePenPos(JSONObject json){
			JSONArray location = json.optJSONArray("freepen");
			try {
				this.mX = (float) StringUtils.parseDouble(location.optJSONObject(0).getString("relativex"), 0.0);
				this.mY = (float) StringUtils.parseDouble(location.getJSONObject(0).getString("relativey"), 0.0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Reverse of encodePenJson: sets the phase from the sortid and, for "startpen", fills
		 * index, width and colour into the pen's PenInfo. A JSON object with any other sortid
		 * leaves the point and the pen unchanged.
		 */
		public void decodePenJson(PenAction pen, JSONObject json) {
			if ("startpen".equals(json.optString("sortid"))) {
				this.mAction = ACTION_DOWN;
				// The PenInfo is created on demand so that decoding into a fresh PenAction, whose
				// mPen starts null, does not fail; an existing PenInfo is reused and overwritten.
				if (pen.mPen == null)
					pen.mPen = new PenInfo();
				pen.mPen.mIndex = json.optInt("penindex");
				pen.mPen.mPenWidth = (byte)json.optInt("penwidth");
				pen.mPen.mPenColor = json.optInt("pencolor");
			} else if ("freepen".equals(json.optString("sortid"))) {
				this.mAction = ACTION_MOVE;
				decodePenPos(json);
			} else if ("endpen".equals(json.optString("sortid"))) {
				this.mAction = ACTION_UP;
				if (pen.mPen == null)
					pen.mPen = new PenInfo();
				pen.mPen.mIndex = json.optInt("penindex");
				decodePenPos(json);
			}
		}
	    @Override
	    public String toString(){
	        return "{ time: " + this.mTime +
	        		", x: " + this.mX +
	        		", y: " + this.mY +
	        		"}";

	    }
	}
	/**
	 * A single pen or eraser point as one action; its time is the point's time, and the PenInfo is
	 * present for DOWN and UP points.
	 */
	public static class PenAction extends BaseAction {
		public PenPoint mPoint = new PenPoint();
		/**
		 * Stays null for MOVE points built by read, and setAction replaces it for DOWN and UP;
		 * write and the JSON encoder dereference it for DOWN points.
		 */
		public PenInfo mPen = null;

		// model 4 selects the eraser, anything else the pen
		public PenAction(int model) {
			if (model == 4)
				mPaintType = ERASER;
			else
				mPaintType = PEN;
		}

		/**
		 * Drops the pen settings only; the point keeps its phase, time and position.
		 */
		public void clear() {
			mPen = null;
		}
		/**
		 * Setting DOWN or UP installs a fresh, zeroed PenInfo and discards the previous one, so
		 * pen settings have to be assigned after this call, not before.
		 */
		public void setAction(byte value){
			this.mPoint.setAction(value);
			if (this.mPoint.mAction == ACTION_DOWN
					|| this.mPoint.mAction == ACTION_UP) {
				this.mPen = new PenInfo();
			}
		}
		public void asigned(PenPoint point){
			this.mPoint.asigned(point);
		}
		@Override
		public long getTime(){
			return mPoint.mTime;
		}
		@Override
		public void setTime(long time){
			mPoint.mTime = time;
		}
		
		@Override
		public int read(DataInputStream dis) throws IOException {
			// With 4 or fewer bytes available nothing is read and the fields keep their values;
			// otherwise the 17-byte point comes first, and a DOWN point is followed by index,
			// colour and width (9 bytes).
			if (dis.available() > 4) {
				this.mPoint.read(dis);
				// Only DOWN carries pen settings in the stream; UP gets an empty PenInfo so that
				// index lookups work, and MOVE keeps whatever mPen already held.
				switch (this.mPoint.mAction){
				case ACTION_UP:
					this.mPen = new PenInfo();
					break;
				case ACTION_DOWN:
					this.mPen = new PenInfo();
					this.mPen.mIndex = dis.readInt();
					this.mPen.mPenColor = dis.readInt();
					this.mPen.mPenWidth = dis.readByte();
					break;
				case ACTION_MOVE:
					break;
				}
			}
			// Returns -1 like the other single actions; ActionInfo.read hands the value straight
			// back to its caller.
			return -1;
		}
		@Override
		public void write(DataOutputStream dos) throws IOException {
			// Layout: 4-byte tag, the 17-byte point, then for DOWN the index, colour and width. A
			// DOWN record is 4 + 17 + 9 = 30 bytes and a MOVE or UP record is 21 bytes, mirroring
			// read after the tag.
			dos.writeInt(mPaintType);
			switch (this.mPoint.mAction){
			case ACTION_DOWN:
				this.mPoint.write(dos);
				dos.writeInt(this.mPen.mIndex);
				// Eraser records store colour 0, so the colour chosen for an eraser is not kept in
				// the stream.
				if (mPaintType==ERASER)
					dos.writeInt(0);
				else
					dos.writeInt(this.mPen.mPenColor);
				dos.writeByte(this.mPen.mPenWidth);
				break;
			case ACTION_UP:
			case ACTION_MOVE:
				this.mPoint.write(dos);
				break;
			}
		}
		/**
		 * The record item starts at the point's time and has no end time set here.
		 */
		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			render.mStartTime = this.mPoint.mTime;
			render.mBaseAction=this;
			return render;
		}
		
	    /**
	     * Delegates to the point, which needs this action for the pen settings and paint type.
	     */
	    @Override
		public String encodeJson(){
			return this.mPoint.encodePenJson(this);
	    }
        @Override
        public void decodeJson(JSONObject json){
        	this.mPoint.decodePenJson(this, json);
        }  
	}
	/**
	 * A whole stroke as a list of points that share one PenInfo; it only produces output, writing
	 * each point in the same record layout as PenAction.
	 */
	public static class PensAction extends BaseAction {
		public List<PenPoint> mPoints = new ArrayList<PenPoint>();
		/**
		 * Shared by every point of the stroke, so the DOWN record emitted by write takes index,
		 * colour and width from here rather than from the point.
		 */
		public PenInfo mPen = new PenInfo();

		/**
		 * Same model mapping as PenAction: 4 gives the eraser, any other value the pen.
		 */
		public PensAction(int model) {
			if (model == 4)
				mPaintType = ERASER;
			else
				mPaintType = PEN;
		}
		/**
		 * Empties the point list but keeps the shared pen settings for the next stroke.
		 */
		public void clear() {
			this.mPoints.clear();
		}
		public int size(){
			return this.mPoints.size();
		}
		public PenPoint get(int location){
			return this.mPoints.get(location);
		}
		/**
		 * The list has no time of its own; each point keeps its own time and setTime changes
		 * nothing.
		 */
		@Override
		public long getTime(){
			return 0;
		}
		@Override
		public void setTime(long time){
		}
		
		public void add(PenPoint pt) {
			mPoints.add(pt);
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			return 0;
		}
		@Override
		public void write(DataOutputStream dos) throws IOException {
			// An empty stroke writes no bytes at all, not even a tag.
			if (this.mPoints.isEmpty())
				return;
			for (int i = 0; i < mPoints.size(); i++) {
				PenPoint pt = mPoints.get(i);
				// Each point is a separate tagged record, so a reader using ActionInfo.read sees
				// one PenAction per point; a DOWN point is 30 bytes and MOVE or UP points 21
				// bytes, as in PenAction.write.
				dos.writeInt(mPaintType);
				 
				switch (pt.mAction){
				case ACTION_DOWN:
					pt.write(dos);
					dos.writeInt(this.mPen.mIndex);
					if (mPaintType==ERASER)
						dos.writeInt(0);
					else
						dos.writeInt(this.mPen.mPenColor);
					dos.writeByte(this.mPen.mPenWidth);
					break;
				case ACTION_UP:
				case ACTION_MOVE:
					pt.write(dos);
					break;
				}
			}
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			return null;
		}

		@Override
		public String encodeJson() {
			return "";
		}
        @Override
        public void decodeJson(JSONObject json) {
        }
	}
	/**
	 * Shared fields of the page-type actions. mTime, mX, mY, mScale and mIndex come from the
	 * binary stream, while source, direction, page size, page number, gravity and background
	 * colour are filled by createRecordItem or by decodeJson.
	 */
	public static abstract class BasePageAction extends BaseAction {
		public long mTime = 0;
		public float mX = 0;
		public float mY = 0;
		public float mScale = 0;
		public int mIndex = 0;
		public String mSrc = "";
		public float mDirection = 0;
		public float mPageWidth = 0;
		public float mPageHeight = 0;
		public long mPageNo = 0;
		public int mBGColor = 0;
		public String mGravity = "";
		/**
		 * Only H5PageAction reads or writes this, as the "init" value in its JSON.
		 */
		public String mInitJsonArray;
	}
	/**
	 * Shows or hides the pen identified by mIndex; mShow is 0 for hidden and non-zero for shown.
	 */
	public static class PenShowAction extends BaseAction {
		public int mIndex = 0;
		public long mTime = 0;
		public byte mShow = 0;

		public PenShowAction() {
			mPaintType = PEN_SHOW;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		/**
		 * Payload after the tag: 8-byte time, 4-byte index, 1-byte flag, 13 bytes in all, the same
		 * order write uses.
		 */
		@Override
		public int read(DataInputStream dis) throws IOException {
			this.mTime = dis.readLong();
			this.mIndex= dis.readInt();
			this.mShow = dis.readByte();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			// A full record is 4 + 8 + 4 + 1 = 17 bytes.
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
			dos.writeInt(this.mIndex);
			dos.writeByte(this.mShow);
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			render.mStartTime = this.mTime;
			render.mBaseAction=this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "penshow");
				json.put("penindex", this.mIndex);
				// The flag travels as a word: 0 becomes "no" and any other value "yes".
				json.put("penshow", this.mShow==0?"no":"yes");
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			// Only a "penshow" sortid is decoded. Any "penshow" value other than "no", including a
			// missing key that optString turns into "", decodes as shown (1).
			if ("penshow".equals(json.optString("sortid"))) {
		    	mPaintType = PEN_SHOW;
		    	this.mIndex = json.optInt("penindex");
		    	this.mShow = ("no".equals(json.optString("penshow")))?(byte)0:(byte)1;	    	
			}
        }  
	    @Override
	    public String toString(){
	        return "{ sortid: \"laser\"" +
	        		", time: " + this.mTime +	        		
	        		"penindex: " + this.mIndex +
	        		", penshow: " + this.mShow +
	        		" }";
	    }
	}
	/**
	 * Laser pointer position with a show flag; x and y use the same relativex/relativey names as
	 * pen points.
	 */
	public static class LaserAction extends BaseAction {
		public long mTime = 0;
		public byte mShow = 0;
		public float mX = 0;
		public float mY = 0;

		public LaserAction() {
			mPaintType = LASER;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			// Payload: 8-byte time, two 4-byte floats, 1-byte flag (17 bytes); the flag comes last
			// here but before the position in the JSON.
			this.mTime = dis.readLong();
			this.mX= dis.readFloat();
			this.mY= dis.readFloat();
			this.mShow = dis.readByte();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			// A full record is 4 + 8 + 8 + 1 = 21 bytes.
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
			dos.writeFloat(this.mX);
			dos.writeFloat(this.mY);
			dos.writeByte(this.mShow);
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			render.mStartTime = this.mTime;
			render.mBaseAction=this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "laser");
				// "show" carries mShow as "no" for 0 and "yes" otherwise. decodeJson reads "show",
				// falling back to "penshow" when "show" is absent.
				json.put("show", this.mShow==0?"no":"yes");
				JSONArray location = new JSONArray();
				JSONObject point = new JSONObject();
				point.put("relativex", this.mX);
				point.put("relativey", this.mY);
				location.put(point);
				// The point goes into a one-element array under "laser"; decodeJson also accepts a
				// bare object under that key.
				json.put("laser", location);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			if ("laser".equals(json.optString("sortid"))) {
		    	mPaintType = LASER;
				JSONArray location = json.optJSONArray("laser");
				try {
					// optJSONArray returns null when "laser" holds an object rather than an array,
					// which routes decoding to the object branch; a parse failure in either branch
					// is printed and the coordinates stay unchanged.
					if (location != null) { 						
						this.mX = (float) StringUtils.parseDouble(location.optJSONObject(0).getString("relativex"), 0.0);
						this.mY = (float) StringUtils.parseDouble(location.getJSONObject(0).getString("relativey"), 0.0);
					} else {
					    JSONObject laser = json.optJSONObject("laser");
						this.mX = (float) StringUtils.parseDouble(laser.getString("relativex"), 0.0);
						this.mY = (float) StringUtils.parseDouble(laser.getString("relativey"), 0.0);						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Worked case: JSON with neither "show" nor "penshow" yields "" from optString,
				// which is not "no", so mShow becomes 1.
				this.mShow = ("no".equals(json.has("show")?json.optString("show"):json.optString("penshow")))?(byte)0:(byte)1;	    	
			}
        }  
	    @Override
	    public String toString(){
	        return "{ sortid: \"laser\"" +
	        		", time: " + this.mTime +	        		
	        		"x: " + this.mX +
	        		", y: " + this.mY +
	        		", penshow: " + this.mShow +
	        		" }";

	    }
	}
	/**
	 * Zoom by hand gesture: a scale factor with the point it applies around.
	 */
	public static class HandScaleAction extends BaseAction {
		public long mTime = 0;
		public float mX = 0;
		public float mY = 0;
		public float mScale = 0;

		public HandScaleAction() {
			mPaintType = HAND_SCALE;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			// Payload: 8-byte time, then x, y and scale as 4-byte floats (20 bytes), so a record
			// is 24 bytes with its tag.
			this.mTime = dis.readLong();
			this.mX= dis.readFloat();
			this.mY= dis.readFloat();
			this.mScale = dis.readFloat();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
			dos.writeFloat(this.mX);
			dos.writeFloat(this.mY);
			dos.writeFloat(this.mScale);
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			render.mStartTime = this.mTime;
			render.mBaseAction=this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			// The scale goes out as a number under "handscale" and the point as a one-element
			// "scalepoint" array.
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "handscale");			
				json.put("handscale", this.mScale);
				
				JSONArray location = new JSONArray();
				JSONObject point = new JSONObject();
				point.put("relativex", this.mX);
				point.put("relativey", this.mY);
				location.put(point);
				json.put("scalepoint", location);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			if ("handscale".equals(json.optString("sortid"))) {
		    	mPaintType = HAND_SCALE;
				JSONArray location = json.optJSONArray("scalepoint");
				try {
					// As with the laser, "scalepoint" may be an array or a single object; errors
					// are printed and leave x and y as they were.
					if (location != null) {
						this.mX = (float) StringUtils.parseDouble(location.optJSONObject(0).getString("relativex"), 0.0);
						this.mY = (float) StringUtils.parseDouble(location.getJSONObject(0).getString("relativey"), 0.0);
					} else {
						JSONObject jobj = json.optJSONObject("scalepoint");
						this.mX = (float) StringUtils.parseDouble(jobj.getString("relativex"), 0.0);
						this.mY = (float) StringUtils.parseDouble(jobj.getString("relativey"), 0.0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                // The scale is read from the string form of "handscale", so both numeric and
                // quoted values reach the parser.
                this.mScale = (float) StringUtils.parseDouble(json.optString("handscale"), 0.0);
			}
        }  
	    @Override
	    public String toString(){
	        return "{ sortid: \"handscale\"" +
	        		", time: " + this.mTime +	        		
	        		"x: " + this.mX +
	        		", y: " + this.mY +
	        		", scale: " + this.mScale +
	        		" }";
	    }
	}
	/**
	 * Blank whiteboard page; in binary it keeps only time, position, scale and index, and the rest
	 * of its page data comes from createRecordItem.
	 */
	public static class WhiteBoardAction extends BasePageAction {

		public WhiteBoardAction() {
			mPaintType = WHITE_BORD;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			// Payload: 8-byte time, x, y, scale as floats, 4-byte index (24 bytes), the same order
			// write uses; records are 28 bytes with the tag.
			this.mTime = dis.readLong();
			this.mX= dis.readFloat();
			this.mY= dis.readFloat();
			this.mScale = dis.readFloat();
			this.mIndex = dis.readInt();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
			dos.writeFloat(this.mX);
			dos.writeFloat(this.mY);
			dos.writeFloat(this.mScale);
			dos.writeInt(this.mIndex);
		}

		/**
		 * Copies page source and size from the frame info into this action and writes the source
		 * size back into pSrcInfo, so the caller's frame info is changed too. The item's span is
		 * the frame's recording start and time, not mTime.
		 */
		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			// With a null src the screen size already held in pSrcInfo is kept, unlike the PDF and
			// H5 variants, which zero it in that case.
			if (src != null){
				this.mSrc = src.Src;
				pSrcInfo.ScreenWidth = src.W;
				pSrcInfo.ScreenHeight = src.H;
			}
			this.mDirection = pSrcInfo.Direction;
			// Page width and height are updated only from positive values, so a zero size leaves
			// the previous page size on this action.
			if (pSrcInfo.ScreenWidth > 0)
				this.mPageWidth = pSrcInfo.ScreenWidth;
			if (pSrcInfo.ScreenHeight > 0)
				this.mPageHeight = pSrcInfo.ScreenHeight;
			this.mPageNo = pageno;
			if (src != null) {
				this.mGravity = src.Gravity;
				this.mBGColor = src.BGColor;
			}
			render.mStartTime = pSrcInfo.FrameRecordStart;
			render.mEndTime = pSrcInfo.FrameRecordTime;
			render.mBaseAction=this;
			return render;
		}
		
	    /**
	     * Carries page metadata rather than a position: x and y are not included for the
	     * whiteboard.
	     */
	    @Override
		public String encodeJson(){
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "whiteboard");
				json.put("pagename", this.mSrc);
				// A width or height of 0 or less is left out of the JSON; because NaN is not
				// greater than 0, a NaN from decodeJson is left out as well.
				if (this.mPageWidth>0)
				    json.put("screen_width", this.mPageWidth);
				if (this.mPageHeight>0)
					json.put("screen_height", this.mPageHeight);
				json.put("scale", this.mScale);
				json.put("direction", this.mDirection);
				json.put("pageid", this.mPageNo);
				json.put("index", this.mIndex);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }

        @Override
        public void decodeJson(JSONObject json) {
			// org.json's optDouble returns NaN for a missing key, so a message without
			// "screen_width", "screen_height", "scale" or "direction" stores NaN in that field.
			if ("whiteboard".equals(json.optString("sortid"))) {
				mPaintType = WHITE_BORD;
				this.mSrc = json.optString("pagename");
				this.mPageWidth = (float) json.optDouble("screen_width");
				this.mPageHeight = (float) json.optDouble("screen_height");
				this.mScale = (float) json.optDouble("scale");
				this.mDirection = (float) json.optDouble("direction");
				this.mPageNo = json.optLong("pageid");
				this.mIndex = json.optInt("index");
			}
        }
	    @Override
	    public String toString(){
	        return "{ sortid: \"whiteboard\"" +
	        		", time: " + this.mTime +	        		
	        		", src:" + this.mSrc +
	        		", w:" + this.mPageWidth +
	        		", h:" + this.mPageHeight +
	        		"x: " + this.mX +
	        		", y: " + this.mY +
	        		", scale: " + this.mScale +
	        		", pageid:" + mPageNo +
	        		", direction: " + this.mDirection +
	        		" }";
	    }
	}
	/**
	 * Document page action, also used for IMAGE_PAGE records read from the stream; its paint type
	 * is whatever tag it was read with.
	 */
	public static class PDFPageAction extends BasePageAction {

		public PDFPageAction() {
			mPaintType = PDF_PAGE;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			// Same 24-byte payload layout as the whiteboard: time, x, y, scale, index.
			this.mTime = dis.readLong();
			this.mX= dis.readFloat();
			this.mY= dis.readFloat();
			this.mScale = dis.readFloat();
			this.mIndex = dis.readInt();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
			dos.writeFloat(this.mX);
			dos.writeFloat(this.mY);
			dos.writeFloat(this.mScale);
			dos.writeInt(this.mIndex);
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			// A null src zeroes the screen size in pSrcInfo, so the later positive-only checks
			// keep this page's previous width and height.
			if (src != null){
				this.mSrc = src.Src;
				pSrcInfo.ScreenWidth = src.W;
				pSrcInfo.ScreenHeight = src.H;
			}else{
				pSrcInfo.ScreenWidth = 0;
				pSrcInfo.ScreenHeight = 0;
			}
			this.mDirection = pSrcInfo.Direction;
			if (pSrcInfo.ScreenWidth > 0)
				this.mPageWidth = pSrcInfo.ScreenWidth;
			if (pSrcInfo.ScreenHeight > 0)
				this.mPageHeight = pSrcInfo.ScreenHeight;
			this.mPageNo = pageno;
			if (src != null) {
				this.mGravity = src.Gravity;
				this.mBGColor = src.BGColor;
			}
			// The item covers the frame's recording start to its recording time, both taken from
			// pSrcInfo.
			render.mStartTime = pSrcInfo.FrameRecordStart;
			render.mEndTime = pSrcInfo.FrameRecordTime;
			render.mBaseAction=this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "pdfpage");
				json.put("pagename", this.mSrc);
				// Width and height are omitted when not positive; unlike the whiteboard, x and y
				// are included.
				if (this.mPageWidth>0)
				    json.put("screen_width", this.mPageWidth);
				if (this.mPageHeight>0)
				    json.put("screen_height", this.mPageHeight);
				json.put("scale", this.mScale);
				json.put("x", this.mX);
				json.put("y", this.mY);
				json.put("direction", this.mDirection);
				json.put("pageid", this.mPageNo);
				json.put("index", this.mIndex);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			// Numeric page fields go through optDouble and optLong, so missing keys give NaN or 0;
			// x and y are read with optInt.
			if ("pdfpage".equals(json.optString("sortid"))) {
		    	mPaintType = PDF_PAGE;
				this.mSrc = json.optString("pagename");
				this.mPageWidth = (float) json.optDouble("screen_width");
				this.mPageHeight = (float) json.optDouble("screen_height");
				this.mScale = (float) json.optDouble("scale");
				this.mDirection = (float) json.optDouble("direction");
				this.mPageNo = json.optLong("pageid");
				this.mIndex = json.optInt("index");
				this.mX = json.optInt("x");
				this.mY = json.optInt("y");
			}
        }
	    @Override
	    public String toString(){
	        return "{ sortid: \"pdfpage\"" +
	        		", time: " + this.mTime +
	        		", src:" + this.mSrc +
	        		", w:" + this.mPageWidth +
	        		", h:" + this.mPageHeight +
	        		"x: " + this.mX +
	        		", y: " + this.mY +
	        		", scale: " + this.mScale +
	        		", pageid:" + mPageNo +
	        		", direction: " + this.mDirection +
	        		" }";
	    }
	}
	/**
	 * Jump to a slide page with an animation step; mSrc names the slide source.
	 */
	public static class GotoSlideAction extends BaseAction {
		public long mTime = 0;
		public int mPage = 0;
		public int mAnimation = 0;
		public String mSrc = "";
		/**
		 * -1 means no version: encodeJson then leaves "ver" out, and decodeJson changes mVer only
		 * when the key exists.
		 */
		public int mVer = -1;

		public GotoSlideAction() {
			mPaintType = GOTOSLIDE;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			// Payload: 8-byte time, 4-byte page, 4-byte animation, then mSrc as modified UTF-8
			// with a 2-byte length prefix, so this record has no fixed size.
			this.mTime = dis.readLong();
			this.mPage = dis.readInt();
			this.mAnimation = dis.readInt();
			this.mSrc = dis.readUTF();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
			dos.writeInt(this.mPage);
			dos.writeInt(this.mAnimation);
			// writeUTF throws UTFDataFormatException if the encoded source is longer than 65535
			// bytes, which aborts the record after the earlier fields are already written.
			dos.writeUTF(this.mSrc);
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			render.mStartTime = this.mTime;
			render.mBaseAction = this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "gotoslide");
				json.put("page", this.mPage);
				json.put("src", this.mSrc);
				json.put("animate_index", this.mAnimation);
                // Skipping the key for -1 lets messages without a version decode back to -1.
                if (mVer != -1) {
                    json.put("ver", this.mVer);
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			if ("gotoslide".equals(json.optString("sortid"))) {
		    	mPaintType = GOTOSLIDE;
				this.mSrc = json.optString("src");
				this.mPage = json.optInt("page");
		    	this.mAnimation = json.optInt("animate_index");
                if (json.has("ver")) {
                    this.mVer = json.optInt("ver");
                }
			}
        }
	    @Override
	    public String toString(){
	        return "{ sortid: \"gotoslide\"" +
	        		", time: " + this.mTime +
	        		", src:" + this.mSrc +
	        		", page:" + this.mPage +
	        		" }";
	    }
	}

	/**
	 * Step to the next slide; only the time travels in binary, and the JSON holds just the sortid.
	 */
	public static class NextAction extends BaseAction {
		public long mTime = 0;

		public NextAction() {
			mPaintType = NEXT;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			// Payload is the 8-byte time alone, making a 12-byte record with the tag.
			this.mTime = dis.readLong();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			render.mStartTime = this.mTime;
			render.mBaseAction = this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "next");
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			if ("next".equals(json.optString("sortid"))) {
		    	mPaintType = NEXT;
			}
        }
	    @Override
	    public String toString(){
	        return "{ sortid: \"next\"" +
	        		", time: " + this.mTime +
	        		" }";
	    }
	}
	/**
	 * Step to the previous slide; same 12-byte layout and sortid-only JSON as NextAction.
	 */
	public static class PrevAction extends BaseAction {
		public long mTime = 0;

		public PrevAction() {
			mPaintType = PREV;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			this.mTime = dis.readLong();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			render.mStartTime = this.mTime;
			render.mBaseAction = this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "prev");
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			if ("prev".equals(json.optString("sortid"))) {
		    	mPaintType = PREV;
			}
        }
	    @Override
	    public String toString(){
	        return "{ sortid: \"prev\"" +
	        		", time: " + this.mTime +
	        		" }";
	    }
	}

	/**
	 * Clears the drawing; the binary record is the tag and time (12 bytes).
	 */
	public static class ClearAction extends BaseAction {
		public long mTime = 0;

		public ClearAction() {
			mPaintType = CLEAR;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			this.mTime = dis.readLong();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			render.mStartTime = this.mTime;
			render.mBaseAction = this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			JSONObject json = new JSONObject();
			try {
				// The JSON name is "penclear", which is also the string ActionInfo.decodeJson
				// matches to build a ClearAction.
				json.put("sortid", "penclear");
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			if ("penclear".equals(json.optString("sortid"))) {
		    	mPaintType = CLEAR;
			}
        }
	    @Override
	    public String toString(){
	        return "{ sortid: \"clear\"" +
	        		", time: " + this.mTime +
	        		" }";
	    }
	}

	/**
	 * Web page action carrying slide page and animation step on top of the shared page fields.
	 */
	public static class H5PageAction extends BasePageAction {
		public int mAnimation = 0;
		public int mPage = 0;

		public H5PageAction() {
			mPaintType = H5_PAGE;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			// Payload: 8-byte time, x, y, scale as floats, then animation and page as ints (28
			// bytes), so records are 32 bytes with the tag.
			this.mTime = dis.readLong();
			this.mX= dis.readFloat();
			this.mY= dis.readFloat();
			this.mScale = dis.readFloat();
			this.mAnimation = dis.readInt();
			this.mPage = dis.readInt();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
			dos.writeFloat(this.mX);
			dos.writeFloat(this.mY);
			dos.writeFloat(this.mScale);
			dos.writeInt(this.mAnimation);
			dos.writeInt(this.mPage);
		}

		/**
		 * Same flow as the PDF page: a null src zeroes pSrcInfo's size, and only positive sizes
		 * overwrite the page dimensions.
		 */
		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			if (src != null) {
				this.mSrc = src.Src;
				pSrcInfo.ScreenWidth = src.W;
				pSrcInfo.ScreenHeight = src.H;
			}else{
				pSrcInfo.ScreenWidth = 0;
				pSrcInfo.ScreenHeight = 0;
			}
			this.mDirection = pSrcInfo.Direction;
			if (pSrcInfo.ScreenWidth > 0)
				this.mPageWidth = pSrcInfo.ScreenWidth;
			if (pSrcInfo.ScreenHeight > 0)
				this.mPageHeight = pSrcInfo.ScreenHeight;
			this.mPageNo = pageno;
			if (src != null) {
				this.mGravity = src.Gravity;
				this.mBGColor = src.BGColor;
			}
			render.mStartTime = pSrcInfo.FrameRecordStart;
			render.mEndTime = pSrcInfo.FrameRecordTime;
			render.mBaseAction=this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			// Unlike the whiteboard and PDF encoders, width and height are written even when 0.
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "h5");
				json.put("pagename", this.mSrc);
				json.put("direction", this.mDirection);
				json.put("screen_width", this.mPageWidth);
				json.put("screen_height", this.mPageHeight);
				json.put("x", this.mX);
				json.put("y", this.mY);
				json.put("scale", this.mScale);
				json.put("pageid", this.mPageNo);
				json.put("page", this.mPage);
				json.put("animate_index", this.mAnimation);
				json.put("init", this.mInitJsonArray);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			// Each number is read through its string form from optString and parsed by
			// StringUtils, so quoted and plain numbers are both accepted.
			if ("h5".equals(json.optString("sortid"))) {
		    	mPaintType = H5_PAGE;
				this.mSrc = json.optString("pagename");
				this.mDirection = (float) StringUtils.parseDouble(json.optString("direction"),0.0);
                this.mPageWidth = (float) StringUtils.parseDouble(json.optString("screen_width"),0.0);
                this.mPageHeight =  (float) StringUtils.parseDouble(json.optString("screen_height"),0.0);
                this.mX = (float) StringUtils.parseDouble(json.optString("x"),0.0);
                this.mY = (float) StringUtils.parseDouble(json.optString("y"),0.0);
                this.mScale = (float) StringUtils.parseDouble(json.optString("scale"), 0.0);
                this.mPageNo = StringUtils.parseLong(json.optString("pageid"), 0L);
                this.mPage = StringUtils.parseInt(json.optString("page"), 0);
		    	this.mAnimation = StringUtils.parseInt(json.optString("animate_index"), 0);
				// "init" is kept as raw text, not parsed into an array.
				this.mInitJsonArray = json.optString("init");
			}
        }  
	    @Override
	    public String toString(){
	        return "{ sortid: \"h5\"" +
	        		", time: " + this.mTime +
	        		", src:" + this.mSrc +
	        		", w:" + this.mPageWidth +
	        		", h:" + this.mPageHeight +
	        		"x: " + this.mX +
	        		", y: " + this.mY +
	        		", scale: " + this.mScale +
	        		", pageid:" + mPageNo +
	        		", page:" + this.mPage +
	        		", animate: " + this.mAnimation +
	        		" }";
	    }
	}

	/**
	 * Leaves mObjAction null; read or decodeJson must run before getTime, setTime or the
	 * serializers do anything.
	 */
	public ActionInfo() {
	}
	/**
	 * Wraps an already built action, for example one created for recording, so that write and
	 * createRecordItem reach it.
	 */
	public ActionInfo(BaseAction action) {
		this.mObjAction = action;
	}

	public int getAnimation() {
		return this.mAnimation;
	}

	public void setAnimation(int mAnimation) {
		this.mAnimation = mAnimation;
	}

	/**
	 * Page actions keep their source on the action itself; for any other action, or none, the
	 * local src field is used.
	 */
	public String getSrc() {
		return (mObjAction instanceof BasePageAction)?((BasePageAction)mObjAction).mSrc:this.src;
	}

	/**
	 * Mirrors getSrc: a page action's mSrc is set, otherwise the local field, so a value set
	 * before a page action is installed is not carried over.
	 */
	public void setSrc(String src) {
		if (mObjAction instanceof BasePageAction)
			((BasePageAction)mObjAction).mSrc = src;
		else
			this.src = src;
	}
	/**
	 * Page id is local storage only and is not passed to createRecordItem, which takes its page
	 * number as a parameter.
	 */
	public void setPageId(int page) {
		mPage = page;
	}
	public int getPageId() {
		return mPage;
	}
	/**
	 * Delegates to the wrapped action, so a null mObjAction throws NullPointerException here and
	 * in setTime.
	 */
	public long getTime() {
		return mObjAction.getTime();
	}

	public void setTime(long mTime) {
		mObjAction.setTime(mTime);
	}

	public float getX() {
		return mX;
	}

	public void setX(float mX) {
		this.mX = mX;
	}

	public float getY() {
		return mY;
	}

	public void setY(float mY) {
		this.mY = mY;
	}

	public byte getAction() {
		return mAction;
	}

	public void setAction(byte mAction) {
		this.mAction = mAction;
	}

	public byte getPenWidth() {
		return mPenWidth;
	}

	public void setPenWidth(byte mPenWidth) {
		this.mPenWidth = mPenWidth;
	}

	public int getPenColor() {
		return mPenColor;
	}

	public void setPenColor(int mPenColor) {
		this.mPenColor = mPenColor;
	}

	/**
	 * -1 stands for no action; otherwise the tag the action carries, which after read is the tag
	 * found in the stream.
	 */
	public int getPaintType() {
		return mObjAction==null?-1:mObjAction.mPaintType;
	}

	public void setPaintType(short mPaintType) {
	}

	/**
	 * IOExceptions from the stream are printed and swallowed, so a caller cannot tell a failed
	 * write from a good one; nothing is written when no action is set.
	 */
	public void write(DataOutputStream mDos) {
		if (mObjAction != null) {
			try {
				mObjAction.write(mDos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one record. A paint type of -1 means the tag has not been consumed yet and is read
	 * here; any other value is taken as a tag the caller already read.
	 */
	public int read(int mPaintType, DataInputStream dis) throws IOException {
		if (mPaintType == -1)
			mPaintType = dis.readInt();
		switch (mPaintType) {
		case PEN:
			mObjAction = new PenAction(2);
			break;
		case ERASER:
			mObjAction = new PenAction(4);
			break;
		case CLEAR:
			mObjAction = new ClearAction();
			break;
		case PEN_SHOW:
			mObjAction = new PenShowAction();
			break;
		case LASER:
			mObjAction = new LaserAction();
			break;
		case HAND_SCALE:
			mObjAction = new HandScaleAction();
			break;
		case WHITE_BORD:
			mObjAction = new WhiteBoardAction();
			break;
		case PDF_PAGE:
		// Image pages share the PDF page layout and class.
		case IMAGE_PAGE:
			mObjAction = new PDFPageAction();
			break;
		case H5_PAGE:
			mObjAction = new H5PageAction();
			break;
		case GOTOSLIDE:
			mObjAction = new GotoSlideAction();
			break;
		case NEXT:
			mObjAction = new NextAction();
			break;
		case PREV:
			mObjAction = new PrevAction();
			break;
		case PLAY_MEDIA:
			mObjAction = new MediaAction();
			break;
		// An unknown tag creates nothing, so on a fresh instance mObjAction stays null and the tag
		// is returned below.
		default:
			break;
		}
		if (mObjAction != null) {
			// Overwriting the type keeps the exact tag read, so an IMAGE_PAGE record (8) read into
			// a PDFPageAction is written back as 8 rather than 7.
			mObjAction.mPaintType = mPaintType;
			return mObjAction.read(dis);
		} else {
			// Returns the unrecognised tag instead of -1, and none of that record's payload is
			// consumed.
			return mPaintType;
		}
	}

	/**
	 * Returns null when no action is set; otherwise the action builds the item and, for page
	 * actions, updates pSrcInfo as well.
	 */
	public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
			IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
		if (mObjAction != null)
			return mObjAction.createRecordItem(src, pSrcInfo, pageno);
		return null;
	}
	/**
	 * Index lookup by action type: page actions and pen show and media actions have their own
	 * index, a pen action uses its PenInfo index, and a pen action without PenInfo or any other
	 * type gives 0.
	 */
	public int getIndex() {
		return (mObjAction instanceof BasePageAction)?((BasePageAction)mObjAction).mIndex
				:((mObjAction instanceof PenAction)&&((PenAction)mObjAction).mPen != null)?((PenAction)mObjAction).mPen.mIndex
						:((mObjAction instanceof PenShowAction))?((PenShowAction)mObjAction).mIndex
					   :((mObjAction instanceof MediaAction))?((MediaAction)mObjAction).mIndex:0;
	}

	/**
	 * Mirrors getIndex; for a pen action without PenInfo, or any other type, the value is dropped.
	 */
	public void setIndex(int mIndex) {
		if (mObjAction instanceof BasePageAction){
			((BasePageAction)mObjAction).mIndex = mIndex;
		}else if ((mObjAction instanceof PenAction)&&((PenAction)mObjAction).mPen != null){
			((PenAction)mObjAction).mPen.mIndex = mIndex;
		}else if ((mObjAction instanceof PenShowAction)){
			((PenShowAction)mObjAction).mIndex=mIndex;
		}else if ((mObjAction instanceof MediaAction)){
			((MediaAction)mObjAction).mIndex=mIndex;
		}
	}
	public byte getShow() {
		return this.mShow;
	}
	public void setShow(byte show) {
		this.mShow=show;
	}
	public float getScale() {
		return mScale;
	}

	public void setScale(float mScale) {
		this.mScale = mScale;
	}
	/**
	 * Contract for every action type: time access, binary read and write, conversion to a record
	 * item, and JSON encoding and decoding.
	 */
	public static abstract class BaseAction {
		/**
		 * Defaults to PEN; subclass constructors set their own tag, and ActionInfo.read may
		 * overwrite it with the tag found in the stream.
		 */
		public int mPaintType = PEN;
	    public abstract long getTime();
	    public abstract void setTime(long time);
		/**
		 * Reads the payload after the tag; the tag itself is consumed by ActionInfo.read, while
		 * write emits it, so the two are not symmetric.
		 */
		public abstract int read(DataInputStream dis) throws IOException;
		public abstract void write(DataOutputStream dos) throws IOException;
		public abstract RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno);
	    public abstract String encodeJson();
	    public abstract void decodeJson(JSONObject json);
	}

	/**
	 * Chooses the action class from the "sortid" string and lets that class decode the rest. The
	 * three pen phase names all map to a pen PenAction, and "eraser" to an eraser one.
	 */
	public BaseAction decodeJson(JSONObject json) {
		if ("penclear".equals(json.optString("sortid"))) {
			mObjAction = new ClearAction();
		} else if ("startpen".equals(json.optString("sortid"))
				|| "freepen".equals(json.optString("sortid"))
				|| "endpen".equals(json.optString("sortid"))) {
			mObjAction = new PenAction(2);
		} else if ("eraser".equals(json.optString("sortid"))) {
			mObjAction = new PenAction(4);
		} else if ("penshow".equals(json.optString("sortid"))) {
			mObjAction = new PenShowAction();
		} else if ("laser".equals(json.optString("sortid"))) {
			mObjAction = new LaserAction();
		} else if ("handscale".equals(json.optString("sortid"))) {
			mObjAction = new HandScaleAction();
		} else if ("whiteboard".equals(json.optString("sortid"))) {
			mObjAction = new WhiteBoardAction();
		} else if ("pdfpage".equals(json.optString("sortid"))) {
			mObjAction = new PDFPageAction();
		} else if ("gotoslide".equals(json.optString("sortid"))) {
			mObjAction = new GotoSlideAction();
		} else if ("prev".equals(json.optString("sortid"))) {
			mObjAction = new PrevAction();
		} else if ("next".equals(json.optString("sortid"))) {
			mObjAction = new NextAction();
		} else if ("h5".equals(json.optString("sortid"))){
			mObjAction =  new H5PageAction();
		} else if ("media".equals(json.optString("sortid"))){
			mObjAction =  new MediaAction();
		} else{
			// An unknown or missing sortid clears any previously held action and returns null.
			mObjAction = null;
			return mObjAction;
		}
		// Each action's decodeJson checks the sortid again before reading fields.
		mObjAction.decodeJson(json);
		return mObjAction;
	}
	/**
	 * Media playback identified by an index, stamped with its time.
	 */
	public static class MediaAction extends BaseAction{
		public long mTime = 0;
		public int mIndex = 0;

		public MediaAction() {
			mPaintType = PLAY_MEDIA;
		}

		@Override
		public long getTime(){
			return mTime;
		}

		@Override
		public void setTime(long time){
			mTime = time;
		}

		@Override
		public int read(DataInputStream dis) throws IOException {
			// Payload: 8-byte time and 4-byte index (12 bytes), giving 16-byte records with the
			// tag.
			this.mTime = dis.readLong();
			this.mIndex= dis.readInt();
			return -1;
		}

		@Override
		public void write(DataOutputStream dos) throws IOException {
			dos.writeInt(mPaintType);
			dos.writeLong(this.mTime);
			dos.writeInt(this.mIndex);
		}

		@Override
		public RecorderUtils.RecordItem createRecordItem(IFileReader.SrcFrameInfo src,
				IFileReader.PlayFrameIndex pSrcInfo, long pageno) {
			RecorderUtils.RecordItem render = new RecorderUtils.RecordItem();
			render.mStartTime = this.mTime;
			render.mBaseAction=this;
			return render;
		}
		
	    @Override
		public String encodeJson(){
			JSONObject json = new JSONObject();
			try {
				json.put("sortid", "media");
				json.put("index", this.mIndex);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            return json.toString();
        }
        @Override
        public void decodeJson(JSONObject json){
			// The index is parsed from the string form of "index", so quoted and numeric values
			// are both accepted.
			if ("media".equals(json.optString("sortid"))) {
		    	mPaintType = PLAY_MEDIA;
		    	this.mIndex = StringUtils.parseInt(json.optString("index"),0);
			}
        }  
	    @Override
	    public String toString(){
	        return "{ sortid: \"media\"" +
	        		", time: " + this.mTime +
	        		", index:" + this.mIndex +
	        		" }";
	    }
	}
}
