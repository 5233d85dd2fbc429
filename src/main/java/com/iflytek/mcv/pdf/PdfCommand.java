/*
 * Queued loader request; the loader reads only id and password, and setPassword sets only those
 * two.
 */
package com.iflytek.mcv.pdf;

class PdfCommand {

	// page command
	public static final int PAGE_UPDATE = 0;
	public static final int PAGE_CACHE = 1;
	public static final int PAGE_PART = 2;

	// other command
	public static final int OTHER_PASSWORD = 100;

	public int page;
	public int id, type;
	public float offX, offY;
	public float zoom;
	public int partId;
	public String password;
}
