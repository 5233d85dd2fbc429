/*
 * Holds one table cell: its row and column position, width, styled content and spans, which
 * default to 1 so the cell takes a single grid slot.
 */
package com.iflytek.widget.htmlview;

import android.text.SpannableStringBuilder;

public class TdInfo {
    private int trIndex = 0;
    private int tdIndex = 0;
    /**
     * A value of 0 or less makes TableTdView wrap the content instead of setting a fixed width.
     */
    private float width = 0;
    /**
     * Null until setHtml; TableTdView passes it straight to TextView.setText.
     */
    private SpannableStringBuilder html;
    private int rowspan = 1;
    private int colspan = 1;

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public SpannableStringBuilder getHtml() {
        return html;
    }

    public void setHtml(SpannableStringBuilder html) {
        this.html = html;
    }

    public int getRowspan() {
        return rowspan;
    }

    public void setRowspan(int rowspan) {
        this.rowspan = rowspan;
    }

    public int getTrIndex() {
        return trIndex;
    }

    public void setTrIndex(int trIndex) {
        this.trIndex = trIndex;
    }

    public int getTdIndex() {
        return tdIndex;
    }

    public void setTdIndex(int tdIndex) {
        this.tdIndex = tdIndex;
    }

    public int getColspan() {
        return colspan;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }
}
