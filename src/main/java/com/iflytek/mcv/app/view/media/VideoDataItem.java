/*
 * Carries one message of a video stream through a Parcel: START_STREAM with name, size and buffer
 * size, SEND_STREAM with one chunk of encoded bytes, or STOP_STREAM with just an action.
 * writeToParcel writes the command and then only that command's fields, and the Parcel constructor
 * reads them back in the same order, so the two switches must change together.
 */
package com.iflytek.mcv.app.view.media;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoDataItem implements Parcelable {

	public final static int START_STREAM = 0;
	public final static int SEND_STREAM = 1;
	public final static int STOP_STREAM = 2;

	private int mCommand = START_STREAM;
	private String mAction = "";
	private String mName = "";

	public VideoDataItem(int command) {
		mCommand = command;
	}

	public VideoDataItem(Parcel source) {
		mCommand = source.readInt();
		switch (mCommand) {
		case START_STREAM:
			mAction = source.readString();
			mName = source.readString();
			mWidth = source.readInt();
			mHeight = source.readInt();
			mBufferSize = source.readInt();
			break;
		case SEND_STREAM:
			mAction = source.readString();
			mIndex = source.readInt();
			// Discards the offset the writer placed after the index.
			source.readInt();
			mOffset = 0;
			// The length read first sizes the array, and readByteArray then requires an exactly
			// matching length. The received item holds only the copied bytes, so its buffer is
			// indexed from zero.
			mBuffer = new byte[source.readInt()];
			source.readByteArray(mBuffer);
			mBufferSize = mBuffer == null ? 0 : mBuffer.length;
			break;
		case STOP_STREAM:
			mAction = source.readString();
			break;
		default:
			break;
		}
	}

	public int getCommand() {
		return mCommand;
	}

	public void setCommand(int command) {
		mCommand = command;
	}

	/**
	 * 
	 * 设置action名称
	 * 
	 */
	public void setAction(String name, String action) {
		mName = name;
		mAction = action;
	}

	public void setBufferSize(int size) {
		mBufferSize = size;
	}

	private int mIndex = 0;

	/**
	 * Keeps the caller's array by reference; writeToParcel later sends size bytes from offset.
	 * Example: offset 4, size 100 sends data[4] to data[103], and the reader gets offset 0, size
	 * 100.
	 */
	public void setBuffer(int index, byte[] data, int offset, int size) {
		mIndex = index;
		mBuffer = data;
		mOffset = offset;
		mBufferSize = size;
	}

	private int mWidth = 0;
	private int mHeight = 0;

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public String getAction() {
		return mAction;
	}

	private byte[] mBuffer = null;
	private int mOffset = 0;
	private int mBufferSize = 0;

	public byte[] getBuffer() {
		return mBuffer;
	}

	public int getOffset() {
		return mOffset;
	}

	public int getBufferSize() {
		return mBufferSize;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Android uses this static CREATOR to rebuild items from a Parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<VideoDataItem> CREATOR = new Parcelable.Creator<VideoDataItem>() {
		public VideoDataItem createFromParcel(Parcel source) {
			return new VideoDataItem(source);
		}

		public VideoDataItem[] newArray(int size) {
			return new VideoDataItem[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// An unknown command writes nothing at all, not even the command value.
		switch (mCommand) {
		case START_STREAM:
			dest.writeInt(mCommand);
			dest.writeString(mAction);
			dest.writeString(mName);
			dest.writeInt(mWidth);
			dest.writeInt(mHeight);
			// For START_STREAM the buffer size travels without any bytes.
			dest.writeInt(mBufferSize);
			break;
		case SEND_STREAM:
			dest.writeInt(mCommand);
			dest.writeString(mAction);
			dest.writeInt(mIndex);
			dest.writeInt(mOffset);
			dest.writeInt(mBufferSize);
			// writeByteArray adds its own length before the bytes, which readByteArray checks
			// against the array sized from the int written just before it.
			dest.writeByteArray(mBuffer, mOffset, mBufferSize);
			break;
		case STOP_STREAM:
			dest.writeInt(mCommand);
			dest.writeString(mAction);
			break;
		default:
			break;
		}

	}

}
