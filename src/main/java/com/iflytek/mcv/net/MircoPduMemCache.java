/*
 * Keeps an in-memory, insertion-ordered list of outgoing pdus, each either a text command or a
 * byte buffer, with its origin, role, cache flag, push time and optional message id. The push
 * overloads and push_back append, pop takes from the front, and receive removes everything up to
 * the item with a given id.
 */
package com.iflytek.mcv.net;

import com.iflytek.elpmobile.websocket.src.WebSocketMessage;
import com.iflytek.mcv.app.view.data.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class MircoPduMemCache {
    /**
     * sendCachePdus tells binary items from text items only by Buffer being non-null.
     */
    public class MircoPduItem {
        public String Id = "";
        public String From = "";
        public String Data = "";
        public String Role = "";
        public boolean isCache = false;
        public long Time = 0;
        public byte[] Buffer = null;
        public int BufferSize = 0;
    }

    private List<MircoPduItem> mList = new ArrayList<MircoPduItem>();

    public void clear() {
        mList.clear();
    }

    public int size() {
        return mList.size();
    }

    public MircoPduItem push(String from, String data, boolean isCache, String role) {
        MircoPduItem item = new MircoPduItem();
        item.From = from;
        item.Data = data;
        item.Role = role;
        item.isCache = isCache;
        item.Time = System.currentTimeMillis();
        mList.add(item);
        return item;
    }

    public MircoPduItem push(String from, byte[] data, boolean isCache, String role) {
        MircoPduItem item = new MircoPduItem();
        item.From = from;
        item.Buffer = data;
        // data must not be null; the whole array length becomes BufferSize.
        item.BufferSize = data.length;
        item.Role = role;
        item.isCache = isCache;
        item.Time = System.currentTimeMillis();
        mList.add(item);
        return item;
    }

    public MircoPduItem push(String from, WebSocketMessage.BufferItem data, boolean isCache, String role) {
        MircoPduItem item = new MircoPduItem();
        item.From = from;
        item.Buffer = data.body;
        item.BufferSize = data.bodySize;
        item.Role = role;
        item.isCache = isCache;
        item.Time = System.currentTimeMillis();
        mList.add(item);
        // Runs after the body reference and size are copied; the caller must not use the
        // BufferItem again.
        data.release();
        data.recycle();
        return item;
    }

    public void push_front(MircoPduItem item) {
        mList.add(0, item);
    }

    public void push_back(MircoPduItem item) {
        mList.add(item);
    }

    /**
     * Returns null when the list is empty.
     */
    public MircoPduItem pop() {
        MircoPduItem item = null;
        if (size() > 0) {
            item = mList.get(0);
            mList.remove(0);
        }
        return item;
    }

    public List<MircoPduItem> receive(String id) {
        boolean bFound = false;
        List<MircoPduItem> lst = null;
        // Removes items from the front until the id matches and drops the match. Returns the
        // earlier items in order, or null if the match was first or the id was never found.
        while (mList.size() > 0) {
            MircoPduItem item = mList.get(0);
            if (item.Id.equals(id)) {
                mList.remove(0);
                bFound = true;
                break;
            }

            if (lst == null) {
                lst = new ArrayList<MircoPduItem>(4);
            }
            lst.add(mList.remove(0));
        }

        if (!bFound)
            lst = null;
        return lst;
    }

    public void clearMircoPdu() {
        // Loops over a copy so removals from mList do not disturb iteration; only items whose From
        // equals the wb command name remain.
        List<MircoPduItem> mListTemp = new ArrayList<>(mList);
        for (MircoPduItem mircoPduItem : mListTemp) {
            if (!PageInfo.COMMAND_TYPE.wb.name().equals(mircoPduItem.From)) {
                mList.remove(mircoPduItem);
            }
        }
    }
}
