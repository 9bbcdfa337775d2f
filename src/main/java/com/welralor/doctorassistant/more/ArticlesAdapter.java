/*
 * Binds a list of Article entries to rows of articles_item, showing the subject, a shortened body,
 * a formatted time and an optional picture loaded through FinalBitmap. The adapter reads the
 * caller's list directly, so the owner changes that list and then calls notifyDataSetChanged. Rows
 * are recycled through a ViewHolder kept in each row's tag.
 */
package com.welralor.doctorassistant.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Article;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ArticlesAdapter extends BaseAdapter {
	
	private ArrayList<Article> articles;
	private Context context;
	private LayoutInflater layoutInflater;
	private FinalBitmap finalBitmap;
	/**
	 * Holds only the holder of the row bound last; each getView call reassigns it before using it.
	 */
	private ViewHolder viewHolder;
	
	public ArticlesAdapter(ArrayList<Article> articles, Context context) {
		super();
		this.articles = articles;
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		finalBitmap = FinalBitmap.create(this.context);
	}
	
	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it shifts when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			// A new row stores its child views in a ViewHolder tag, so a recycled row skips the
			// findViewById lookups.
			convertView = layoutInflater.inflate(R.layout.articles_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.articles_item_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.articles_item_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.articles_item_time);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.articles_item_iv);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.title.setText(articles.get(position).subject);
		// A recycled row's earlier picture is cleared first, and a row without a pic hides the image.
		viewHolder.imageView.setImageDrawable(null);
		if (articles.get(position).pic!=null&&articles.get(position).pic.length()>0) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			finalBitmap.display(viewHolder.imageView, articles.get(position).pic);
		}else {
			viewHolder.imageView.setVisibility(View.GONE);
		}
	
		// A body longer than 50 characters is cut to its first 50: a 120-character body shows
		// characters 0 to 49, with no ellipsis.
		if (articles.get(position).content.length()>50) {
			viewHolder.content.setText(articles.get(position).content.substring(0, 50));
		}else {
			viewHolder.content.setText(articles.get(position).content);
		}
		
		viewHolder.time.setText(TCommUtil.TimeStamp2Date(articles.get(position).dateline));
		return convertView;
	}

	private static class ViewHolder{
		TextView title;
		TextView content;
		TextView time;
		ImageView imageView;
	}
}
