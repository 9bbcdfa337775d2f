/*
 * Plays a recording in a VideoView. startPlay checks only the recording's local file and, if it is
 * missing, downloads it from the web name to that path; play then shows the video container and
 * starts the file with a new MediaController. The back button is the one control given a listener
 * here: it stops playback and hides the view, with no callback to the host. setContext must be
 * called before play builds its controller.
 */
package com.welralor.doctorassistant.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.RecEnte;
import com.welralor.doctorassistant.util.LogUtil;
import com.welralor.doctorassistant.util.MyApplication;

import java.io.File;
import java.text.NumberFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class RecordsPlayView extends FrameLayout {

	private CheckBox playOrStop;
	private VideoView videoView;
	private FrameLayout videoViewFl;
	private TextView progressTV;
	private TextView etsound_editbtn;
	private ImageView etsound_backbtn;

	private Context context;

	private File mediaFile;

	public void setContext(Context context) {
		this.context = context;
	}


	public RecordsPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the sound_play layout and looks up the video view ids in it.
		inflater.inflate(R.layout.sound_play, this, true);

		playOrStop = (CheckBox) findViewById(R.id.etsound_playstop);
		videoView = (VideoView) findViewById(R.id.etsound_videoview);
		videoViewFl = (FrameLayout) findViewById(R.id.etsound_videoview_fl);

		progressTV = (TextView) findViewById(R.id.etsound_download_progress);

		etsound_editbtn = (TextView) findViewById(R.id.etsound_editbtn);

		etsound_backbtn = (ImageView) findViewById(R.id.etsound_backbtn);
		etsound_backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playViewGone();
				RecordsPlayView.this.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Makes the play check box ignore clicks.
	 */
	private void stopRec() {
		playOrStop.setClickable(false);
	}

	/**
	 * Hides the container before stopping playback; the back listener hides the view itself.
	 */
	public void playViewGone() {
		videoViewFl.setVisibility(View.GONE);
		videoView.stopPlayback();
	}

	public void startPlay(RecEnte recEnte) {
			// Only the local path is checked, with no media-folder lookup first.
			mediaFile = new File(recEnte.getLocalfile());
			// Whole-percent format used by onLoading, e.g. 0.5 shows as 50%.
			NumberFormat nf = NumberFormat.getPercentInstance();
			nf.setMaximumFractionDigits(0);
			if (!mediaFile.exists()) {

				FinalHttp fh = new FinalHttp();
				// Writes to the same local path startPlay checked, so a later call finds the file
				// and plays it at once.
				fh.download("http://media.cdn.example/" + recEnte.getWeburl(),
						recEnte.getLocalfile(), new AjaxCallBack<File>() {

							@Override
							public void onStart() {
								progressTV.setVisibility(View.VISIBLE);
								progressTV.setText("请稍后⋯⋯");
								LogUtil.info(getClass(),"ETSoundRec", "download sound onStart", MyApplication.getLineInfo());
								super.onStart();
							}

							@Override
							public void onLoading(long count, long current) {
								// The shown value is current/count, e.g. 250 of 1000 bytes shows
								// 25%.
								progressTV.setText(Html
										.fromHtml("下载进度：<font color='#ffffff'>" + nf.format(current / (float) count) + "</font>"));
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(File t) {
								progressTV.setVisibility(View.GONE);
								// mediaFile is the download target here unless a later startPlay
								// replaced it.
								play(mediaFile.getAbsolutePath());
								LogUtil.info(getClass(),"ETSoundRec", "download sound onSuccess", MyApplication.getLineInfo());
								super.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// The text stays visible with the error number and message.
								progressTV
										.setText("errorNo: " + errorNo + "\nstrMsg: " + strMsg);
								LogUtil.info(getClass(),"ETSoundRec", "download sound onFailure", MyApplication.getLineInfo());
								super.onFailure(t, errorNo, strMsg);
							}

						});
			} else {
				play(mediaFile.getAbsolutePath());
			}
	}

	private void play(String path) {
		// Built from the context given to setContext, so that must be set before any play.
		MediaController mediaController = new MediaController(context);
		videoViewFl.setVisibility(View.VISIBLE);
		videoView.setVideoPath(path);
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.start();
	}

}
