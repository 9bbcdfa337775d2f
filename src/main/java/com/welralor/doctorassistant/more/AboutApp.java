/*
 * Shows the About screen: the app name with its version, and rows that open a share panel, the
 * license page in ArticalWebView, the Feedback screen, this package's store listing and a manual
 * update check. initViews wires every row once from onCreate and starts an update check straight
 * away. The listener set on UmengUpdateAgent turns the check's status into text on
 * about_app_update_txt, and onDestroy detaches it. The top bar reports back, network and
 * right-button taps through the OnAcceptListener methods, and back finishes the screen.
 */
package com.welralor.doctorassistant.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.ArticalWebView;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutApp extends Activity implements TopActionBarView.OnAcceptListener{

	private TopActionBarView topActionBarView;
	private TextView about_app_update_txt;
	UMSocialService mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, otherwise the window
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_app);
		initViews();
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		topActionBarView=(TopActionBarView) findViewById(R.id.about_app_top_layout);
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setMiddleTitle("关于");
		topActionBarView.setRightBtnVisible(View.INVISIBLE);
		
		TextView aboutapp_appname = (TextView) findViewById(R.id.aboutapp_appname);
		aboutapp_appname.setText("蓝鲸医生助手 v"+TCommUtil.getVersion(this));
		
		findViewById(R.id.myinfo_invite).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title = "「蓝鲸医生助手」基于病历的患者管理、随访工具";
				String content = "专为医生个人定制的移动端工具：clinic.example";
				String shareUrl = "http://clinic.example";
				// Each tap builds a new share service and keeps it in mController, and openShare
				// then shows the panel for it.
				mController =TCommUtil.shareInvite(AboutApp.this, content, "", shareUrl,title); 
				mController.openShare(AboutApp.this, false);
			}
		});
		
		findViewById(R.id.about_app_lianjie_txt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentLink = new Intent(AboutApp.this, ArticalWebView.class);
				intentLink.putExtra("url", "http://api.service.example/Public/lj/privacy_d.html");
				intentLink.putExtra("title", "软件服务许可协议");
				startActivity(intentLink);		
			}
		});
		
		
		View myinfo_tellus = findViewById(R.id.myinfo_tellus);
		myinfo_tellus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutApp.this, Feedback.class);
				startActivity(intent);
			}
		});
		
		View myinfo_rateus = findViewById(R.id.myinfo_rateus);
		myinfo_rateus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no installed app handles the market: scheme, startActivity throws and the
				// catch leaves the screen unchanged; the URI carries this app's own package name.
				try {  
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					intent.setData(Uri.parse("market://details?id="+ getPackageName()));  
					startActivity(intent);     
					}
				catch (Exception e) {

				}
			}
		});
		
		View myinfo_updateapp = findViewById(R.id.myinfo_updateapp);
		myinfo_updateapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
	            // Repeats the check that starts when the screen opens, using the listener that is
	            // set on the agent at that moment.
	            UmengUpdateAgent.update(AboutApp.this);
	            
			}
		});
		
		about_app_update_txt = (TextView) findViewById(R.id.about_app_update_txt);
		
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Status 0 shows the update prompt in red and status 1 the up-to-date text; any
				// other status leaves the label as it was.
				switch (updateStatus) {
				case 0: // has update
					about_app_update_txt.setText("有新版本，请点击更新");
					about_app_update_txt.setTextColor(Color.RED);
					break;
				case 1: // has no update
					about_app_update_txt.setText("已是最新版本");
					break;
				}
			}
		});
        
        
		
	}

	@Override
	protected void onDestroy() {
		// Clearing the agent's listener stops later update results from writing into this finished
		// screen's label.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

	/**
	 * The right button is made invisible in initViews, so there is nothing to handle here.
	 */
	@Override
	public void acceptClicked() {
		
	}

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void netClicked() {
		startActivity(new Intent(this, NoNetActivity.class));	
	}

	
}
