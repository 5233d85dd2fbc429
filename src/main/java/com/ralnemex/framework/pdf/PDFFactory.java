/*
 * Process-wide singleton that prepares the PDF engine. The constructor only picks the directory
 * and config file. On the first initialize it unpacks the bundled resources into that directory,
 * writes an xpdfrc config pointing into it, and passes the config path to the native init.
 * initialize is synchronized and runs its body once; documents and splash renderers come from the
 * create methods.
 */
package com.ralnemex.framework.pdf;

import android.content.Context;
import android.util.Log;

import com.ralnemex.framework.fs.FSUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class PDFFactory {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile PDFFactory _instance = null;

	private static final String TAG = PDFFactory.class.getSimpleName();
	private final Context mContext;
	private final File mBaseDir;
	private final File mCfgFile;
	private boolean mInitialized;

	/**
	 * The Context of the first call is kept for the life of the process, and later contexts are
	 * ignored.
	 */
	public static PDFFactory getInstance(Context context) {
		if (_instance == null) {
			synchronized (PDFFactory.class) {
				if (_instance == null) {
					_instance = new PDFFactory(context);
				}
			}
		}
		return _instance;
	}

	private PDFFactory(Context context) {
		mContext = context;
		mInitialized = false;

		File rcDir = mContext.getDir(".xpdf", Context.MODE_PRIVATE);
		File cfgFile = new File(rcDir, "xpdfrc");

		// The internal private .xpdf directory is used only when it already holds xpdfrc.
		// Otherwise external app storage is used, falling back to the internal directory when
		// getExternalFilesDir returns null.
		if (!cfgFile.exists()) {
			rcDir = mContext.getExternalFilesDir(".xpdf");
			if (rcDir == null) {
				rcDir = mContext.getDir(".xpdf", Context.MODE_PRIVATE);
			}
			cfgFile = new File(rcDir, "xpdfrc");
		}

		mBaseDir = rcDir;
		mCfgFile = cfgFile;
	}

	private void createConfigFile(File rcDir, File cfgFile) {
		final String[] freeFonts = new String[] { "displayFontTT", "Times-Roman", "/system/fonts/DroidSerif-Regular.ttf",
				"displayFontTT", "Times-Italic", "/system/fonts/DroidSerif-Italic.ttf", "displayFontTT", "Times-Bold",
				"/system/fonts/DroidSerif-Bold.ttf", "displayFontTT", "Times-BoldItalic",
				"/system/fonts/DroidSerif-BoldItalic.ttf", "displayFontTT", "Helvetica",
				"/system/fonts/DroidSans.ttf", "displayFontTT", "Helvetica-Oblique",
				"/system/fonts/DroidSans.ttf", "displayFontTT", "Helvetica-Bold",
				"/system/fonts/DroidSans-Bold.ttf", "displayFontTT", "Helvetica-BoldOblique",
				"/system/fonts/DroidSans-Bold.ttf", "displayFontTT", "Courier",
				"/system/fonts/DroidSerif-Regular.ttf", "displayFontTT", "Courier-Oblique",
				"/system/fonts/DroidSerif-Italic.ttf", "displayFontTT", "Courier-Bold",
				"/system/fonts/DroidSerif-Bold.ttf", "displayFontTT", "Courier-BoldOblique",
				"/system/fonts/DroidSerif-BoldItalic.ttf", "displayFontTT", "Symbol",
				"/system/fonts/DroidSerif-Regular.ttf", "displayFontTT", "ZapfDingbats",
				"/system/fonts/DroidSerif-Regular.ttf",

				"displayCIDFontTT", "Adobe-CNS1", "/system/fonts/DroidSansFallback.ttf",
				"displayCIDFontTT", "Adobe-GB1", "/system/fonts/DroidSansFallback.ttf",

		};

		final String[] simplifiedCfg = new String[] { "cidToUnicode", "Adobe-GB1", "cidToUnicode/Adobe-GB1",
				"unicodeMap", "ISO-2022-CN", "unicodeMap/ISO-2022-CN", "unicodeMap", "EUC-CN", "unicodeMap/EUC-CN",
				"unicodeMap", "GBK", "unicodeMap/GBK", "cMapDir", "Adobe-GB1", "cMap/Adobe-GB1", "toUnicodeDir", "",
				"cMap/Adobe-GB1" };

		final String[] traditionalCfg = new String[] { "cidToUnicode", "Adobe-CNS1", "cidToUnicode/Adobe-CNS1",
				"unicodeMap", "Big5", "unicodeMap/Big5", "unicodeMap", "Big5ascii", "unicodeMap/Big5ascii", "cMapDir",
				"Adobe-CNS1", "cMap/Adobe-CNS1", "toUnicodeDir", "", "cMap/Adobe-CNS1" };

		String baseDir = null;
		PrintWriter writer = null;

		try {
			baseDir = rcDir.getCanonicalPath();
			// Support package paths are appended to baseDir directly, so it must end in a slash
			// for cMap/Adobe-GB1 to become baseDir/cMap/Adobe-GB1.
			if (!baseDir.endsWith("/")) {
				baseDir += "/";
			}
			writer = new PrintWriter(new FileWriter(cfgFile));

			writer.println("#========================================================================");
			writer.println("# System-wide xpdfrc file.");
			writer.println("#========================================================================");
			writer.println();

			writer.println("#----- display fonts");
			// Each array is a flat list of triples (directive, name, value). Each pass prints one
			// tab-separated line, so every array length must be a multiple of three.
			for (int i = 0; i < freeFonts.length; i += 3) {
				writer.printf("%s\t%s\t%s\n", freeFonts[i], freeFonts[i + 1], freeFonts[i + 2]);
			}
			writer.println();

			writer.println("#fontDir\t/system/fonts");
			writer.println();

			writer.println("#----- begin Chinese Simplified support package");
			for (int i = 0; i < simplifiedCfg.length; i += 3) {

				// The third field becomes absolute by prefixing baseDir, so it points into the
				// directory the resource files are unpacked to.
				writer.printf("%s\t%s\t%s%s\n", simplifiedCfg[i], simplifiedCfg[i + 1], baseDir, simplifiedCfg[i + 2]);
			}
			writer.println("#----- end Chinese Simplified support package");
			writer.println();

			writer.println("#----- begin Chinese Traditional support package");
			for (int i = 0; i < traditionalCfg.length; i += 3) {
				writer.printf("%s\t%s\t%s%s\n", traditionalCfg[i], traditionalCfg[i + 1], baseDir, traditionalCfg[i + 2]);
			}
			writer.println("#----- end Chinese Traditional support package");

			// An IOException is only logged and may leave the config partial or missing, and
			// initialize still passes that path to the native init.
			writer.flush();
		} catch (IOException e) {
			Log.e(TAG, "Failed to create rc files!");
		} finally {
			FSUtils.closeStream(writer);
		}
	}

	private void installResourceFiles(File rcDir) {
		InputStream is = null;

		try {
			is = getClass().getResourceAsStream("rcfiles");
			FSUtils.unzipStream(is, rcDir);
		} catch (IOException e) {
			Log.e(TAG, "Failed to install rc files!");
		} finally {
			FSUtils.closeStream(is);
		}
	}

	private String cbGetBaseDir() {
		return mBaseDir.getAbsolutePath();
	}

	/**
	 * Creates an empty file in the external cache, or in the internal cache when that is
	 * unavailable. Returns its absolute path, or null if creation throws.
	 */
	private String cbCreateTempFile(String suffix) {
		String ret = null;
		File cacheDir = mContext.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = mContext.getCacheDir();
		}

		try {
			ret = File.createTempFile("zii", suffix, cacheDir).getAbsolutePath();
		} catch (IOException e) {
		}

		return ret;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeFinalize();
	}

	public synchronized void initialize() {
		if (!mInitialized) {
			// Resources and config are written only when xpdfrc is missing, so an existing file is
			// never regenerated.
			if (!mCfgFile.exists()) {
				installResourceFiles(mBaseDir);
				createConfigFile(mBaseDir, mCfgFile);
			}
			nativeInit(mCfgFile.getAbsolutePath());
			// Set only after nativeInit, so later calls skip both the file setup and the native
			// init.
			mInitialized = true;
		}
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	/**
	 * Each call opens a new native document. A null or empty name throws PDFIllegalFileException.
	 */
	public PDFDocument createPDFDocument(String filename) throws PDFException {
		if (!mInitialized) {
		}
		return new PDFDocumentImpl(filename);
	}

	public PDFSplash createPDFSplash() {
		return new PDFSplashImpl();
	}

	// Native xpdf calls, made through XpdfNative
	private static void nativeInit(String configFileName) { XpdfNative.init(configFileName); }

	private static void nativeFinalize() { XpdfNative.finalizeAll(); }
}
