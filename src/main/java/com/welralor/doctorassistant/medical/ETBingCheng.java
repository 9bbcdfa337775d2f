/*
 * Creates or edits one Bingcheng course entry and its media. onCreate takes the entry from the
 * intent or makes a new one keyed by the current time, appends the add cell to its media list, may
 * preload media according to the intent's type, and requests the category menus. The media grid,
 * the category dialog and the child activities (camera, video recorder, album, patient picker,
 * reminder) all write into the same medias list and bingcheng object, and onActivityResult
 * refreshes the grid after each result. acceptClicked removes the add cell, copies the form into
 * bingcheng, replaces the entry and its media in the db, broadcasts the update when editing, and
 * syncs on a worker thread.
 */
package com.welralor.doctorassistant.medical;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.entitis.Menu;
import com.welralor.doctorassistant.entitis.UserEnt;
import com.welralor.doctorassistant.imagescan.ScanActivity;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.vcamera.MediaRecorderActivity;
import com.welralor.doctorassistant.view.ScanManyMediaActivity;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Course-entry editor: summary, media (pictures, video, recorded sound), categories, patient and
 * reminder. Save keeps the entry in the local db as pending (col4 1) and starts the sync.
 */
public class ETBingCheng extends Activity implements TopActionBarView.OnAcceptListener,
		AddMedicalMediaAdapter.OnAddClickListener {
	private static final String getMenusUrl = "http://api.example/Api/bingcheng/menus.json?uid=";
	/**
	 * Request codes matched in onActivityResult, separate from the result codes each branch
	 * checks.
	 */
	private static final int getMenusMsg = 97;
	private static final int takePicRes = 99;
	private static final int addMediaRes = 12;
	private static final int selectPatientRes = 10;
	private static final int addTixingRes = 11;
	/** Titles of the reminder repeat codes 0 to 5, as AddTixingActivity shows them. */
	private static final String[] repeatTitles = { "仅一次", "每天", "每周", "每月", "每年", "从不" };
	private boolean isEdit;
	/**
	 * Passed through to the media viewer and the UPDATE_BINGCHENG broadcast; it is -1 when the
	 * caller gave none.
	 */
	private int selectIndex;
	private Bingcheng bingcheng;
	/**
	 * The entry's own media list when it has one, so changes here change bingcheng's list too. The
	 * add cell stays its last element until save.
	 */
	private List<Media> medias;
	/** The "add" cell, always last in the grid. */
	private Media addCell = new Media();
	private List<Menu> allMenus = new ArrayList<Menu>();
	/**
	 * Chosen categories. The adapter holds this same list, so it is cleared and refilled, never
	 * replaced.
	 */
	private List<Menu> selectMenus = new ArrayList<Menu>();
	private AddMedicalMediaAdapter addMedicalMediaAdapter;
	private BingchengMenuAdapter bingchengMenuAdapter;
	private EditText etsound_shuoming;
	private TextView etsound_patient_tv, etsound_inspect_tixing_desc_tv1, etsound_inspect_tixing_time_repeat_tv1;
	private CheckBox etsound_inspect_tixing_ckb;
	private View etsound_sound_bowen_rl;
	private Chronometer etsound_chronometer;
	private MediaRecorder mediaRecorder;
	/**
	 * Target files of the current recording and of the camera shot. Each is set just before its
	 * capture starts and read when the capture ends.
	 */
	private File soundFile, picFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.et_bingcheng);
		Intent intent = getIntent();
		isEdit = intent.getBooleanExtra("isEdit", false);
		selectIndex = intent.getIntExtra("selectIndex", -1);
		bingcheng = (Bingcheng) intent.getSerializableExtra("bingcheng");
		// currentTime is the key that links the entry to its media rows, so it is set once here
		// and kept when editing.
		if (bingcheng == null) {
			bingcheng = new Bingcheng();
			bingcheng.setCurrentTime(System.currentTimeMillis());
			bingcheng.setDtime(TCommUtil.getTime3());
			bingcheng.setPid(intent.getStringExtra("pid"));
			bingcheng.setNickName(intent.getStringExtra("pname"));
		}
		// uid is taken from the entry, else from the intent, else from the stored config value.
		if (TCommUtil.isNull(bingcheng.getUid())) {
			bingcheng.setUid(TCommUtil.isNull(intent.getStringExtra("uid")) ? TCommUtil.getConfigValueByKey(this, "uid")
					: intent.getStringExtra("uid"));
		}
		medias = bingcheng.getMediaList() == null ? new ArrayList<Media>() : bingcheng.getMediaList();
		addCell.setType("5");
		// The add cell is appended after any existing media, so it ends up last.
		medias.add(addCell);
		// type chooses preloaded content. 5 brings a list of album paths; 2 or 4 brings one file
		// path and is used as the media type; 3 starts recording after the views exist; other
		// values add nothing.
		int type = intent.getIntExtra("type", 0);
		if (type == 5) {
			addImages(intent.getStringArrayListExtra("imagePath"));
		} else if (type == 2 || type == 4) {
			addMedia(type + "", intent.getStringExtra("imagePath"));
		}
		initViews();
		// Recording drives the chronometer and the wave view, so it starts only after initViews.
		if (type == 3) {
			startSound();
		}
		// Menus are requested for the entry's uid, and the reply is handled in handler under
		// getMenusMsg.
		NetUtils.getNetUtils().sendNetContent2Msg(getMenusUrl + bingcheng.getUid(), null, handler, this, getMenusMsg);
		registerReceiver(deleteMediaReceiver, new IntentFilter("DELETE_MEDIA"), Context.RECEIVER_EXPORTED);
	}

	private void initViews() {
		TopActionBarView et_medical_top_layout = (TopActionBarView) findViewById(R.id.et_medical_top_layout);
		et_medical_top_layout.setMiddleTitle(isEdit ? "编辑病程" : "新建病程");
		et_medical_top_layout.setRightBtnTitle("保存");
		et_medical_top_layout.setOnAcceptListener(this);
		etsound_shuoming = (EditText) findViewById(R.id.etsound_shuoming);
		etsound_shuoming.setText(bingcheng.getSummary());
		((TextView) findViewById(R.id.etsound_inspect_time_tv2)).setText(bingcheng.getDtime());
		GridView et_medical_media_lists = (GridView) findViewById(R.id.et_medical_media_lists);
		addMedicalMediaAdapter = new AddMedicalMediaAdapter(this, medias);
		addMedicalMediaAdapter.setOnAddClickListener(this);
		et_medical_media_lists.setAdapter(addMedicalMediaAdapter);
		GridView etsound_addcat = (GridView) findViewById(R.id.etsound_addcat);
		bingchengMenuAdapter = new BingchengMenuAdapter(this, selectMenus);
		etsound_addcat.setAdapter(bingchengMenuAdapter);
		etsound_patient_tv = (TextView) findViewById(R.id.etsound_patient_tv);
		etsound_patient_tv.setText(bingcheng.getNickName());
		etsound_inspect_tixing_ckb = (CheckBox) findViewById(R.id.etsound_inspect_tixing_ckb);
		// The reminder box starts checked only when topen is "1".
		etsound_inspect_tixing_ckb.setChecked("1".equals(bingcheng.getTopen()));
		etsound_inspect_tixing_desc_tv1 = (TextView) findViewById(R.id.etsound_inspect_tixing_desc_tv1);
		etsound_inspect_tixing_time_repeat_tv1 = (TextView) findViewById(R.id.etsound_inspect_tixing_time_repeat_tv1);
		showTixing();
		etsound_sound_bowen_rl = findViewById(R.id.etsound_sound_bowen_rl);
		etsound_chronometer = (Chronometer) findViewById(R.id.etsound_chronometer);
		ClickListeners clickListeners = new ClickListeners();
		findViewById(R.id.etsound_cat_rl).setOnClickListener(clickListeners);
		findViewById(R.id.etsound_add_patient_rl).setOnClickListener(clickListeners);
		findViewById(R.id.etsound_inspect_tixing_rl).setOnClickListener(clickListeners);
		findViewById(R.id.etsound_finish).setOnClickListener(clickListeners);
		findViewById(R.id.etsound_cancel).setOnClickListener(clickListeners);
	}

	private class ClickListeners implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.etsound_cat_rl:
				chooseMenus();
				break;
			case R.id.etsound_add_patient_rl:
				startActivityForResult(new Intent(ETBingCheng.this, SelectPatientActivity.class), selectPatientRes);
				break;
			case R.id.etsound_inspect_tixing_rl:
				Intent intent = new Intent(ETBingCheng.this, AddTixingActivity.class);
				intent.putExtra("desc", bingcheng.getTixingDesc());
				intent.putExtra("repeat", bingcheng.getTperc());
				intent.putExtra("repeatTitle", getRepeatTitle());
				intent.putExtra("time", bingcheng.getTdate());
				startActivityForResult(intent, addTixingRes);
				break;
			case R.id.etsound_finish:
				stopSound(true);
				break;
			case R.id.etsound_cancel:
				stopSound(false);
				break;
			default:
				break;
			}
		}
	}

	private String getRepeatTitle() {
		try {
			// tperc is an index into repeatTitles, so "2" gives 每周. A missing, non-numeric or
			// out-of-range value gives an empty title.
			return repeatTitles[Integer.parseInt(bingcheng.getTperc())];
		} catch (Exception e) {
			return "";
		}
	}

	private void showTixing() {
		etsound_inspect_tixing_desc_tv1.setText(bingcheng.getTixingDesc());
		// The time and repeat title are shown only when a reminder time is set; tdate is the
		// seconds timestamp written in onActivityResult.
		etsound_inspect_tixing_time_repeat_tv1.setText(TCommUtil.isNull(bingcheng.getTdate()) ? ""
				: TCommUtil.TimeStamp2Date3(bingcheng.getTdate()) + " " + getRepeatTitle());
	}

	/**
	 * Puts a media file of the given type before the "add" cell. A video's thumbnail is the
	 * picture getEmptyThumbFile names.
	 */
	private void addMedia(String type, String path) {
		Media media = new Media();
		media.setType(type);
		media.setUid(bingcheng.getUid());
		media.setCurrentTime(bingcheng.getCurrentTime());
		media.setLocalurl(path);
		// weburl holds just the file name, while localurl keeps the full path.
		media.setWeburl(new File(path).getName());
		if (type.equals("4")) {
			media.setThumpic(FileUtilss.getEmptyThumbFile(new File(path)).getName());
		}
		// Inserting at size minus one keeps the add cell last: [a, add] becomes [a, new, add].
		medias.add(medias.size() - 1, media);
	}

	/**
	 * Album pictures are copied into the media dir under new names, so that their names, which are
	 * also their upload keys, cannot clash.
	 */
	private void addImages(List<String> paths) {
		// One Date is shared by the whole batch and the loop index is passed along, so files from
		// the same pick get distinct names.
		Date date = new Date();
		for (int i = 0; i < paths.size(); i++) {
			File file = FileUtilss.getNewDateNameFile(this, 2, date, i);
			try {
				FileUtilss.transferCopy(new File(paths.get(i)), file);
				addMedia("2", file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void addClick(Media media) {
		// Tapping a real media opens the viewer over the whole list, add cell included. Only the
		// add cell, type 5, opens the source menu.
		if (!media.getType().equals("5")) {
			bingcheng.setMediaList(medias);
			Intent intent = new Intent(this, ScanManyMediaActivity.class);
			intent.putExtra("bingcheng", bingcheng);
			intent.putExtra("index", medias.indexOf(media));
			intent.putExtra("selectIndex", selectIndex);
			startActivity(intent);
			return;
		}
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "录像", "相册", "录音" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The camera writes into picFile, and onActivityResult adds the file
							// only if it has content.
							picFile = FileUtilss.getNewDateNameFile(getApplicationContext(), 2, new Date());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
							startActivityForResult(intent, takePicRes);
							break;
						case 1:
							startActivityForResult(new Intent(ETBingCheng.this, MediaRecorderActivity.class)
									.putExtra("add", true), addMediaRes);
							break;
						case 2:
							// With add true, ScanActivity returns the chosen paths as result 100
							// instead of opening a new editor.
							startActivityForResult(new Intent(ETBingCheng.this, ScanActivity.class)
									.putExtra("add", true), addMediaRes);
							break;
						case 3:
							startSound();
							break;
						}
					}
				}).show();
	}

	private void startSound() {
		// Records AAC audio in an MPEG-4 container to a new dated file.
		soundFile = FileUtilss.getNewDateNameFile(getApplicationContext(), 3, new Date());
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(soundFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			etsound_sound_bowen_rl.setVisibility(View.VISIBLE);
			etsound_chronometer.setBase(SystemClock.elapsedRealtime());
			etsound_chronometer.start();
		} catch (Exception e) {
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * Ends the recording; "完成" keeps the file as a sound media, "取消" deletes it.
	 */
	private void stopSound(boolean keep) {
		// With no recording running this does nothing, so save and back can call it either way.
		if (mediaRecorder == null) {
			return;
		}
		etsound_chronometer.stop();
		etsound_sound_bowen_rl.setVisibility(View.GONE);
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;
		if (keep) {
			addMedia("3", soundFile.getAbsolutePath());
			addMedicalMediaAdapter.notifyDataSetChanged();
		} else {
			soundFile.delete();
		}
	}

	private void chooseMenus() {
		// The dialog state is built from allMenus, and each box is pre-ticked when its menu is
		// already selected.
		String[] titles = new String[allMenus.size()];
		final boolean[] checks = new boolean[allMenus.size()];
		for (int i = 0; i < allMenus.size(); i++) {
			titles[i] = allMenus.get(i).getTitle();
			checks[i] = selectMenus.contains(allMenus.get(i));
		}
		new AlertDialog.Builder(this).setTitle("选择分类")
				.setMultiChoiceItems(titles, checks, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Ticks change only this local array. selectMenus changes on 确定, so 取消
						// discards the ticks.
						checks[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectMenus.clear();
						for (int i = 0; i < checks.length; i++) {
							if (checks[i]) {
								selectMenus.add(allMenus.get(i));
							}
						}
						bingchengMenuAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == getMenusMsg) {
				ArrayList<Menu> menus = NetUtils.getNetUtils().getMenus((String) msg.obj, ETBingCheng.this);
				// A null parse result leaves both the menus and the selection unchanged.
				if (menus == null) {
					return;
				}
				allMenus = menus;
				// menulist holds the chosen ids as "3,7,".
				selectMenus.clear();
				for (Menu menu : allMenus) {
					// The leading comma bounds every id on both sides: ",3,7," matches mid 7
					// through ",7,", but mid 37 finds no ",37,". A null menulist selects nothing.
					if (("," + bingcheng.getMenulist()).contains("," + menu.getMid() + ",")) {
						selectMenus.add(menu);
					}
				}
				bingchengMenuAdapter.notifyDataSetChanged();
			}
		}
	};

	private BroadcastReceiver deleteMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Media deleted = (Media) intent.getSerializableExtra("media");
			for (Media media : medias) {
				// Matched by local path, because the broadcast carries a separate deserialized
				// copy of the media.
				if (media.getLocalurl() != null && media.getLocalurl().equals(deleted.getLocalurl())) {
					medias.remove(media);
					addMedicalMediaAdapter.notifyDataSetChanged();
					// Leaving the loop right after remove keeps the for-each from stepping on over
					// the changed list.
					break;
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case takePicRes:
			// The shot is added only when the camera was not cancelled and the file has content.
			if (resultCode != RESULT_CANCELED && picFile.length() != 0) {
				addMedia("2", picFile.getAbsolutePath());
			}
			break;
		case addMediaRes:
			// Result 100 carries a list of album paths to copy in; RESULT_OK carries one video
			// path.
			if (resultCode == 100) {
				addImages(data.getStringArrayListExtra("imagePath"));
			} else if (resultCode == RESULT_OK) {
				addMedia("4", data.getStringExtra("imagePath"));
			}
			break;
		case selectPatientRes:
			if (resultCode == 10) {
				UserEnt userEnt = (UserEnt) data.getSerializableExtra("selectUser");
				bingcheng.setPid(userEnt.getPid());
				// Shows the nickname when it is set, else the patient's name.
				bingcheng.setNickName(TCommUtil.isNull(userEnt.getNickname()) ? userEnt.getName() : userEnt.getNickname());
				etsound_patient_tv.setText(bingcheng.getNickName());
			}
			break;
		case addTixingRes:
			if (resultCode == 11) {
				bingcheng.setTixingDesc(data.getStringExtra("desc"));
				bingcheng.setTperc(data.getStringExtra("repeat"));
				// If parsing fails, tdate keeps its old value, while desc, repeat and the checkbox
				// are still updated.
				try {
					// The reminder time is kept as a timestamp in seconds, the form the server and
					// AddTixingActivity's "time" extra take.
					bingcheng.setTdate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(data.getStringExtra("time")).getTime() / 1000 + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				etsound_inspect_tixing_ckb.setChecked(true);
				showTixing();
			}
			break;
		}
		// Runs after every result, so any media added above appears in the grid.
		addMedicalMediaAdapter.notifyDataSetChanged();
	}

	@Override
	public void acceptClicked() {
		// A running recording is kept as media before the list is saved.
		stopSound(true);
		// The add cell must be removed before the list is saved as media rows.
		medias.remove(addCell);
		bingcheng.setSummary(etsound_shuoming.getText().toString());
		bingcheng.setMediaList(medias);
		bingcheng.setTopen(etsound_inspect_tixing_ckb.isChecked() ? "1" : "0");
		String menulist = "";
		String col1 = "";
		for (Menu menu : selectMenus) {
			menulist = menulist + menu.getMid() + ",";
			// For example, menus 3 "A" and 7 "B" give menulist "3,7," and col1 ",A,B", which is
			// trimmed below to "A,B".
			col1 = col1 + "," + menu.getTitle();
		}
		bingcheng.setMenulist(menulist);
		bingcheng.setCol1(col1.length() > 0 ? col1.substring(1) : col1);
		// Pending until the sync has sent it.
		bingcheng.setCol4(1);
		try {
			DbUtils db = TCommUtil.getDb(this);
			// An entry already in the db, with a non-zero id, is deleted and saved again rather
			// than updated.
			if (bingcheng.getId() != 0) {
				db.delete(bingcheng);
			}
			db.save(bingcheng);
			// Every media row with this currentTime is replaced by the current list, so media
			// removed in the editor also leave the db.
			db.delete(Media.class, WhereBuilder.b("currentTime", "=", bingcheng.getCurrentTime()));
			db.saveAll(medias);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only edits announce the saved entry and selectIndex within the app through
		// UPDATE_BINGCHENG.
		if (isEdit) {
			Intent intent = new Intent("UPDATE_BINGCHENG");
			intent.putExtra("bingcheng", bingcheng);
			intent.putExtra("selectIndex", selectIndex);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		// The thread uses the application context because this activity finishes right after
		// starting it.
		final Context context = getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				TCommUtil.sync(context, "保存");
				// 今天的提醒可能刚改过
				TCommUtil.setTixingDays(context);
			}
		}).start();
		finish();
	}

	@Override
	public void backClicked() {
		// Back discards any recording in progress and leaves without saving.
		stopSound(false);
		finish();
	}

	@Override
	public void netClicked() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(deleteMediaReceiver);
	}
}
