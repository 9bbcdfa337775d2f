/*
 * Takes a free-text course entry from one field and, when the top bar's save button is tapped,
 * stores it as a Bingcheng row in the local db for the patient named by the pid and pname extras.
 * It then starts a background sync and closes the screen; back just closes.
 */
package com.welralor.doctorassistant.medical;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;

/**
 * A text-only course entry for the patient of the extras: saved to the local db as pending, then
 * synced.
 */
public class ETTextRec extends Activity implements TopActionBarView.OnAcceptListener {
	private EditText etpic_shuoming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.et_text);
		TopActionBarView et_medical_top_layout = (TopActionBarView) findViewById(R.id.et_medical_top_layout);
		et_medical_top_layout.setMiddleTitle("文字记录");
		et_medical_top_layout.setRightBtnTitle("保存");
		et_medical_top_layout.setOnAcceptListener(this);
		etpic_shuoming = (EditText) findViewById(R.id.etpic_shuoming);
	}

	@Override
	public void acceptClicked() {
		// The untrimmed text is what gets stored; trimming is used only for the empty check, so
		// input made only of spaces is refused.
		String summary = etpic_shuoming.getText().toString();
		if (TCommUtil.isNull(summary.trim())) {
			TCommUtil.showToast(this, "请输入内容", true);
			return;
		}
		Bingcheng bingcheng = new Bingcheng();
		bingcheng.setSummary(summary);
		// This millisecond value is what ManagePatient sorts entries by and matches media against.
		bingcheng.setCurrentTime(System.currentTimeMillis());
		bingcheng.setDtime(TCommUtil.getTime3());
		// The uid extra wins when present; otherwise the signed-in uid from the config is used.
		bingcheng.setUid(TCommUtil.isNull(getIntent().getStringExtra("uid")) ? TCommUtil.getConfigValueByKey(this, "uid")
				: getIntent().getStringExtra("uid"));
		bingcheng.setPid(getIntent().getStringExtra("pid"));
		bingcheng.setNickName(getIntent().getStringExtra("pname"));
		bingcheng.setCol4(1);
		try {
			TCommUtil.getDb(this).save(bingcheng);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The sync runs on its own thread and is given the application context, which stays valid
		// after finish() below closes this screen.
		final android.content.Context context = getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				TCommUtil.sync(context, "保存");
			}
		}).start();
		finish();
	}

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void netClicked() {
	}
}
