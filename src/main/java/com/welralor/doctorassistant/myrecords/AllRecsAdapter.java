/*
 * Binds a list of RecEnte records to list rows, reusing recycled rows through a ViewHolder kept in
 * each row's tag. getView fills the subject, nickname, avatar and time, then uses the record's
 * type to show or hide the image area and choose the thumbnail and icon. Images load through
 * FinalBitmap, or through ImageLoader with an asynchronous callback for remote type 4 thumbnails.
 * Taps on the thumbnail, avatar or name go to the MediaClickCallBack, which must be set before a
 * row is tapped.
 */
package com.welralor.doctorassistant.myrecords;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.RecEnte;
import com.welralor.doctorassistant.util.ImageLoader;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 所有病历列表
 */
public class AllRecsAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;

	private FinalBitmap finalBitmap;

	private List<RecEnte> recEnts;

	/**
	 * Swaps the backing list without notifying observers, so rows change only when the list view
	 * next asks for them.
	 */
	public void setRecEnts(List<RecEnte> recEnts) {
		this.recEnts = recEnts;
	}

	public AllRecsAdapter(Context cxt, List<RecEnte> recs) {
		this.context = cxt;
		this.recEnts = recs;

		layoutInflater = LayoutInflater.from(context);

		// One FinalBitmap per adapter, shared by every row for the avatar and type 2 images.
		finalBitmap = FinalBitmap.create(context);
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
		// The position doubles as the id, so ids follow list order rather than the record.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return recEnts.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	private static class ViewHolder {
		ImageView avatar;
		ImageView zhaiyaoImg;
		ImageView iconImg;
		TextView subject;
		TextView time;
		TextView name;
		View reclist_imgae_area;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// With no recycled row to reuse, the row is inflated and its child views are looked up
		// once and cached in the tag, so recycled rows skip these lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.all_reclist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.zhaiyaoImg = (ImageView) convertView.findViewById(R.id.reclist_item_zhaiyao);
			viewHolder.iconImg = (ImageView) convertView.findViewById(R.id.reclist_item_icon);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.reclist_item_avatar);
			viewHolder.subject = (TextView) convertView.findViewById(R.id.reclist_item_subject);
			viewHolder.time = (TextView) convertView.findViewById(R.id.reclist_item_time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.reclist_item_name);
			viewHolder.reclist_imgae_area = convertView.findViewById(R.id.reclist_imgae_area);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final RecEnte recEnte = recEnts.get(position);

		// Visibility is set in both branches because a recycled row that hid an empty subject
		// would otherwise stay hidden for the next record.
		if (TCommUtil.isNull(recEnte.getSubject())) {
			viewHolder.subject.setVisibility(View.GONE);
		} else {
			viewHolder.subject.setVisibility(View.VISIBLE);
			viewHolder.subject.setText(recEnte.getSubject());
		}

		viewHolder.subject.setText(recEnte.getSubject());
		viewHolder.name.setText(recEnte.getNickname());

		// An empty avatar resets to the default image so a recycled row does not keep the previous
		// record's picture.
		if (TCommUtil.isNull(recEnte.getAvatar())) {
			viewHolder.avatar.setImageResource(R.drawable.defaultuser);
		} else {
			finalBitmap.display(viewHolder.avatar, recEnte.getAvatar());
		}

		// The listeners are rebuilt on each bind so they capture this position's record, not the
		// record the recycled row showed before.
		OnClickListener mediaClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaClickCallBack.mediaClick(recEnte);
			}

		};
		viewHolder.zhaiyaoImg.setOnClickListener(mediaClickListener);
		viewHolder.zhaiyaoImg.setTag(recEnte);

		OnClickListener nameOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaClickCallBack.nameClick(recEnte);
			}
		};

		viewHolder.avatar.setOnClickListener(nameOnClickListener);
		viewHolder.name.setOnClickListener(nameOnClickListener);

		// Type 1 hides the image area, 2 shows an image, 3 an audio marker and 4 a video
		// thumbnail; any other type leaves these views as the recycled row had them.
		switch (recEnte.getType()) {
		case 1:
			viewHolder.reclist_imgae_area.setVisibility(View.GONE);
			viewHolder.zhaiyaoImg.setVisibility(View.GONE);
			break;
		case 2:
			viewHolder.reclist_imgae_area.setVisibility(View.VISIBLE);
			viewHolder.zhaiyaoImg.setVisibility(View.VISIBLE);
			// A positive rid selects the remote address built from getWeburl; zero or a negative
			// rid uses the local file path.
			if (recEnte.getRid() > 0) {
				// 远程图片
				finalBitmap.display(viewHolder.zhaiyaoImg, "http://media.example/" + recEnte.getWeburl());
			} else {
				// 本地图片
				finalBitmap.display(viewHolder.zhaiyaoImg, recEnte.getLocalfile());
			}
			viewHolder.iconImg.setImageDrawable(null);
			break;
		case 3:
			viewHolder.reclist_imgae_area.setVisibility(View.VISIBLE);
			viewHolder.zhaiyaoImg.setVisibility(View.VISIBLE);
			viewHolder.zhaiyaoImg.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_flag));
			viewHolder.iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mycase_cell_audio));
			break;
		case 4:
			viewHolder.reclist_imgae_area.setVisibility(View.VISIBLE);
			viewHolder.zhaiyaoImg.setVisibility(View.VISIBLE);
			if (recEnte.getRid() > 0) {
				// 远程图片
				ImageLoader imageLoader = new ImageLoader();
				// The thumbnail arrives later through the callback, which writes into the holder
				// captured here while its row still shows this record. Until then the row is empty.
				viewHolder.zhaiyaoImg.setImageDrawable(null);
				imageLoader.loadDrawable("http://media.example/" + recEnte.getThumpic(), new ImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						// This is a reference comparison: if the row was rebound to another record
						// before the download finished, its tag differs and the late drawable is
						// dropped.
						if (viewHolder.zhaiyaoImg.getTag() == recEnte) {
							viewHolder.zhaiyaoImg.setImageDrawable(imageDrawable);
						}
					}
				});
			} else {
				// Drawable.createFromPath returns null if the file cannot be decoded, which leaves
				// the thumbnail empty.
				viewHolder.zhaiyaoImg.setImageDrawable(Drawable.createFromPath(recEnte.getThumpic()));// 本地图片
			}
			viewHolder.iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mycase_cell_vedio));
			break;

		}

		if (!TCommUtil.isNull(recEnte.getDateline())) {
			// The dateline is seconds as a decimal string, so "60" becomes 60000 ms, one minute
			// after the epoch; non-numeric text makes parseLong throw NumberFormatException.
			Date date = new Date(Long.parseLong(recEnte.getDateline()) * 1000);
			viewHolder.time.setText(TCommUtil.getBingliMyTime(date));
		} else {
			// The time is cleared so a recycled row does not show the previous record's time.
			viewHolder.time.setText("");
		}

		return convertView;
	}

	private MediaClickCallBack mediaClickCallBack;

	public MediaClickCallBack getMediaClickCallBack() {
		return mediaClickCallBack;
	}

	public void setMediaClickCallBack(MediaClickCallBack mediaClickCallBack) {
		this.mediaClickCallBack = mediaClickCallBack;
	}

	/**
	 * mediaClick receives thumbnail taps and nameClick receives avatar or name taps, each with the
	 * row's record.
	 */
	public interface MediaClickCallBack {
		public abstract void mediaClick(RecEnte recEnte);

		public abstract void nameClick(RecEnte recEnte);
	}

}
