/*
 * Upload states of a courseware item, each with an int code. The status cache stores the code,
 * parseByCode maps it back or returns null, and toString prints it.
 */
package com.iflytek.real.app.localview;

/**
 * Item的状态
 */
public enum ItemState {
    INIT(0), UPLOADING(1), UPLOAD_FAIL(2);

    private final int code;

    ItemState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ItemState parseByCode(int code) {
        for (ItemState state : ItemState.values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
