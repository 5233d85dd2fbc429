/*
 * Test screen that launches McvRecorderActivity. The record button passes the import path for the
 * static recName and pages type 1, falling back to a fixed course name when recName is empty; the
 * play button does nothing. The fields are static, so their values are shared by every instance
 * and outlive any single activity.
 */
package com.iflytek.mcv.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.utility.Utils;

public class TestActivity extends Activity {
	public static final String RECORD_FILE_NAME = "record_file_name";
	public static final int RECORD_REQUEST_CODE = 1;
	private static boolean bRecordOrPlay = true;
	private static boolean switch_to_h5_materail = false;
	private static boolean bLocalOrAir = true;
	private static String recName = "";
	private Button btnPlay = null;
	private Button btnRecord = null;
	private Button switchMaterial = null;
	private Button switchLocalOrNet = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Clearing the name on each create discards a name set through setRecName before this
		// point; only a name set afterward reaches the record click.
		recName = "";
		btnPlay = (Button) findViewById(R.id.btnplay);
		btnRecord = (Button) findViewById(R.id.btnRec);
		switchLocalOrNet = (Button) findViewById(R.id.local_or_air);
		switchMaterial = (Button) findViewById(R.id.switch_material);
		
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		btnRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TestActivity.this, McvRecorderActivity.class);
				
				
				// Covers both null and empty names.
				if(recName == null || "".equals(recName))
				{
					recName = "课件：源远流长的中华文化 - 最终版";
				}
				
				// Uses the single-argument getImportedUserPath, with no teacher id.
				String path = Utils.getImportedUserPath(recName);
				intent.putExtra("load_file_path", path);
				intent.putExtra("load_pages_type", 1);
				
				startActivity(intent);
		        
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Flips the shared flag on every stop.
		bRecordOrPlay = !bRecordOrPlay;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu1);
		return true;
	}
	/**
	 * Static accessors, so another class can set the course name that the next record click uses.
	 */
	public static String getRecName() {
		return recName;
	}
	public static void setRecName(String recName) {
		TestActivity.recName = recName;
	}

}
