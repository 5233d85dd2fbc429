/*
 * Supplies this app's PDU handlers for the "pdf", "h5" and "wb" types, and passes every other type
 * to the base factory.
 */
package com.iflytek.real.net;

import com.iflytek.mcv.pdu.PduHandleFactroy;
import com.iflytek.mcv.pdu.PduUIHandler;

public class PduHandleFactroyEx extends PduHandleFactroy {
	@Override
	public PduUIHandler.TaskPduHandler createPduHandler(String type) {
		if("pdf".equals(type)) {
			return new PdfUIHandlerEx();
	    } else if("h5".equals(type)) {
	    	return new H5UIHandlerEx();
	    } else if("wb".equals(type)) {
	    	return new WBUIHandler();
	    }
		
		return super.createPduHandler(type);
	}
}
