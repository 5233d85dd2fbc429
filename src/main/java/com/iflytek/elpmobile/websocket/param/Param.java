/*
 * Holds one protocol message as a method string plus an ordered list of byte-buffer parameters,
 * and is taken from and returned to ParamPool rather than built with new. Parameters are appended
 * strictly in index order through addParam and read back as bytes, strings or longs. A parameter
 * is either a plain body or a head followed by a slice of a larger body, and getSHA and ParamCoder
 * join those parts in that order. setTimeout stamps a start time once, and getTimeout and
 * isTimeout measure against it. recycle clears the method, timer, cached JSON and every item, then
 * returns the items and the Param itself to the pool.
 */
package com.iflytek.elpmobile.websocket.param;

import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Param {
    private static final String TAG = Param.class.getSimpleName();

    /**
     * Appended after the parameter bytes by getSHA; its bytes are taken with the platform default
     * charset on each use.
     */
    private static final String SHA_POSTFIX = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private List<ParamBufferItem> mParams = new ArrayList<ParamBufferItem>();
    private String mMethod = "";

    private int mPriority = -1;
    /**
     * Start time in epoch milliseconds set by setTimeout; 0 means the timer has not started.
     */
    private long mTimeout = 0;
    /**
     * Cached by getJson and dropped again by clear.
     */
    private JSONObject mJson = null;
    private boolean mIsAgePdu = false;

    /**
     * 被POOL管理对象，不能直接new
     */
    protected Param() {
    }

    public int GetPriority() {
        return mPriority;
    }

    public void SetPriority(int priority) {
        mPriority = priority;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }

    public int getSize() {
        return mParams.size();
    }

    public int getBufferSize() {
        int size = 0;
        return size;
    }

    public void setAgePdu(boolean value) {
        mIsAgePdu = value;
    }

    public boolean isAgePdu() {
        return mIsAgePdu;
    }

    public ParamBufferItem getBufferItem(int index) {
        if (!isExist(index)) {
            return null;
        }
        return mParams.get(index);
    }

    public byte[] getBytes(int index) {
        if (!isExist(index)) {
            return null;
        }
        ParamBufferItem b = mParams.get(index);
        return b.body;
    }

    /**
     * Decodes with the platform default charset; for a head-plus-body item only the body slice
     * starting at bodyOffset is used, so head bytes are left out. An out-of-range index gives an
     * empty string rather than null.
     */
    public String getString(int index) {
        if (!isExist(index)) {
            return "";
        }
        ParamBufferItem b = mParams.get(index);
        if (b instanceof ParamBufferItemEx) {
            return new String(b.body, ((ParamBufferItemEx) b).bodyOffset, b.bodySize);
        } else {
            return new String(b.body, 0, b.bodySize);
        }
    }

    /**
     * A missing or empty parameter yields defaultValue; otherwise StringUtils.parseLong decides
     * with the same default, so "42" gives 42.
     */
    public long getLong(int index, long defaultValue) {
        String value = getString(index);
        if (!TextUtils.isEmpty(value)) {
            return StringUtils.parseLong(value, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * True for 0 through size-1; with an empty list size-1 is -1, so every index is rejected.
     */
    public boolean isExist(int index) {
        return index >= 0 && index <= mParams.size() - 1;
    }

    /**
     * Append only: index must equal the current count, so with two items only index 2 succeeds and
     * any other returns -1 with the list unchanged. The string is stored as its default-charset
     * bytes.
     */
    public int addParam(int index, String param) {
        if (index != mParams.size()) {
            return -1;
        }
        ParamBufferItem b = ParamBufferItem.obtain();
        b.body = param.getBytes();
        b.bodySize = b.body.length;
        mParams.add(b);
        return 0;
    }


    /**
     * Stores the given array reference with bodySize set to its full length.
     */
    public int addParam(int index, byte[] param) {
        if (index != mParams.size()) {
            return -1;
        }
        ParamBufferItem b = ParamBufferItem.obtain();
        b.body = param;
        b.bodySize = b.body.length;
        mParams.add(b);
        return 0;
    }

    /**
     * Content of this item is head[0..headSize) followed by body[bodyOff..bodyOff+bodySize); both
     * arrays are held by reference.
     */
    public int addParam(int index, byte[] head, int headSize, byte[] body, int bodyOff, int bodySize) {
        if (index != mParams.size()) {
            return -1;
        }
        ParamBufferItemEx b = ParamBufferItemEx.obtain();
        b.head = head;
        b.headSize = headSize;
        b.body = body;
        b.bodyOffset = bodyOff;
        b.bodySize = bodySize;
        mParams.add(b);
        return 0;
    }

    public int resetParam(int index, String param) {
        if (!isExist(index)) {
            return -1;
        }
        byte[] pbyte = param.getBytes();
        return resetParam(index, pbyte);
    }

    /**
     * Replaces an existing item's content with the whole array; for a head-plus-body item headSize
     * and bodyOffset are zeroed so only the new array counts. Returns -1 for an index outside
     * 0..size-1.
     */
    public int resetParam(int index, byte[] param) {
        if (!isExist(index)) {
            return -1;
        }
        ParamBufferItem b = mParams.get(index);
        b.body = param;
        b.bodySize = b.body.length;

        if (b instanceof ParamBufferItemEx) {
            ((ParamBufferItemEx) b).headSize = 0;
            ((ParamBufferItemEx) b).bodyOffset = 0;
        }
        return 0;
    }


    /**
     * Builds one array with the item's content (head first, then the body slice, for a
     * head-plus-body item) followed by the SHA_POSTFIX bytes; a 4-byte item yields 4 plus the
     * postfix length.
     */
    public byte[] getSHA(int index) {
        ParamBufferItem b = mParams.get(index);

        byte[] ret = new byte[b.getLength() + SHA_POSTFIX.getBytes().length];
        if (b instanceof ParamBufferItemEx) {
            if (((ParamBufferItemEx) b).headSize > 0) {
                System.arraycopy(((ParamBufferItemEx) b).head, 0, ret, 0, ((ParamBufferItemEx) b).headSize);
            }
            System.arraycopy(((ParamBufferItemEx) b).body,
                    ((ParamBufferItemEx) b).bodyOffset,
                    ret,
                    ((ParamBufferItemEx) b).headSize,
                    ((ParamBufferItemEx) b).bodySize);
        } else {
            System.arraycopy(b.body, 0, ret, 0, b.bodySize);
        }
        // The postfix starts at getLength(), immediately after the head and body bytes.
        System.arraycopy(SHA_POSTFIX.getBytes(), 0, ret, b.getLength(), SHA_POSTFIX.getBytes().length);
        return ret;
    }

    @Override
    public String toString() {
        String result = "";
        result += mMethod + "\n";
        if (mParams != null && mParams.size() != 0) {
            for (int n = 0; n < mParams.size(); n++) {
                result += getString(n) + "\n";
            }
        }
        return result;
    }

    /**
     * Every item goes back to the pool before the list is emptied, so no item reference may be
     * used after this.
     */
    protected void clear() {
        mJson = null;
        mMethod = null;
        for (ParamBufferItem item : mParams) {
            item.recycle();
        }
        mParams.clear();
        mTimeout = 0;
    }

    /**
     * Only the first call records a start; later calls keep the original time until clear resets
     * it to 0.
     */
    public void setTimeout() {
        if (mTimeout == 0) {
            mTimeout = System.currentTimeMillis();
        }
    }

    /**
     * Milliseconds elapsed since setTimeout, cast to int, or 0 when not started.
     */
    public int getTimeout() {
        return mTimeout == 0 ? 0 : (int) (System.currentTimeMillis() - mTimeout);
    }

    /**
     * False when never started; once started, a timeout of 0 always counts as expired, otherwise
     * it expires when elapsed time reaches timeout, so starting 600 ms ago with timeout 500 gives
     * true.
     */
    public boolean isTimeout(long timeout) {
        boolean ret = true;
        if (mTimeout <= 0) {
            ret = false;
        } else if (timeout != 0 && System.currentTimeMillis() - mTimeout < timeout) {
            ret = false;
        }
        return ret;
    }

    /**
     * Parses only while nothing is cached; after a success, later calls return the cached object
     * whatever body is passed. A parse error is logged and null returned, so the next call parses
     * again.
     */
    public JSONObject getJson(String body) {
        if (mJson == null) {
            try {
                mJson = new JSONObject(body);
            } catch (Exception ce) {
                ce.printStackTrace();
                ManageLog.Exception(ce);
            }
        }
        return mJson;
    }

    /**
     * Plain parameter whose content is the first bodySize bytes of body; instances come from
     * ParamPool through obtain and return through recycle.
     */
    static class ParamBufferItem {
        public byte[] body = null;
        public int bodySize = 0;

        protected ParamBufferItem() {
        }

        public int getLength() {
            return bodySize;
        }

        public void recycle() {
            body = null;
            bodySize = 0;
            ParamPool.recycleParamItem(this);
        }

        public static ParamBufferItem obtain() {
            return ParamPool.obtainParamItem();
        }
    }

    /**
     * Parameter made of head[0..headSize) then bodySize bytes of body from bodyOffset, letting a
     * header sit before a shared body without copying it.
     */
    static class ParamBufferItemEx extends ParamBufferItem {
        public int bodyOffset = 0;
        public byte[] head = null;
        public int headSize = 0;

        protected ParamBufferItemEx() {
        }

        public int getLength() {
            return bodySize + headSize;
        }

        public void recycle() {
            body = null;
            bodySize = 0;
            bodyOffset = 0;
            head = null;
            headSize = 0;
            ParamPool.recycleParamItemEx(this);
        }

        public static ParamBufferItemEx obtain() {
            return ParamPool.obtainParamItemEx();
        }
    }

    public static Param obtain() {
        return ParamPool.obtainParam();
    }

    /**
     * Clears state and pools the items first, then this Param; the caller must drop its reference
     * afterwards.
     */
    public void recycle() {
        clear();
        ParamPool.recycleParam(this);
    }

}
