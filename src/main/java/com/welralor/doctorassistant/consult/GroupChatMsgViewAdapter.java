/*
 * Renders a group chat message list in which every row inflates one layout holding both a left
 * variant (actor "pat") and a right variant (any other actor) of each widget. getView binds a row
 * in three passes: show or hide widgets by actor and message type, fill in the content, then show
 * the send status. Images and audio are looked up by file name in the shared chatDir first and
 * taken from the file host when absent. Row clicks open a large image viewer, a link target, or
 * play audio through one MediaPlayer that all rows share, downloading the audio into chatDir first
 * when it is not there.
 */
package com.welralor.doctorassistant.consult;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.GroupChatMsgEntity;
import com.welralor.doctorassistant.more.DoctorOutTime;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.ImageLoader;
import com.welralor.doctorassistant.util.LogUtil;
import com.welralor.doctorassistant.util.MyApplication;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.util.Utils;
import com.welralor.doctorassistant.view.ArticalWebView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatMsgViewAdapter extends BaseAdapter {
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Backing list, kept by reference, so changes the caller makes to it show once the adapter is
	 * notified.
	 */
	private List<GroupChatMsgEntity> coll;

	private Context ctx;

	private LayoutInflater mInflater;
	private FinalBitmap finalBitmap;
	/**
	 * Local folder where image and audio files are looked up by the name held in a message's
	 * content, and where downloads are written.
	 */
	private File chatDir;

	/**
	 * Avatar URL for the left-hand (patient) side, passed in by the caller.
	 */
	private String patPicUrl;
	/**
	 * Avatar URL for the right-hand side, read from the "avatar" config key.
	 */
	private String docPicUrl;
	/**
	 * One player for all rows; ppSound resets it before each clip, so starting a new clip replaces
	 * the one playing.
	 */
	private MediaPlayer mediaPlayer;

	public GroupChatMsgViewAdapter(Context context,
			List<GroupChatMsgEntity> coll, String patientPicurl) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.finalBitmap = FinalBitmap.create(ctx);// 初始化FinalBitmap模块
		this.finalBitmap.getmImageCache();
		this.chatDir = FileUtilss.getChatDirFile(ctx);
		this.docPicUrl = TCommUtil.getConfigValueByKey(ctx, "avatar");
		this.patPicUrl = patientPicurl;
		// Creates the shared player up front; ppSound also creates one if it is still null.
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change when messages are inserted above.
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Recycled rows keep whatever visibility they had before, so each branch below hides every
	 * widget it does not use. The NewApi suppression covers setRight in the right-side audio case.
	 */
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GroupChatMsgEntity entity = coll.get(position);
		ViewHolder viewHolder = null;
		// A new row is built only when nothing is recycled; the widget lookups are cached in a
		// ViewHolder stored as the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.chatting_item_msg_text_left, null);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.tv_left_chatcontent_time);
			viewHolder.imageViewIcon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.btnContent_txt_left = (TextView) convertView
					.findViewById(R.id.tv_left_chatcontent_txt);
			viewHolder.btnContent_txt_left.setTextIsSelectable(true);
			viewHolder.btnContent_img_left = (ImageView) convertView
					.findViewById(R.id.tv__left_chatcontent_img);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.chat_pushing_pb);
			viewHolder.imageViewError = (ImageView) convertView
					.findViewById(R.id.chat_pushing_error);

			viewHolder.btnAudioContent = (Button) convertView
					.findViewById(R.id.tv_chatcontent_audio);
			viewHolder.txtTime = (TextView) convertView
					.findViewById(R.id.tv_left_audio_time);

			viewHolder.imageViewIconRight = (ImageView) convertView
					.findViewById(R.id.iv_icon_right);
			viewHolder.btnContent_txt_right = (TextView) convertView
					.findViewById(R.id.tv_chatcontent_right_txt);
			viewHolder.btnContent_txt_right.setTextIsSelectable(true);
			viewHolder.btnContent_img_right = (ImageView) convertView
					.findViewById(R.id.tv_chatcontent_right_img);
			viewHolder.progressBarRight = (ProgressBar) convertView
					.findViewById(R.id.chat_pushing_pb_right);
			viewHolder.imageViewErrorRight = (ImageView) convertView
					.findViewById(R.id.chat_pushing_error_right);

			viewHolder.btnAudioContentRight = (Button) convertView
					.findViewById(R.id.tv_chatcontent_right_auto);
			viewHolder.txtTimeRight = (TextView) convertView
					.findViewById(R.id.tv_right_audio_time);

			// Avatars load only when a row is inflated; both URLs are fixed for the adapter, so a
			// recycled row already shows the right ones.
			finalBitmap.display(viewHolder.imageViewIcon, patPicUrl);
			finalBitmap.display(viewHolder.imageViewIconRight, docPicUrl);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Records which message this row now shows, so the async link-image callback can tell if
		// the row was rebound meanwhile.
		viewHolder.entity = entity;

		viewHolder.imageViewIcon.setOnClickListener(new ClicksListener(entity));
		
		// Visibility is set only when an actor is present. "pat" (any case) goes to the left side
		// and every other actor to the right.
		if (!TCommUtil.isNull(entity.getActor())) {
			if (entity.getActor().equalsIgnoreCase("pat")) {
				viewHolder.imageViewIcon.setVisibility(View.VISIBLE);
				
				// A type with no case here (such as 6) leaves the content widgets as they were;
				// the time-hint case further down resets them.
				switch (entity.getMsgtype()) {
				case 1: // 文字
					viewHolder.btnContent_txt_left.setVisibility(View.VISIBLE);
					viewHolder.btnContent_txt_left
							.setOnClickListener(new ClicksListener(entity));

					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_left.setVisibility(View.GONE);
					viewHolder.btnAudioContent.setVisibility(View.GONE);
					viewHolder.btnAudioContentRight.setVisibility(View.GONE);

					viewHolder.txtTimeRight.setVisibility(View.GONE);
					viewHolder.txtTime.setVisibility(View.GONE);
					break;
				case 2: // 图片
					viewHolder.btnContent_img_left.setVisibility(View.VISIBLE);
					viewHolder.btnContent_img_left
							.setOnClickListener(new ClicksListener(entity));

					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_txt_left.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnAudioContent.setVisibility(View.GONE);
					viewHolder.btnAudioContentRight.setVisibility(View.GONE);

					viewHolder.txtTimeRight.setVisibility(View.GONE);
					viewHolder.txtTime.setVisibility(View.GONE);
					break;
				case 3: // 语音
					viewHolder.btnAudioContent.setVisibility(View.VISIBLE);
					viewHolder.btnAudioContent
							.setOnClickListener(new ClicksListener(entity));
					// The button width grows with the clip length, capped at ten units of 50 px: a
					// time of 4 gives 200 px, and a time of 15 is capped to 10 and gives 500 px.
					viewHolder.btnAudioContent
							.setMinWidth((entity.getTime() > 10 ? 10 : entity
									.getTime()) * 50);
					viewHolder.txtTime.setVisibility(View.VISIBLE);

					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_txt_left.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_left.setVisibility(View.GONE);
					viewHolder.btnAudioContentRight.setVisibility(View.GONE);

					viewHolder.txtTimeRight.setVisibility(View.GONE);
					break;
				case 5: // 链接
					viewHolder.btnContent_txt_left.setVisibility(View.VISIBLE);
					viewHolder.btnContent_txt_left
							.setOnClickListener(new ClicksListener(entity));

					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_left.setVisibility(View.GONE);
					viewHolder.btnAudioContent.setVisibility(View.GONE);
					viewHolder.btnAudioContentRight.setVisibility(View.GONE);

					viewHolder.txtTimeRight.setVisibility(View.GONE);
					viewHolder.txtTime.setVisibility(View.GONE);
					break;
				}

				// Left-side message: the time hint and every right-side avatar and status widget
				// are hidden.
				viewHolder.timeTextView.setVisibility(View.GONE);

				viewHolder.imageViewIconRight.setVisibility(View.GONE);

				viewHolder.progressBarRight.setVisibility(View.GONE);
				viewHolder.imageViewErrorRight.setVisibility(View.GONE);
			} else {
				viewHolder.imageViewIconRight.setVisibility(View.VISIBLE);
				
				switch (entity.getMsgtype()) {
				// The right side shows plain text and links in the same text view.
				case 1:
				case 5:
					viewHolder.btnContent_txt_right
							.setVisibility(View.VISIBLE);
					viewHolder.btnContent_txt_right
							.setOnClickListener(new ClicksListener(entity));

					viewHolder.btnContent_txt_left.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_left.setVisibility(View.GONE);
					viewHolder.btnAudioContent.setVisibility(View.GONE);
					viewHolder.btnAudioContentRight.setVisibility(View.GONE);

					viewHolder.txtTimeRight.setVisibility(View.GONE);
					viewHolder.txtTime.setVisibility(View.GONE);
					break;
				case 2:
					viewHolder.btnContent_img_left.setVisibility(View.GONE);
					viewHolder.btnContent_img_right
							.setOnClickListener(new ClicksListener(entity));

					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_txt_left.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.VISIBLE);
					viewHolder.btnAudioContentRight.setVisibility(View.GONE);
					viewHolder.btnAudioContent.setVisibility(View.GONE);

					viewHolder.txtTime.setVisibility(View.GONE);
					viewHolder.txtTimeRight.setVisibility(View.GONE);
					break;
				case 3:
					viewHolder.btnAudioContentRight
							.setMinWidth((entity.getTime() > 10 ? 10 : entity.getTime()) * 50);
					// View.setRight exists only from API 11, hence the check. getRight reflects
					// the last layout pass, so it is 0 on a row that has not been laid out yet.
					if (Utils.hasHoneycomb()) {
						viewHolder.progressBarRight.setRight(viewHolder.btnAudioContentRight.getRight() + 20);
					}
					
					viewHolder.btnAudioContentRight.setVisibility(View.VISIBLE);
					viewHolder.btnAudioContentRight
							.setOnClickListener(new ClicksListener(entity));

					viewHolder.txtTime.setVisibility(View.GONE);
					viewHolder.txtTimeRight.setVisibility(View.VISIBLE);

					viewHolder.btnAudioContent.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_left.setVisibility(View.GONE);
					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_txt_left.setVisibility(View.GONE);
					break;
				}

				viewHolder.timeTextView.setVisibility(View.GONE);

				viewHolder.imageViewIcon.setVisibility(View.GONE);

				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageViewError.setVisibility(View.GONE);
			}
		}
		
		// Second pass: fills the content of the widget chosen above.
		switch (entity.getMsgtype()) {
		case 1:

			if (entity.getActor().equalsIgnoreCase("pat"))
				viewHolder.btnContent_txt_left.setText(entity.getContent());
			else
				viewHolder.btnContent_txt_right.setText(entity.getContent());
			break;
		case 2:
			if (entity.getActor().equalsIgnoreCase("pat")) {
				// Content is a file name under chatDir. A local copy is shown when it exists,
				// otherwise the same name on the file host, both at 300x300.
				File imgFile = new File(chatDir, entity.getContent());
				if (imgFile.exists()) { // 本地文件已经存在
					finalBitmap.display(viewHolder.btnContent_img_left, Uri
							.fromFile(imgFile).toString(), 300, 300);
				} else {
					finalBitmap.display(viewHolder.btnContent_img_left,
							"http://files.example/" + entity.getContent(),
							300, 300);
				}
			} else {
				File imgFile = new File(chatDir, entity.getContent());
				if (imgFile.exists()) { // 本地文件已经存在
					finalBitmap.display(viewHolder.btnContent_img_right, Uri
							.fromFile(imgFile).toString(), 300, 300);
				} else {
					finalBitmap.display(viewHolder.btnContent_img_right,
							"http://files.example/" + entity.getContent(),
							300, 300);
				}
			}

			break;
		case 3:
			if (entity.getActor().equalsIgnoreCase("pat")) {
				// A missing length leaves the left label blank; otherwise it reads like 8'' for an
				// audiotime of "8".
				if (!TCommUtil.isNull(entity.getAudiotime())) {
					viewHolder.txtTime.setText(entity.getAudiotime() + "''");
				} else {
					viewHolder.txtTime.setText("");
				}
			} else {
				viewHolder.txtTimeRight.setText(entity.getAudiotime() + "''");
			}
			break;
		case 5:
			// A link from "doc" is a JSON object with title, url, desc and pic keys; a link from
			// any other actor is HTML shown as it is.
			if (entity.getActor().equalsIgnoreCase("doc")) {
				try {
					JSONObject jsonObject = new JSONObject(entity.getContent());
					String title = jsonObject.getString("title");
					String url = jsonObject.getString("url");
					String desc = jsonObject.getString("desc");
					// A description over 31 characters keeps its first 30 plus "...": 40
					// characters become 33. Exactly 31 is kept whole.
					if (desc.length() > 31) {
						desc = desc.substring(0, 30) + "...";
					}

					String imgStr = jsonObject.getString("pic");
					imgStr = "<img src='" + imgStr + "'  />";
					final String content = "<b>" + title + "</b><br/>" + imgStr
							+ desc;

					// ClicksListener splits this tag on commas, taking element 0 as the title and
					// element 1 as the url.
					viewHolder.btnContent_txt_right.setTag(title + "," + url);
					ImageLoader imageLoader = new ImageLoader();
					final ViewHolder holder = viewHolder;
					// The card is shown at once without the picture, then shown again with it when
					// the image loader calls back.
					viewHolder.btnContent_txt_right.setText(Html.fromHtml(content));
					imageLoader.loadDrawable(jsonObject.getString("pic"),
							new ImageLoader.ImageCallback() {
								public void imageLoaded(final Drawable imageDrawable) {
									// The row was recycled for another message before the image
									// arrived, so it must not be overwritten.
									if (holder.entity != entity) {
										return;
									}
									// Returns the loaded drawable for any img source, with bounds
									// set to its own size; Html draws nothing for a drawable whose
									// bounds are empty.
									Html.ImageGetter getter = new Html.ImageGetter() {
										public Drawable getDrawable(String source) {
											Drawable drawable = imageDrawable;
											drawable.setBounds(
													0,
													0,
													drawable.getIntrinsicWidth(),
													drawable.getIntrinsicHeight());
											return drawable;
										}
									};
									holder.btnContent_txt_right
											.setText(Html.fromHtml(content,
													getter, null));
								}

							});
				} catch (JSONException e) {
					// A missing key ends the fill, and the right text view keeps whatever it
					// showed before.
					e.printStackTrace();
				}
			} else {
				viewHolder.btnContent_txt_left.setText(Html.fromHtml(entity
						.getContent()));
			}
			break;
		// A time hint hides every message and status widget and shows only the centered time text.
		// It returns early, so the send-status pass is skipped.
		case 6: // 时间提示
			viewHolder.imageViewIcon.setVisibility(View.GONE);

			viewHolder.imageViewIconRight.setVisibility(View.GONE);
			viewHolder.btnContent_txt_right.setVisibility(View.GONE);
			viewHolder.btnContent_txt_left.setVisibility(View.GONE);
			viewHolder.btnContent_img_right.setVisibility(View.GONE);
			viewHolder.btnContent_img_left.setVisibility(View.GONE);
			viewHolder.btnAudioContent.setVisibility(View.GONE);
			viewHolder.btnAudioContentRight.setVisibility(View.GONE);

			viewHolder.txtTimeRight.setVisibility(View.GONE);
			viewHolder.txtTime.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.imageViewError.setVisibility(View.GONE);
			viewHolder.progressBarRight.setVisibility(View.GONE);
			viewHolder.imageViewErrorRight.setVisibility(View.GONE);

			viewHolder.timeTextView.setVisibility(View.VISIBLE);
			viewHolder.timeTextView.setText(entity.getContent());
			return convertView;
		}

		// Statuses 0 and 5 show the spinner, 1 hides both indicators and 2 shows the error icon,
		// each on the actor's side. Any other status leaves the indicators unchanged.
		switch (entity.getSendStatus()) {
		case 0: // 发送中
		case 5:
			if (entity.getActor().equalsIgnoreCase("pat")) {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.imageViewError.setVisibility(View.GONE);
			} else {
				viewHolder.progressBarRight.setVisibility(View.VISIBLE);
				viewHolder.imageViewErrorRight.setVisibility(View.GONE);
			}

			break;
		case 1: // 发送完成
			if (entity.getActor().equalsIgnoreCase("pat")) {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageViewError.setVisibility(View.GONE);
			} else {
				viewHolder.progressBarRight.setVisibility(View.GONE);
				viewHolder.imageViewErrorRight.setVisibility(View.GONE);
			}

			break;
		case 2: // 发送失败
			if (entity.getActor().equalsIgnoreCase("pat")) {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageViewError.setVisibility(View.VISIBLE);
			} else {
				viewHolder.progressBarRight.setVisibility(View.GONE);
				viewHolder.imageViewErrorRight.setVisibility(View.VISIBLE);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Caches the row's widgets, and the message it is bound to, so a recycled row needs no
	 * findViewById calls.
	 */
	static class ViewHolder {
		public GroupChatMsgEntity entity;
		public TextView timeTextView;
		public ImageView imageViewIcon;
		public TextView btnContent_txt_left;
		public ImageView btnContent_img_left;
		public TextView btnContent_txt_right;
		public ImageView btnContent_img_right;
		public ProgressBar progressBar;
		public ProgressBar progressBarRight;
		public ImageView imageViewError;
		public ImageView imageViewIconRight;
		public ImageView imageViewErrorRight;

		public Button btnAudioContent;
		public TextView txtTime;
		public Button btnAudioContentRight;
		public TextView txtTimeRight;
	}

	/**
	 * A new instance is made at each bind and keeps that message; onClick chooses what to do from
	 * the clicked view's id and the message type.
	 */
	private class ClicksListener implements View.OnClickListener {
		GroupChatMsgEntity msgEnt;

		private Intent intent;
		private File audioFile;
		private File imgFile;

		public ClicksListener(GroupChatMsgEntity msgEnt) {
			super();
			this.msgEnt = msgEnt;
			LogUtil.info(getClass(), "MsgAdapter",
					"ClicksListener(MsgEnt msgEnt)",
					MyApplication.getLineInfo());
		}

		public void onClick(View v) {
			LogUtil.info(getClass(), "MsgAdapter", "onClick",
					MyApplication.getLineInfo());
			switch (v.getId()) {
			case R.id.tv_chatcontent_audio:
			case R.id.tv_chatcontent_right_auto:
				// Plays the local audio file when it exists, otherwise downloads it and plays it
				// when the download finishes. A non-audio message on these buttons falls through
				// to the image and link handling.
				if (msgEnt.getMsgtype() == 3) {
					audioFile = new File(chatDir, msgEnt.getContent());
					if (audioFile.exists()) {
						ppSound(audioFile.getAbsolutePath(), null);
					} else {
						downloadF(msgEnt.getContent(), msgEnt.getMsgtype(),
								true);
					}
					break;
				}
				// 非语音消息继续按图片/链接处理

			case R.id.tv_left_chatcontent_txt:
			case R.id.tv__left_chatcontent_img:
			case R.id.tv_chatcontent_right_txt:
			case R.id.tv_chatcontent_right_img: {
				// Opens the large image viewer with the file name, the chat flag, and either the
				// local path or the remote URL as filePath.
				if (msgEnt.getMsgtype() == 2) {
					imgFile = new File(chatDir, msgEnt.getContent());
					intent = new Intent(ctx, MsgImgBigViewer.class);
					intent.putExtra("fileName", msgEnt.getContent());
					intent.putExtra("isChat", true);
					if (imgFile.exists()) {
						intent.putExtra("filePath", imgFile.getAbsolutePath());
					} else {
						intent.putExtra("filePath",
								"http://files.example/"
										+ msgEnt.getContent());
					}
					ctx.startActivity(intent);
				} else if (msgEnt.getMsgtype() == 5) {
					try {

						// An exception from a missing tag, or a tag without a comma, is caught and
						// ignored, so the click then does nothing.
						String tagText = v.getTag().toString();
						String url = tagText.split(",")[1];

						// URLs starting with "chuzhen" open the doctor clinic-time screen; any
						// other URL opens in the article web view with its title.
						if (url.startsWith("chuzhen")) {
							Intent intent = new Intent(ctx,
									DoctorOutTime.class);
							ctx.startActivity(intent);
						} else {
							Intent intent = new Intent(ctx, ArticalWebView.class);
							intent.putExtra("title", tagText.split(",")[0]);
							intent.putExtra("url", url);
							ctx.startActivity(intent);
						}
					} catch (Exception e) {
					}

				}

			}
				break;
			}
		}
	};

	/**
	 * 播放音频
	 * 
	 * @param audioPath
	 *            本地路径
	 */
	private void ppSound(String audioPath, final ImageView imageView) {
		// reset clears the previous source so the shared player can take a new one. prepare blocks
		// until the clip is ready. Any failure is only logged, and nothing plays.
		try {
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
			mediaPlayer.start();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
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
	 * 下载文件
	 * */
	private void downloadF(String qiniuFName, final int mediaType,
			final boolean needPlay) {
		// Refuses names that resolve outside chatDir, such as "../x", before any request is made.
		File target = new File(chatDir, qiniuFName);
		if (!isInChatDir(target)) {
			return;
		}
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.download("http://files.example/" + qiniuFName,
				target.getAbsolutePath(), true,
				new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File t) {
						// Only audio (type 3) does anything after download, and it plays only when
						// the caller asked for playback.
						switch (mediaType) {
						case 3:
							if (needPlay) {
								ppSound(t.getAbsolutePath(), null);
							}
							break;
						}

						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * Both paths are made canonical, so ".." parts and links are resolved before comparing. With
	 * no chatDir the current working folder is the base. A resolution error counts as outside.
	 */
	private boolean isInChatDir(File file) {
		try {
			File baseDir = chatDir != null ? chatDir : new File("");
			String base = baseDir.getCanonicalPath();
			// The trailing separator stops a sibling folder from passing: with base "/data/chat/",
			// a file at "/data/chat2/a" fails the prefix test, while "/data/chat/a" passes.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
