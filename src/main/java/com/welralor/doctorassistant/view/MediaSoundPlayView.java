/*
 * A composite audio player view. startPlay finds or downloads a clip, play runs it through a
 * single MediaPlayer, and a Handler loop copies the player's position into the seek bar. The
 * play/stop check box pauses and resumes that player. The edit button, the back button and the
 * clip's completion all go through playViewGone, hide the view and report to PlayCallBack.
 * mediaPlayer, second and isPause are shared by the loop, the listeners and play. setContext and
 * setPlayCallBack must be called before startPlay and before any button press or completion.
 */
package com.welralor.doctorassistant.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.FileUtilss;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MediaSoundPlayView extends FrameLayout {

	private SeekBar seekBar;
	private TextView progressTV;
	CheckBox etsound_playstop;
	private TextView etsound_editbtn;
	private ImageView etsound_backbtn;
	private PlayCallBack playCallBack;

	private Context context;

	private File mediaFile;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Run budget for the position loop, not seconds. play and resume set it to the clip's duration
	 * in milliseconds, and each run takes one off. A 4000 ms clip therefore allows at most 3999
	 * seek bar updates before the loop removes itself.
	 */
	private int second = 60;

	Handler handler;
	/**
	 * Set only when the check box pauses a playing clip, and cleared when it resumes that clip.
	 */
	boolean isPause = false;
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			second--;
			if (second <= 0) {
				handler.removeCallbacks(this);
			} else {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				// The loop re-posts itself with a 1 ms delay, so the seek bar follows
				// getCurrentPosition closely until second runs out or playViewGone removes it.
				handler.postDelayed(this, 1);
			}

		}
	};

	public MediaSoundPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sound_play, this, true);

		// Created in the constructor, so the loop runs on the thread that built the view.
		handler = new Handler();

		progressTV = (TextView) findViewById(R.id.etsound_download_progress);

		seekBar = (SeekBar) findViewById(R.id.seekbar);

		etsound_playstop = (CheckBox) findViewById(R.id.etsound_playstop);
		etsound_playstop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// CheckBox flips its checked state before onClick runs, so checked here means the
				// user asked to play and unchecked means pause.
				if (etsound_playstop.isChecked()) {

					// Resumes only a pause made by this button, with the position loop started
					// afresh. After completion or playViewGone the player is released, and nothing
					// restarts it here.
					if (isPause && mediaPlayer != null) {
						etsound_playstop
								.setBackgroundResource(R.drawable.addcase_audio_pause);
						mediaPlayer.start();
						isPause = false;
						second = mediaPlayer.getDuration();
						// Pending runs are removed first so only one loop stays alive; posting
						// again without this would leave two loops draining second.
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 0);
					}
				} else {


					// Pauses only a live, playing player; otherwise a click changes only the check
					// box.
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						etsound_playstop
								.setBackgroundResource(R.drawable.addcase_audio_play);
						mediaPlayer.pause();
						isPause = true;
					}

				}

			}
		});
		etsound_editbtn = (TextView) findViewById(R.id.etsound_editbtn);
		etsound_editbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Releases the player before hiding, so audio stops; playCallBack must already be
				// set.
				playViewGone();
				MediaSoundPlayView.this.setVisibility(View.GONE);
				playCallBack.playEditClicked();
			}
		});

		etsound_backbtn = (ImageView) findViewById(R.id.etsound_backbtn);
		etsound_backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playViewGone();
				MediaSoundPlayView.this.setVisibility(View.GONE);
				playCallBack.playBackClicked();
			}
		});
	}

	/**
	 * Stops the position updates and releases the player; play() makes a new one.
	 */
	public void playViewGone() {
		seekBar.setProgress(0);
		// The callbacks are removed before the release below, so no queued run calls
		// getCurrentPosition on a released or null player.
		if (null != handler && null != runnable) {
			handler.removeCallbacks(runnable);
		}
		if (null != mediaPlayer) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Looks in the media folder under the web name first, then at the local path. If neither
	 * exists it downloads to the local path, and onSuccess plays mediaFile if the view still shows
	 * it.
	 */
	public void startPlay(Media media) {
		mediaFile = new File(FileUtilss.getMediaDirFile(context),
				media.getWeburl());
		if (mediaFile.exists()) {
			play(mediaFile.getAbsolutePath());
		} else {
			mediaFile = new File(media.getLocalurl());
			if (mediaFile.exists()) {
				play(mediaFile.getAbsolutePath());
			} else {
				// Formats a fraction as a whole percent, e.g. 0.256 becomes 26% in an English
				// locale.
				NumberFormat nf = NumberFormat.getPercentInstance();
				nf.setMaximumFractionDigits(0);
				FinalHttp fh = new FinalHttp();
				// The download writes to the local path now held in mediaFile, so the next
				// startPlay for the same media finds it in the second lookup.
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
								// The shown value is current/count, e.g. 512000 of 2048000 bytes
								// shows 25%.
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
								// Not after back or edit hid the view, nor after a later startPlay chose another file.
								if (getVisibility() == View.VISIBLE && t.equals(mediaFile)) {
									play(mediaFile.getAbsolutePath());
								}
								super.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// The progress text stays visible and shows the error number and
								// message.
								progressTV.setText("errorNo: " + errorNo
										+ "\nstrMsg: " + strMsg);
								super.onFailure(t, errorNo, strMsg);
							}

						});
			}
		}

	}

	private void play(String path) {
		// Puts the check box in the checked state so the next click takes the pause branch.
		etsound_playstop.setChecked(true);
		etsound_playstop.setBackgroundResource(R.drawable.addcase_audio_pause);
		try {
			// One player is reused across clips; reset returns it to the idle state, which
			// setDataSource requires.
			if (null == mediaPlayer) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			// prepare blocks the calling thread until the player is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
			second = mediaPlayer.getDuration();
			// Seek bar units are milliseconds, matching getCurrentPosition in the loop.
			seekBar.setMax(mediaPlayer.getDuration());
			handler.postDelayed(runnable, 0);
			// Completion takes the same exit as the back button: release, hide and
			// playBackClicked.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							etsound_playstop.setChecked(false);
							etsound_playstop
									.setBackgroundResource(R.drawable.addcase_audio_play);
							playViewGone();
							handler.removeCallbacks(runnable);
							MediaSoundPlayView.this.setVisibility(View.GONE);
							playCallBack.playBackClicked();
						}
					});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until the first play and again after playViewGone; the click listener tests it for that
	 * reason.
	 */
	MediaPlayer mediaPlayer;

	public PlayCallBack getPlayCallBack() {
		return playCallBack;
	}

	public void setPlayCallBack(PlayCallBack playCallBack) {
		this.playCallBack = playCallBack;
	}

	/**
	 * Implemented by the host to learn that the view closed through edit, through back, or at the
	 * clip's end.
	 */
	public interface PlayCallBack {
		void playEditClicked();
		
		void playBackClicked();
	}
}
