/*
 * Receives file blocks and upload-finish notices carried in websocket messages and assembles them
 * into files under a per-user subfolder of the upload folder. Execute picks a handler by method
 * name: upload broadcasts and download replies write each block at its offset into a ".tmp" file,
 * and the final "fileend" block renames it to the real name, writes an ".md5" sidecar and notifies
 * the sender and listener. An "uploadFinish" notice first looks for a local copy whose md5 matches
 * and reuses it, and otherwise asks the listener to fetch the file from offset 0. The
 * DownloadFiles registry keeps each file's offset and announcement JSON between these messages.
 */
package com.iflytek.online.net;

import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.websocket.param.Param;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载器
 * 
 */
public class FileDownloader
{
	/**
	 * Paths are built by plain string concatenation with this value, so a folder passed to
	 * setUploadFolder must end with a separator.
	 */
	private static String sUploadFolder = Environment.getExternalStorageDirectory() + "/MicroClassVideo/Temp/upload/";
	public static String DS_ONUPLOAD_CAST_MSG = "ds.onupload_broadcast";
	public static String NS_ONUPLOAD_CAST_MSG = "ns.onupload_broadcast";
	
	public static String CHAT_ONDOWNLOAD_MSG = "chat.ondownload";
	public static String CHAT_ON_SUBSEND_MSG = "chat.onsub_send";

	public static String TEMP_FILE_SUFFIX = ".tmp";
	/**
	 * Index of the parameter holding the JSON payload of a "chat.onsub_send" message.
	 */
	public static int APath = 3;	
	
	private DownloadFiles mFiles = new DownloadFiles();
	private IDownloadLister mDownloadLister = null;
	private WebsocketControl.IMsgSender mSender = null;

	public static void setUploadFolder(String path)
	{
		sUploadFolder = path;
	}

	public FileDownloader(WebsocketControl.IMsgSender sender)
	{
		mSender = sender;
	}

	public DownloadFiles getFiles()
	{
		return mFiles;
	}
	public void setOnDownloadLister(IDownloadLister l)
	{
		mDownloadLister = l;
	}
	public IDownloadLister getOnDownloadLister()
	{
		return mDownloadLister;
	}

	public void Execute(Param p)
	{
		String method = p.getMethod();
		
		// 上传文件块广播
		if (method.equals(DS_ONUPLOAD_CAST_MSG) || method.equals(NS_ONUPLOAD_CAST_MSG))
		{
			// Upload broadcasts carry the block type as their last parameter; any type other than
			// "file" or "fileend" is ignored.
			String type = p.getString(p.getSize() - 1);
			if (type.equals("file") || type.equals("fileend"))
				execUploadFile(p);
		}
		// 下载
		else if (method.equals(CHAT_ONDOWNLOAD_MSG))
		{
			// Download replies put an error code in the last parameter and the block type just
			// before it; only a code of 0 lets the block through.
			if (0 == p.getLong(p.getSize() - 1, 0)) // 没有错误
			{
				String type = p.getString(p.getSize() - 2);
				if (type.equals("file") || type.equals("fileend"))
					execDownloadFile(p);
			}
		}
		else if (method.equals(CHAT_ON_SUBSEND_MSG)) // 其它
		{
			String data = p.getString(APath);
			JSonParser parser = new JSonParser();
			parser.parse(data);
			// The "sortid" field of the payload selects the action; only "uploadFinish" does
			// anything, the other listed values fall through with no effect.
			String sortid = parser.getParam("sortid");
			if (sortid.equals("open"))
			{
				
			}
			else if (sortid.equals("uploadFinish")) // 上传完成
			{
				execUploadFinish(p, parser);
			}
			else if (sortid.equals("play"))
			{
				
			}
			else if (sortid.equals("pause"))
			{
				
			}
			else if (sortid.equals("close"))
			{
				
			}
		}
	}

	// 上传文件块
	private void execUploadFile(Param p)
	{
		// Upload broadcast layout: 0 bus, 1 uid, 2 file id, 4 offset, 5 block bytes, last the
		// type; index 3 is not read.
		String bus = p.getString(0);
		String uid = p.getString(1);
		String id  = p.getString(2);
		int offset = (int)p.getLong(4, 0);
		byte[] buffer = p.getBytes(5);
		String type = p.getString(p.getSize() - 1);

		// A block whose uid or id would resolve outside the upload folder is dropped before
		// anything is written.
		if (!isInUploadFolder(uid, id))
			return;

		writeFile(uid, id, offset, buffer);
		// Stores the end of this block as the offset reached; e.g. a 4096-byte block at offset
		// 8192 records 12288.
		mFiles.update(id, offset + buffer.length);
		String fileName = prepareFile(uid, id);

		// 最后一个分块
		if (type.equals("fileend"))
		{
			// Blocks collect in "<id>.tmp" until the last one; the rename makes the finished file
			// appear under its id, and its md5 sidecar is then computed from that file.
			File dest = new File(fileName);
			File src = new File(fileName + TEMP_FILE_SUFFIX);
			src.renameTo(dest);		
			createFileMd5(uid, id, fileName);
			String json = mFiles.getJson(id);
			// Parses the JSON kept by putFile for this id, or "" when the id was never announced.
			JSonParser parser = new JSonParser();
			parser.parse(json);
			mSender.onUploadFinish(id);
			ManageLog.A("upload", "execUploadFile, fileName: " + fileName + ", size: " + dest.length());
			
			if (mDownloadLister != null)
				mDownloadLister.onDownloadFinsh(p, parser, offset, fileName);
		}
		else
		{
			ManageLog.A("upload", "execUploadFile, fileName: " + fileName + ", write_size: " + (offset + buffer.length));
		}
	}
	/**
	 * Creates "<upload folder>/<uid>/" when missing and returns the path of id inside it; e.g. uid
	 * "u1" and id "a.pdf" give ".../upload/u1/a.pdf".
	 */
	public static String prepareFile(String uid, String id)
	{
		String fileName = sUploadFolder + uid + "/";
		File f = new File(fileName);
		f.mkdirs();
		return fileName + id;
	}
	/**
	 * Resolves the folder, the uid subfolder and the file to canonical paths, so ".." segments and
	 * symbolic links are followed before comparing; accepts only when both the subfolder and the
	 * file lie under the folder, and any IOException counts as a refusal. Example: uid "../x"
	 * resolves to a sibling of the folder and returns false.
	 */
	private static boolean isInUploadFolder(String uid, String id)
	{
		try
		{
			String base = new File(sUploadFolder).getAbsoluteFile().getCanonicalPath();
			String dir = new File(sUploadFolder + uid + "/").getAbsoluteFile().getCanonicalPath();
			String file = new File(sUploadFolder + uid + "/" + id).getAbsoluteFile().getCanonicalPath();
			// Ending the prefix with a separator stops a sibling such as ".../upload2" from
			// passing as inside ".../upload".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return (dir.equals(base) || dir.startsWith(prefix)) && file.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	private void execDownloadFile(Param p)
	{
		// Download reply layout: 0 the name handed back to downloadNextBlock, 1 uid, 2 id, 3
		// offset, then block bytes, type and result in the last three slots.
		String soName = p.getString(0);
		String uid = p.getString(1);
		String id  = p.getString(2);
		int offset = (int)p.getLong(3, 0);
		byte[] buffer = p.getBytes(p.getSize() - 3);
		String type = p.getString(p.getSize() - 2);
		String result = p.getString(p.getSize() - 1);
		if (!isInUploadFolder(uid, id))
			return;
		String fileName = prepareFile(uid, id);
		
		// Any result other than "0" drops the block and requests no further block, so the transfer
		// stops there.
		if (result.equals("0")) // 0正常
		{
			writeFile(uid, id, offset, buffer);
			mFiles.update(id, offset + buffer.length);

			// 最后一个分块
			if (type.equals("fileend"))
			{
				JSonParser parser = new JSonParser();
				parser.parse(mFiles.getJson(id));
				File dest = new File(fileName);
				File src = new File(fileName + TEMP_FILE_SUFFIX);
				src.renameTo(dest);
				createFileMd5(uid, id, fileName);
				mSender.onUploadFinish(id);
				
				ManageLog.A("upload", "execDownloadFile, fileName: " + fileName + ", size: " + dest.length());
				
				if (mDownloadLister != null) 
				{					
					mDownloadLister.onUploadFinish(p, parser, fileName);
					// On the last block both callbacks fire, onUploadFinish before
					// onDownloadFinsh.
					mDownloadLister.onDownloadFinsh(p, parser, offset, fileName);
				}
			}
			else
			{
				if (mDownloadLister != null)
					mDownloadLister.downloadNextBlock(soName, uid, id, offset + buffer.length);
			}
		}
	}
	// 上传完毕
	private void execUploadFinish(Param p, JSonParser parser)
	{
		String soName = p.getString(0);
		// In this message the uid sits at index 2, not index 1 as in block messages.
		String uid = p.getString(2);
		String id = parser.getParam("filename");
		String nmd5 = parser.getParam("md5");
		String recv = parser.getParam("recv");
		String fileName = null;
		boolean isExist = false;
		if (!isInUploadFolder(uid, id))
			return;
		String newName = prepareFile(uid, id);
		
		// Gets a local path whose md5 matches the notice, or "" when none is known; a match stored
		// elsewhere is copied to the expected path so later lookups by id find it there.
		fileName = queryFilePath(uid, id, nmd5);
		if (!TextUtils.isEmpty(fileName))
		{
			File file = new File(fileName);
			if (file.exists())
			{
				isExist = true;
				if (!fileName.equals(newName))
				{
					FileUtils.copyFile(fileName, newName);
				}
			}
		}
		if (isExist)
		{
			File dest = new File(newName);
			mSender.onUploadFinish(id);
			ManageLog.A("upload", "execUploadFinish, fileName: " + fileName + ", size: " + dest.length());
			
			if (mDownloadLister != null)
			{
				mDownloadLister.onUploadFinish(p, parser, fileName);
				// Reports the length of the copy at newName as the size.
				mDownloadLister.onDownloadFinsh(p, parser, (int)dest.length(), newName);
			}
		}
		else // 没有找到的话，发到服务器请求下载文件
		{
			if (mDownloadLister != null)
			{
				// A download from offset 0 starts only when the notice's recv is "true", and the
				// file is then registered so its JSON is available when the last block arrives;
				// the listener gets onUploadFinish either way, with the path queryFilePath
				// returned.
				boolean isDownload = "true".equals(recv);
				if (isDownload)
				{				
					mDownloadLister.downloadNextBlock(soName, uid, id, 0);
					mFiles.putFile(parser, fileName);
				}				
				mDownloadLister.onUploadFinish(p, parser, fileName);
			}
			ManageLog.A("upload", "execUploadFinish, fileName: " + fileName + ", size: 0");
		}
	}
	/**
	 * 写文件
	 * 
	 * @param id 文件id
	 * @param offset 文件开始位置
	 * @param buffer 缓冲区
	 */
	private void writeFile(String uid, String id, int offset, byte[] buffer)
	{
		RandomAccessFile os = null;
		try 
		{
			String fileName = prepareFile(uid, id);
			os = new RandomAccessFile(fileName + TEMP_FILE_SUFFIX, "rw");
			long fileSize = os.length();
			// An offset past the current ".tmp" length skips the write so no gap forms; e.g. with
			// length 4096, a block at 8192 is ignored, one at 4096 appends and one at 0
			// overwrites. Errors are printed and swallowed, and callers still record the offset.
			if (offset <=fileSize)  // 偏移超出当前文件长度时不写入
			{
				os.seek(offset);
				os.write(buffer, 0, buffer.length);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			FileUtils.closeCloseable(os);
		}
	}
	public static void writeMd5File(String uid, String id, String path, String md5, long size, long time)
	{	
		// The sidecar "<id>.md5" sits beside the file and holds sortid "fileinfo", md5, path, size
		// and last-modified time, which getMd5FromCache reads back.
		String fileName = prepareFile(uid, id + ".md5");
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("sortid", "fileinfo");
			jsonObject.put("md5", md5);
			jsonObject.put("path", path);
			jsonObject.put("size", size);
			jsonObject.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FileUtils.writeString(fileName, jsonObject.toString());		
	}

	public static BatchUpload.FileUploadInfo createFileMd5(String uid, String id, String path)
	{
		return createFileMd5(uid, id, path, "");
	}
	// 生成文件MD5
	public static BatchUpload.FileUploadInfo createFileMd5(String uid, String id, String path, String md5)
	{
		// An empty md5 is computed from the file contents; the sidecar is written only when the
		// md5 ends up non-empty.
		if (TextUtils.isEmpty(md5))
			md5 = Utils.getFileMD5String(path);
		File file = new File(path);
		BatchUpload.FileUploadInfo fileInfo = new BatchUpload.FileUploadInfo();
		fileInfo.setmMd5(md5, file.length());
		fileInfo.setmPath(path);
		fileInfo.setmFileName(id);
		if (!TextUtils.isEmpty(md5))
			writeMd5File(uid, id, path, md5, file.length(), file.lastModified());
		return fileInfo;
	}
	// 生成文件MD5
	public static BatchUpload.FileUploadInfo buildFileMd5(String uid, String id, String path, String md5)
	{
		// A cached entry is reused only while the file's length and last-modified time equal those
		// in the sidecar; otherwise the md5 is computed again and the sidecar rewritten.
		BatchUpload.FileUploadInfo fileInfo = getMd5FromCache(uid, id);
		if (fileInfo == null)
			fileInfo = createFileMd5(uid, id, path, md5);
		else 
		{
			File file = new File(path);
			if (file.length() != fileInfo.getmFileSize() || 
				file.lastModified() != fileInfo.getmLastModified())
				fileInfo = createFileMd5(uid, id, path, md5);
		}
		return fileInfo;
	}
	// 查询看有没存在
	public static String queryFilePath(String uid, String id, String md5)
	{
		String fileName = "";
		// Without an md5 to compare against, nothing counts as a match.
		if (TextUtils.isEmpty(md5))
			return fileName;			
		BatchUpload.FileUploadInfo fileInfo = getMd5FromCache(uid, id);
		// Compares ignoring case and returns the cached path on a match; a sidecar whose md5
		// differs yields "" without hashing the file again.
		if (fileInfo != null && fileInfo.getmMd5().toLowerCase().equals(md5.toLowerCase()))
		{
			fileName = fileInfo.getmPath();
		}
		else if (fileInfo != null) 
		{
			// 缓存中的MD5不匹配
		}
		else
		{
			// With no sidecar, hashes the file at the expected path when it exists, which also
			// writes a sidecar for the next lookup.
			fileName = prepareFile(uid, id);
			File file = new File(fileName);
			if (file.exists())
			{
				fileInfo = createFileMd5(uid, id, fileName);
				if (md5.toLowerCase().equals(fileInfo.getmMd5().toLowerCase()))
					return fileName;
			}
			fileName = "";
		}
		return fileName;
	}
	/**
	 * @param id 文件id
	 */
	private static BatchUpload.FileUploadInfo getMd5FromCache(String uid, String id)
	{
		String filePath = prepareFile(uid, id + ".md5");
		// Returns null when there is no sidecar text, when its JSON fails to parse, or when md5 or
		// path is missing.
		StringBuffer buffer = FileUtils.readText(filePath, "UTF-8");
		BatchUpload.FileUploadInfo fileInfo = null;
		
		if (buffer == null) {
			fileInfo = null;
		}else {
			fileInfo = new BatchUpload.FileUploadInfo();
			try {
				JSONObject jsonObject = new JSONObject(buffer.toString());
				String md5 = jsonObject.optString("md5");
				String path = jsonObject.optString("path");
				long size = jsonObject.optLong("size");
				long time = jsonObject.optLong("time");
				if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(path)) {
					fileInfo = null;
				}else {					
					fileInfo.setmLastModified(time);
					fileInfo.setmMd5(md5, size);
					fileInfo.setmPath(path);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				fileInfo = null;
			}
		}

		return fileInfo;		
	}	
	
	/**
	 * downloadNextBlock asks for the block at a given offset; onUploadFinish and onDownloadFinsh
	 * report that a file is complete.
	 */
	public interface IDownloadLister
	{
		void downloadNextBlock(String soName, String uid, String id, int offset);
		void onUploadFinish(Param p, JSonParser parser, String fileName);
		void onDownloadFinsh(Param p, JSonParser parser, int size, String fileName);
	}
}
