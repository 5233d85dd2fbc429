/*
 * Field-free JSON request: version 0 plus a fixed request id.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

public class Data_J_DocPPTShowPrev_Req extends Data_J {
	public Data_J_DocPPTShowPrev_Req() {
		super(0, 620756997);
	}
}
