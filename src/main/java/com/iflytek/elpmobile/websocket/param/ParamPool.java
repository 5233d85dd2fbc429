/*
 * Keeps small reuse caches for message buffers, Params, and Param items, and builds the bounded
 * thread pools used for async work. Each obtain method takes a cached object if there is one and
 * otherwise creates a new one. Each recycle method stores the object only if its slot is free. The
 * buffer cache and the Param caches are guarded by separate locks. recycleAll empties every cache.
 */
package com.iflytek.elpmobile.websocket.param;

import com.iflytek.elpmobile.websocket.param.Param.ParamBufferItem;
import com.iflytek.elpmobile.websocket.param.Param.ParamBufferItemEx;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage.BufferItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ParamPool {
    /**
     * Requests and recycled buffers above this size (4096 bytes) bypass the single cached
     * BufferItem.
     */
    public static int MAX_LIMIT_SIZE = 4 * 1024;

    private static BufferItem sBufferItem = null;
    private static Object sBufferLck = new Object();

    private static Param sParam = null;
    private static ParamBufferItemEx sParamBufferItemEx = null;
    private static ParamBufferItem[] sParamBuffers = null;

    private static Object sParamLck = new Object();


    /**
     * Both executors use the same name prefix but separate counters, so each can have a thread
     * named "asyn-task-1".
     */
    public static final ExecutorService singleThreadExecutor = newFixedThreadPool(0, 1, "asyn-task-");
    public static final ExecutorService asyncTaskExecutor = newFixedThreadPool(0, 5, "asyn-task-");

    public static BufferItem obtainBuffer(int size) {
        // A large request always gets a fresh BufferItem and never touches the cache or its lock.
        if (size > MAX_LIMIT_SIZE) {
            BufferItem item = new BufferItem();
            item.bodySize = 0;
            item.body = new byte[size];
            return item;
        }

        BufferItem item = null;
        synchronized (sBufferLck) {
            item = sBufferItem;
            sBufferItem = null;

            if (item == null) {
                item = new BufferItem();
            }

            // The cached body is reused if it is big enough and may be longer than asked for. With
            // a 1024-byte cached body, a request for 512 reuses it with bodySize reset to 0, while
            // a request for 2000 replaces it with a new 2000-byte array.
            if (item.body == null || item.body.length < size) {
                item.bodySize = 0;
                item.body = new byte[size];
            } else {
                item.bodySize = 0;
            }
        }

        return item;
    }

    /**
     * This wraps the caller's array without copying it; the first size bytes are the content.
     */
    public static BufferItem obtainBuffer(byte[] buf, int size) {
        BufferItem item = new BufferItem();
        item.body = buf;
        item.bodySize = size;
        return item;
    }

    public static void recycleBuffer(BufferItem item) {
        synchronized (sBufferLck) {
            // The check uses bodySize, the bytes written, not body.length, so a large array
            // holding little data can still be cached.
            if (item.bodySize > MAX_LIMIT_SIZE) {
                item.release();
                return;
            }

            // Only one buffer is cached; a second one is released instead of kept.
            if (sBufferItem != null) {
                item.release();
                return;
            }

            sBufferItem = item;
        }
    }

    public static Param obtainParam() {
        synchronized (sParamLck) {
            if (sParam != null) {
                Param item = sParam;
                sParam = null;
                return item;
            }

            return new Param();
        }
    }

    public static void recycleParam(Param item) {
        synchronized (sParamLck) {
            // If a Param is already cached, the returned one is just dropped and left for garbage
            // collection.
            if (sParam == null) {
                sParam = item;
            }
        }
    }

    public static ParamBufferItemEx obtainParamItemEx() {
        synchronized (sParamLck) {
            if (sParamBufferItemEx != null) {
                ParamBufferItemEx item = sParamBufferItemEx;
                sParamBufferItemEx = null;
                return item;
            }

            return new ParamBufferItemEx();
        }
    }

    public static void recycleParamItemEx(ParamBufferItemEx item) {
        synchronized (sParamLck) {
            if (sParamBufferItemEx == null) {
                sParamBufferItemEx = item;
            }
        }
    }

    public static ParamBufferItem obtainParamItem() {
        synchronized (sParamLck) {
            // The eight-slot cache is created on first use, and again after recycleAll sets it to
            // null.
            if (sParamBuffers == null) {
                sParamBuffers = new ParamBufferItem[8];
            }

            ParamBufferItem item = null;
            for (int i = 0; i < sParamBuffers.length; i++) {
                if (sParamBuffers[i] != null) {
                    item = sParamBuffers[i];
                    sParamBuffers[i] = null;
                    return item;
                }
            }

            return new ParamBufferItem();
        }
    }

    public static void recycleParamItem(ParamBufferItem item) {
        synchronized (sParamLck) {
            // Before the first obtainParamItem, or after recycleAll, returned items are dropped;
            // they are also dropped when all eight slots are full.
            if (sParamBuffers == null) {
                return;
            }

            for (int i = 0; i < sParamBuffers.length; i++) {
                if (sParamBuffers[i] == null) {
                    sParamBuffers[i] = item;
                    return;
                }
            }
        }
    }

    public static void recycleAll() {
        synchronized (sParamLck) {
            if (sParamBuffers != null) {
                for (int i = 0; i < sParamBuffers.length; i++) {
                    sParamBuffers[i] = null;
                }
                sParamBuffers = null;
            }

            sParam = null;
            sParamBufferItemEx = null;
        }

        synchronized (sBufferLck) {
            sBufferItem = null;
        }
    }

    public static ThreadPoolExecutor newFixedThreadPool(int corePoolSize, int nThreads, String prefix) {
        // A task is queued first while the bounded queue of 16 has room, and extra threads up to
        // nThreads are added only when it is full. With a core size of 0, a single worker starts
        // for queued work, and idle threads end after one second. For singleThreadExecutor, one
        // running task plus 16 queued means the 18th submission is rejected with
        // RejectedExecutionException.
        return new ThreadPoolExecutor(
                corePoolSize, nThreads, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(16),
                createThreadFactory(Thread.NORM_PRIORITY, prefix)
        );
    }

    private static ThreadFactory createThreadFactory(final int priority, final String prefix) {
        final AtomicInteger number = new AtomicInteger(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named with the prefix plus a counter from 1, so they come out as
                // "asyn-task-1", "asyn-task-2", and so on.
                Thread t = new Thread(r, prefix + number.getAndIncrement());
                t.setPriority(priority);
                return t;
            }
        };
    }
}
