/*
 * Lets the user enter a reminder, made of a description, a date-time and a repeat mode, and hands
 * it back to the calling activity. onCreate fills the fields from the intent extras desc, time,
 * repeat and repeatTitle. The time row opens a wheel picker in a dialog, and the repeat row opens
 * a popup that sets the repeat code and its label. Save checks that a description exists and
 * returns the same four extras with result code 11, while back closes with no result.
 */
package com.welralor.doctorassistant.medical;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.time.JudgeDate;
import com.welralor.doctorassistant.time.ScreenInfo;
import com.welralor.doctorassistant.time.WheelMain;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.SelectTixingRepeatPopupWindow;
import com.welralor.doctorassistant.view.TopActionBarView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddTixingActivity extends Activity implements TopActionBarView.OnAcceptListener {
	/**
	 * Row containers that act as the click targets; the values themselves are shown in the
	 * TextViews and EditText below.
	 */
	View add_tixing_inspect_time_rl,add_tixing_repeat_tixing_rl,add_tixing_shuoming_rl;
	EditText add_tixing_shuoming;
	
	TextView add_tixing_inspect_tixing_tv2,add_tixing_inspect_time_tv2;
	SelectTixingRepeatPopupWindow selectTixingRepeatPopupWindow;
	
	WheelMain wheelMain;
	String birthyear = "";
	String birthmonth = "";
	String birthday = "";
	/**
	 * Repeat code sent back as a string: 0 once, 1 daily, 2 weekly, 3 monthly, 4 yearly, 5 never;
	 * -1 means it has not been set yet.
	 */
	int repeat=-1;
	private boolean hasTime = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tixing);
		TopActionBarView titleBar = (TopActionBarView)findViewById(R.id.add_tixing_titlebar);
		titleBar.setMiddleTitle("添加提醒");
		titleBar.setRightBtnTitle("保存");
		titleBar.setOnAcceptListener(this);
		
		add_tixing_inspect_tixing_tv2=(TextView) this.findViewById(R.id.add_tixing_inspect_tixing_tv2);
		add_tixing_inspect_time_tv2=(TextView) this.findViewById(R.id.add_tixing_inspect_time_tv2);
		add_tixing_shuoming=(EditText) this.findViewById(R.id.add_tixing_shuoming);
		
		MyClickListent clickListener=new MyClickListent();
		add_tixing_shuoming_rl=this.findViewById(R.id.add_tixing_shuoming_rl);
		add_tixing_inspect_time_rl=findViewById(R.id.add_tixing_inspect_time_rl);
		add_tixing_repeat_tixing_rl=findViewById(R.id.add_tixing_repeat_tixing_rl);
		add_tixing_shuoming_rl.setOnClickListener(clickListener);
		add_tixing_inspect_time_rl.setOnClickListener(clickListener);
		add_tixing_repeat_tixing_rl.setOnClickListener(clickListener);
		
		// The current time is shown as the default until a time extra overrides it.
		add_tixing_inspect_time_tv2.setText(TCommUtil.getTime3());
		
		Intent intent=getIntent();
		String desc=intent.getStringExtra("desc");
		add_tixing_shuoming.setVisibility(View.VISIBLE);
		add_tixing_shuoming.setText(desc);
		
		// A non-numeric repeat extra makes parseInt throw before the label is set, so repeat stays
		// -1 and the label keeps its layout default.
		try {
			String repeatExtra=intent.getStringExtra("repeat");
			if(TCommUtil.isNull(repeatExtra)){
				repeat=0;
				add_tixing_inspect_tixing_tv2.setText("仅一次");
			}else{
				repeat=Integer.parseInt(intent.getStringExtra("repeat"));
				String repeatTitle=intent.getStringExtra("repeatTitle");
				add_tixing_inspect_tixing_tv2.setText(repeatTitle);
				// An incoming "-1" is normalized to the one-time setting so the result never
				// carries -1 back.
				if (repeat == -1) {
					repeat = 0;
					add_tixing_inspect_tixing_tv2.setText("仅一次");
				}
			}
		} catch (Exception e) {
			
		}
		String time=intent.getStringExtra("time");
		if(!TCommUtil.isNull(time)){
			// The incoming time is a timestamp converted for display, but acceptClicked returns
			// the displayed text, so the caller gets a formatted string back rather than a
			// timestamp.
			add_tixing_inspect_time_tv2.setText(TCommUtil.TimeStamp2Date3(time));
		}
	}
	class MyClickListent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_tixing_shuoming_rl:
				if(add_tixing_shuoming.getVisibility()==View.GONE){
					add_tixing_shuoming.setVisibility(View.VISIBLE);
				}else{
					add_tixing_shuoming.setVisibility(View.GONE);
				}
			
				break;
			case R.id.add_tixing_inspect_time_rl:
				LayoutInflater inflater = LayoutInflater.from(AddTixingActivity.this);
				final View timepickerview = inflater.inflate(R.layout.timepicker,null);
				ScreenInfo screenInfo = new ScreenInfo(AddTixingActivity.this);
				// A new WheelMain is built on every open because it is bound to the freshly
				// inflated picker view.
				wheelMain = new WheelMain(timepickerview,hasTime);
				wheelMain.screenheight = screenInfo.getHeight();
				// The picker is seeded from the shown text when it matches the dateFormat pattern;
				// otherwise it uses the current time from Calendar.getInstance.
				String time=add_tixing_inspect_time_tv2.getText().toString();
				Calendar calendar = Calendar.getInstance();
				if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based (January is 0) and is passed to initDateTimePicker
				// unchanged.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour=calendar.get(Calendar.HOUR_OF_DAY);
				int min=calendar.get(Calendar.MINUTE);
				wheelMain.initDateTimePicker(year, month, day, hour, min);
				new AlertDialog.Builder(AddTixingActivity.this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Only the positive button writes the picked time; cancel leaves
								// the previous text in place.
								add_tixing_inspect_time_tv2.setText(wheelMain.getTime());
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				break;
			case R.id.add_tixing_repeat_tixing_rl:
				// A new popup is created on each tap; its handler dismisses it first and then maps
				// the tapped button id to a repeat code and label.
				selectTixingRepeatPopupWindow = new SelectTixingRepeatPopupWindow(AddTixingActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectTixingRepeatPopupWindow.dismiss();
						switch (v.getId()) {
						case R.id.btn_repeat0://不重复
							repeat=0;
							add_tixing_inspect_tixing_tv2.setText("仅一次");
							break;
						case R.id.btn_repeat1://每天
							repeat=1;
							add_tixing_inspect_tixing_tv2.setText("每天");
							break;
						case R.id.btn_repeat2://每周
							repeat=2;
							add_tixing_inspect_tixing_tv2.setText("每周");
							break;
						case R.id.btn_repeat3://每月
							repeat=3;
							add_tixing_inspect_tixing_tv2.setText("每月");
							break;
						case R.id.btn_repeat4://每年
							repeat=4;
							add_tixing_inspect_tixing_tv2.setText("每年");
							break;
						case R.id.btn_repeat5://从不
							repeat=5;
							add_tixing_inspect_tixing_tv2.setText("从不");
							break;
						default:
							break;
						}
					}
				});

				
				// Anchored on the title bar only to get a window token; Gravity.CENTER places it
				// mid-screen.
				selectTixingRepeatPopupWindow.showAtLocation((View) findViewById(R.id.add_tixing_titlebar), Gravity.CENTER, 0, 0);
				

				
				
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void backClicked() {
		// Finishing without setResult gives the caller RESULT_CANCELED and no extras.
		this.finish();
	}
	@Override
	public void acceptClicked() {
		String desc=add_tixing_shuoming.getText().toString();
		// A reminder without a description is rejected with a toast and the activity stays open.
		if(TCommUtil.isNull(desc)){
			TCommUtil.showToast(AddTixingActivity.this, "请添加事项", true);
			add_tixing_shuoming.setFocusable(true);
			return;
		}
		String time=add_tixing_inspect_time_tv2.getText().toString();
		Intent intent=new Intent();
		intent.putExtra("desc", desc);
		intent.putExtra("time", time);
		intent.putExtra("repeat", repeat+"");
		intent.putExtra("repeatTitle", add_tixing_inspect_tixing_tv2.getText().toString());
		// The caller must check for result code 11, not RESULT_OK, to read these extras.
		setResult(11, intent);
		this.finish();
	}
	@Override
	public void netClicked() {
		
	}
	/**
	 * Initialized with the instance, before onCreate, and uses the same pattern that
	 * JudgeDate.isDate checks before parsing.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
