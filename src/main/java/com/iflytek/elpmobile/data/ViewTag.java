package com.iflytek.elpmobile.data;

/**
 * 视图的标记: 名称与视图类型
 */
public class ViewTag {

    public enum ViewType {
        Button,
        Text,
        Image,
        Layout
    }

    private ViewType mType;
    /**
     * Starts empty, so getName returns non-null unless setName is given null.
     */
    private String mName = "";

    public ViewTag(ViewType type) {
        mType = type;
    }

    public ViewType getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
