/*
 * Carries one screen frame as JPEG bytes under code -61421 and decodes them back into a Bitmap.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaldetec.net.NetDataFile;

import java.io.ByteArrayOutputStream;

public class Data_ScreenFetcherFrame extends NetDataFile 
{
	public Data_ScreenFetcherFrame() {super(-61421);}
	
	public Data_ScreenFetcherFrame(Bitmap frame, int quality) 
	{
		super(-61421);
		if (frame != null)
		{
			// Clamps quality to 20..100, so 150 becomes 100 and 5 becomes 20.
			if (quality > 100)
				quality = 100;
			else if (quality < 20)
				quality = 20;
			try
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				frame.compress(Bitmap.CompressFormat.JPEG, quality, os);
				setData(os.toByteArray());
				os.close();
			}
			catch (Exception e) {e.printStackTrace();}
		}
	}

	public Bitmap getFrame()
	{
		byte[] data = getData();
		// decodeByteArray returns null if the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
