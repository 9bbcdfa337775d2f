/*
 * Loads this week's clinic schedule for the signed-in doctor and lists it day by day. onCreate
 * sends one request with the uid appended to the url. NetUtils posts the response text to the
 * handler as message 97, which parses it into OutTime items, refills the shared outTimes list and
 * sets the month header. OutTimeAdapter reads that same list, which is changed only inside the
 * handler just before notifyDataSetChanged.
 */
package com.welralor.doctorassistant.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.OutTime;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;

import java.util.ArrayList;

/**
 * 本周出诊时间
 */
public class DoctorOutTime extends Activity implements TopActionBarView.OnAcceptListener{

	/**
	 * Message code that ties the response to this request in the handler.
	 */
	private final int getOutTime=97;
	private String urlString="http://api.service.example/Api/profile/outtime.json?uid=";
	private NetUtils netUtils;
	private ArrayList<OutTime> outTimes = new ArrayList<OutTime>();
	private OutTimeAdapter outTimeAdapter;
	private TextView out_time_month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_time_frag);
		TopActionBarView topActionBarView = (TopActionBarView) findViewById(R.id.out_time_top_layout);
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setMiddleTitle("出诊时间");
		topActionBarView.setRightBtnVisible(View.INVISIBLE);

		out_time_month = (TextView) findViewById(R.id.out_time_month);
		ListView out_time_lv = (ListView) findViewById(R.id.out_time_lv);
		outTimeAdapter = new OutTimeAdapter();
		out_time_lv.setAdapter(outTimeAdapter);
		netUtils = NetUtils.getNetUtils();
		netUtils.sendNetContent2Msg(urlString+TCommUtil.getConfigValueByKey(this, "uid"), null, handler, this, getOutTime);
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getOutTime:
				ArrayList<OutTime> list = netUtils.getOutTime((String) msg.obj);
				// A null or empty result leaves the list and header untouched, so a failed load
				// keeps showing what was there before, which at first is nothing. The header uses
				// only the first item, e.g. mon 5 with empty content gives 5月.
				if (list!=null&&list.size()>0) {
					outTimes.clear();
					outTimes.addAll(list);
					// 有公告时显示在月份下面
					out_time_month.setText(list.get(0).mon+"月"+(list.get(0).content.length()>0?"\n"+list.get(0).content:""));
					outTimeAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};

	private class OutTimeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return outTimes.size();
		}

		@Override
		public Object getItem(int position) {
			return outTimes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, but every branch below sets all three text fields, so no stale
			// value survives from an earlier day.
			if (convertView==null) {
				convertView = getLayoutInflater().inflate(R.layout.out_time_item, parent, false);
			}
			OutTime outTime = outTimes.get(position);
			((TextView) convertView.findViewById(R.id.out_time_item_day)).setText(outTime.mon+"/"+outTime.day);
			((TextView) convertView.findViewById(R.id.out_time_item_week)).setText(outTime.week);
			TextView timelocal = (TextView) convertView.findViewById(R.id.out_time_item_timelocal);
			TextView fee = (TextView) convertView.findViewById(R.id.out_time_item_fee);
			TextView yu = (TextView) convertView.findViewById(R.id.out_time_item_yu);
			// id为0表示当天没有出诊
			if (outTime.id==0) {
				timelocal.setText("无出诊");
				fee.setText("");
				yu.setText("");
			}else {
				// Day time, time and place are joined by single spaces, and a fee of 20 shows as
				// 20元.
				timelocal.setText(outTime.daytime+" "+outTime.time+" "+outTime.local);
				fee.setText(outTime.fee+"元");
				// A cancelled clinic shows 停诊 whatever its bookings; otherwise the booked count is
				// shown, e.g. yuyue 3 gives 已约3人.
				yu.setText(outTime.cancel==1?"停诊":"已约"+outTime.yuyue+"人");
			}
			return convertView;
		}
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
