/*
 * Lazily creates one process-wide loader, which owns a single parse engine and forwards each
 * request to show HTML in a view to it.
 */
package com.iflytek.widget.htmlview.assist;

import com.iflytek.widget.htmlview.HtmlTextView;

public class HtmlLoader {
    private static volatile HtmlLoader instance = null;
    private static HtmlParseEnginer enginer = null;

    private HtmlLoader() {
        enginer = new HtmlParseEnginer();
    }

    public static HtmlLoader getInstance() {
        // Double-checked locking on the volatile field limits synchronization to the first
        // callers.
        if (instance == null) {
            synchronized (HtmlLoader.class) {
                if (instance == null) {
                    instance = new HtmlLoader();
                }
            }
        }
        return instance;
    }

    public void showHtml(String html, HtmlTextView hView) {
        enginer.submit(html, hView);
    }
}
