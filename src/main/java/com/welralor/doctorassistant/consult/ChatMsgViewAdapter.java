/*
 * Backs the chat list between a patient and a doctor: patient messages are laid out on the left,
 * and any other sender's messages are laid out on the right. getView inflates one layout that
 * holds the views for both sides and keeps them in a ViewHolder. Each bind shows the views that
 * match the sender and message type (1 text, 2 image, 3 voice, 5 recommendation card, 6 time
 * divider) and hides the rest, then shows the send status. A ClicksListener is made per bind
 * around the row's entity to open a patient record, an enlarged image or a web page, or to play
 * voice. Voice files are looked up in, or downloaded into, the chat directory, and playback goes
 * through the MySoundPlay callback that the caller sets.
 */
package com.welralor.doctorassistant.consult;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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
import com.welralor.doctorassistant.entitis.ChatMsgEntity;
import com.welralor.doctorassistant.entitis.UserEnt;
import com.welralor.doctorassistant.medical.ManageMyPatient;
import com.welralor.doctorassistant.medical.ManagePatient;
import com.welralor.doctorassistant.more.DoctorOutTime;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.ImageLoader;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.util.Utils;
import com.welralor.doctorassistant.view.ArticalWebView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * The caller's list is stored without copying, so later changes to it show once the list view
	 * refreshes.
	 */
	private List<ChatMsgEntity> coll;
	/**
	 * 医生头像
	 */
	private String docPicUrl;
	/**
	 * 病人头像
	 */
	private String patPicUrl;

	private Context ctx;

	private LayoutInflater mInflater;

	/**
	 * Folder where image and voice files are looked up by the file name kept in a message's
	 * content, and where downloaded voice files are saved.
	 */
	private File chatDir;
	/**
	 * 病人端播放器
	 */
	private MediaPlayer mediaPlayer;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll,
			String patientPicurl) {
		this.ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		// One bitmap loader per adapter, used for avatars and chat images.
		finalBitmap = FinalBitmap.create(ctx);
		finalBitmap.getmImageCache();
		chatDir = FileUtilss.getChatDirFile(context);
		// The doctor avatar comes from stored configuration under the key "avatar", while the
		// patient avatar is passed in by the caller.
		docPicUrl = TCommUtil.getConfigValueByKey(context, "avatar");
		patPicUrl = patientPicurl;

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every view for both sides exists in each row, so each branch below must hide whatever a
		// recycled row may still show from its previous message.
		ChatMsgEntity entity = coll.get(position);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// A single layout serves every row, so a recycled view can hold a message of any type
			// or sender.
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left,
					null);

			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.tv_left_chatcontent_time);

			viewHolder.imageViewIcon = (ImageView) convertView
					.findViewById(R.id.iv_icon);

			viewHolder.btnContent_txt_left = (TextView) convertView
					.findViewById(R.id.tv_left_chatcontent_txt);
			// setTextIsSelectable needs Honeycomb or later, so on older devices the text stays
			// unselectable.
			if (Utils.hasHoneycomb()) {
				viewHolder.btnContent_txt_left.setTextIsSelectable(true);
			}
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
			if (Utils.hasHoneycomb()) {
				viewHolder.btnContent_txt_right.setTextIsSelectable(true);
			}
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
			// Avatars are set only when a row is inflated, and recycled rows keep them. This holds
			// because every row uses the same two URLs.
			finalBitmap.display(viewHolder.imageViewIcon, patPicUrl);
			finalBitmap.display(viewHolder.imageViewIconRight, docPicUrl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Records which message this row now shows, so a picture load that finishes after the row
		// is recycled can see that it is stale.
		viewHolder.entity = entity;
		// The listener is replaced on every bind so that a click always acts on the current
		// message, not the one this view showed before.
		viewHolder.imageViewIcon.setOnClickListener(new ClicksListener(entity));

		// Visibility is set here only when the sender is known. Time dividers set their own
		// visibility in the type switch further down.
		if (!TCommUtil.isNull(entity.getActor())) {
			// Only the sender "pat" (in any letter case) is drawn on the left, and every other
			// sender takes the doctor branch.
			if (entity.getActor().equalsIgnoreCase("pat")) { // 病人
				viewHolder.imageViewIcon.setVisibility(View.VISIBLE);
				switch (entity.getMsgtype()) {
				case 1:// 文字
					viewHolder.btnContent_txt_left.setVisibility(View.VISIBLE);
					viewHolder.btnContent_txt_left.setOnClickListener(new ClicksListener(
							entity));

					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_left.setVisibility(View.GONE);
					viewHolder.btnAudioContent.setVisibility(View.GONE);

					viewHolder.btnAudioContentRight.setVisibility(View.GONE);
					viewHolder.txtTimeRight.setVisibility(View.GONE);
					viewHolder.txtTime.setVisibility(View.GONE);
					break;
				case 2:// 图片，名字，内容是文件名字
					viewHolder.btnContent_img_left.setVisibility(View.VISIBLE);
					viewHolder.btnContent_img_left.setOnClickListener(new ClicksListener(
							entity));

					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_txt_left.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnAudioContent.setVisibility(View.GONE);

					viewHolder.btnAudioContentRight.setVisibility(View.GONE);
					viewHolder.txtTimeRight.setVisibility(View.GONE);
					viewHolder.txtTime.setVisibility(View.GONE);
					break;
				case 3:// 语音
					viewHolder.btnAudioContent.setVisibility(View.VISIBLE);
					viewHolder.btnAudioContent.setOnClickListener(new ClicksListener(
							entity));
					// 左边语音长度
					viewHolder.btnAudioContent
							.setMinWidth((entity.getTime() > 40 ? 40 : entity
									.getTime()) * 10);
					viewHolder.txtTime.setVisibility(View.VISIBLE);

					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_txt_left.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_left.setVisibility(View.GONE);

					viewHolder.btnAudioContentRight.setVisibility(View.GONE);
					viewHolder.txtTimeRight.setVisibility(View.GONE);
					break;
				case 5:// 首拨推荐
					viewHolder.btnContent_txt_left.setVisibility(View.VISIBLE);
					viewHolder.btnContent_txt_left.setOnClickListener(new ClicksListener(
							entity));

					viewHolder.btnContent_txt_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_right.setVisibility(View.GONE);
					viewHolder.btnContent_img_left.setVisibility(View.GONE);
					viewHolder.btnAudioContent.setVisibility(View.GONE);

					viewHolder.btnAudioContentRight.setVisibility(View.GONE);
					viewHolder.txtTimeRight.setVisibility(View.GONE);
					viewHolder.txtTime.setVisibility(View.GONE);
					break;
				}

				// Hides the divider label that a recycled divider row may have left visible, plus
				// the right-side send status, which this side does not use.
				viewHolder.timeTextView.setVisibility(View.GONE);
				viewHolder.imageViewIconRight.setVisibility(View.GONE);

				viewHolder.progressBarRight.setVisibility(View.GONE);
				viewHolder.imageViewErrorRight.setVisibility(View.GONE);

			} else {// 医生
				viewHolder.imageViewIconRight.setVisibility(View.VISIBLE);
				switch (entity.getMsgtype()) {
				// Text and recommendation cards share the right text view when the doctor sends
				// them.
				case 1:
				case 5:
					viewHolder.btnContent_txt_right.setVisibility(View.VISIBLE);
					viewHolder.btnContent_txt_right.setOnClickListener(new ClicksListener(
							entity));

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
					viewHolder.btnContent_img_right.setOnClickListener(new ClicksListener(
							entity));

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
							.setMinWidth((entity.getTime() > 40 ? 40 : entity
									.getTime()) * 10); // 右边语音长度
					// setRight exists only from Honeycomb on. It moves the right progress bar's
					// edge 20 px past where the voice button currently ends.
					if (Utils.hasHoneycomb()) {
						viewHolder.progressBarRight
								.setRight(viewHolder.btnAudioContentRight
										.getRight() + 20);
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
				// Same clean-up as on the patient side, but for the left avatar and the left send
				// status.
				viewHolder.timeTextView.setVisibility(View.GONE);
				viewHolder.imageViewIcon.setVisibility(View.GONE);

				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageViewError.setVisibility(View.GONE);
			}
		}

		// 信息类型
		switch (entity.getMsgtype()) {
		// Text is written to the side picked by the same sender test used for visibility above.
		case 1: // 文字
			if (entity.getActor().equalsIgnoreCase("pat")) { // 病人
				viewHolder.btnContent_txt_left.setText(entity.getContent());
			} else { // 医生
				viewHolder.btnContent_txt_right.setText(entity.getContent());
			}
			break;
		case 2: // 图片
			if (entity.getActor().equalsIgnoreCase("pat")) { // 病人
				// The content holds a file name. A local copy in the chat folder is used when
				// present, otherwise the file is fetched from the media server by that name. Both
				// are shown at 300 by 300.
				File imgFile = new File(chatDir, entity.getContent());
				if (imgFile.exists()) {
					finalBitmap.display(viewHolder.btnContent_img_left,
							Uri.fromFile(imgFile).toString(), 300, 300);
				} else {
					finalBitmap
							.display(viewHolder.btnContent_img_left,
									"http://media.example/"
											+ entity.getContent(), 300, 300);
				}
			} else { // 医生
				File imgFile = new File(chatDir, entity.getContent());
				if (imgFile.exists()) {
					finalBitmap.display(viewHolder.btnContent_img_right,
							Uri.fromFile(imgFile).toString(), 300, 300);
				} else {
					finalBitmap.display(viewHolder.btnContent_img_right,
							"http://media.example/"
									+ entity.getContent(), 300, 300);
				}
			}
			break;
		case 3: // 语音
			if (entity.getActor().equalsIgnoreCase("pat")) { // 病人
				// Voice length is followed by a double-apostrophe seconds mark. On the patient
				// side an empty length blanks the label so that a recycled row does not show an
				// old value.
				if (!TCommUtil.isNull(entity.getAudiotime())) {
					viewHolder.txtTime.setText(entity.getAudiotime() + "''");
				} else {
					viewHolder.txtTime.setText("");
				}
			} else { // 医生
				viewHolder.txtTimeRight.setText(entity.getAudiotime() + "''");
			}
			break;

		case 5: // 首拨推荐图文
			if (entity.getActor().equalsIgnoreCase("doc")) { // 医生
				try {
					// Doctor cards are JSON with the keys title, url, desc and pic. A missing key
					// throws JSONException, which is only printed, so no card text is set for this
					// row.
					JSONObject jsonObject = new JSONObject(entity.getContent());
					String title = jsonObject.getString("title");
					String url = jsonObject.getString("url");
					String desc = jsonObject.getString("desc");
					// Long descriptions are cut to 30 characters plus "...". A 31-character
					// description is kept whole, while one of 32 characters becomes 30 characters
					// and "...".
					if (desc.length() > 31) {
						desc = desc.substring(0, 30) + "...";
					}
					String pic = jsonObject.getString("pic");
					// The picture URL is wrapped in an img tag so that Html.fromHtml asks an
					// ImageGetter for it when one is given.
					pic = "<img src='" + pic + "'  />";
					final String content = "<b>" + title + "</b>" + "<br/>"
							+ pic + desc;
					// The click handler reads this tag back by splitting it on commas, taking the
					// URL as the second piece.
					viewHolder.btnContent_txt_right.setTag(title + "," + url);
					ImageLoader imageLoader = new ImageLoader();
					final ViewHolder holder = viewHolder;
					// The text is shown without its picture first, since a picture that fails to
					// load never calls back. Once loaded, it is shown with the picture if the row
					// still shows this message.
					viewHolder.btnContent_txt_right.setText(Html.fromHtml(content));
					imageLoader.loadDrawable(jsonObject.getString("pic"),
							new ImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(
										final Drawable imageDrawable) {
									if (holder.entity != entity) {
										return;
									}
									// 从Html加载图片
									holder.btnContent_txt_right.setText(Html
											.fromHtml(content,
													new Html.ImageGetter() {
														@Override
														public Drawable getDrawable(
																String source) {
															// The one loaded drawable is returned for whatever
															// source is asked for. Its bounds are set to its own
															// size, because a drawable with empty bounds draws
															// nothing.
															Drawable drawable = imageDrawable;
															drawable.setBounds(
																	0,
																	0,
																	drawable.getIntrinsicWidth(),
																	drawable.getIntrinsicHeight());
															return drawable;
														}
													}, null));
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else { // 病人
				// Patient-side cards are not parsed as JSON. Their content is rendered directly as
				// HTML.
				viewHolder.btnContent_txt_left.setText(Html.fromHtml(entity
						.getContent()));
			}
			break;

		// A time divider has no sender, so both sides are hidden, their progress and error views
		// too, since a recycled row may still show a message's send status. Returning here keeps
		// the send-status switch from reading the divider's sender.
		case 6: // 时间控件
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
			// The divider's content is parsed into a date by getDate1 and formatted for display by
			// getMyTime.
			viewHolder.timeTextView.setText(TCommUtil.getMyTime(TCommUtil
					.getDate1(entity.getContent())));
			return convertView;
		default:
			break;
		}

		// Values 0 and 5 show a spinner, 1 hides both indicators, and 2 shows the error mark, each
		// on the sender's side. Any other value leaves the indicators as the recycled row had
		// them.
		switch (entity.getSendStatus()) {
		case 5: // 上传消息
		case 0: // 未读消息
			if (entity.getActor().equalsIgnoreCase("pat")) { // 病人
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.imageViewError.setVisibility(View.GONE);
			} else { // 医生
				viewHolder.progressBarRight.setVisibility(View.VISIBLE);
				viewHolder.imageViewErrorRight.setVisibility(View.GONE);
			}
			break;
		case 1: // 发送已读成功
			if (entity.getActor().equalsIgnoreCase("pat")) { // 病人
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageViewError.setVisibility(View.GONE);
			} else { // 医生
				viewHolder.progressBarRight.setVisibility(View.GONE);
				viewHolder.imageViewErrorRight.setVisibility(View.GONE);
			}
			break;
		case 2: // 发送失败
			if (entity.getActor().equalsIgnoreCase("pat")) { // 病人
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageViewError.setVisibility(View.VISIBLE);
			} else { // 医生
				viewHolder.progressBarRight.setVisibility(View.GONE);
				viewHolder.imageViewErrorRight.setVisibility(View.VISIBLE);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Wraps the message for one bound row. onClick chooses its action from the id of the view that
	 * was clicked, and for shared views also from the message type.
	 */
	private class ClicksListener implements View.OnClickListener {

		ChatMsgEntity msgEnt;
		private File audioFile;
		private File imgFile;
		private Intent intent;

		public ClicksListener(ChatMsgEntity msgEnt) {
			this.msgEnt = msgEnt;
		}

		public void onClick(View v) {
			// A listener is attached only to the left avatar, the two voice buttons, and the text
			// and image views, so only those ids reach this switch.
			switch (v.getId()) {
			case R.id.iv_icon:
				UserEnt uEnt = null;
				try {
					// Looks up the local user record whose pid matches the message. Type "1" opens
					// ManageMyPatient, and anything else opens ManagePatient. The record is passed
					// even when none was found.
					uEnt = TCommUtil.getDb(ctx).findFirst(
							Selector.from(UserEnt.class).where("pid", "=",
									msgEnt.getPid()));
					Intent intent = null;
					if (uEnt != null && uEnt.getType().equals("1")) {
						intent = new Intent(ctx, ManageMyPatient.class);
					} else {
						intent = new Intent(ctx, ManagePatient.class);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("userEnt", uEnt);
					intent.putExtras(bundle);
					ctx.startActivity(intent);
				} catch (DbException e) {
					// On a database error the exception is printed and no screen is opened.
					e.printStackTrace();
				}
				break;
			case R.id.tv_chatcontent_audio:
				// When the message is not voice there is no break, so control falls through to the
				// next case and then to the image and card handling below.
				if (msgEnt.getMsgtype() == 3) {
					// 语音
					audioFile = new File(chatDir, msgEnt.getContent());
					if (audioFile.exists()) {
						ppSound(audioFile.getAbsolutePath());
					} else {
						// 下载语音
						downloadF(msgEnt.getContent(), msgEnt.getMsgtype(),
								true);
					}
					break;
				}
			case R.id.tv_chatcontent_right_auto:
				if (msgEnt.getMsgtype() == 3) {
					// 语音
					audioFile = new File(chatDir, msgEnt.getContent());
					if (audioFile.exists()) {
						ppSound(audioFile.getAbsolutePath());
					} else {
						// 下载语音
						downloadF(msgEnt.getContent(), msgEnt.getMsgtype(),
								true);
					}
					break;
				}
			case R.id.tv_left_chatcontent_txt:
			case R.id.tv__left_chatcontent_img:
			case R.id.tv_chatcontent_right_txt:
			case R.id.tv_chatcontent_right_img:
				// For images the viewer gets the file name, a chat flag, and either the local path
				// or the media server URL in "filePath".
				if (msgEnt.getMsgtype() == 2) {
					imgFile = new File(chatDir, msgEnt.getContent());
					intent = new Intent(ctx, MsgImgBigViewer.class);
					intent.putExtra("fileName", msgEnt.getContent());
					intent.putExtra("isChat", true);
					if (imgFile.exists()) {
						intent.putExtra("filePath", imgFile.getAbsolutePath());
					} else {
						intent.putExtra("filePath",
								"http://media.example/"
										+ msgEnt.getContent());
					}
					ctx.startActivity(intent);
				} else if (msgEnt.getMsgtype() == 5) { // 跳转网页
					try {
						// The tag set when the card was bound is "title,url". A URL starting with
						// "chuzhen" opens DoctorOutTime, and any other URL opens the article web
						// view with that title.
						String tagText = v.getTag().toString();
						String url = tagText.split(",")[1];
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
				break;
			}
		}
	}

	/**
	 * Left-side views show patient messages and right-side views show other senders. Each side has
	 * its own send-status spinner and error mark.
	 */
	static class ViewHolder {
		/** The message the row shows now, checked by late picture loads. */
		public ChatMsgEntity entity;
		/**
		 * Label shown only on time divider rows.
		 */
		public TextView timeTextView;
		public ImageView imageViewIcon;
		public TextView btnContent_txt_left;
		public ImageView btnContent_img_left;
		public Button btnAudioContent;
		public TextView txtTime;

		public ImageView imageViewIconRight;
		public TextView btnContent_txt_right;
		public ImageView btnContent_img_right;
		public Button btnAudioContentRight;
		public TextView txtTimeRight;

		public ProgressBar progressBar;
		public ImageView imageViewError;

		public ProgressBar progressBarRight;
		public ImageView imageViewErrorRight;
	}

	/**
	 * Set by the caller. Until it is set, voice clicks and finished downloads play nothing.
	 */
	private MySoundPlay mySoundPlay;
	/**
	 * 缓存图片
	 */
	private FinalBitmap finalBitmap;

	/**
	 * Playback is handed to the callback, so this adapter does not itself play the file.
	 */
	private void ppSound(String audioPath) {
		if (mySoundPlay != null) {
			mySoundPlay.play(audioPath);
		}
	}

	/**
	 * 下载语音
	 * 
	 * @param fileName
	 * @param needPlay
	 */
	private void downloadF(final String fileName, final int mediaType,
			final boolean needPlay) {
		// The target is resolved under the chat folder, and a file name that would resolve outside
		// it (for example one with "../") stops the download before any request is made.
		File target = new File(chatDir, fileName);
		if (!isInChatDir(target)) {
			return;
		}
		FinalHttp finalHttp = new FinalHttp();
		// The file is fetched from the media server by the same name and written to the resolved
		// path.
		finalHttp.download("http://media.example/" + fileName,
				target.getAbsolutePath(), true,
				new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File t) {
						// Only voice (type 3) reacts to success, and it plays only when the caller
						// asked for playback. Other types just finish the download.
						switch (mediaType) {
						case 3:
							if (needPlay) {
								ppSound(t.getAbsolutePath());
							}
							break;
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failure is only passed to the base callback, so nothing is shown to
						// the user.
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	private boolean isInChatDir(File file) {
		try {
			// With no chat folder, the empty File resolves to the process's working directory as
			// the base.
			File base = chatDir != null ? chatDir : new File("");
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// A separator is added before the prefix test so that a sibling folder sharing the
			// name's start does not match. For example, with base /a/chat, /a/chat/x.amr passes,
			// while /a/chat2/x.amr and /a/chat/../x.amr (canonically /a/x.amr) both fail.
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator);
		} catch (IOException e) {
			// If a path cannot be resolved, the file is treated as outside the folder, so no
			// download happens.
			return false;
		}
	}

	/**
	 * 播放声音
	 **/
	public MySoundPlay getMySoundPlay() {
		return mySoundPlay;
	}

	/**
	 * Must be called before voice clicks if they are to play anything, since ppSound skips
	 * playback while this is null.
	 */
	public void setMySoundPlay(MySoundPlay mySoundPlay) {
		this.mySoundPlay = mySoundPlay;
	}

	/**
	 * Callback that receives the absolute path of a local voice file to play.
	 */
	public static interface MySoundPlay {
		public void play(String aPath);
	}
}
