/*
 * Shows the device's image folders as a grid, opens one folder's pictures, and forwards the
 * pictures chosen there. A background thread queries the media store for image paths, newest
 * first, and groups them by parent folder name in first-seen order. The result is posted to the
 * main thread, which replaces groups and folders and refreshes the adapter. Tapping a folder sends
 * its paths to ShowImageActivity with request code 100. onActivityResult then either returns the
 * chosen paths to the caller or opens ETBingCheng with them, and finishes in both cases.
 */
package com.welralor.doctorassistant.imagescan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.medical.ETBingCheng;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Image folders of the device. A folder opens ShowImageActivity; the chosen paths go to
 * ETBingCheng, or back to the caller with result 100 when it was started with "add" true.
 */
public class ScanActivity extends Activity implements TopActionBarView.OnAcceptListener {
	private static final int scanOkMsg = 97;
	/**
	 * Maps a folder name to its image paths. Insertion order is kept, so the folder of the most
	 * recently modified image comes first.
	 */
	private LinkedHashMap<String, ArrayList<String>> groups = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Keys of groups as a list, so a grid position maps to a folder name. Both fields are replaced
	 * together on the main thread.
	 */
	private List<String> folders = new ArrayList<String>();
	private GroupAdapter groupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_main);
		TopActionBarView scan_main_top_layout = (TopActionBarView) findViewById(R.id.scan_main_top_layout);
		scan_main_top_layout.setMiddleTitle("相册");
		scan_main_top_layout.setRightBtnVisible(View.GONE);
		scan_main_top_layout.setOnAcceptListener(this);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		groupAdapter = new GroupAdapter();
		gridView.setAdapter(groupAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ScanActivity.this, ShowImageActivity.class);
				// The position indexes folders, which mirrors the key order of groups.
				intent.putStringArrayListExtra("data", groups.get(folders.get(position)));
				startActivityForResult(intent, 100);
			}
		});
		getImages();
	}

	/**
	 * Reads the images of the media store on a thread and groups them by folder.
	 */
	private void getImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads only the file path column, sorted by modification time descending.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " desc");
				LinkedHashMap<String, ArrayList<String>> temps = new LinkedHashMap<String, ArrayList<String>>();
				while (cursor != null && cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Grouping uses only the parent directory's name, so two directories with the
					// same name on different paths share one group.
					String folder = new File(path).getParentFile().getName();
					if (temps.get(folder) == null) {
						temps.put(folder, new ArrayList<String>());
					}
					temps.get(folder).add(path);
				}
				if (cursor != null) {
					cursor.close();
				}
				// The map is built locally and handed over whole, so this thread never touches the
				// fields the adapter reads.
				handler.obtainMessage(scanOkMsg, temps).sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == scanOkMsg) {
				// The adapter reads groups and folders directly, so they are swapped here on the
				// main thread before it is notified.
				groups = (LinkedHashMap<String, ArrayList<String>>) msg.obj;
				folders = new ArrayList<String>(groups.keySet());
				groupAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a send with at least one picture leaves the folders.
		if (requestCode != 100 || resultCode != 100 || data == null
				|| data.getStringArrayListExtra("imagePath") == null
				|| data.getStringArrayListExtra("imagePath").size() == 0) {
			return;
		}
		// When started with add true, as ETBingCheng's album choice does, the paths go back as
		// result 100 in the same intent; otherwise a new course entry is opened.
		if (getIntent().getBooleanExtra("add", false)) {
			setResult(100, data);
		} else {
			Intent intent = new Intent(this, ETBingCheng.class);
			// Copies all extras this activity was started with, so whatever the caller passed,
			// such as pid or type, reaches ETBingCheng; then the chosen paths are added.
			intent.putExtras(getIntent());
			intent.putStringArrayListExtra("imagePath", data.getStringArrayListExtra("imagePath"));
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void acceptClicked() {
	}

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void netClicked() {
	}

	/**
	 * Folder cells show the folder's first picture as a cover, the folder name and the picture
	 * count.
	 */
	private class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(ScanActivity.this).inflate(R.layout.grid_group_item, null);
			// Every list in groups has at least one path, because a list is only created right
			// before a path is added, so get(0) always finds an element.
			List<String> paths = groups.get(folders.get(position));
			((ImageView) view.findViewById(R.id.group_image)).setImageBitmap(TCommUtil.loadScaleBitmap(paths.get(0), 10));
			((TextView) view.findViewById(R.id.group_title)).setText(folders.get(position));
			((TextView) view.findViewById(R.id.group_count)).setText(paths.size() + "");
			return view;
		}
	}
}
