/*
 * Fills a label grid with the titles of a Menu list. It inflates a new cell per position and
 * shortens any title longer than three characters to its first three followed by "...". The list
 * can be swapped through the setter, and the caller then refreshes the grid.
 */
package com.welralor.doctorassistant.medical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Menu;

import java.util.List;

public  class BingchengMenuAdapter extends BaseAdapter {
    List<Menu> allCatEnts;
    private LayoutInflater layoutInflater;
    public void setAllCatEnts(List<Menu> allCatEnts) {
		this.allCatEnts = allCatEnts;
	}
	public  BingchengMenuAdapter(Context context, List<Menu> catEnts) {
	        layoutInflater = LayoutInflater.from(context);
	        allCatEnts = catEnts;
	}

	

	@Override
	public int getCount() {
		return allCatEnts.size();
	}

	@Override
	public Object getItem(int position) {
		return allCatEnts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=layoutInflater.inflate(R.layout.labelgrid_item, null);
		TextView textView = (TextView) view.findViewById(R.id.labelgrid_item_tv);
		String title = allCatEnts.get(position).getTitle();
		// length counts UTF-16 chars, so "ABCDE" is shown as "ABC..." and a three-character title
		// is shown whole.
		if(title.length()>3){
			title=title.substring(0, 3)+"...";
		}
		textView.setText(title);
		return view;
	}
}
