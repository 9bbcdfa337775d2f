/*
 * Binds a list of Bingcheng entries, each row showing a summary, a time and, when present, a
 * nested grid of media filled by MedicalMediaAdapter. Rows are recycled through a ViewHolder, so
 * every bind resets visibility, listeners and sizes. The media container height is computed from
 * the media count, three tiles per row. Taps on the summary or on a media tile go to the
 * ItemListener together with the outer row position.
 */
package com.welralor.doctorassistant.medical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.List;

public  class BingchengsAdapter extends BaseAdapter {
    
	private Context context;
	private List<Bingcheng> recEnts;
	private LayoutInflater layoutInflater;
	/**
	 * Must be set before any row or media is tapped, because both click paths call it directly.
	 */
	private ItemListener itemListener;
	public void setRecEnts(List<Bingcheng> recEnts) {
		this.recEnts = recEnts;
	}

	public BingchengsAdapter(Context context,List<Bingcheng> recs) {
	        this.context = context;
	        this.recEnts=recs;
	        layoutInflater=LayoutInflater.from(this.context);
	}



	@Override
	public int getCount() {
		return recEnts.size();
	}

	@Override
	public Object getItem(int position) {
		return recEnts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	/**
	 * Caches the row's child views in the tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		TextView subject;
		TextView time;
		GridView gridView;
		RelativeLayout llLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.bengcheng_list_item, null);
			holder=new ViewHolder();
			holder.subject=(TextView) convertView.findViewById(R.id.reclist_item_subject);
			holder.time=(TextView) convertView.findViewById(R.id.reclist_item_time);
			holder.gridView=(GridView) convertView.findViewById(R.id.medical_history_media_lists);
			holder.llLayout = (RelativeLayout) convertView.findViewById(R.id.medical_history_media_lists_rl);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final Bingcheng bingcheng=recEnts.get(position);
		// With an empty summary the container is hidden here, but the media check below shows it
		// again if the entry has media.
		if(TCommUtil.isNull(bingcheng.getSummary())){
			holder.subject.setVisibility(View.GONE);
			holder.llLayout.setVisibility(View.GONE);
		}else{
			holder.subject.setVisibility(View.VISIBLE);
			holder.llLayout.setVisibility(View.VISIBLE);
		}
		
		// Rebound on every bind because a recycled row now shows a different entry and position.
		holder.subject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View whereView) {
				itemListener.itemSelected(bingcheng, position);
			}
		});
		
		
		
		if ((bingcheng.getMediaList() != null) && (bingcheng.getMediaList().size() > 0)) { // 有多媒体文件
			   
			holder.llLayout.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.VISIBLE);
			// Minimum height is the 150dp tile in px times the count over two, using integer
			// division; at density 2 with 3 items that gives 300*3/2 = 450px.
			holder.gridView.setMinimumHeight(TCommUtil.dip2px(context, 150f)*bingcheng.getMediaList().size()/2);

			RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) holder.llLayout.getLayoutParams(); // 取媒体列表容器当前的布局参数
			int width=TCommUtil.screenWidthDp(context);
			int size=bingcheng.getMediaList().size();
			// The count rounded up to whole rows of three: 1 to 3 items give 1 row, and 4 items
			// give 2.
			int rows=(size-1)/3+1;
			// Treated as dp since it passes through dip2px; a 360dp screen gives (360-20)/3 = 113,
			// so 2 rows make 226dp.
			int mediaWidth=(width-20)/3;
			layoutParams.height=TCommUtil.dip2px(context, rows*mediaWidth);
			

			// The layout params object was changed in place, so a relayout must be requested for
			// the new height to apply.
			holder.llLayout.requestLayout();// 应用新的布局参数
			// A new inner adapter is created on each bind, so the grid always reflects this
			// entry's media list.
			MedicalMediaAdapter mediaAdapter = new MedicalMediaAdapter(context, bingcheng.getMediaList());
			holder.gridView.setAdapter(mediaAdapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int mediaPosition, long id) {
					// mediaPosition indexes the entry's media list, while position is the outer
					// row passed to the listener.
					Media media=bingcheng.getMediaList().get(mediaPosition);
					itemListener.mediaSelected(media, position);
				}
			});
		}else{
			// Both views are hidden so a recycled row does not keep the previous entry's media
			// grid.
			holder.llLayout.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
		}
		holder.subject.setText(bingcheng.getSummary());
		
		holder.time.setText(bingcheng.getDtime());
		
		return convertView;
	}
	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}
	public interface ItemListener {
		public void mediaSelected(Media media, int pos);
		public void itemSelected(Bingcheng bingcheng, int pos);
	}
	
}
