/*
 * Screen for when no network connection is available. It titles the top bar, hides the bar's right
 * button and no-network layout, and shows the bundled 404.html asset in a WebView. The bar's back
 * button finishes the activity.
 */
package com.welralor.doctorassistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.welralor.doctorassistant.view.TopActionBarView;

/**
 * 网络连接不可用的页面
 */
public class NoNetActivity extends Activity implements TopActionBarView.OnAcceptListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_net);
		TopActionBarView no_net_top_layout = (TopActionBarView) this.findViewById(R.id.no_net_top_layout);
		no_net_top_layout.setOnAcceptListener(this);
		no_net_top_layout.setMiddleTitle("网络连接不可用");
		no_net_top_layout.setRightBtnVisible(View.GONE);
		no_net_top_layout.setNoNetlayoutVisible(View.GONE);
		
		WebView no_net_webview = (WebView) this.findViewById(R.id.no_net_webview);
		no_net_webview.loadUrl("file:///android_asset/404.html");
	}

	@Override
	public void backClicked() {
		NoNetActivity.this.finish();
	}

	@Override
	public void acceptClicked() {
		
	}

	@Override
	public void netClicked() {
		
	}
}
