/*
 * Receives one incoming file into a local directory, block by block. The constructor picks an
 * unused file name and creates the file. It then registers itself as the data receiver under a
 * fresh key and replies with an acknowledgement listing every expected block index, or with an
 * error package if the size or block size cannot be used. Each later data package is written at
 * its block's offset, and its slot in the index table is set to -1. Once the table reads as full,
 * a final acknowledgement is sent, the file is closed and the receiver is killed; a timeout closes
 * and deletes the partial file.
 */
package com.jaldetec.net.fdt;

import com.jaldetec.net.ByteBufferPackage;
import com.jaldetec.net.DataPackage;
import com.jaldetec.net.DataPackageFactory;
import com.jaldetec.net.NetDataReceiverListener;
import com.jaldetec.net.NetDataReceiverManager;
import com.jaldetec.net.NetManager;
import com.jaldetec.net.NetUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件接收者
 */
public class FileReceiver implements NetDataReceiverListener {

	private FileReceiveListener mFRL = null;
	private FDTManager mFDTM;
	private int mCmdKey;
	private int mDataKey;
	private RandomAccessFile mRAFile;
	private File mFile;
	/**
	 * Holds each pending block's index, replaced by -1 once that block is written; its length is
	 * the total block count.
	 */
	private int[] mIndexes;
	private int mBlockSize;

	FileReceiver(FDTManager fdtm, int key, NetUser nu, String path, long size,
			int blockSize) {
		
		mFDTM = fdtm;
		mBlockSize = blockSize;
		NetManager nm = null;

		File file = null;
		int index = 0;
		String fn = null;
		
		
		

		// 重置文件名，在文件名前添加序号
		mCmdKey = key;
		nm = mFDTM.mNetManager;
		String name = path.substring(path.lastIndexOf("/") + 1);
		// Tries the plain name first, then prefixes "(1)", "(2)" and so on until no existing file
		// matches, e.g. a.txt, then (1)a.txt.
		do {
			if (index == 0) {
				fn = fdtm.mDirectory + "/" + name;
			} else {
				fn = fdtm.mDirectory + "/(" + index + ")" + name;
			}

			file = new File(fn);
			index++;
		} while (file.exists());

		int errorState = -1;
		// Rejects non-positive block sizes, negative sizes, and sizes whose block count would not
		// fit in an int.
		if (blockSize <= 0 || size < 0 || size / blockSize >= Integer.MAX_VALUE) {
			errorState = FDTManager.ERROR_CODE_REMOTE_IO;
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				errorState = FDTManager.ERROR_CODE_REMOTE_IO;
			}
		}

		if (errorState < 0) {
			try {
				mRAFile = new RandomAccessFile(file, "rw");
				mFile = file;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}

			NetDataReceiverManager ndrm = nm.getNetDataReceiverManager();
			mDataKey = ndrm.createKey(2004287490, 5361522);
			ndrm.createReceiver(2004287490, 5361522, mDataKey, this, false);

			int count = 0;

			if (size == 0) {
				count = 0;
			} else {
				// One block more than the integer quotient, e.g. size 2500 with block size 1024
				// gives 2 + 1 = 3 blocks, the last holding 452 bytes.
				count = (int) (size / blockSize) + 1;
			}
			mIndexes = new int[count];
			for (int i = 0; i < count; i++) {
				mIndexes[i] = i;
			}

			Data_SendFileAck ack = new Data_SendFileAck(blockSize, mDataKey,
					mIndexes);
			ack.setKey(mCmdKey);
			DataPackage pack = DataPackageFactory.peekDataPackage(1);
			pack.setAction(2004287492);
			pack.setByteBuffer(ack.toBytes());
			nm.sendPackage(pack, nu);
			if (count == 0) {
				// 空文件没有数据块，应答后即接收完毕
				ndrm.kill(2004287490, 5361522, mDataKey);
				try {
					mRAFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return;

		} else {
			Data_SendFileErr err = new Data_SendFileErr(errorState);
			err.setKey(key);
			DataPackage pack = DataPackageFactory.peekDataPackage(1);
			pack.setAction(2004287492);
			pack.setByteBuffer(err.toBytes());
			nm.sendPackage(pack, nu);
			return;
		}
	}

	@Override
	public void run(int action, ByteBufferPackage bbp, NetUser nu) {
		Data_SendFileDat dat = new Data_SendFileDat();
		if (dat.fromBytes(bbp.getByteBuffer())) {

			int index = dat.getDataIndex();
			// Out-of-range indexes are dropped without touching the receiver's timer.
			if (index < 0 || index >= mIndexes.length)
				return;
			
			
			if (mFRL != null) {
				// Progress is the arriving block's index as a fraction of the block count, not the
				// number of blocks written so far.
				mFRL.onDataReceived((float)index / mIndexes.length);
			}

			// A slot already at -1 means a repeated block, which is ignored: it is neither
			// rewritten nor used to touch or kill the receiver.
			if (mIndexes[index] >= 0) {
				NetManager nm = mFDTM.mNetManager;
				boolean compelte = true;
				try {
					// The long cast keeps offsets beyond the int range from overflowing the
					// product.
					mRAFile.seek((long) mBlockSize * index);
					mRAFile.write(dat.getData());
					mIndexes[index] = -1;
					// Only slots from this block to the end are scanned, so blocks arriving in
					// ascending order finish the file when the last index is written.
					for (int i = index; i < mIndexes.length; i++) {
						if (mIndexes[i] != -1) {
							compelte = false;
							break;
						}
					}
				} catch (IOException e) {
					// The sender gets an error package and the data receiver is removed; the
					// partial file is closed and deleted before the listener is told.
					e.printStackTrace();
					Data_SendFileErr err = new Data_SendFileErr(
							FDTManager.ERROR_CODE_REMOTE_IO);
					err.setKey(action);
					DataPackage pack = DataPackageFactory.peekDataPackage(1);
					pack.setAction(2004287492);
					pack.setByteBuffer(err.toBytes());
					nm.sendPackage(pack, nu);

					NetDataReceiverManager ndrm = nm
							.getNetDataReceiverManager();
					if (ndrm != null) {
						ndrm.kill(2004287490, 5361522, mDataKey);
					}

					try {
						mRAFile.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					mFile.delete();

					if (mFRL != null) {
						mFRL.onError(FDTManager.ERROR_CODE_LOCAL_IO);
					}

					return;
				}

				if (compelte) {
					// 完成而发送应答
					Data_SendFileAck ack = new Data_SendFileAck(mBlockSize,
							mDataKey, mIndexes);
					ack.setKey(mCmdKey);
					DataPackage pack = DataPackageFactory.peekDataPackage(1);
					pack.setAction(2004287492);
					pack.setByteBuffer(ack.toBytes());
					nm.sendPackage(pack, nu);

					compelte = true;
					// Repeats the same range check after the acknowledgement is sent, deciding
					// whether to close the file and report completion.
					for (int i = index; i < mIndexes.length; i++) {
						if (mIndexes[i] != -1) {
							compelte = false;
							break;
						}
					}

					if (compelte) {
						try {
							mRAFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (mFRL != null) {
							mFRL.onComplete(mFile.getAbsolutePath());
						}
					}

				}

				NetDataReceiverManager ndrm = nm.getNetDataReceiverManager();
				if (ndrm != null) {
					// Touch keeps the receiver alive while blocks are still pending; kill removes
					// it once complete.
					if (compelte) {
						ndrm.kill(2004287490, 5361522, mDataKey);
					} else {
						ndrm.touch(2004287490, 5361522, mDataKey);
					}
				}
			}

			return;
		}

	}

	@Override
	public void onTimeOut(int action, int id, int identification) {
		try {
			// Closes the file and discards the partial data before reporting the timeout.
			mRAFile.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mFile.delete();

		if (mFRL != null) {
			mFRL.onError(FDTManager.ERROR_CODE_TIMEOUT);
		}
	}

	public void setFileReceiveListener(FileReceiveListener frl) {
		mFRL = frl;
		// 空文件在构造时已接收完毕
		if (mFRL != null && mIndexes != null && mIndexes.length == 0) {
			mFRL.onComplete(mFile.getAbsolutePath());
		}
	}
}
