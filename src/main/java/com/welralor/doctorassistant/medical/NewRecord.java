/*
 * Offers the ways to add a record for one patient: text, a camera photo, video, sound or scanned
 * photos. The pid, uid, did, pname and isMain values read from the launching intent are passed on
 * to whichever screen the user picks. This screen then closes itself, except on the camera path.
 * The camera path has the system camera write into a new file from FileUtilss and keeps that File
 * across recreation through the saved state. When the camera returns, onActivityResult passes the
 * file's path to ETBingCheng if the file holds any bytes.
 */
package com.welralor.doctorassistant.medical;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.imagescan.ScanActivity;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.vcamera.MediaRecorderActivity;

import java.io.File;
import java.util.Date;

public class NewRecord extends Activity {
	private String pid;
	private String uid;
	private int did;
	private boolean isMain = false;
	private String pname;
	/**
	 * Request code passed to startActivityForResult in takePic and checked in onActivityResult to
	 * recognise the camera's answer.
	 */
	private static final int takePicRes = 99;
	private Date date;
	/**
	 * Set by getNewFile before the camera starts, or restored in onCreate after recreation;
	 * onActivityResult reads its length.
	 */
	private File picFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinzeng);
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		uid = intent.getStringExtra("uid");
		// Falls back to -1 when the launching intent carries no did extra.
		did = intent.getIntExtra("did", -1);
		isMain = intent.getBooleanExtra("isMain", false);
		pname = intent.getStringExtra("pname");
		// Recreated while the camera was in front: the photo's file comes back from the saved state.
		if (savedInstanceState != null) {
			picFile = (File) savedInstanceState.getSerializable("picFile");
		}
		initViews();

	}

	private void initViews() {
		// A single listener instance serves every button here and branches on the clicked view's
		// id.
		ClickListeners clickListeners = new ClickListeners();
		((Button) findViewById(R.id.xinzeng_text)).setOnClickListener(clickListeners);
		((Button) findViewById(R.id.xinzeng_pic)).setOnClickListener(clickListeners);
		((Button) findViewById(R.id.xinzeng_video)).setOnClickListener(clickListeners);
		((Button) findViewById(R.id.xinzeng_sound)).setOnClickListener(clickListeners);
		((Button) findViewById(R.id.xinzeng_photos)).setOnClickListener(clickListeners);
		findViewById(R.id.xinzeng_tl).setOnClickListener(clickListeners);
		findViewById(R.id.xinzeng_top).setOnClickListener(clickListeners);
	}

	private class ClickListeners implements View.OnClickListener {
		/**
		 * Reused across clicks, but each branch that starts a screen builds a new Intent before
		 * filling it.
		 */
		private Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both the top area and xinzeng_tl only close the screen, with no result.
			case R.id.xinzeng_top:
			case R.id.xinzeng_tl:
				finish();
				break;
			case R.id.xinzeng_text:
				intent = new Intent(NewRecord.this, ETTextRec.class);
				intent.putExtra("pid", pid);
				intent.putExtra("uid", uid);
				intent.putExtra("did", did);
				intent.putExtra("isMain", isMain);
				intent.putExtra("pname", pname);
				intent.putExtra("doWhat", 95);
				startActivity(intent);
				NewRecord.this.finish();
				break;
			case R.id.xinzeng_pic:
				takePic();
				break;
			case R.id.xinzeng_video:
				intent = new Intent(NewRecord.this, MediaRecorderActivity.class);
				intent.putExtra("pid", pid);
				intent.putExtra("uid", uid);
				intent.putExtra("did", did);
				// Each branch sends its own type value: 4 here, 3 for sound, 5 for scanned photos
				// and 2 for the camera photo in onActivityResult.
				intent.putExtra("type", 4);
				intent.putExtra("pname", pname);
				intent.putExtra("add", false);
				startActivity(intent);
				NewRecord.this.finish();
				break;
			case R.id.xinzeng_sound:
				intent = new Intent(NewRecord.this, ETBingCheng.class);
				intent.putExtra("pid", pid);
				intent.putExtra("uid", uid);
				intent.putExtra("did", did);
				intent.putExtra("pname", pname);
				intent.putExtra("isMain", isMain);
				intent.putExtra("type", 3);
				startActivity(intent);
				NewRecord.this.finish();
				break;
			case R.id.xinzeng_photos:
				intent = new Intent(NewRecord.this, ScanActivity.class);
				intent.putExtra("pid", pid);
				intent.putExtra("uid", uid);
				intent.putExtra("did", did);
				intent.putExtra("pname", pname);
				intent.putExtra("isMain", isMain);
				intent.putExtra("type", 5);
				intent.putExtra("add", false);
				startActivity(intent);
				NewRecord.this.finish();
				break;

			default:
				break;
			}
			// Runs after every click, including the camera and default cases, where this screen
			// does not finish.
			overridePendingTransition(0,
					R.anim.slide_out_bottom);
		}

	}

	private void takePic() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imgUri = Uri.fromFile(getNewFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				imgUri);
		startActivityForResult(intent, takePicRes);
	}

	/**
	 * Keeps the file in picFile (and the saved state) because onActivityResult reads it to find the
	 * photo the camera wrote.
	 */
	private File getNewFile() {
		date = new Date();
		picFile = FileUtilss.getNewDateNameFile(getApplicationContext(), 2, date);
		return picFile;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a recreated activity would have no picFile when the camera's result
		// arrives.
		outState.putSerializable("picFile", picFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for any other request code are ignored.
		if (requestCode == takePicRes) {
			// File.length() gives 0 both for an empty file and for one that does not exist, so a
			// capture that wrote nothing closes this screen.
			if (picFile.length() != 0) {
				// With a non-empty file but a cancelled result, nothing happens and this screen
				// stays open.
				if (resultCode != RESULT_CANCELED) {
					Intent intent = new Intent(NewRecord.this, ETBingCheng.class);
					intent.putExtra("imagePath", picFile.getAbsolutePath());
					intent.putExtra("pid", pid);
					intent.putExtra("uid", uid);
					intent.putExtra("pname", pname);
					intent.putExtra("isMain", isMain);
					intent.putExtra("type", 2);
					startActivity(intent);
					finish();
				}
			}else{
				finish();
			}
		}
	}
}
