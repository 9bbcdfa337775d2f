/*
 * Fills R.layout.sms_ent_item rows with one conversation each: avatar, nickname, last message,
 * time and an unread badge. Avatars load through a FinalBitmap made from the constructor's
 * context, with a built-in drawable when the avatar is empty. A tap on an avatar goes to the
 * listener set through setCallBackClickListener, which receives the row position.
 */
package com.welralor.doctorassistant.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.ChatPatient;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 会话列表：头像、昵称、最后一条消息、时间、未读数
 */
public class HuihuaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChatPatient> chatPatients;
	private FinalBitmap finalBitmap;
	/**
	 * Must be set through setCallBackClickListener before any avatar can be tapped; a tap with no
	 * listener set throws NullPointerException.
	 */
	private OnHuihuaImgClickListener onHuihuaImgClickListener;

	public HuihuaAdapter(Context context, List<ChatPatient> chatPatients) {
		mInflater = LayoutInflater.from(context);
		this.chatPatients = chatPatients;
		finalBitmap = FinalBitmap.create(context);
	}

	public void setCallBackClickListener(OnHuihuaImgClickListener listener) {
		this.onHuihuaImgClickListener = listener;
	}

	@Override
	public int getCount() {
		return chatPatients.size();
	}

	@Override
	public Object getItem(int position) {
		return chatPatients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a fresh row only when none is recycled, and caches its five views in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sms_ent_item, parent, false);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.l1);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.lastmsg = (TextView) convertView.findViewById(R.id.lastmsg);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.msgcount = (TextView) convertView
					.findViewById(R.id.txt_msgcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatPatient chatPatient = chatPatients.get(position);
		// Both branches set the image, so a recycled row never keeps the previous patient's
		// avatar.
		if (TCommUtil.isNull(chatPatient.getAvatar())) {
			holder.head.setImageResource(R.drawable.defaultuser);
		} else {
			finalBitmap.display(holder.head, chatPatient.getAvatar());
		}
		holder.name.setText(chatPatient.getNickname());
		holder.lastmsg.setText(chatPatient.getMsg());
		if (!TCommUtil.isNull(chatPatient.getDateline())) {
			holder.time.setText(TCommUtil.getMyTime(TCommUtil
					.getDate1(chatPatient.getDateline())));
		}
		// The badge shows for any non-null count other than the exact string "0". A count of "3"
		// shows 3, while "0" or null hides the badge with GONE so it takes no space.
		if (!TCommUtil.isNull(chatPatient.getMsgcount())
				&& !chatPatient.getMsgcount().equals("0")) {
			holder.msgcount.setVisibility(View.VISIBLE);
			holder.msgcount.setText(chatPatient.getMsgcount());
		} else {
			holder.msgcount.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind so that it captures this call's final position.
		// Keeping the old listener would report the position the row had before it was recycled.
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHuihuaImgClickListener.onHeadImageClick(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView name;
		TextView lastmsg;
		TextView time;
		TextView msgcount;
	}

	/**
	 * index is the adapter position of the row whose avatar was tapped, so it can be passed to
	 * getItem.
	 */
	public interface OnHuihuaImgClickListener {
		void onHeadImageClick(int index);
	}
}
