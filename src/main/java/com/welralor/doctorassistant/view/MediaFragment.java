/*
 * Displays one media item passed in the fragment arguments, choosing by its type string: a
 * zoomable image for "2", an audio player with a seek bar for types ending in "3", and a video
 * view with a thumbnail for "4". Each kind first looks for an existing local file and, when none
 * exists, downloads from the remote media host into a local path before showing or playing it.
 * Audio progress is driven by a Handler loop that reads the MediaPlayer position, while video uses
 * a VideoView with a MediaController. A "zoom" broadcast carrying this fragment's index replaces
 * an image with its full version, cropping downloaded files through AsynCropImagsTask, whose
 * delegate callbacks land back here. The optional ImageLoadComplete listener must be set before
 * onCreateView runs to be notified from there.
 */
package com.welralor.doctorassistant.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.AsynCropImagsTask;
import com.welralor.doctorassistant.util.AsynCropImagsTask.CropImagsDelegate;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.MyImageLoader;
import com.welralor.doctorassistant.util.TCommUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchDoubleTapListener;
import it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.OnDrawableChangeListener;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements CropImagsDelegate so that the crop task started from the zoom broadcast reports its
 * bitmaps back to this fragment through DidProcessed.
 */
public class MediaFragment extends Fragment implements CropImagsDelegate {
	ImageViewTouch bigImg;
	Media media;
	CheckBox etsound_playstop;
	View media_fragment_sound_rl;
	TextView progressTV;
	TextView progressVideoTV;
	Handler handler;
	/**
	 * Countdown for the audio progress loop; play and the resume branch set it to the track
	 * duration in milliseconds, and each loop run subtracts one.
	 */
	int second = 60;
	SeekBar seekBar;
	MediaPlayer mediaPlayer;
	FinalBitmap finalBitmap;
	VideoView videoView;
	FrameLayout media_fragment_videoview_fl;
	ImageView media_fragment_video_pic;
	ImageView media_fragment_video_tag_pic;
	RelativeLayout videoViewRl;
	/**
	 * Path of the image currently shown or being fetched; download callbacks and DidProcessed read
	 * it later, so it must still point at the same file when they run.
	 */
	File imgFile;
	ProgressBar my_progress_bar;
	/**
	 * Shared by startPlay and startPlayVideo; the download callbacks play whatever this holds when
	 * they fire, which is the localurl path that the download wrote to.
	 */
	File mediaFile;
	private ImageLoadComplete imageLoadComplete;
	/**
	 * Set only when the user pauses audio, so the next checked tap resumes instead of restarting.
	 */
	boolean isPause = false;
	/**
	 * When true, audio and video start playing at once and the image listener is notified, rather
	 * than waiting for a tap.
	 */
	boolean isShow = false;
	/**
	 * Matched against the "index" extra of zoom broadcasts so that only the targeted fragment
	 * reacts.
	 */
	int index = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.media_fragment_viewer, container, false);
		bigImg = (ImageViewTouch) view.findViewById(R.id.msgbigviewer_bigpic);
		bigImg.setDisplayType(DisplayType.FIT_IF_BIGGER);
		// The single-tap, double-tap and drawable-change listeners are registered with empty
		// bodies, so those gestures trigger nothing here.
		bigImg.setSingleTapListener(new OnImageViewTouchSingleTapListener() {

			@Override
			public void onSingleTapConfirmed() {
			}
		});

		bigImg.setDoubleTapListener(new OnImageViewTouchDoubleTapListener() {

			@Override
			public void onDoubleTap() {
			}
		});

		bigImg.setOnDrawableChangedListener(new OnDrawableChangeListener() {

			@Override
			public void onDrawableChanged(Drawable drawable) {
			}
		});
		my_progress_bar = (ProgressBar) view.findViewById(R.id.my_progress_bar);
		media_fragment_sound_rl = view.findViewById(R.id.media_fragment_sound_rl);
		etsound_playstop = (CheckBox) view.findViewById(R.id.etsound_playstop);
		handler = new Handler();
		progressTV = (TextView) view.findViewById(R.id.etsound_download_progress);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		videoView = (VideoView) view.findViewById(R.id.media_fragment_videoview);
		videoViewRl = (RelativeLayout) view.findViewById(R.id.media_fragment_video_rl);
		media_fragment_videoview_fl = (FrameLayout) view.findViewById(R.id.media_fragment_videoview_fl);
		progressVideoTV = (TextView) view.findViewById(R.id.media_fragment_video_download_progress);
		media_fragment_video_pic = (ImageView) view.findViewById(R.id.media_fragment_video_pic);
        media_fragment_video_tag_pic = (ImageView) view.findViewById(R.id.media_fragment_video_tag_pic);
		finalBitmap = FinalBitmap.create(getActivity());
		// getArguments must hold a serializable "media"; without it the media lookups below throw.
		Bundle bundle = getArguments();
		media = (Media) bundle.getSerializable("media");
		isShow = bundle.getBoolean("isShow");
		// For audio and video the listener is notified here, before any loading; images are
		// excluded because initViews notifies them once the bitmap is set.
		if (isShow && imageLoadComplete != null&&!media.getType().equals("2")) {
			imageLoadComplete.loadComplete();
		}
		// A missing "index" key yields 0 from getInt, not the field's initial -1.
		index = bundle.getInt("index");
		initViews();
		return view;
	}

	/**
	 * Tries three sources in order: the app media directory joined with weburl, then localurl,
	 * then a download from the remote host written to the localurl path.
	 */
	public void startPlay(Media media) {
		mediaFile = new File(FileUtilss.getMediaDirFile(getActivity()), media.getWeburl());
		if (mediaFile.exists()) {
			play(mediaFile.getAbsolutePath());
		} else {
			mediaFile = new File(media.getLocalurl());
			if (mediaFile.exists()) {
				play(mediaFile.getAbsolutePath());
			} else {
				// Percent format with no decimals: for example 512 of 2048 bytes gives 0.25, shown
				// as "25%".
				final NumberFormat nf = NumberFormat.getPercentInstance();
				nf.setMaximumFractionDigits(0);
				FinalHttp fh = new FinalHttp();
				fh.download("http://media.example/" + media.getWeburl(), mediaFile.getAbsolutePath(), new AjaxCallBack<File>() {
					@Override
					public void onStart() {
						progressTV.setVisibility(View.VISIBLE);
						progressTV.setText("请稍后⋯⋯");
						super.onStart();
					}

					@Override
					public void onLoading(long count, long current) {
						progressTV.setText(Html.fromHtml("下载进度：<font color='#ffffff'>" + nf.format((float)current / count)+"</font>"));
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(File t) {
						progressTV.setVisibility(View.GONE);
						// mediaFile still holds the localurl path chosen above, which is where the
						// download was written.
						play(mediaFile.getAbsolutePath());
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						TCommUtil.showToast(getActivity(),"无网络连接",true);
						progressTV.setText("无网络连接");
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}

		}
	}

	/**
	 * The pause icon is set before the try, so if preparing fails the button still shows the pause
	 * state while nothing plays.
	 */
	private void play(String path) {
		seekBar.setVisibility(View.VISIBLE);
		etsound_playstop.setBackgroundResource(R.drawable.addcase_audio_pause);
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// reset lets the same player be reused for a new path; setDataSource would fail on a
			// player that already holds a source.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			// prepare is synchronous, so getDuration is valid immediately after it.
			mediaPlayer.prepare();
			mediaPlayer.start();
			second = mediaPlayer.getDuration();
			seekBar.setMax(mediaPlayer.getDuration());
			// Starts the progress loop at once; the completion listener below removes it again.
			handler.postDelayed(runnable, 0);
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					handler.removeCallbacks(runnable);
					etsound_playstop.setChecked(false);
					etsound_playstop.setBackgroundResource(R.drawable.addcase_audio_play);
					// Progress is parked at 1 rather than 0 when playback ends.
					seekBar.setProgress(1);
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
	 * Progress loop: each run lowers second and, while it stays above 1, copies the player
	 * position into the seek bar and reposts itself after 1 ms.
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			second--;
			// With a 3000 ms track, second starts at 3000 and the loop stops after 2999 runs, when
			// it reaches 1.
			if (second <= 1) {
				handler.removeCallbacks(this);
				seekBar.setProgress(1);
			} else {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());// 更新进度条
				handler.postDelayed(this, 1);
			}
		}
	};
	/**
	 * Built once in initViews as a 1.1 scale, so isIdentity is false and the matrix is passed to
	 * every setImageBitmap call in this class.
	 */
	Matrix imageMatrix;

	/**
	 * Shows exactly one section of the layout according to the media type and wires its controls;
	 * types other than "2", those ending in "3" and "4" leave everything hidden.
	 */
	public void initViews() {
		if (media.getType().equals("2")) {
			bigImg.setVisibility(View.VISIBLE);
			if (imageMatrix == null) {
				imageMatrix = new Matrix();
				imageMatrix.setScale(1.1f, 1.1f);
			}
			imgFile = new File(media.getLocalurl());
			if (imgFile.exists()) {
				// Seeds the shared memory cache from the file on first view so that
				// getOrLoadBitmap can return the cached copy.
				if (MyImageLoader.getInstance().getBitmapFromMemoryCache(imgFile.getAbsolutePath()) == null) {
					MyImageLoader.getInstance().addBitmapToMemoryCache(imgFile.getAbsolutePath(), TCommUtil.loadScaleBitmap(imgFile.getAbsolutePath(), 1));
				}
				bigImg.setImageBitmap(MyImageLoader.getInstance().getOrLoadBitmap(imgFile.getAbsolutePath(), 5), imageMatrix.isIdentity() ? null : imageMatrix,
						-1f, -1f);
				if (isShow && imageLoadComplete != null) {
					imageLoadComplete.loadComplete();
				}
			} else {
				// Fallback to bigurl; if it is also absent, the download below writes to that same
				// bigurl path, so the next visit finds it locally.
				imgFile = new File(media.getBigurl());
				if (imgFile.exists()) {
					if (MyImageLoader.getInstance().getBitmapFromMemoryCache(imgFile.getAbsolutePath()) == null) {
						MyImageLoader.getInstance().addBitmapToMemoryCache(imgFile.getAbsolutePath(), TCommUtil.loadScaleBitmap(imgFile.getAbsolutePath(), 1));
					}
					bigImg.setImageBitmap(MyImageLoader.getInstance().getOrLoadBitmap(imgFile.getAbsolutePath(), 5),
							imageMatrix.isIdentity() ? null : imageMatrix, -1f, -1f);
				} else {
					FinalHttp finalHttp = new FinalHttp();
					// Downloads a reduced version by appending a query string to weburl; the full
					// file is only fetched by the zoom broadcast.
					finalHttp.download("http://media.example/" + media.getWeburl() + "?imageView2/2/q/20/format/jpg",
							imgFile.getAbsolutePath(), 
							new AjaxCallBack<File>() {

								@Override
								public void onStart() {
									super.onStart();
									my_progress_bar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onSuccess(File t) {
									super.onSuccess(t);
									my_progress_bar.setVisibility(View.GONE);
									// Overwrites any cache entry for this path with the newly
									// downloaded file before displaying it.
									MyImageLoader.getInstance().addBitmapToMemoryCache(imgFile.getAbsolutePath(), TCommUtil.loadScaleBitmap(imgFile.getAbsolutePath(), 5));
									bigImg.setImageBitmap(
											MyImageLoader.getInstance().getOrLoadBitmap(imgFile.getAbsolutePath(), 5),
											imageMatrix
													.isIdentity() ? null : imageMatrix, -1f, -1f);

								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									TCommUtil.showToast(getActivity(), "无网络连接", true);
									my_progress_bar.setVisibility(View.GONE);
								}

							});

				}
			}

		} else if (media.getType().endsWith("3")) {
			// Reveals the audio controls; playback starts here only when isShow is set and
			// otherwise waits for a tap.
			media_fragment_sound_rl.setVisibility(View.VISIBLE);
			if (isShow) {
				etsound_playstop.setChecked(true);
				startPlay(media);
			}
			etsound_playstop.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (etsound_playstop.isChecked()) {
						// isPause is set only by the pause branch below. Resuming keeps the
						// current position and starts the progress loop afresh; any other checked
						// tap restarts from the beginning through startPlay.
						if (isPause && mediaPlayer != null) {
							etsound_playstop.setBackgroundResource(R.drawable.addcase_audio_pause);
							mediaPlayer.start();
							isPause = false;
							second = mediaPlayer.getDuration();
							handler.removeCallbacks(runnable);
							handler.postDelayed(runnable, 0);
						} else {
							startPlay(media);
						}
					} else {
						// Unchecking pauses only a player that is currently playing; the progress
						// loop is left running and keeps counting down while paused.
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							etsound_playstop.setBackgroundResource(R.drawable.addcase_audio_play);
							mediaPlayer.pause();
							isPause = true;
						}
					}

				}
			});
		} else if (media.getType().equals("4")) {
			// The thumbnail is searched in the media directory by thumpic, then beside localurl
			// with ".mp4" swapped for ".jpg", and otherwise downloaded into the media-directory
			// path.
			videoViewRl.setVisibility(View.VISIBLE);
			media_fragment_video_pic.setVisibility(View.VISIBLE);
            final File filelocal = new File(FileUtilss.getMediaDirFile(getActivity()), media.getThumpic());
            if (filelocal.exists()) {
                media_fragment_video_pic.setImageDrawable(Drawable.createFromPath(filelocal.getAbsolutePath()));
                media_fragment_video_tag_pic.setImageDrawable(getResources().getDrawable(R.drawable.mycase_cell_vedio));
                if (isShow) {
                    startPlayVideo(media);
                }
                media_fragment_video_pic.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        startPlayVideo(media);
                    }
                });
            } else {
                File file = new File(media.getLocalurl().replace(".mp4", ".jpg"));
                if (file.exists()) {
                    media_fragment_video_pic.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
                    media_fragment_video_tag_pic.setImageDrawable(getResources().getDrawable(R.drawable.mycase_cell_vedio));
                    if (isShow) {
                        startPlayVideo(media);
                    }
                    media_fragment_video_pic.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            startPlayVideo(media);
                        }
                    });
                } else {
                    // In this branch isShow starts the video without waiting for the thumbnail
                    // download, and a failed download leaves the thumbnail empty.
                    FinalHttp finalHttp = new FinalHttp();
                    finalHttp.download("http://media.example/" + media.getThumpic(), filelocal.getAbsolutePath(), new AjaxCallBack<File>() {

                        @Override
                        public void onSuccess(File t) {
                            super.onSuccess(t);
                            media_fragment_video_pic.setImageDrawable(Drawable.createFromPath(filelocal.getAbsolutePath()));
                            media_fragment_video_tag_pic.setImageDrawable(getResources().getDrawable(R.drawable.mycase_cell_vedio));
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }

                    });
                    if (isShow) {
                        startPlayVideo(media);
                    }
                    media_fragment_video_pic.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            startPlayVideo(media);
                        }
                    });
                }
            }
		}
	}

	/**
	 * Same three-step lookup as startPlay: the media directory with weburl, then localurl, then a
	 * download into the localurl path that plays once it succeeds.
	 */
	public void startPlayVideo(Media media) {
		mediaFile = new File(FileUtilss.getMediaDirFile(getActivity()), media.getWeburl());
		if (mediaFile.exists()) {
			playVideo(mediaFile.getAbsolutePath());
		} else {
			mediaFile = new File(media.getLocalurl());
			if (mediaFile.exists()) {
				playVideo(mediaFile.getAbsolutePath());
			} else {
				final NumberFormat nf = NumberFormat.getPercentInstance();
				nf.setMaximumFractionDigits(0);
				FinalHttp fh = new FinalHttp();
				fh.download("http://media.example/" + media.getWeburl(), mediaFile.getAbsolutePath(), new AjaxCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();
						// Hides the thumbnail while the download runs so that the progress text
						// shows in its place.
						media_fragment_video_pic.setVisibility(View.GONE);
						progressVideoTV.setVisibility(View.VISIBLE);
						progressVideoTV.setText("请稍后⋯⋯");
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						progressVideoTV.setText(Html.fromHtml("下载进度：<font color='#ffffff'>" + nf.format((float)current / count)+"</font>"));
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						progressVideoTV.setVisibility(View.GONE);
						playVideo(mediaFile.getAbsolutePath());
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressVideoTV.setText("无网络连接");
					}
				});
			}

		}
	}

	/**
	 * Swaps the thumbnail container for the video frame; the completion listener swaps them back
	 * so the thumbnail can be tapped to play again.
	 */
	private void playVideo(String path) {
		videoViewRl.setVisibility(View.GONE);
		media_fragment_video_pic.setVisibility(View.GONE);
		media_fragment_videoview_fl.setVisibility(View.VISIBLE);
		MediaController mediaController = new MediaController(getActivity());
		videoView.setVideoPath(path);
		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				videoViewRl.setVisibility(View.VISIBLE);
				media_fragment_video_pic.setVisibility(View.VISIBLE);
			}
		});
		// The controller and the VideoView are bound in both directions so that the controller's
		// buttons drive this view.
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.start();
	}
	/**
	 * Created in onActivityCreated and unregistered in onDestroy.
	 */
	BroadcastReceiver mDefaultReceiver = null;
	/**
	 * Callback telling the host that this fragment's media is displayed.
	 */
	public static interface ImageLoadComplete {
		void loadComplete();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDefaultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// An intent without an index extra yields -2, so it matches only a fragment whose
				// index is -2.
				int selectIndex = intent.getIntExtra("index", -2);
				if(media.getType().equals("2")&&action.equals("zoom")&&selectIndex == index){
					// The zoom path always uses localurl: an existing file is decoded whole
					// through createFromPath, replacing the cached reduced bitmap on screen.
					imgFile = new File(media.getLocalurl());
					if (imgFile.exists()) {
						bigImg.setImageDrawable(Drawable.createFromPath(imgFile.getAbsolutePath()), imageMatrix.isIdentity() ? null : imageMatrix,
								-1f, -1f);
						if (imageLoadComplete != null) {
							imageLoadComplete.loadComplete();
						}
					}else{
						FinalHttp finalHttp = new FinalHttp();
						// Fetches weburl without the reduced-size query and stores it at localurl,
						// so the next zoom finds the file locally.
						finalHttp.download("http://media.example/" + media.getWeburl(),
								imgFile.getAbsolutePath(), 
								new AjaxCallBack<File>() {

									@Override
									public void onStart() {
										super.onStart();
										my_progress_bar.setVisibility(View.VISIBLE);
									}

									@Override
									public void onSuccess(File t) {
										super.onSuccess(t);
										ArrayList<Uri> uris = new ArrayList<Uri>();
										uris.add(Uri.fromFile(imgFile));
										// The downloaded file goes through the crop task;
										// DidProcessed hides the progress bar and shows the
										// result.
										startCrop(uris);
									}

									@Override
									public void onFailure(Throwable t, int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										TCommUtil.showToast(getActivity(), "无网络连接", true);
										my_progress_bar.setVisibility(View.GONE);
									}

								});
					}
				}
			}
		};
		onRegisterReceiver();
	}

	/** 注册广播 */
	protected void onRegisterReceiver() {
		// Listens only for the "zoom" action, registered on the hosting activity rather than
		// through a local broadcast manager.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("zoom");
		getActivity().registerReceiver(mDefaultReceiver, mIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops video and releases the audio player, with its progress loop, before the receiver
		// goes.
		videoView.stopPlayback();
		handler.removeCallbacks(runnable);
		if(mediaPlayer!=null){
			mediaPlayer.release();
		}
		if (mDefaultReceiver != null) {
			getActivity().unregisterReceiver(mDefaultReceiver);
		}
	}
	
	/**
	 * Runs the crop asynchronously with this fragment as delegate; errors while starting the task
	 * are printed and dropped, which leaves the progress bar visible.
	 */
	private void startCrop(ArrayList<Uri> uris) {
		try {
			AsynCropImagsTask cropTask = new AsynCropImagsTask();
			cropTask.setDelegate(this);
			cropTask.setMediaItems(uris);
			cropTask.execute(uris);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Start and failure callbacks are empty, so a failed crop leaves the progress bar showing.
	 */
	@Override
	public void StartProcessing(int requestCode) {
	}

	@Override
	public void ProcessFailed(int requestCode) {
	}

	/**
	 * Each non-null bitmap replaces the cache entry for imgFile, is displayed and notifies the
	 * listener; the first null bitmap stops the loop, so later bitmaps are skipped.
	 */
	@Override
	public void DidProcessed(ArrayList<Bitmap> croppedBitmaps, int requestCode) {

		if (croppedBitmaps != null && croppedBitmaps.size() > 0) {
			for (Bitmap bitmap : croppedBitmaps) {
				if (bitmap == null) {
					return;
				}
				my_progress_bar.setVisibility(View.GONE);
				MyImageLoader.getInstance().addBitmapToMemoryCache(imgFile.getAbsolutePath(), bitmap);
				bigImg.setImageBitmap(bitmap, imageMatrix.isIdentity() ? null : imageMatrix,
						-1f, -1f);
				if (imageLoadComplete != null) {
					imageLoadComplete.loadComplete();
				}
			}
		}
	
	}

	/**
	 * Plain accessor; the listener is only read, never cleared by this class.
	 */
	public ImageLoadComplete getImageLoadComplete() {
		return imageLoadComplete;
	}

	public void setImageLoadComplete(ImageLoadComplete imageLoadComplete) {
		this.imageLoadComplete = imageLoadComplete;
	}
}
