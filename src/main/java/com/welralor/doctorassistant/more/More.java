/*
 * A fragment page with four rows that open the doctor profile, articles, the clinic schedule and
 * the about screen, plus a QR code panel that is switched between visible and gone. The panel view
 * is kept in a field so onClick can show and hide it, and getMore_code_rl hands it to callers
 * outside the fragment. The doctor's name comes from the time-keyed config, where EditDoctorInfo
 * writes it after a save.
 */
package com.welralor.doctorassistant.more;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;

import java.io.File;

/**
 * 我的页面：简介、文章、出诊时间、关于，以及二维码面板
 */
public class More extends Fragment implements View.OnClickListener, TopActionBarView.OnAcceptListener {

	private View more_code_rl;
	private TextView myinfo_name;

	public View getMore_code_rl() {
		return more_code_rl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more, container, false);
		TopActionBarView topActionBarView = (TopActionBarView) view.findViewById(R.id.more_top_layout);
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setLeftBtnVisible(View.GONE);
		topActionBarView.setRightBtnVisible(View.GONE);
		topActionBarView.setMiddleTitle("我");

		myinfo_name = (TextView) view.findViewById(R.id.myinfo_name);

		view.findViewById(R.id.more_my_info_ll).setOnClickListener(this);
		view.findViewById(R.id.more_article_ll).setOnClickListener(this);
		view.findViewById(R.id.more_chuzhen_info_ll).setOnClickListener(this);
		view.findViewById(R.id.more_setting_ll).setOnClickListener(this);
		view.findViewById(R.id.more_erweima_txt).setOnClickListener(this);

		more_code_rl = view.findViewById(R.id.more_code_rl);
		// The panel listens to its own taps, which is how tapping it hides it again.
		more_code_rl.setOnClickListener(this);
		return view;
	}

	/** 姓名在资料编辑后回到此页时重新读取 */
	@Override
	public void onResume() {
		super.onResume();
		myinfo_name.setText(TCommUtil.getConfigTimeValueByKey(getActivity(), "username"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_my_info_ll:
			startActivity(new Intent(getActivity(), AboutDoctor.class));
			break;
		case R.id.more_article_ll:
			startActivity(new Intent(getActivity(), DoctorArticle.class));
			break;
		case R.id.more_chuzhen_info_ll:
			startActivity(new Intent(getActivity(), DoctorOutTime.class));
			break;
		case R.id.more_setting_ll:
			startActivity(new Intent(getActivity(), AboutApp.class));
			break;
		case R.id.more_erweima_txt:
			// 二维码图片存在时显示，否则显示提示
			File erweimaFile = FileUtilss.getErweimaImgFile(getActivity());
			if (erweimaFile.exists()) {
				((ImageView) more_code_rl.findViewById(R.id.more_erweima_img))
						.setImageBitmap(BitmapFactory.decodeFile(erweimaFile.getAbsolutePath()));
				more_code_rl.findViewById(R.id.more_erweima_tishi).setVisibility(View.GONE);
			}
			// The panel is shown whether or not an image was found.
			more_code_rl.setVisibility(View.VISIBLE);
			break;
		case R.id.more_code_rl:
			more_code_rl.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void acceptClicked() {
	}

	@Override
	public void backClicked() {
	}

	@Override
	public void netClicked() {
		startActivity(new Intent(getActivity(), NoNetActivity.class));
	}
}
