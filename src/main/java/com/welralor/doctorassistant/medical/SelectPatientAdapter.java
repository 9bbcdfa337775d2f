/*
 * Binds patient entities to rows showing an avatar, a display name, the last message, an unread
 * count and a checkbox. It works on the same List instance the caller passes in, so changes to
 * entities appear once notifyDataSetChanged runs. Rows are recycled through a Holder kept in each
 * view's tag. An optional listener receives the pid when a row's avatar is tapped.
 */
package com.welralor.doctorassistant.medical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.UserEnt;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SelectPatientAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This empty list is replaced by the constructor's argument.
	 */
	private List<UserEnt> list = new ArrayList<UserEnt>();
	FinalBitmap finalBitmap;
	private OnHuihuaImgClickListener callBackClickListener;

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class Holder {
		TextView name;
		TextView msgcount;
		TextView lastmsg;
		ImageView pic;
		CheckBox checkBox;

	}

	public SelectPatientAdapter(Context context, List<UserEnt> list) {
		this.context = context;
		this.list = list;
		finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; entities carry no numeric id here.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Final so the avatar click listener below can capture this row's entity.
		final UserEnt userEnt = list.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_patient_item, parent, false);
			holder.pic = (ImageView) convertView.findViewById(R.id.l1);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.lastmsg = (TextView) convertView.findViewById(R.id.lastmsg);
			holder.msgcount = (TextView) convertView
					.findViewById(R.id.txt_msgcount);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// An empty avatar value shows the bundled default; otherwise FinalBitmap loads the image
		// from the avatar string.
		if (TCommUtil.isNull(userEnt.getAvatar())) {
			holder.pic.setImageResource(R.drawable.defaultuser);
		} else {
			finalBitmap.display(holder.pic, userEnt.getAvatar());
		}
		if (!TCommUtil.isNull(userEnt.getNickname())) {
			holder.name.setText(userEnt.getNickname());
		} else {
			holder.name.setText(userEnt.getName());
		}
		holder.lastmsg.setText(userEnt.getMsg());
		// The count is stored as text. "3" shows the badge and "0" hides it.
		if (!TCommUtil.isNull(userEnt.getMsgcount())
				&& Integer.parseInt(userEnt.getMsgcount()) > 0) {
			holder.msgcount.setVisibility(View.VISIBLE);
			holder.msgcount.setText(userEnt.getMsgcount());
		} else {
			holder.msgcount.setVisibility(View.GONE);
			// Cleared as well as hidden, because a recycled row could otherwise keep an older
			// count.
			holder.msgcount.setText("");
		}
		// Null or "0" means unchecked; any other isTalk value checks the box.
		if (userEnt.getIsTalk() == null || userEnt.getIsTalk().equals("0")) {
			holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setChecked(true);
		}
		// Set again on every bind so a recycled row reports its current patient's pid, not the pid
		// of the patient it showed before.
		holder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBackClickListener != null) {
					callBackClickListener.onHeadImageClick(userEnt.getPid());
				}
			}
		});
		return convertView;
	}

	public void setCallBackClickListener(
			OnHuihuaImgClickListener callBackClickListener) {
		this.callBackClickListener = callBackClickListener;
	}

	/**
	 * Receives the pid of the patient whose avatar was tapped.
	 */
	public interface OnHuihuaImgClickListener {
		void onHeadImageClick(String patientId);
	}
}
