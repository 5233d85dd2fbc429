/*
 * Describes one upload task: the target URL, query params, context id, database task id, retry
 * flag and chunk number. It also reads 20 MB slices of the file for sending. It is Parcelable, and
 * the private constructor reads fields back in the same order that writeToParcel writes them.
 */
package com.iflytek.loggerstatic.api.asyncupload;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MultiPartUploadFile implements Parcelable {
	private String url;
	private String filePath;
	private String params;
	private String contextid;
	private String uid;
	private int taskId;
	private int isRetry;
	private long datetime;
	public static final int NOT_RETRY_FILE = 0;
	/**
	 * The -1 default means no slice has been chosen.
	 */
	private int index = -1; // 断点续传时用来确定上传第几片
	private int chunkNum = 0;

	public int getChunkNum()
	{
		return chunkNum;
	}

	public void setChunkNum(int chunkNum)
	{
		this.chunkNum = chunkNum;
	}

	public void setStarttime(long starttime)
	{
		this.datetime = starttime;
	}

	public String getContextid()
	{
		return contextid;
	}

	public void setContextid(String contextid)
	{
		this.contextid = contextid;
	}

	/**
	 * Returns 0 when the file does not exist.
	 */
	public long getFileLength()
	{
		File file = new File(filePath);
		if (file != null)
		{
			if (file.exists())
			{
				return file.length();
			}
		}
		return 0l;
	}

	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * datetime starts at creation time, and setStarttime can replace it.
	 */
	public MultiPartUploadFile(String url, String params, String contextid, String uid, int taskId, String filepath, int isRetry, int chunkNum)
	{
		this.url = url;
		this.params = params;
		this.contextid = contextid;
		this.uid = uid;
		this.taskId = taskId;
		this.filePath = filepath;
		this.isRetry = isRetry;
		this.chunkNum = chunkNum;
		this.datetime = System.currentTimeMillis();
	}

	public String getUrl()
	{
		return url;
	}

	public String getParams()
	{
		return params;
	}

	public void setParams(String params)
	{
		this.params = params;
	}

	public File getFile()
	{
		return new File(filePath);
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public String getUid()
	{
		return uid;
	}

	public int getTaskId()
	{
		return taskId;
	}

	/**
	 * Any nonzero isRetry counts as a retry.
	 */
	public boolean isRetry()
	{
		return isRetry == NOT_RETRY_FILE ? false : true;
	}

	/**
	 * 
	 * @param index
	 *            分片序号，每片20M
	 * @return
	 */
	public byte[] getInputStreamsBytes(int index)
	{
		// If opening the file throws, buf is never allocated, and null is returned after the stack
		// trace is printed.
		byte[] buf = null;
		InputStream inStream = null;
		File file = null;
		try
		{
			file = new File(filePath);
			inStream = new FileInputStream(file);
			// num counts full 20 MB slices and last_num holds the leftover bytes. For example, 45
			// MB gives num 2 with 5 MB left over, which rounds up to 3 slices: indices 0 and 1 get
			// 20 MB buffers and index 2 gets 5 MB. An empty file gives a zero-length buffer.
			int num = (int) (file.length() / (1024l * 1024l * 20l));
			int last_num = (int) (file.length() % (1024l * 1024l * 20l));
			// Rounds num up when there is a partial last slice. When the length is an exact
			// multiple, the last slice is a full slice.
			if ((long) num * 20 * 1024 * 1024 < file.length())
			{
				num += 1;
			}
			if (index + 1 < num)
			{
				buf = new byte[1024 * 1024 * 20]; // 20M
			}
			else
			{
				buf = new byte[last_num == 0 && num > 0 ? 1024 * 1024 * 20 : last_num];
			}
			// The skip offset is computed in long arithmetic, so slices past the 2 GB mark don't
			// overflow.
			inStream.skip((long) index * 1024 * 1024 * 20); // 略过指定长度的内容
			inStream.read(buf, 0, buf.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the file handle even when the read fails.
			if (inStream != null)
			{
				try
				{
					inStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return buf;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This order must match the private Parcel constructor field for field.
		dest.writeString(this.url);
		dest.writeString(this.params);
		dest.writeString(this.contextid);
		dest.writeString(this.uid);
		dest.writeInt(this.taskId);
		dest.writeString(this.filePath);
		dest.writeInt(this.isRetry);
		dest.writeLong(this.datetime);
		dest.writeInt(this.index);
	}

	private MultiPartUploadFile(Parcel in)
	{
		this.url = in.readString();
		this.params = in.readString();
		this.contextid = in.readString();
		this.uid = in.readString();
		this.taskId = in.readInt();
		this.filePath = in.readString();
		this.isRetry = in.readInt();
		this.datetime = in.readLong();
		this.index = in.readInt();
	}

	/**
	 * Android uses this creator to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<MultiPartUploadFile> CREATOR = new Parcelable.Creator<MultiPartUploadFile>() {
		@Override
		public MultiPartUploadFile createFromParcel(Parcel source)
		{
			return new MultiPartUploadFile(source);
		}

		@Override
		public MultiPartUploadFile[] newArray(int size)
		{
			return new MultiPartUploadFile[size];
		}
	};
}
