/*
 * Fills five fields from the DoctorEnt in the doctorEnt extra. When the save button is tapped, it
 * sends them with the uid as a GET request to the profile endpoint. The screen stays open until
 * the server answers: a success status copies the changes into the local config and closes, an
 * error status shows the server's msg, and a network failure shows a toast.
 */
package com.welralor.doctorassistant.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.DoctorEnt;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑医生资料：保存到服务器后写入配置 avatar、desc 和登录信息 username，返回 100
 */
public class EditDoctorInfo extends Activity implements TopActionBarView.OnAcceptListener{

	private final static String EDIT_PROFILE = "http://api.service.example/Api/account/editprofile.json";
	private DoctorEnt doctorEnt;
	private EditText edit_name, edit_hospital, edit_keshi, edit_pos, edit_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_doctor_info);
		TopActionBarView topActionBarView = (TopActionBarView) findViewById(R.id.edit_doctor_info_top_layout);
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setMiddleTitle("编辑资料");
		topActionBarView.setRightBtnTitle("保存");

		// The extra is required: every field below reads from it, and the success path reads its
		// avatar.
		doctorEnt = (DoctorEnt) getIntent().getSerializableExtra("doctorEnt");
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_hospital = (EditText) findViewById(R.id.edit_hospital);
		edit_keshi = (EditText) findViewById(R.id.edit_keshi);
		edit_pos = (EditText) findViewById(R.id.edit_pos);
		edit_desc = (EditText) findViewById(R.id.desc);
		edit_name.setText(doctorEnt.getUsername());
		edit_hospital.setText(doctorEnt.getHospital());
		edit_keshi.setText(doctorEnt.getKeshi());
		edit_pos.setText(doctorEnt.getPos());
		edit_desc.setText(doctorEnt.getDesc());
	}

	@Override
	public void acceptClicked() {
		AjaxParams params = new AjaxParams();
		params.put("uid", TCommUtil.getConfigValueByKey(this, "uid"));
		params.put("username", edit_name.getText().toString());
		params.put("hospital", edit_hospital.getText().toString());
		params.put("keshi", edit_keshi.getText().toString());
		params.put("pos", edit_pos.getText().toString());
		params.put("desc", edit_desc.getText().toString());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(EDIT_PROFILE, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// Status is compared as a string ignoring case, so only a status of 1 counts
					// as success; a missing status key throws and lands in the catch below.
					if (jsonObject.getString("status").equalsIgnoreCase("1")) {
						// The avatar is not edited on this screen, so the value from the passed
						// DoctorEnt is written back unchanged.
						TCommUtil.setConfigValues(EditDoctorInfo.this, "avatar", doctorEnt.getAvatar());
						TCommUtil.setConfigValues(EditDoctorInfo.this, "desc", edit_desc.getText().toString());
						// The name goes to the time-keyed config because More reads the displayed
						// name from there in onResume.
						TCommUtil.setConfigTimeValues(EditDoctorInfo.this, "username", edit_name.getText().toString());
						setResult(100);
						finish();
					} else {
						TCommUtil.showToast(EditDoctorInfo.this, jsonObject.getString("msg"), true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				TCommUtil.showToast(EditDoctorInfo.this, "保存失败，请检查网络", true);
			}
		});
	}

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void netClicked() {
		startActivity(new Intent(this, NoNetActivity.class));
	}
}
