/*
 * Thread-safe outgoing message queue with four priority levels, each a FIFO list of Param, all
 * guarded by one lock object. push_back and push_front place a message in the list for its own
 * priority, and pop_front takes from the lowest-index non-empty list. A byte watermark throttles
 * producers: once the tracked total reaches the limit, pushes are refused until pop_front drains
 * it below half the limit or clear() resets it. clearQueue drops pending chat.onsub_send and
 * micro.syncdoc messages whose JSON payload matches a sortid and an optional key and id.
 */
package com.iflytek.online.net;

import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TP_Message_Queue {
	public static final int WBX_PRIORITY_TOP = 0; //最高优先级
	public static final int WBX_PRIORITY_HIGH = 1;
	public static final int WBX_PRIORITY_MEDIUM = 2;
	public static final int WBX_PRIORITY_LOW = 3;

	public static final int MAX_PRIORITY_NUM = 4;

	/**
	 * Index 0 is the highest priority and index 3 the lowest.
	 */
	private List<Param> msg_queue_[] = new List[MAX_PRIORITY_NUM]; //分为n大优先级进行排队
	/**
	 * Per-priority item counts, kept in step with the lists.
	 */
	private int msg_queue_num_[] = new int[MAX_PRIORITY_NUM];
	/**
	 * Per-priority byte totals, kept in step with the lists.
	 */
	private int msg_queue_bytes_[] = new int[MAX_PRIORITY_NUM];
	private int msg_buffer_bytes_using_ = 0;
	private int msg_buffer_bytes_limit_ = 0; //0 means NO LIMIT
	/**
	 * While false, both push methods reject new messages.
	 */
	private boolean msg_buffer_ready_ = true;
	private Object msg_queue_mutex_= new Object();

	public TP_Message_Queue() {
		for (int i=0; i<MAX_PRIORITY_NUM; i++) {
			msg_queue_[i] = new ArrayList<Param>();
		}
	}

	/*
	 * 功  能: 从队列里取一个pdu
	 * 参  数: (1) [0] 最高优先级
	 *       : (2) [N] 最低优先级
	 * 返回值：取出的pdu
	 */
	public Param pop_front() {
		Param pdu = null;
		synchronized(msg_queue_mutex_) {

			// Index 0 is scanned first, so lower-priority messages wait while any higher one is
			// pending.
			for (int i=0; i<MAX_PRIORITY_NUM; i++) {
				if (! msg_queue_[i].isEmpty()) {
					pdu = msg_queue_[i].get(0);
					msg_queue_[i].remove(0);
					if (pdu != null) {
						msg_queue_bytes_[i] -= pdu.getSize();
						msg_buffer_bytes_using_ -= pdu.getSize();
						msg_queue_num_[i]--;
					}

					// Hysteresis: with a limit of 1000, pushes stop once 1000 bytes are used and
					// resume only when usage falls below 500.
					if (msg_buffer_ready_ == false && msg_buffer_bytes_using_ < msg_buffer_bytes_limit_/2) { // for watermark
						msg_buffer_ready_ = true;
					}
					break;
				}
			}
		}
		return pdu;
	}
	
	/*
	 *  功  能：在队列头部插入一个pdu
	 *  参  数：
	 *  (1) pdu 待插入数据包
	 *  返回值：成功返回 0，失败返回 -1
	 */
	public int push_front(Param pdu) {
		// Returns -1 for null or for a priority outside 0..3, without touching the queue.
		if (pdu == null) {
			return -1;
		}

		int priority = pdu.GetPriority();
		if (priority < 0 || priority >= MAX_PRIORITY_NUM) {
			return -1;
		}

		synchronized(msg_queue_mutex_) {
			// When the buffer is not ready the message is not stored and -1 is returned, so the
			// caller must keep it and retry.
			if (msg_buffer_ready_) {
				msg_queue_[priority].add(0, pdu);
				msg_queue_bytes_[priority] += pdu.getBufferSize();
				msg_buffer_bytes_using_ += pdu.getBufferSize();
				msg_queue_num_[priority]++;

				// The push that crosses the limit is still accepted, and only later pushes are
				// refused. Example: limit 1000 and 900 used; a 200-byte push brings usage to 1100,
				// succeeds, and turns ready off.
				if (msg_buffer_ready_ && msg_buffer_bytes_limit_ > 0 && msg_buffer_bytes_using_ >= msg_buffer_bytes_limit_) { //for watermark
					msg_buffer_ready_ = false;
				}

				return 0;
			}
		}
		return -1; //send busy,buffer not ready, and return -1
	}

	/*
	 * 功  能：在队列尾部插入一个pdu
	 * 参  数：
	 * (1) pdu 待插入数据包
	 * 返回值：成功返回 0，失败返回 -1
	 */
	public int push_back(Param pdu) {
		// Same validation and accounting as push_front, but appends to the tail of its priority
		// list.
		if (pdu == null) {
			return -1;
		}

		int priority = pdu.GetPriority();
		if (priority < 0 || priority >= MAX_PRIORITY_NUM) {
			return -1;
		}
		synchronized(msg_queue_mutex_)
		{
			if (msg_buffer_ready_)
			{
				msg_queue_[priority].add(pdu);
				msg_queue_bytes_[priority] += pdu.getBufferSize();
				msg_buffer_bytes_using_ += pdu.getBufferSize();
				msg_queue_num_[priority]++;

				if (msg_buffer_ready_ && msg_buffer_bytes_limit_ > 0 && msg_buffer_bytes_using_ >= msg_buffer_bytes_limit_) { // for watermark
					msg_buffer_ready_ = false;
				}

				return 0;
			}
		}
		return -1; //send busy,buffer not ready, and return -1
	}
	
	/*
	 *   功  能: 清空队列
	 *   参  数: 无
	 *   返回值：无
	 */
	public void clear() {
		ManageLog.A("WS", "pdu clear ");
		synchronized(msg_queue_mutex_) {
			for (int i=0; i<MAX_PRIORITY_NUM; i++) {
				msg_queue_[i].clear();
				msg_queue_num_[i] = 0;
				msg_queue_bytes_[i] = 0;
			}
			msg_buffer_bytes_using_ = 0;
			msg_buffer_ready_ = true;
		}
	}
	/*
	 *   功  能: 设置队列上限
	 *   参  数:
	 *   (1) num_of_bytes 队列上限，以字节数为单位
	 *   返回值：无
	 */
	public void set_upper_limit(int num_of_bytes) {
		// The new limit is not checked against current usage here; ready changes only on the next
		// push or pop.
		synchronized(msg_queue_mutex_) {
			msg_buffer_bytes_limit_ = num_of_bytes;
		}
	}
	
	/*
	 *   功  能: 查看当前pdu队列的buffer是否已满，以字节数为单位
	 *   参  数:
	 *   (1) 无
	 *   返回值：未满返回true，已满返回false
	 */
	public boolean ready() {
		synchronized(msg_queue_mutex_) {
			return msg_buffer_ready_;
		}
	}
	
	/*
	 * 功  能: 获取当前队列中项目数
	 * 参  数: 无
	 * 返回值：当前队列中项目数
	 */
	public int num_of_pdu() {
		int num = 0;
		
		synchronized(msg_queue_mutex_) {
			for (int i=0; i<MAX_PRIORITY_NUM; i++) {
				num +=  msg_queue_num_[i];
			}

			return num;
		}
	}
	
	/*
	 * 功  能: 获取当前队列中buffer的字节数
	 * 参  数: 无
	 * 返回值：当前队列中数据的字节数
	 */
	public int num_of_bytes() {
		
		synchronized(msg_queue_mutex_) {
			return msg_buffer_bytes_using_;
		}
	}
	
	/**
	 * Counts through num_of_pdu, which takes the lock.
	 */
	public boolean empty() {
		int num = num_of_pdu();
		if (num == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/*
	 * 功  能: 获取并释放互斥量，不做其他处理
	 * 参  数: 无
	 * 返回值：无
	 */
	public void close() {
		// Only waits for any operation currently holding the lock to finish.
		synchronized(msg_queue_mutex_) {

		}
	}

	/**
	 * With an empty key, the match is on sortid alone. Otherwise the payload's value for key must
	 * contain id at an index greater than 0. Example: key "url" and id "abc" match "x/abc" (index
	 * 2) but not "abc/x" (index 0).
	 */
	public void clearQueue(String sortid, String key, String id) {
		synchronized(msg_queue_mutex_) {
			for (int i=0; i<MAX_PRIORITY_NUM; i++) {
				// j advances only when nothing is removed, because removal shifts the next element
				// into position j.
				for (int j = 0; j < msg_queue_[i].size();) {
					Param p = msg_queue_[i].get(j);
					JSONObject json = null;
					if (p.getMethod().equals("chat.onsub_send") || p.getMethod().equals("micro.syncdoc")) {
						// The payload JSON text sits at position 3 of these messages.
						String info = p.getString(3);
						json = p.getJson(info);
					}

					// Messages with other methods, or without a parsed payload, are kept.
					if (null == json) {
						j++;
						continue;
					}
					boolean bFind = true;
					if (!TextUtils.isEmpty(key)) {
						String url = json.optString(key);
						if (! TextUtils.isEmpty(url) && url.indexOf(id)>0) {
							bFind = true;
						} else {
							bFind = false;
						}
					}
					if (sortid.equals(json.optString("sortid")) && bFind) {
						msg_queue_[i].remove(j);
						msg_queue_bytes_[i] -= p.getBufferSize();
						msg_buffer_bytes_using_ -= p.getBufferSize();
						msg_queue_num_[i]--;
						ManageLog.A("WS", "clearQueue, json: " + json.toString());
					} else {
						j++;
					}
				}
			}
		}
	}
}
