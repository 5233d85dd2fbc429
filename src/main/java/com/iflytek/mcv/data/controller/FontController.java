/*
 * Makes sure the bundled web fonts are in the app's ComFonts folder. If the summed size of the
 * regular files there differs from TOTALSIZE, all eighteen fonts are copied again from the assets
 * fonts folder.
 */
package com.iflytek.mcv.data.controller;

import android.content.Context;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.utility.Utils;

import java.io.File;

public class FontController {
	private static final String FONTFOLDER = Utils.APP_FOLDER + "/ComFonts";
	private static final String[] fonts = new String[] { "FZLTCXHJW.woff",
			"simhei.woff", "SIMYOU.woff", "STCAIYUN.woff", "STHUPO.woff",
			"STLITI.woff", "STXINGKA.woff", "STXINWEI.woff", "arial.woff",
			"lishu.woff", "wryh.woff", "simkai.woff", "simsun.woff",
			"BRLNSR.woff", "GIL.woff", "MTCORSVA.woff", "calibri.woff",
			"comic.woff" };

	private static final long TOTALSIZE = 16954062;

	public static boolean copy(final Context context) {
		boolean bcopyed = false;
		long size = getFontSize();
		// A missing, extra or truncated file changes the sum and triggers a full recopy. bcopyed
		// only records that the copy loop ran, whatever each copy call did.
		if (size != TOTALSIZE) {
			ManageLog.Action("准备拷贝字体文件：size="+fonts.length);
			for (int i = 0; i<fonts.length; i++) {
				String name = fonts[i];
				String source = "fonts/" + name;
				String target = FONTFOLDER + "/" + name;
				FileUtils.copyFileFromAssest(context, source, target);
			}
			bcopyed = true;
		}

		return bcopyed;
	}

	private static long getFontSize() {
		long total = 0;
		File file = new File(FONTFOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] fontFiles = file.listFiles();
		// listFiles returns null when the folder cannot be read, so the total is 0 and a copy is
		// forced.
		if (fontFiles == null) {
			// 目录不可用
			return total;
		}
		for (File font : fontFiles) {
			if (font.isFile()) {
				total += font.length();
			}
		}
		return total;
	}
}
