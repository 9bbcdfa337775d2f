/*
 * Lets the user pick one patient from those stored locally for the current uid and returns it to
 * the caller with result code 10 and a "selectUser" extra. A background thread loads the rows,
 * keeps the first entry for each pid, then builds the adapter on the UI thread. The chosen patient
 * is kept in each entity's isTalk field. A row tap sets it to "1" on that row and "0" on all
 * others, and the accept button returns the first row marked "1". A patient created through
 * AddPatient is returned straight away, without going back to the list.
 */
package com.welralor.doctorassistant.medical;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.UserEnt;
import com.welralor.doctorassistant.patient.AddPatient;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SelectPatientActivity extends Activity implements
		TopActionBarView.OnAcceptListener {
	ListView listView;
	/**
	 * Null until the background load assigns it. The same list is handed to the adapter, so
	 * changes to isTalk show up after notifyDataSetChanged.
	 */
	List<UserEnt> userEnts;
	SelectPatientAdapter selectPatientAdapter;
	ProgressBar my_progress_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_patient);
		TopActionBarView select_patient_top_layout = (TopActionBarView) findViewById(R.id.select_patient_top_layout);
		select_patient_top_layout.setMiddleTitle("选择患者");
		select_patient_top_layout.setRightBtnTitle("完成");
		select_patient_top_layout.setOnAcceptListener(this);

		my_progress_bar = (ProgressBar) findViewById(R.id.my_progress_bar);
		my_progress_bar.setVisibility(View.VISIBLE);

		Button select_patient_add_btn = (Button) findViewById(R.id.select_patient_add_btn);
		select_patient_add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectPatientActivity.this,
						AddPatient.class);
				intent.putExtra("isBingcheng", true);
				// Request code 100; onActivityResult also needs AddPatient to answer with result
				// code 100.
				startActivityForResult(intent, 100);
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		getData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection lives in the entities rather than in the ListView's choice mode;
				// setOther clears every other row so only one stays marked.
				userEnts.get(position).setIsTalk("1");
				setOther(position);
				selectPatientAdapter.notifyDataSetChanged();
			}
		});
	}

	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String uid = TCommUtil.getConfigTimeValueByKey(
							SelectPatientActivity.this, "uid");
					List<UserEnt> temps = TCommUtil
							.getDb(SelectPatientActivity.this)
							.findAll(
									Selector.from(UserEnt.class)
											.where("uid", "=", uid)
											.and("col3", "=", null));
					// A null from findAll becomes an empty list, so the loop and the adapter still
					// work.
					if (temps == null) {
						temps = new ArrayList<UserEnt>();
					}
					// Assigned before the loop because isContain scans it while it grows. For pids
					// A, B, A the list ends as A, B.
					userEnts = new ArrayList<UserEnt>();
					for (UserEnt userEnt : temps) {
						if (!isContain(userEnt)) {
							userEnts.add(userEnt);
						}
					}
					// The adapter and the progress bar are UI objects, so they are touched only on
					// the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							my_progress_bar.setVisibility(View.GONE);
							selectPatientAdapter = new SelectPatientAdapter(
									SelectPatientActivity.this, userEnts);
							listView.setAdapter(selectPatientAdapter);
						}
					});
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Linear scan that compares by pid only, so the whole dedup pass grows quadratically with the
	 * row count.
	 */
	private boolean isContain(UserEnt userEnt) {
		for (UserEnt tempEnt : userEnts) {
			if (userEnt.getPid().equals(tempEnt.getPid())) {
				return true;
			}
		}
		return false;
	}

	private void setOther(int position) {
		for (int i = 0; i < userEnts.size(); i++) {
			if (i != position) {
				userEnts.get(i).setIsTalk("0");
			}
		}
	}

	@Override
	public void acceptClicked() {
		UserEnt userEnt = null;
		// the list is still null while patients are being loaded
		for (int i = 0; userEnts != null && i < userEnts.size(); i++) {
			if (userEnts.get(i) != null && userEnts.get(i).getIsTalk() != null
					&& userEnts.get(i).getIsTalk().equals("1")) {
				userEnt = userEnts.get(i);
				break;
			}
		}
		// With no row marked, or before loading ends, the screen closes without setResult, so the
		// caller gets RESULT_CANCELED.
		if (userEnt == null) {
			finish();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectUser", userEnt);
			intent.putExtras(bundle);
			// Result code 10 is the one also used for a patient added through AddPatient.
			setResult(10, intent);
			finish();
		}
	}

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void netClicked() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 100) {
			UserEnt userEnt = (UserEnt) data.getSerializableExtra("selectUser");
			if (userEnt == null) {
				return;
			}
			// Copies the name into an empty nickname, the field the list rows show first.
			if (TCommUtil.isNull(userEnt.getNickname())) {
				userEnt.setNickname(userEnt.getName());
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectUser", userEnt);
			intent.putExtras(bundle);
			setResult(10, intent);
			finish();
		}
	}
}
