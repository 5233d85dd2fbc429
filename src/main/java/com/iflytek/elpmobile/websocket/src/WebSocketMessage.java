package com.iflytek.elpmobile.websocket.src;

import com.iflytek.elpmobile.websocket.param.ParamPool;

import java.util.LinkedList;

/**
 * WebSocket 消息的缓冲区
 */
public class WebSocketMessage {

    /**
     * 一段字节: body 的前 bodySize 个字节有效; 由 ParamPool 管理
     */
    public static class BufferItem {
        public byte[] body = null;
        /**
         * May be smaller than body.length; only the first bodySize bytes count.
         */
        public int bodySize = 0;

        public BufferItem() {
        }

        public int getLength() {
            return bodySize;
        }

        /**
         * 放开字节数组(不再引用)
         */
        public void release() {
            // Called before recycle when sending, so a pooled item holds no array.
            body = null;
            bodySize = 0;
        }

        /**
         * 交还给 ParamPool
         */
        public void recycle() {
            ParamPool.recycleBuffer(this);
        }
    }

    /**
     * 可复用的发送缓冲区: 数组的前 offset 个字节有效
     */
    public static class MessageBuffer {
        private static final int MAX_POOL_SIZE = 8;
        private static final LinkedList<MessageBuffer> sPool = new LinkedList<MessageBuffer>();

        private byte[] mBuffer = null;
        private int mOffset = 0;

        private MessageBuffer() {
        }

        /**
         * The pool is shared across threads and guarded by sPool's lock. An empty pool gives a new
         * instance with no array until allocate is called.
         */
        public static MessageBuffer obtain() {
            synchronized (sPool) {
                if (!sPool.isEmpty()) {
                    return sPool.removeFirst();
                }
            }
            return new MessageBuffer();
        }

        /**
         * 保证数组至少有 size 字节, 有效长度归零
         */
        public void allocate(int size) {
            // A large enough array is reused without clearing, so bytes past the offset may be
            // stale.
            if (mBuffer == null || mBuffer.length < size) {
                mBuffer = new byte[size];
            }
            mOffset = 0;
        }

        public byte[] getBuffer() {
            return mBuffer;
        }

        public int getOffset() {
            return mOffset;
        }

        public void setOffset(int offset) {
            mOffset = offset;
        }

        public void recycle() {
            // The array is kept for reuse. At most 8 buffers are pooled and the rest are left to
            // the garbage collector. Do not touch the buffer after recycling it.
            mOffset = 0;
            synchronized (sPool) {
                if (sPool.size() < MAX_POOL_SIZE) {
                    sPool.add(this);
                }
            }
        }

        /**
         * 清空缓冲池
         */
        public static void recycleAll() {
            synchronized (sPool) {
                // Buffers that are already obtained stay usable; they are pooled again on their
                // next recycle.
                sPool.clear();
            }
        }
    }
}
