/*
 * Base for courseware channels: subclasses build the slide-switcher assistant, and shared timeout
 * constants bound PDU waits.
 */
package com.iflytek.mcv.pdu;

import com.iflytek.mcv.widget.SlideSwitcher;

/**
 * 所有类型课件处理的基类
 * 请保持该处理与构造函数无参数
 *
 */
public abstract class BaseChannel implements PduUIHandler.IBaseChannel{

    /**
     * 超时
     */
    public static final int PDU_LONG_TIMEOUT        = 90000;
    public static final int PDU_H5_SHORT_TIMEOUT    = 2000;
    public static final int PDU_PDF_SHORT_TIMEOUT   = 1000;

    protected abstract SlideSwitcher.BaseAssistent createAssistent();

    protected boolean isOpenPdu(String sortid){
        // Only "open" and "ppt" count as opening PDUs, and a null sortid throws.
        return sortid.equals("open")||sortid.equals("ppt");
    }

}
