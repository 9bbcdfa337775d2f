/*
 * Shows a grid of Media tiles and forwards every tap to a registered OnAddClickListener. getView
 * picks the picture by the media type code. Video tiles overlay a video icon on a thumbnail taken
 * from the media directory, then from a .jpg next to the local video, then from a download. Image
 * tiles load a scaled local copy or fall back to FinalBitmap with the remote URL. Audio tiles and
 * the add tile show fixed drawables. The media list is shared with the caller, and the listener
 * must be set before any tile is tapped.
 */
package com.welralor.doctorassistant.medical;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.TCommUtil;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public  class AddMedicalMediaAdapter extends BaseAdapter {
    /**
     * Read live by getCount, getItem and getView, so it must be non-null whenever the grid asks
     * for items.
     */
    List<Media> medias;
    private LayoutInflater layoutInflater;
    
    private Context context;
    /**
     * Only used as the remote fallback loader when no local image file exists.
     */
    FinalBitmap finalBitmap;
    
    /**
     * Only swaps the list reference; the caller still has to call notifyDataSetChanged for the
     * grid to redraw.
     */
    public void setMedias(List<Media> medias) {
		this.medias = medias;
	}
	public  AddMedicalMediaAdapter(Context context, List<Media> medias) {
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
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call inflates a fresh tile, so no state carries over
		// from a recycled view.
		View view = layoutInflater.inflate(R.layout.add_mediagrid_item, null);
		final ImageView imageView = (ImageView) view.findViewById(R.id.labelgrid_item_tv); 
		final Media media =medias.get(position);
		// The type string is compared with equals on getType, so a media with a null type throws
		// here.
		if (media.getType().equals("4")) {// 视频
			// The video icon goes in the foreground image and the thumbnail goes in the
			// background, so the icon is drawn on top of the thumbnail.
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.mycase_cell_vedio));
			// The cached thumbnail lives in the app media directory under the thumpic name, and
			// the download below also writes to this path.
			final File filelocal = new File(FileUtilss.getMediaDirFile(context), media.getThumpic());
			if (filelocal.exists()) {
				imageView.setBackgroundDrawable(Drawable.createFromPath(filelocal.getAbsolutePath()));
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onAddClickListener.addClick(media);
					}
				});
			} else {
				// Fallback to a frame stored beside the local video, e.g. /x/clip.mp4 becomes
				// /x/clip.jpg; replace rewrites every ".mp4" in the path.
				final File file = new File(media.getLocalurl().replace(".mp4", ".jpg"));
				if (file.exists()) {
					imageView.setBackgroundDrawable(Drawable.createFromPath(file.getAbsolutePath()));
					imageView.setOnClickListener(new View.OnClickListener() {

	    				@Override
	    				public void onClick(View v) {
	    					onAddClickListener.addClick(media);
	    				}
	    			});
				} else {
					// Downloading into filelocal means the next getView for this item takes the
					// cached-thumbnail branch instead of downloading again.
					FinalHttp finalHttp = new FinalHttp();
					finalHttp.download("http://media.example/"+media.getThumpic(), filelocal.getAbsolutePath(), new AjaxCallBack<File>() {

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							imageView.setBackgroundDrawable(Drawable.createFromPath(filelocal.getAbsolutePath()));
							imageView.setOnClickListener(new View.OnClickListener() {

			    				@Override
			    				public void onClick(View v) {
			    					onAddClickListener.addClick(media);
			    				}
			    			});
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// If the download fails, the remote thumbnail URL is handed to
							// FinalBitmap for display on the same ImageView.
							finalBitmap.display(imageView,"http://media.example/"+media.getThumpic());
						}
						
					});
				}
			}
		}else if (media.getType().equals("2")) {// 图片
			try {
				// Images are looked up first by weburl in the media directory and then by the
				// absolute localurl path, and only then fetched remotely.
				File filelocal = new File(FileUtilss.getMediaDirFile(context), media.getWeburl());
				final File file = new File(media.getLocalurl());
				if (filelocal.exists()) {
					imageView.setImageBitmap(TCommUtil.loadScaleBitmap(filelocal.getAbsolutePath(), 5));
				}else if (file.exists()) {
					imageView.setImageBitmap(TCommUtil.loadScaleBitmap(file.getAbsolutePath(), 5));
				} else {
					finalBitmap.display(imageView,"http://media.example/"+media.getWeburl());
				}
			} catch (Exception e) {
			}
		}else if (media.getType().equals("3")) {// 音频
			// Audio and add tiles share the flag background and differ only in their foreground
			// icon.
			imageView.setBackgroundResource(R.drawable.add_audio_flag);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.mycase_cell_audio));
		}else if (media.getType().equals("5")) {// 添加多媒体文件
			imageView.setBackgroundResource(R.drawable.add_audio_flag);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.add_media));
		} 
		// This listener replaces the identical ones set above, so every tile forwards taps,
		// including tiles whose type matches no branch; the download callback sets an equivalent
		// one again later.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAddClickListener.addClick(media);
			}
		});
		return view;
	}
	
	
	 // ------------------------------add
	// click-------------------------------------//
	private OnAddClickListener onAddClickListener;
 
	/**
	 * Receives the tapped Media, including the add tile, so the receiver decides what a tap means
	 * from the media type.
	 */
	public interface OnAddClickListener {
		public void addClick(Media media);
	}
	public OnAddClickListener getOnAddClickListener() {
		return onAddClickListener;
	}
	public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
	}
	
}
