package com.jaldetec.app.libpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Two JPEG pages make a PDF whose xref, stream lengths, startxref and image references a reader can follow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgPagePdfCreatorTest {

	@Test
	public void jpegPagesMakeReadablePdf() throws Exception {
		Bitmap b = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, jpg);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.pdf");
		// Page width and height match the 96x64 bitmap.
		ImgPagePdfCreator pdf = new ImgPagePdfCreator(96, 64, "test", f.getPath(), 2, "t", "a");
		pdf.addImg(jpg.toByteArray());
		pdf.addImg(jpg.toByteArray());
		pdf.buildPdfEOF();

		// ISO-8859-1 maps each byte to one char, so string indices equal the byte offsets that
		// xref and /Length count.
		String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(s.startsWith("%PDF-1.4\n") && s.endsWith("%%EOF\n"));
		int xref = Integer.parseInt(find(s, "startxref\n(\\d+)\n%%EOF\n$"));
		// Size 12 means free object 0 plus objects 1 to 11.
		assertTrue(s.startsWith("xref\n0 12\n0000000000 65535 f \n", xref));
		for (int i = 1; i <= 11; i++) {
			// "xref\n0 12\n" is 10 chars and each entry is 20 bytes, so entry i lies at xref + 10
			// + 20 * i. For example, entry 1 spans xref + 30 to xref + 50.
			String entry = s.substring(xref + 10 + 20 * i, xref + 10 + 20 * (i + 1));
			assertTrue(entry.endsWith(" 00000 n \n"));
			int at = Integer.parseInt(entry.substring(0, 10));
			assertTrue("object " + i, s.startsWith(i + " 0 obj\n", at));
			// For a stream object, exactly /Length bytes after "stream\n" must reach endstream,
			// with one optional newline between.
			Matcher m = Pattern.compile("^" + i + " 0 obj\n<<[^>]*/Length (\\d+)[^>]*>>\\s*stream\n").matcher(s.substring(at));
			if (m.find()) {
				int end = at + m.end() + Integer.parseInt(m.group(1));
				assertTrue("stream " + i, s.substring(end).matches("(?s)\n?endstream\nendobj\n.*"));
			}
		}
		assertTrue(s.contains("trailer\n<</Size 12\n/Root 1 0 R\n/Info 9 0 R\n"));
		// page 6 draws its image object 11 under the name its resources give it
		assertEquals("6", find(s, "/Kids\\[3 0 R (\\d+) 0 R\\]"));
		assertEquals("11", find(s, "7 0 obj\n<<\n/XObject<</img6 (\\d+) 0 R>>"));
		assertTrue(s.contains("/img6 Do"));
		// /Length equal to the JPEG size with DCTDecode means the JPEG bytes are embedded as they
		// are.
		assertTrue(s.contains("11 0 obj\n<</Type/XObject/ColorSpace/DeviceRGB/Subtype/Image/BitsPerComponent 8/Width 96/Length " + jpg.size() + "/Height 64/Filter/DCTDecode>>stream\n"));
	}

	private static String find(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		assertTrue(regex, m.find());
		return m.group(1);
	}
}
