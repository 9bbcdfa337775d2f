/*
 * Shows follow-up forms in R.layout.check_group_item rows, each with a picture, title, description
 * and a checkbox mirroring the form's checked flag. Pictures load through a FinalBitmap built from
 * the constructor's context.
 */
package com.welralor.doctorassistant.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Suifang;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 随访表列表：标题、说明、图片、是否选中
 */
public class SuifangListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Suifang> suifangs;
	private FinalBitmap finalBitmap;

	public SuifangListAdapter(Context context, List<Suifang> suifangs) {
		mInflater = LayoutInflater.from(context);
		this.suifangs = suifangs;
		finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return suifangs.size();
	}

	@Override
	public Object getItem(int position) {
		return suifangs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.check_group_item, parent, false);
			holder = new ViewHolder();
			// The layout's ids carry other data here: the title goes in R.id.name and the
			// description in R.id.count.
			holder.pic = (ImageView) convertView.findViewById(R.id.head);
			holder.title = (TextView) convertView.findViewById(R.id.name);
			holder.desc = (TextView) convertView.findViewById(R.id.count);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Suifang suifang = suifangs.get(position);
		// Made visible on each bind, so the picture shows whatever visibility the layout or an
		// earlier use gave the view.
		holder.pic.setVisibility(View.VISIBLE);
		finalBitmap.display(holder.pic, suifang.getPic());
		holder.title.setText(suifang.getTitle());
		holder.desc.setText(suifang.getDesc());
		// The checkbox only reflects Suifang.checked, and nothing here writes a tap back. Whoever
		// handles the selection must set checked on the item and call notifyDataSetChanged so the
		// row agrees.
		holder.checkBox.setChecked(suifang.isChecked());
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView desc;
		CheckBox checkBox;
	}
}
