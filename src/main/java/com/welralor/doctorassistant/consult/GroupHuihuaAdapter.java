/*
 * Binds a list of group messages to rows of R.layout.group_item, showing each entry's catlist, its
 * message text and a time built from its dateline. The list is held by reference and read on every
 * call, so a caller changes the rows by editing that list and then calling notifyDataSetChanged.
 */
package com.welralor.doctorassistant.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.GroupChatPatient;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.List;

/**
 * 群发记录：发送对象（组名）、最后一条消息、时间
 */
public class GroupHuihuaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GroupChatPatient> groupChatPatients;

	public GroupHuihuaAdapter(Context context, List<GroupChatPatient> groupChatPatients) {
		mInflater = LayoutInflater.from(context);
		this.groupChatPatients = groupChatPatients;
	}

	@Override
	public int getCount() {
		return groupChatPatients.size();
	}

	@Override
	public Object getItem(int position) {
		return groupChatPatients.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when items are inserted or removed
		// ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. Inflate one with attachToRoot
		// false, since the AdapterView adds it itself, and cache its three TextViews in the tag so
		// later binds skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.lastmsg = (TextView) convertView.findViewById(R.id.lastmsg);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupChatPatient groupChatPatient = groupChatPatients.get(position);
		holder.name.setText(groupChatPatient.getCatlist());
		holder.lastmsg.setText(groupChatPatient.getMsg());
		// The dateline goes through TCommUtil.getDate1, and that result goes through getMyTime.
		// All three views are set on every bind, so a recycled row never keeps the previous item's
		// text.
		holder.time.setText(TCommUtil.getMyTime(TCommUtil
				.getDate1(groupChatPatient.getDateline())));
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView lastmsg;
		TextView time;
	}
}
