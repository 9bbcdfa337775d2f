/*
 * Collects a new patient's fields and a list of custom title/text rows, sends them in one GET url
 * to the add-patient endpoint, and on success saves a minimal UserEnt locally and returns it.
 * Custom rows get their titles from UserDefinedListActivity. titleClicked records which row is
 * being titled, then onActivityResult either retitles that row or appends a new one. The server
 * reply reaches the handler as message 98 through NetUtils.
 */
package com.welralor.doctorassistant.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.UserEnt;
import com.welralor.doctorassistant.entitis.UserOKInfoEnt;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a patient with name, gender, age, phone, diagnosis and custom fields. The server's pid
 * comes back; the patient is kept in the local db and returned with result 100 as "selectUser".
 */
public class AddPatient extends Activity implements TopActionBarView.OnAcceptListener,
		UserOKInfoAddAdapter.OnDeleteListener {
	private static final String addPatientUrl = "http://api.example/Api/patient/addpatient.json";
	private static final int addPatientMsg = 98;
	private EditText add_patient_name_et, add_patient_old_et, add_patient_tel_et, add_patient_zdres_et;
	private TextView add_patient_sex_txt;
	private List<UserOKInfoEnt> userOKInfoEnts = new ArrayList<UserOKInfoEnt>();
	private UserOKInfoAddAdapter userOKInfoAddAdapter;
	/** The row whose title is being changed, -1 when a new row is added. */
	private int titlePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_patient);
		TopActionBarView add_patient_top_layout = (TopActionBarView) findViewById(R.id.add_patient_top_layout);
		add_patient_top_layout.setMiddleTitle("添加患者");
		add_patient_top_layout.setRightBtnTitle("保存");
		add_patient_top_layout.setOnAcceptListener(this);
		add_patient_name_et = (EditText) findViewById(R.id.add_patient_name_et);
		add_patient_old_et = (EditText) findViewById(R.id.add_patient_old_et);
		add_patient_tel_et = (EditText) findViewById(R.id.add_patient_tel_et);
		add_patient_zdres_et = (EditText) findViewById(R.id.add_patient_zdres_et);
		add_patient_sex_txt = (TextView) findViewById(R.id.add_patient_sex_txt);
		add_patient_sex_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gender toggles on each tap: 男 becomes 女, and any other text, including the
				// layout's first value, becomes 男.
				add_patient_sex_txt.setText(add_patient_sex_txt.getText().toString().equals("男") ? "女" : "男");
			}
		});
		findViewById(R.id.add_patient_user_difined_add_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleClicked(-1);
			}
		});
		ListView user_info_add_list = (ListView) findViewById(R.id.user_info_add_list);
		userOKInfoAddAdapter = new UserOKInfoAddAdapter(this, userOKInfoEnts);
		userOKInfoAddAdapter.setOnDeleteListener(this);
		user_info_add_list.setAdapter(userOKInfoAddAdapter);
	}

	@Override
	public void titleClicked(int position) {
		titlePosition = position;
		// Request code 100 is the one onActivityResult checks; the picked title comes back in the
		// title extra.
		startActivityForResult(new Intent(this, UserDefinedListActivity.class), 100);
	}

	@Override
	public void deleteClicked(int position) {
		// Rows after the removed one move up one index, e.g. deleting row 0 of three leaves the
		// old rows 1 and 2 at 0 and 1.
		userOKInfoEnts.remove(position);
		userOKInfoAddAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must be 100; a cancelled pick leaves the rows
		// unchanged.
		if (requestCode == 100 && resultCode == 100) {
			if (titlePosition < 0) {
				UserOKInfoEnt userOKInfoEnt = new UserOKInfoEnt();
				// The text starts empty so each row has a text value when the info JSON is built.
				userOKInfoEnt.setText("");
				userOKInfoEnts.add(userOKInfoEnt);
				// With two rows, the new row lands at index 2 and titlePosition becomes 2, so the
				// title below goes onto it; the next add resets it to -1 through titleClicked.
				titlePosition = userOKInfoEnts.size() - 1;
			}
			userOKInfoEnts.get(titlePosition).setTitle(data.getStringExtra("title"));
			userOKInfoAddAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void acceptClicked() {
		String name = add_patient_name_et.getText().toString().trim();
		// Only the name is required; gender, age, phone and diagnosis may go out empty.
		if (TCommUtil.isNull(name)) {
			TCommUtil.showToast(this, "请填写姓名", true);
			return;
		}
		try {
			JSONArray info = new JSONArray();
			for (UserOKInfoEnt userOKInfoEnt : userOKInfoEnts) {
				// Each custom row becomes an object with title and text, e.g. with no rows the
				// info parameter is [].
				info.put(new JSONObject().put("title", userOKInfoEnt.getTitle()).put("text", userOKInfoEnt.getText()));
			}
			// Every typed value is URL-encoded as UTF-8 because it goes straight into the query
			// string; the uid is appended as stored.
			String url = addPatientUrl + "?uid=" + TCommUtil.getConfigTimeValueByKey(this, "uid")
					+ "&name=" + URLEncoder.encode(name, "UTF-8")
					+ "&gender=" + URLEncoder.encode(add_patient_sex_txt.getText().toString(), "UTF-8")
					+ "&age=" + URLEncoder.encode(add_patient_old_et.getText().toString(), "UTF-8")
					+ "&tel=" + URLEncoder.encode(add_patient_tel_et.getText().toString(), "UTF-8")
					+ "&zdres=" + URLEncoder.encode(add_patient_zdres_et.getText().toString(), "UTF-8")
					+ "&info=" + URLEncoder.encode(info.toString(), "UTF-8");
			NetUtils.getNetUtils().sendNetContent2Msg(url, null, handler, this, addPatientMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != addPatientMsg) {
				return;
			}
			// A null result from getDataJsonObj is reported as a failed add; otherwise it must
			// hold the new pid, or the catch below swallows the error.
			JSONObject data = NetUtils.getNetUtils().getDataJsonObj((String) msg.obj, AddPatient.this);
			if (data == null) {
				TCommUtil.showToast(AddPatient.this, "添加失败", true);
				return;
			}
			try {
				// Only uid, pid, name and type 0 are kept locally; gender, age, phone, diagnosis
				// and custom rows go only to the server.
				UserEnt userEnt = new UserEnt();
				userEnt.setUid(TCommUtil.getConfigTimeValueByKey(AddPatient.this, "uid"));
				userEnt.setPid(data.getString("pid"));
				// The name is read again from the field when the reply arrives and is trimmed the
				// same way as before sending.
				userEnt.setName(add_patient_name_et.getText().toString().trim());
				userEnt.setType("0");
				TCommUtil.getDb(AddPatient.this).save(userEnt);
				Intent intent = new Intent();
				intent.putExtra("selectUser", userEnt);
				setResult(100, intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void netClicked() {
	}
}
