/*
 * The app's main screen: it hosts four fragment pages in a ViewPager, with a bottom row of image
 * buttons whose highlighted icon follows the current page, whether the page changes by tap or by
 * swipe. A one-time overlay of guide images is stepped through by taps, and TCommUtil config keys
 * record which guides have already appeared. The Patients fragment reports badge counts back here,
 * and Main_medical_fragment2 reports when media opens or closes so the title bar can hide or show.
 * The back key closes any open playback or code layout first and finishes the activity only when
 * none is visible. initViews must run before initTextView, because the button listeners use the
 * ViewPager it creates.
 */
package com.welralor.doctorassistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.welralor.doctorassistant.adapter.TheDoctorAdapter;
import com.welralor.doctorassistant.consult.Consult;
import com.welralor.doctorassistant.main_medical2.Main_medical_fragment2;
import com.welralor.doctorassistant.medical.NewRecord;
import com.welralor.doctorassistant.more.More;
import com.welralor.doctorassistant.patient.Patients;
import com.welralor.doctorassistant.service.TixingService;
import com.welralor.doctorassistant.util.ExitApplication;
import com.welralor.doctorassistant.util.PushUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements Patients.OnLoadCompleteListener,
		Main_medical_fragment2.OnMediaClickedListener2, View.OnClickListener {
	/**
	 * Badge on the patients button, set by loadPatientCount.
	 */
	TextView main_patient_count_txt;
	View linerlayout_titles;
	ViewPager viewPager; // 页卡内容
	/**
	 * btn1, btn2, btn4 and btn5 switch to pages 0 to 3; btn3 opens NewRecord instead of switching
	 * pages.
	 */
	private ImageView btn1, btn2, btn3, btn4, btn5; // 底部导航栏图片
	Consult consultFragment;
	Patients patientFragment;
	Main_medical_fragment2 main_medical_fragment;
	More moreFragment;
	TextView main_sms_count_txt;
	ProgressBar progressBar;
	
	/**
	 * Overlay container for the guide images; tapping it is handled by onClick, which steps
	 * through or dismisses the images.
	 */
	View main_yindao;
	ImageView yin_img_huanzhejilu_img, yin_img_bianjifenzu_img, yin_img_tianjiabingli_img, yin_img_tongbu_img, yin_img_lanjingma;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		progressBar = (ProgressBar) this.findViewById(R.id.my_progress_bar);
		
		// Starts push messaging with the "api_key" value that PushUtils reads for this context.
		PushManager.startWork(this, 0, PushUtils.getMetaValue(this, "api_key"));
		UmengUpdateAgent.update(this);
		
		initViews();
		initTextView();
		
		viewPager.setCurrentItem(0);
		
		ExitApplication.getInstance().addActivity(this);
		
		// 启动提醒服务
		Intent intent = new Intent(this, TixingService.class);
		startService(intent);
	}

	private void initViews() {
		linerlayout_titles = this.findViewById(R.id.linerlayout_titles);
		viewPager = (ViewPager) findViewById(R.id.thedoctor_viewpager);
		main_yindao = this.findViewById(R.id.main_yindao);
		yin_img_huanzhejilu_img = (ImageView) this.findViewById(R.id.yin_img_huanzhejilu_img);
		yin_img_bianjifenzu_img = (ImageView) this.findViewById(R.id.yin_img_bianjifenzu_img);
		yin_img_tianjiabingli_img = (ImageView) this.findViewById(R.id.yin_img_tianjiabingli_img);
		yin_img_tongbu_img = (ImageView) this.findViewById(R.id.yin_img_tongbu_img);
		yin_img_lanjingma = (ImageView) this.findViewById(R.id.yin_img_lanjingma);
		
		// An empty stored value means the first guide has never been shown. The flag is written as
		// "1" right away, so the overlay will not appear again even if the user leaves before
		// tapping through it.
		if(TCommUtil.getConfigValueByKey(this, "isFirstMainYindao").equals("")) {
			yin_img_tianjiabingli_img.setVisibility(View.VISIBLE);
			main_yindao.setVisibility(View.VISIBLE);
			TCommUtil.setConfigValues(this, "isFirstMainYindao", "1");
		} else {
			yin_img_tianjiabingli_img.setVisibility(View.GONE);
			main_yindao.setVisibility(View.GONE);
		}
		main_yindao.setOnClickListener(this);
		
		consultFragment = new Consult();
		patientFragment = new Patients();
		patientFragment.setOnLoadCompleteListener(this);
		moreFragment = new More();
		
		main_medical_fragment = new Main_medical_fragment2();
		
		main_medical_fragment.setOnMediaClickedListener(this);
		
		// The order of this list fixes the page indices: 0 patients, 1 medical, 2 consult, 3 more.
		// The indices in MyOnClickListener and the cases in onPageSelected depend on it.
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(patientFragment);
		fragmentsList.add(main_medical_fragment);
		fragmentsList.add(consultFragment);
		fragmentsList.add(moreFragment);
		TheDoctorAdapter theDoctorAdapter = new TheDoctorAdapter(
				getSupportFragmentManager(), fragmentsList);
		
		viewPager.setAdapter(theDoctorAdapter);
		
		// Swipes reach MyOnPageChangeListener, which updates the icons and runs the per-page guide
		// steps.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	

	private void initTextView() {
		btn1 = (ImageView) findViewById(R.id.btn1);
		btn2 = (ImageView) findViewById(R.id.btn2);
		btn3 = (ImageView) findViewById(R.id.btn3);
		btn4 = (ImageView) findViewById(R.id.btn4);
		btn5 = (ImageView) findViewById(R.id.btn5);
		// btn3 is skipped in the index numbering, so btn4 maps to page 2 and btn5 to page 3.
		btn1.setOnClickListener(new MyOnClickListener(0));
		btn2.setOnClickListener(new MyOnClickListener(1));

		btn4.setOnClickListener(new MyOnClickListener(2));
		btn5.setOnClickListener(new MyOnClickListener(3));
		btn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,NewRecord.class);
				// NewRecord receives the stored uid and isMain=true.
				intent.putExtra("uid", TCommUtil.getConfigTimeValueByKey(MainActivity.this, "uid"));
				intent.putExtra("isMain", true);
				MainActivity.this.startActivity(intent);
				
			}
		});
		
		main_patient_count_txt = (TextView) findViewById(R.id.main_patient_count_txt);
		main_sms_count_txt = (TextView) findViewById(R.id.main_sms_count_txt);
		
		// 在后台线程中设置提醒天数
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				TCommUtil.setTixingDays(MainActivity.this);
			}
		}).start();
	}

	/**
	 * Handles taps on the paging buttons: it switches the page and repaints the icons at once.
	 * Only onPageSelected runs the guide and performAction steps for pages 1 and 3.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			// Each case swaps in the "_on" drawable for the tapped page's button and the plain
			// drawable for the other three.
			switch (index) {
			case 0:
				btn1.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_patients_on));
				btn2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_bingliku));
				btn4.setImageDrawable(getResources()
						.getDrawable(R.drawable.nav_sms));
				btn5.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_me));
				break;
			case 1:
				btn1.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_patients));
				btn2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_bingliku_on));
				btn4.setImageDrawable(getResources()
						.getDrawable(R.drawable.nav_sms));
				btn5.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_me));
				break;
			case 2:
				btn1.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_patients));
				btn2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_bingliku));
				btn4.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_sms_on));
				btn5.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_me));
				break;
			case 3:
				btn1.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_patients));
				btn2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_bingliku));
				btn4.setImageDrawable(getResources()
						.getDrawable(R.drawable.nav_sms));
				btn5.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_me_on));
				break;
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int index) { 
			// Mirrors MyOnClickListener's icon cases. Page 1 additionally calls performAction
			// every time it is selected, and page 3 may show the More guide. Case 3 has no break,
			// but it is the last case.
			switch (index) {
			case 0:
				btn1.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_patients_on));
				btn2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_bingliku));
				btn4.setImageDrawable(getResources()
						.getDrawable(R.drawable.nav_sms));
				btn5.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_me));
				break;
			case 1:
				btn1.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_patients));
				btn2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_bingliku_on));
				btn4.setImageDrawable(getResources()
						.getDrawable(R.drawable.nav_sms));
				btn5.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_me));
				// 首次打开时显示同步引导
				setYindaoTongbu();
				// Runs on every selection of page 1, not only the first one.
				main_medical_fragment.performAction();
				break;
			case 2:
				btn1.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_patients));
				btn2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_bingliku));
				btn4.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_sms_on));
				btn5.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_me));
				break;
			case 3:
				btn1.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_patients));
				btn2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_bingliku));
				btn4.setImageDrawable(getResources()
						.getDrawable(R.drawable.nav_sms));
				btn5.setImageDrawable(getResources().getDrawable(
						R.drawable.nav_me_on));
				setYindaoMore();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when the consult fragment reports a receiver; otherwise nothing is
		// unregistered.
		if (consultFragment != null && consultFragment.getDefaultReceiver() != null) {
			unregisterReceiver(consultFragment.getDefaultReceiver());
		}
		 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics library sees each
		// foreground period.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	// 视频播放时隐藏titles
	@Override
	public void onMediaClicked() {
		MainActivity.this.linerlayout_titles.setVisibility(View.GONE);
	}
	
	// 视频返回时显示titles
	@Override
	public void onMediaBack() {
		MainActivity.this.linerlayout_titles.setVisibility(View.VISIBLE);
	}
	
	// 先关闭正在显示的播放界面或二维码界面，否则退出
	@Override
	public void onBackPressed() {
		// Only one layer closes per press, checked in this order: video play view, play view, More
		// code layout, Patients code layout. For example, if the video view and the More code
		// layout are both visible, the first press closes only the video.
		if (main_medical_fragment != null && main_medical_fragment.getMedical_history_video_playView() != null
				&& main_medical_fragment.getMedical_history_video_playView().getVisibility() == View.VISIBLE) {
			// Restores the title bar that onMediaClicked hid.
			onMediaBack();
			main_medical_fragment.getMedical_history_video_playView().setVisibility(View.GONE);
			main_medical_fragment.getMedical_history_video_playView().playViewGone();
		} else if(main_medical_fragment != null && main_medical_fragment.getMedical_history_video_playView() != null
				&& main_medical_fragment.getMedical_history_playView().getVisibility() == View.VISIBLE) {
			onMediaBack();
			main_medical_fragment.getMedical_history_playView().setVisibility(View.GONE);
			main_medical_fragment.getMedical_history_playView().playViewGone();
		} else if(moreFragment != null && moreFragment.getMore_code_rl() != null &&
				moreFragment.getMore_code_rl().getVisibility() == View.VISIBLE) {
			moreFragment.getMore_code_rl().setVisibility(View.GONE);
		} else if(patientFragment != null && patientFragment.getMore_code_rl() != null &&
				patientFragment.getMore_code_rl().getVisibility() == View.VISIBLE) {
			patientFragment.getMore_code_rl().setVisibility(View.GONE);
		}else{
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key is handled, so holding back closes one layer rather
		// than several. Returning true consumes the key so the default handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed(); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void loadPatientCount(int count) {
		// A count of zero or less hides the badge. At 100 or more the text size drops to 10 sp, so
		// "100" and "250" both get the smaller size; below 100 it is the layout's 12 sp again.
		if (count > 0) {
			main_patient_count_txt.setVisibility(View.VISIBLE);
			main_patient_count_txt.setText(count+"");
			if (count >= 100) {
				main_patient_count_txt.setTextSize(10);
			} else {
				main_patient_count_txt.setTextSize(12);
			}
		} else {
			main_patient_count_txt.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadSmsCount(int count) {
		
		if (count > 0) {
			main_sms_count_txt.setVisibility(View.VISIBLE);
			main_sms_count_txt.setText(count+"");
			if (count >= 100) {
				main_sms_count_txt.setTextSize(10);
			} else {
				main_sms_count_txt.setTextSize(12);
			}
		} else {
			main_sms_count_txt.setVisibility(View.GONE);
		}
	}
	
	// 首次显示同步引导
	private void setYindaoTongbu() {
		// The guide shows unless the stored value is exactly "1". It hides the three first-run
		// images so only the sync image appears on the overlay, then stores "1" so it appears
		// once.
		if(!TCommUtil.getConfigValueByKey(this, "isFirstMainYindaoTongbu").equals("1")) {
			yin_img_tianjiabingli_img.setVisibility(View.GONE);
			yin_img_huanzhejilu_img.setVisibility(View.GONE);
			yin_img_bianjifenzu_img.setVisibility(View.GONE);
			main_yindao.setVisibility(View.VISIBLE);
			yin_img_tongbu_img.setVisibility(View.VISIBLE);
			TCommUtil.setConfigValues(this, "isFirstMainYindaoTongbu", "1");
		}
	}
	
	// 首次显示更多引导
	private void setYindaoMore() {
		// Same pattern as setYindaoTongbu, but with the lanjingma image and its own flag key.
		if(!TCommUtil.getConfigValueByKey(this, "isFirstMainYindaoMore").equals("1")) {
			yin_img_tianjiabingli_img.setVisibility(View.GONE);
			yin_img_huanzhejilu_img.setVisibility(View.GONE);
			yin_img_bianjifenzu_img.setVisibility(View.GONE);
			main_yindao.setVisibility(View.VISIBLE);
			yin_img_lanjingma.setVisibility(View.VISIBLE);
			TCommUtil.setConfigValues(this, "isFirstMainYindaoMore", "1");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Steps the first-run guide one image per tap: tianjiabingli, then huanzhejilu, then
		// bianjifenzu, then the overlay closes. So three taps after first launch dismiss it.
		switch (v.getId()) {
		case R.id.main_yindao:
			if(yin_img_tianjiabingli_img.getVisibility() == View.VISIBLE) {
				yin_img_huanzhejilu_img.setVisibility(View.VISIBLE);
				yin_img_tianjiabingli_img.setVisibility(View.GONE);
			} else if(yin_img_huanzhejilu_img.getVisibility() == View.VISIBLE) {
				yin_img_huanzhejilu_img.setVisibility(View.GONE);
				yin_img_bianjifenzu_img.setVisibility(View.VISIBLE);
			} else if(yin_img_bianjifenzu_img.getVisibility() == View.VISIBLE) {
				yin_img_bianjifenzu_img.setVisibility(View.GONE);
				main_yindao.setVisibility(View.GONE);
			}
			
			// These checks are separate ifs rather than else branches, so a single tap dismisses
			// the sync or lanjingma guide together with the overlay.
			if(yin_img_tongbu_img.getVisibility() == View.VISIBLE) {
				yin_img_tongbu_img.setVisibility(View.GONE);
				main_yindao.setVisibility(View.GONE);
			}
			
			if(yin_img_lanjingma.getVisibility() ==View.VISIBLE) {
				yin_img_lanjingma.setVisibility(View.GONE);
				main_yindao.setVisibility(View.GONE);
			}
			
			break;

		default:
			break;
		}
	}
	
}
