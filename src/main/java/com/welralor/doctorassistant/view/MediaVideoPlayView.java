/*
 * A video counterpart of the audio player view. startPlay looks for the clip in the media folder,
 * then at the local path, or else downloads it to the local path and plays it when the download
 * succeeds. play shows the video container and runs the file in the VideoView with a fresh
 * MediaController. The edit and back buttons stop playback, hide the view and report to
 * PlayVideoCallBack, so setContext and setPlayCallBack must be called first.
 */
package com.welralor.doctorassistant.view;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.FileUtilss;

import java.io.File;
import java.text.NumberFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MediaVideoPlayView extends FrameLayout {

	private VideoView videoView;
	private FrameLayout videoViewFl;
	private TextView progressTV;
	private TextView etsound_editbtn;
	private ImageView etsound_backbtn;
	private PlayVideoCallBack playCallBack;

	private Context context;

	private File mediaFile;

	public void setContext(Context context) {
		this.context = context;
	}


	Handler handler;

	public MediaVideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.video_play, this, true);

		videoView = (VideoView) findViewById(R.id.etsound_videoview);
		videoViewFl = (FrameLayout) findViewById(R.id.etsound_videoview_fl);

		progressTV = (TextView) findViewById(R.id.etsound_download_progress);

		etsound_editbtn = (TextView) findViewById(R.id.etsound_editbtn);
		etsound_editbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playViewGone();
				MediaVideoPlayView.this.setVisibility(View.GONE);
				playCallBack.playEditClicked();
			}
		});

		etsound_backbtn = (ImageView) findViewById(R.id.etsound_backbtn);
		etsound_backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playViewGone();
				MediaVideoPlayView.this.setVisibility(View.GONE);
				playCallBack.playBackClicked();
			}
		});
	}

	/**
	 * Stops playback and hides only the video container; callers hide the view itself.
	 */
	public void playViewGone() {
		videoView.stopPlayback();
		videoViewFl.setVisibility(View.GONE);
		videoView.resume();
	}

	public void startPlay(Media media) {
		// Lookups run in order: the media folder under the web name, then the local path. If
		// neither exists, mediaFile ends on the local path, which is where the download writes.
		mediaFile = new File(FileUtilss.getMediaDirFile(context),
				media.getWeburl());
		if (mediaFile.exists()) {
			play(mediaFile.getAbsolutePath());
		} else {
			mediaFile = new File(media.getLocalurl());
			if (mediaFile.exists()) {
				play(mediaFile.getAbsolutePath());
			} else {
				NumberFormat nf = NumberFormat.getPercentInstance();
				nf.setMaximumFractionDigits(0);
				FinalHttp fh = new FinalHttp();
				fh.download("http://media.cdn.example/" + media.getWeburl(),
						mediaFile.getAbsolutePath(), new AjaxCallBack<File>() {

							@Override
							public void onStart() {
								progressTV.setVisibility(View.VISIBLE);
								progressTV.setText("请稍后⋯⋯");
								super.onStart();
							}

							@Override
							public void onLoading(long count, long current) {
								// Shows a whole percent, e.g. 300 of 1200 bytes as 25%.
								progressTV
										.setText(Html
												.fromHtml("下载进度：<font color='#ffffff'>"
														+ nf.format(current
																/ (float) count)
														+ "</font>"));
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(File t) {
								progressTV.setVisibility(View.GONE);
								// Plays mediaFile, which is the local path the download wrote to
								// unless a later startPlay replaced it.
								play(mediaFile.getAbsolutePath());
								super.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// The text stays visible with the error number and message.
								progressTV.setText("errorNo: " + errorNo
										+ "\nstrMsg: " + strMsg);
								super.onFailure(t, errorNo, strMsg);
							}

						});
			}
		}
	}

	private void play(String path) {
		// Finds the VideoView again if the field is null.
		if(null == videoView) {
			videoView = (VideoView) findViewById(R.id.etsound_videoview);
		}
		videoViewFl.setVisibility(View.VISIBLE);
		// A new controller is built from the context given to setContext on each call. It is
		// linked both ways so its buttons drive this VideoView.
		MediaController mediaController = new MediaController(context);
		videoView.setVideoPath(path);
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.start();
	}

	public PlayVideoCallBack getPlayCallBack() {
		return playCallBack;
	}

	public void setPlayCallBack(PlayVideoCallBack playCallBack) {
		this.playCallBack = playCallBack;
	}

	/**
	 * Host callback for the edit and back buttons.
	 */
	public interface PlayVideoCallBack {
		void playEditClicked();

		void playBackClicked();
	}
}
