// Stand-in for the QR code scanner activity of the qr_codescan library (camera + zxing decoder),
// which is not rebuilt here. It decodes nothing and ends with no result.
package com.example.qr_codescan;

import android.app.Activity;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
