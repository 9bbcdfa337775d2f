/*
 * Builds one thumbnail cell per Media for a grid. Pictures load from the local file when it still
 * exists and from the media server otherwise. Audio gets a fixed audio image and icon, and video
 * loads its thumbnail from the server with a video icon. A single FinalBitmap, created in the
 * constructor, loads every image for this adapter.
 */
package com.welralor.doctorassistant.medical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.TCommUtil;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Grid adapter for the media of one course entry in BingchengsAdapter. The cells only show
 * thumbnails; taps go to the grid's item click listener.
 */
public class MedicalMediaAdapter extends BaseAdapter {
	List<Media> medias;
	private LayoutInflater layoutInflater;
	private Context context;
	FinalBitmap finalBitmap;

	public MedicalMediaAdapter(Context context, List<Media> medias) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.medias = medias;
		finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return medias.size();
	}

	@Override
	public Object getItem(int position) {
		return medias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call rather than reusing convertView, so an icon or
		// background set for an audio or video item never carries over to a picture.
		View view = layoutInflater.inflate(R.layout.mediagrid_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.labelgrid_item_img);
		ImageView iconView = (ImageView) view.findViewById(R.id.labelgrid_item_icon);
		Media media = medias.get(position);
		if ("2".equals(media.getType())) {// 图片
			// A local path only counts if the file is still on disk; an empty path or a deleted
			// file falls back to the web url.
			if (!TCommUtil.isNull(media.getLocalurl()) && new File(media.getLocalurl()).exists()) {
				finalBitmap.display(imageView, media.getLocalurl());
			} else {
				finalBitmap.display(imageView, "http://media.example/" + media.getWeburl());
			}
		} else if ("3".equals(media.getType())) {// 音频
			imageView.setBackgroundResource(R.drawable.audio_flag);
			iconView.setImageResource(R.drawable.mycase_cell_audio);
		} else if ("4".equals(media.getType())) {// 视频
			finalBitmap.display(imageView, "http://media.example/" + media.getThumpic());
			iconView.setImageResource(R.drawable.mycase_cell_vedio);
		}
		return view;
	}
}
