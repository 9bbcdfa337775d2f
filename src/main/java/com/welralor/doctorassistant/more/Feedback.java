/*
 * Collects a feedback text and submits it with the signed-in uid as a GET request when the button
 * in the layout is tapped. The top bar's right button is hidden, and acceptClicked does nothing. A
 * progress view is shown while the request runs and is hidden in both the success and the failure
 * callback.
 */
package com.welralor.doctorassistant.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class Feedback extends Activity implements TopActionBarView.OnAcceptListener{

	private final static String FEEDBACK = "http://api.service.example/Api/account/feedback.json";
	private EditText feed_back_content;
	private View feed_back_pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		TopActionBarView topActionBarView = (TopActionBarView) findViewById(R.id.feed_back_top_layout);
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setMiddleTitle("意见反馈");
		topActionBarView.setRightBtnVisible(View.INVISIBLE);

		feed_back_content = (EditText) findViewById(R.id.feed_back_content);
		feed_back_pb = findViewById(R.id.feed_back_pb);
		findViewById(R.id.feed_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed before both the check and the upload, so leading and
				// trailing spaces are never sent and a text of only spaces is refused.
				String content = feed_back_content.getText().toString().trim();
				if (content.length() <= 0) {
					TCommUtil.showToast(Feedback.this, "请输入反馈内容", true);
					return;
				}
				// Shown before the request starts, so it stays visible until one of the callbacks
				// below hides it.
				feed_back_pb.setVisibility(View.VISIBLE);
				AjaxParams params = new AjaxParams();
				params.put("uid", TCommUtil.getConfigValueByKey(Feedback.this, "uid"));
				params.put("content", content);
				new FinalHttp().get(FEEDBACK, params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						feed_back_pb.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							// Only a status of 1 thanks the user and closes; any other status
							// shows the server's msg and keeps the typed text for another try.
							if (jsonObject.getString("status").equalsIgnoreCase("1")) {
								TCommUtil.showToast(Feedback.this, "感谢您的反馈", true);
								finish();
							} else {
								TCommUtil.showToast(Feedback.this, jsonObject.getString("msg"), true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						feed_back_pb.setVisibility(View.GONE);
						TCommUtil.showToast(Feedback.this, "提交失败，请检查网络", true);
					}
				});
			}
		});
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
		startActivity(new Intent(this, NoNetActivity.class));
	}
}
