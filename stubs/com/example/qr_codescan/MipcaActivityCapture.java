// Stand-in for the QR code scanner activity of the qr_codescan library (camera + zxing decoder),
// which is not rebuilt here. It decodes nothing: it hands back a scan text only when the starting
// intent carries one under "result" (as a test may give it); otherwise it ends with no result.
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = getIntent().getStringExtra("result");
		if (result != null) {
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			setResult(RESULT_OK, new Intent().putExtras(bundle));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
