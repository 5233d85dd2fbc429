// Stand-in for the native xpdf PDF renderer (libxpdf.so), whose JNI functions back PDFFactory,
// PDFDocumentImpl, PDFPageImpl and PDFSplashImpl. A plain renderer: it reads the file's page tree
// (page count, MediaBox/CropBox, Rotate, also from compressed object streams) and draws each
// page as a blank white page of that size.
package com.ralnemex.framework.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

class XpdfNative {

	private static class Page {
		float[] mediaBox;
		float[] cropBox;
		int rotate;
	}

	private static final Map<Integer, List<Page>> sDocs = new HashMap<Integer, List<Page>>();
	private static final Map<Integer, Page> sPages = new HashMap<Integer, Page>();
	private static final Map<Integer, Integer> sPageNums = new HashMap<Integer, Integer>();
	private static int sNextHandle = 1;

	private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
	private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");

	static void init(String configFileName) {
	}

	static void finalizeAll() {
	}

	/**
	 * 打开文件, 读出页树; 不是PDF或读不出页时返回0
	 */
	static synchronized int openFile(String filename, String ownerPassword) {
		// ownerPassword is ignored; xpdf uses it to open encrypted files.
		List<Page> pages;
		try {
			pages = readPages(Files.readAllBytes(new File(filename).toPath()));
		} catch (IOException e) {
			return 0;
		}
		if (pages == null || pages.isEmpty()) {
			return 0;
		}
		int handle = sNextHandle++;
		sDocs.put(handle, pages);
		return handle;
	}

	static synchronized boolean isOk(int docPtr) {
		return sDocs.containsKey(docPtr);
	}

	static synchronized int getNumberOfPages(int docPtr) {
		List<Page> pages = sDocs.get(docPtr);
		return pages == null ? 0 : pages.size();
	}

	static synchronized int getPagePtr(int docPtr, int pageNumber) {
		List<Page> pages = sDocs.get(docPtr);
		if (pages == null || pageNumber < 1 || pageNumber > pages.size()) {
			return 0;
		}
		int handle = sNextHandle++;
		sPages.put(handle, pages.get(pageNumber - 1));
		sPageNums.put(handle, pageNumber);
		return handle;
	}

	static synchronized void deleteDoc(int docPtr) {
		sDocs.remove(docPtr);
	}

	static synchronized Object getMediaBox(int pagePtr) {
		Page p = sPages.get(pagePtr);
		return p == null ? null : rect(p.mediaBox);
	}

	static synchronized Object getCropBox(int pagePtr) {
		Page p = sPages.get(pagePtr);
		return p == null ? null : rect(p.cropBox != null ? p.cropBox : p.mediaBox);
	}

	static synchronized int getRotate(int pagePtr) {
		Page p = sPages.get(pagePtr);
		return p == null ? 0 : p.rotate;
	}

	/**
	 * 页面内容不绘制: 位图整页填白
	 */
	static void drawPageSlice(int doc, int page, float zoom, int rotation, int x, int y, boolean renderComment, Bitmap bmp) {
		bmp.eraseColor(Color.WHITE);
	}

	private static PDFRect rect(float[] b) {
		return new PDFRect(Math.min(b[0], b[2]), Math.min(b[1], b[3]), Math.max(b[0], b[2]), Math.max(b[1], b[3]));
	}

	// ---- reading the page tree ----

	private static List<Page> readPages(byte[] data) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF")) {
			return null;
		}
		Map<Integer, String> objs = new HashMap<Integer, String>();
		Matcher m = OBJ.matcher(text);
		while (m.find()) {
			objs.put(Integer.parseInt(m.group(1)), m.group(2));
		}
		// objects packed in compressed object streams (PDF 1.5+)
		for (String body : new ArrayList<String>(objs.values())) {
			if (body.matches("(?s).*/Type\\s*/ObjStm.*")) {
				readObjStm(body, objs);
			}
		}
		Matcher root = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(text);
		String catalog = null;
		while (root.find()) {
			catalog = objs.get(Integer.parseInt(root.group(1)));
		}
		Integer pagesRef = catalog == null ? null : ref(catalog, "/Pages");
		if (pagesRef == null) {
			return null;
		}
		List<Page> pages = new ArrayList<Page>();
		walk(objs, pagesRef, null, null, 0, pages, 0);
		return pages;
	}

	private static void walk(Map<Integer, String> objs, int num, float[] media, float[] crop, int rotate, List<Page> out, int depth) {
		String node = dict(objs.get(num));
		if (node == null || depth > 64) {
			return;
		}
		float[] b = box(objs, node, "/MediaBox");
		if (b != null) {
			media = b;
		}
		b = box(objs, node, "/CropBox");
		if (b != null) {
			crop = b;
		}
		Matcher r = Pattern.compile("/Rotate\\s+(-?\\d+)").matcher(node);
		if (r.find()) {
			rotate = Integer.parseInt(r.group(1));
		}
		if (node.matches("(?s).*/Type\\s*/Pages\\b.*")) {
			String kids = array(objs, node, "/Kids");
			if (kids != null) {
				Matcher k = REF.matcher(kids);
				while (k.find()) {
					walk(objs, Integer.parseInt(k.group(1)), media, crop, rotate, out, depth + 1);
				}
			}
		} else {
			Page p = new Page();
			p.mediaBox = media != null ? media : new float[] { 0, 0, 612, 792 };
			p.cropBox = crop;
			p.rotate = ((rotate % 360) + 360) % 360;
			out.add(p);
		}
	}

	/** the dictionary part of an object (before any stream) */
	private static String dict(String body) {
		if (body == null) {
			return null;
		}
		int s = body.indexOf("stream");
		return s < 0 ? body : body.substring(0, s);
	}

	private static Integer ref(String dict, String key) {
		Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(dict);
		return m.find() ? Integer.parseInt(m.group(1)) : null;
	}

	/** the text between [ and ] of key's value, following an indirect reference */
	private static String array(Map<Integer, String> objs, String dict, String key) {
		Matcher m = Pattern.compile(Pattern.quote(key) + "\\s*\\[([^\\]]*)\\]").matcher(dict);
		if (m.find()) {
			return m.group(1);
		}
		Integer r = ref(dict, key);
		if (r != null && objs.get(r) != null) {
			Matcher a = Pattern.compile("\\[([^\\]]*)\\]").matcher(objs.get(r));
			if (a.find()) {
				return a.group(1);
			}
		}
		return null;
	}

	private static float[] box(Map<Integer, String> objs, String dict, String key) {
		String a = array(objs, dict, key);
		if (a == null) {
			return null;
		}
		String[] v = a.trim().split("\\s+");
		if (v.length != 4) {
			return null;
		}
		try {
			return new float[] { Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3]) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void readObjStm(String body, Map<Integer, String> objs) {
		Matcher n = Pattern.compile("/N\\s+(\\d+)").matcher(body);
		Matcher first = Pattern.compile("/First\\s+(\\d+)").matcher(body);
		int s = body.indexOf("stream");
		int e = body.lastIndexOf("endstream");
		if (!n.find() || !first.find() || s < 0 || e < s || !body.contains("/FlateDecode")) {
			return;
		}
		s += "stream".length();
		if (body.charAt(s) == '\r') {
			s++;
		}
		if (body.charAt(s) == '\n') {
			s++;
		}
		String content = inflate(body.substring(s, e).getBytes(StandardCharsets.ISO_8859_1));
		if (content == null) {
			return;
		}
		int count = Integer.parseInt(n.group(1));
		int off = Integer.parseInt(first.group(1));
		String[] head = content.substring(0, Math.min(off, content.length())).trim().split("\\s+");
		for (int i = 0; i < count && 2 * i + 1 < head.length; i++) {
			int num = Integer.parseInt(head[2 * i]);
			int from = off + Integer.parseInt(head[2 * i + 1]);
			int to = 2 * i + 3 < head.length ? off + Integer.parseInt(head[2 * i + 3]) : content.length();
			if (from <= to && to <= content.length() && !objs.containsKey(num)) {
				objs.put(num, content.substring(from, to));
			}
		}
	}

	private static String inflate(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				int len = inflater.inflate(buf);
				if (len == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, len);
			}
		} catch (java.util.zip.DataFormatException ex) {
			return null;
		} finally {
			inflater.end();
		}
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
