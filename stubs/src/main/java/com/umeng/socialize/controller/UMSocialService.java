// Stand-in for the Umeng share service: openShare hands the text, link and picture to the
// device's own share chooser (ACTION_SEND) instead of Umeng's share board.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

public class UMSocialService {
	private final String content;
	private final String imageUrl;
	private final String targetUrl;
	private final String title;

	public UMSocialService(String content, String imageUrl, String targetUrl, String title) {
		this.content = content;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
		this.title = title;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, content + " " + targetUrl
				+ (imageUrl == null ? "" : " " + imageUrl));
		activity.startActivity(Intent.createChooser(send, title));
	}
}
