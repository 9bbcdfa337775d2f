/*
 * Binds a list of Suhui items to rows, each with a text and a delete icon. The icon is shown only
 * while the item's isShow flag is true. A tap on the text calls selectedItemClick with the item,
 * and a tap on the icon calls deleteItemClick with its sid. The list is kept by reference, so
 * changes the caller makes show after notifyDataSetChanged.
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
import com.welralor.doctorassistant.entitis.Suhui;

import java.util.List;

public class SuhuiAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	List<Suhui> suhuis;
	/**
	 * Called with no null check, so it must be set before any row can be tapped.
	 */
	private OnDeleteItemListener onDeleteItemListener;
	
	public OnDeleteItemListener getOnDeleteItemListener() {
		return onDeleteItemListener;
	}

	public void setOnDeleteItemListener(OnDeleteItemListener onDeleteItemListener) {
		this.onDeleteItemListener = onDeleteItemListener;
	}

	public SuhuiAdapter(Context context,List<Suhui> suhuis) {
		mInflater = LayoutInflater.from(context);
		this.suhuis = suhuis;
	}
	
	@Override
	public int getCount() {
		return suhuis.size();
	}

	@Override
	public Object getItem(int position) {
		return suhuis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder = null;
		// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder1 tag
		// only when no reusable view is passed in.
		if (convertView == null) {

			holder = new ViewHolder1();

			convertView = mInflater.inflate(R.layout.suhui_item, null);
			holder.xiaochu_img = (ImageView) convertView.findViewById(R.id.xiaochu_img);
			holder.suhuitxt = (TextView) convertView.findViewById(R.id.suhuitxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's state.
		if (suhuis.get(position).isShow()) {
			holder.xiaochu_img.setVisibility(View.VISIBLE);
		}else {
			holder.xiaochu_img.setVisibility(View.GONE);
		}
		holder.suhuitxt.setText(suhuis.get(position).getsuhui());
		// Listeners are replaced on every bind so a recycled row reports its current position; the
		// item is looked up only when the tap happens.
		holder.suhuitxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteItemListener.selectedItemClick(suhuis.get(position));
			}
		});
		holder.xiaochu_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteItemListener.deleteItemClick(suhuis.get(position).getSid());
			}
		});
		return convertView;
	}

	public final class ViewHolder1 {
		public ImageView xiaochu_img;
		public TextView suhuitxt;
	}
	
	public interface OnDeleteItemListener{
		
		void deleteItemClick(String id);
		
		void selectedItemClick(Suhui suhui);
	}
}
