package com.iflytek.elpmobile.utils;

/**
 * 可增长的对象数组, 只有前 mHandlerCount 个位置有效
 */
public class BaseArray {
    private static final int ARRAY_CAPACITY_INCREMENT = 12;

    protected Object[] mHandlers = new Object[ARRAY_CAPACITY_INCREMENT];
    protected int mHandlerCount = 0;

    /**
     * 在 index 位置插入, 其后的元素后移
     */
    public void addInArray(Object child, int index) {
        // An out-of-range index appends at the end instead of throwing.
        if (index < 0 || index > mHandlerCount) {
            index = mHandlerCount;
        }
        if (mHandlerCount == mHandlers.length) {
            // The array grows 12 slots at a time, for example 12, then 24, then 36.
            Object[] bigger = new Object[mHandlers.length + ARRAY_CAPACITY_INCREMENT];
            System.arraycopy(mHandlers, 0, bigger, 0, mHandlerCount);
            mHandlers = bigger;
        }
        if (index < mHandlerCount) {
            // This shifts [index, count) one slot right to open the gap.
            System.arraycopy(mHandlers, index, mHandlers, index + 1, mHandlerCount - index);
        }
        mHandlers[index] = child;
        mHandlerCount++;
    }

    public void removeFromArray(int index) {
        if (index < 0 || index >= mHandlerCount) {
            return;
        }
        if (index < mHandlerCount - 1) {
            System.arraycopy(mHandlers, index + 1, mHandlers, index, mHandlerCount - index - 1);
        }
        // The freed last slot is cleared so the array does not keep the removed object reachable.
        mHandlers[--mHandlerCount] = null;
    }

    /**
     * 按对象本身查找, 找不到返回 -1
     */
    public int indexOfChild(Object child) {
        for (int i = 0; i < mHandlerCount; i++) {
            // Items are compared by identity (==), not by equals().
            if (mHandlers[i] == child) {
                return i;
            }
        }
        return -1;
    }

    public int getCount() {
        return mHandlerCount;
    }

    public Object getItem(int index) {
        if (index < 0 || index >= mHandlerCount) {
            return null;
        }
        return mHandlers[index];
    }
}
