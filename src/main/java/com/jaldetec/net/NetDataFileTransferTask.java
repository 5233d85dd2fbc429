/*
 * Lists block indexes to transfer together with a block size and a data key, as three items. The
 * first item packs all indexes at 4 bytes each, and the next two are the block size and the data
 * key. Each index is wrapped in a Task, and getFileBlockIndexes copies them back into an int array
 * in list order.
 */
package com.jaldetec.net;

import java.util.ArrayList;

public class NetDataFileTransferTask extends NetData {
	/**
	 * Holds one block index; as a non-static inner class, each instance refers to its enclosing
	 * message.
	 */
	public class Task{
		int mBlockIndex;
		public Task(int blockIndex){
			mBlockIndex = blockIndex;
		}
	}
	protected int mDataKey;
	protected int mBlockSize;
	protected ArrayList<Task> mTasks;
	/**
	 * Leaves mTasks null, so fromBytes must succeed before toBytes or getFileBlockIndexes is
	 * called.
	 */
	public NetDataFileTransferTask(int ID) {
		mID = ID;
	}

	public NetDataFileTransferTask(int ID, int blockSize, int dataKey, int...blocks) {
		mID = ID;
		mTasks = new ArrayList<Task>();
		for(int i: blocks){
			Task task = new Task(i);
			mTasks.add(task);
		}
		mDataKey = dataKey;
		mBlockSize = blockSize;
	}

	@Override
	public byte[] toBytes() {
		int length = 0;
		int offset = 0;
		final int ItemNumber = 3;
		byte[] mainBuffer = null;
		length += FIXED_HEAD_SIZE; //4*4
		// The 12 covers the three size-table slots.
		length += 12;// length of Offset length
		length += mTasks.size()* 4;//block indexes
		// Three blocks give 16 + 12 + 12 + 8 = 48 bytes.
		length += 4 + 4;// int + int
		mainBuffer  = new byte[length];
		
		writeHead(mainBuffer, length, ItemNumber);
		offset = FIXED_HEAD_SIZE;
		System.arraycopy(Utils.intToByteArray(mTasks.size()*4), 0, mainBuffer, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(4), 0, mainBuffer, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(4), 0, mainBuffer, offset, 4);
		offset += 4;
		for(Task t : mTasks){
			System.arraycopy(Utils.intToByteArray(t.mBlockIndex), 0, mainBuffer, offset, 4);
			offset += 4;
		}
		System.arraycopy(Utils.intToByteArray(mBlockSize), 0, mainBuffer, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(mDataKey), 0, mainBuffer, offset, 4);
		return mainBuffer;
	}

	@Override
	public boolean fromBytes(byte[] bytes) {
		int ItemNumber;

		final int []items = checkBytes(bytes);
		if(items == null){
			return false;
		}
		ItemNumber = items.length;

		ArrayList<Task> tasks = new ArrayList<NetDataFileTransferTask.Task>();
		int offset = 16 + 4 * ItemNumber;
		int sum = 0;
		try{
			byte[] buf = new byte[items[sum]];
			System.arraycopy(bytes,offset, buf, 0, items[sum]);
			
			// Only whole 4-byte indexes are read; with an item size of 10 the count is 2 and the
			// last 2 bytes are ignored.
			final int count = items[sum] / 4;
			byte[] b4 = new byte[4];
			for(int i = 0; i < count; i++){
				System.arraycopy(buf,i*4, b4, 0, 4);
				Task task = new Task(Utils.byteArrayToInt(b4));
				tasks.add(task);
			}
			offset += items[sum];
			sum++;
			
			buf = new byte[items[sum]];
			System.arraycopy(bytes,offset, buf, 0, items[sum]);
			
			mBlockSize  = Utils.byteArrayToInt(buf);
			
			offset += items[sum];
			sum++;
			
			buf = new byte[items[sum]];
			System.arraycopy(bytes,offset, buf, 0, items[sum]);
			
			mDataKey  = Utils.byteArrayToInt(buf);
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			return false;
		}
		// mTasks is replaced only after all three items are read, so a failed parse keeps the old
		// list, though mBlockSize may already have changed.
		mTasks = tasks;
		return true;
	}

	public int getFileBlockSize(){
		return mBlockSize;
	}
	
	public int[] getFileBlockIndexes(){
		final int []blocks = new int[mTasks.size()];
		int i = 0;
		for(Task t : mTasks){
			
			blocks[i] = t.mBlockIndex;
			i++;
		}
		return blocks;
	}
	
	public int getDataKey(){
		return mDataKey;
	}
	
}
