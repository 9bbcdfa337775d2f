/*
 * Shows the signed-in doctor's profile description and avatar, loaded from the profile endpoint
 * for the uid in stored config. onCreate sends the request through NetUtils with the tag
 * getAboutDoctor, and handler parses the reply into doctorEnt and fills the views. The Edit button
 * passes doctorEnt to EditDoctorInfo only after that load has succeeded. On return the screen
 * rereads avatar and desc from config rather than from the returned intent.
 */
package com.welralor.doctorassistant.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.DoctorEnt;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.RoundedImageView;
import com.welralor.doctorassistant.view.TopActionBarView;

import net.tsz.afinal.FinalBitmap;

public class AboutDoctor extends Activity implements TopActionBarView.OnAcceptListener{

	private TextView descText;
	/**
	 * The message tag that routes the profile reply to its case in handler.
	 */
	private final int getAboutDoctor=98;
	private NetUtils netUtils;
	DoctorEnt doctorEnt;

	RoundedImageView roundedImageView;
	FinalBitmap finalBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_doctor);
		descText = (TextView) findViewById(R.id.about_doctor_tv1);
		
		TopActionBarView topActionBarView = (TopActionBarView) findViewById(R.id.about_doctor_top_layout);
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setMiddleTitle("我的简介");
		topActionBarView.setRightBtnTitle("编辑");
		finalBitmap = FinalBitmap.create(this);
		roundedImageView = (RoundedImageView) findViewById(R.id.about_doctor_roundimg);
		netUtils=NetUtils.getNetUtils();
		// A non-empty description already held in doctorEnt is shown directly; otherwise the
		// profile is requested and drawn when the reply reaches handler.
		if (doctorEnt!=null&&doctorEnt.getDesc()!=null&&doctorEnt.getDesc().length()>0) {
			descText.setText(doctorEnt.getDesc());
		}else {
			String aboutDoctorUrl = "http://api.service.example/Api/account/profile.json?uid="+TCommUtil.getConfigValueByKey(this, "uid");
			netUtils.sendNetContent2Msg(aboutDoctorUrl, null, handler, this, getAboutDoctor);
		}
	}

	
	@Override
	public void acceptClicked() {
		// Until handler has parsed a profile, doctorEnt is null and the button does nothing.
		if (doctorEnt!=null) {
			Intent intent = new Intent(this,EditDoctorInfo.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("doctorEnt", doctorEnt);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request or result code, including a cancelled edit, so the views are always
		// refilled from the stored config values.
		finalBitmap.display(roundedImageView, TCommUtil.getConfigValueByKey(this, "avatar"));
		descText.setText(TCommUtil.getConfigValueByKey(this, "desc"));
	}
	
	
	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void netClicked() {
		startActivity(new Intent(this, NoNetActivity.class));	
	}
	

	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getAboutDoctor:
				doctorEnt = netUtils.getDoctorResume((String) msg.obj, AboutDoctor.this);
				// The description is replaced only when it is non-empty, but the avatar is shown
				// for any parsed profile.
				if (doctorEnt!=null&&doctorEnt.getDesc()!=null&&doctorEnt.getDesc().length()>0) {
					descText.setText(doctorEnt.getDesc());
				}
				if (doctorEnt!=null) {
					finalBitmap.display(roundedImageView, doctorEnt.getAvatar());
				}
				break;
				
			default:
				break;
			}
		};
	};
	
}
