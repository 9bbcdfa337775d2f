/*
 * Uploads a file to Qiniu storage in two asynchronous steps. onStartCommand passes the intent's
 * extras to upFile2Qiniu, which requests an upload token for the file's name through NetUtils,
 * handing over the bundle and this class's handler. The handler receives the token as msg.obj,
 * reads the file and flags back from the message data, and calls IO.putFile. When that bundle
 * carries "mediaMsgEnt", the outcome is broadcast as ACTION_UP_QINIU.
 */
package com.welralor.doctorassistant.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welralor.doctorassistant.util.LogUtil;
import com.welralor.doctorassistant.util.MyApplication;
import com.welralor.doctorassistant.util.NetUtils;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class Up2QiNiu extends Service {
	
	private static String bucketName = "example-bucket";
	private static String domain = bucketName+".qiniudn.com";
	/**
	 * The file name is appended as the key parameter when requesting a token.
	 */
	public static final String getUpTokenUrl = "https://api.medhelper.example/Qiniu/phpsdk/uploadtoken.php?key=";
	public static final String updateRecUrl = "http://api.medhelper.example/Api/record/updaterecord.json";
	public static final String newRecUrl ="http://api.medhelper.example/Api/record/createrecord.json";
	/**
	 * Sent as msg.what with the token request, so the handler can recognise the reply.
	 */
	private static final int getTokenMsg = 93;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, carries nothing to upload and is skipped.
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			upFile2Qiniu(bundle);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void upFile2Qiniu(Bundle bundle) {
		File mediaFile = (File) bundle.getSerializable("mediaContent");
		HashMap<String, String> mhashMap = (HashMap<String, String>) bundle.getSerializable("hashMapKey");
		// Type 5 removes the "hashMapKey" map from the bundle before the token request is sent.
		int type = Integer.parseInt(mhashMap.get("type"));
		if (type == 5) {// update
			bundle.putSerializable("hashMapKey", null);
		} 
		NetUtils.getNetUtils().sendNetContent2Msg(getUpTokenUrl+mediaFile.getName(),bundle,
				handler, this, getTokenMsg);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (null != msg) {
				switch (msg.what) {
					case getTokenMsg:
						LogUtil.info(getClass(),"Up2QiNiu","handleMessage : case gotTokenMsg:uptoken:"+msg.obj, 
								MyApplication.getLineInfo());
						PutExtra extra = new PutExtra();
						String uptoken=(String) msg.obj;
						Bundle bundle = msg.peekData();
						HashMap<String, String> hashMap = (HashMap<String, String>) bundle.getSerializable("hashMapKey");
						File mediaContent = (File) bundle.getSerializable("mediaContent");
						LogUtil.info(getClass(),"Up2QiNiu","handler:getTokenMsg:", MyApplication.getLineInfo());
						// The file is stored under its own name as the key, with default PutExtra
						// settings.
						IO.putFile(getApplicationContext(), uptoken, mediaContent.getName(), Uri.fromFile(mediaContent), extra, new JSONObjectRet(){
							public void onSuccess(JSONObject resp) {
								// Only uploads that carry "mediaMsgEnt" report back; "index"
								// returns "tempMsgPosition" so the receiver can tell which upload
								// finished, and setPackage keeps the broadcast inside this app.
								if(bundle.getSerializable("mediaMsgEnt")!=null){
									Intent intent = new Intent("ACTION_UP_QINIU");
									intent.putExtra("index", bundle.getInt("tempMsgPosition"));
									intent.putExtra("success", 1);
									intent.setPackage(Up2QiNiu.this.getPackageName());
									sendBroadcast(intent);
								}
							}
							// A failure sends the same broadcast with success set to 0.
							public void onFailure(Exception ex) {
								if(bundle.getSerializable("mediaMsgEnt")!=null){
									Intent intent = new Intent("ACTION_UP_QINIU");
									intent.putExtra("index", bundle.getInt("tempMsgPosition"));
									intent.putExtra("success", 0);
									intent.setPackage(Up2QiNiu.this.getPackageName());
									sendBroadcast(intent);
								}
							}
							// Progress updates are ignored.
							public void onProcess(long current, long total) {
							}
						});
						break;
					
				}
			} 
			super.handleMessage(msg);
		};
	};
}
