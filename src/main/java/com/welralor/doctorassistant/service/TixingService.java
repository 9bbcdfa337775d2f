/*
 * Runs one background thread that wakes about every minute, checks the stored reminder list for
 * entries matching the current time of day, and posts a notification for the first matching
 * record. The list lives in the "tixingday" config value and is rebuilt through
 * TCommUtil.setTixingDays when the time text contains "00". The record is loaded from the database
 * by the id found in the matching entry. The shared loop field ties the thread to the service:
 * onStartCommand starts at most one, and onDestroy clears it so the thread exits. Each pass ends
 * with a sync attempt when Wi-Fi is connected.
 */
package com.welralor.doctorassistant.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.calendar.CalendarActivity;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 提醒
 */
public class TixingService extends Service {

	public TixingService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		
	}
	
	/** The one polling loop of this service; cleared at destroy, which ends it. */
	private volatile Thread loop;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A thread is already polling, so a repeated start only returns without creating a second
		// one.
		if (loop != null) {
			return super.onStartCommand(intent, Service.START_STICKY, startId);
		}
		(loop = new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread keeps running only while it is the one stored in loop, so clearing
				// the field in onDestroy ends it after its current pass.
				while(loop == Thread.currentThread()){
					// 6*10000 = 60000 ms, so each pass sleeps one minute first, and each minute is
					// checked roughly once.
					SystemClock.sleep(6*10000);
					// The text after the first space of the formatted date is matched against
					// reminder entries; contains("00") is true for any time text holding "00"
					// anywhere in it.
					String timeOfDay = TCommUtil.getTime2(new Date()).split(" ")[1];
					if(timeOfDay.contains("00")){
						TCommUtil.setTixingDays(TixingService.this);
					}
					String tixingday = TCommUtil.getConfigValueByKey(TixingService.this, "tixingday");
					Log.i("tixing", "..."+tixingday);
					String bid = "";
					
					// Each comma-separated entry that contains the current time contributes its
					// second hyphen-separated field as a record id.
					String[] tixingdays = tixingday.split(",");
					List<String>  bids = new ArrayList<String>();
					for(String td:tixingdays){
						if(td.contains(timeOfDay)){
							bids.add(td.split("-")[1]);
						}
					}
					if(bids.size()>0){
						// Only the first match gets a notification in this pass.
						bid = bids.get(0);
						Log.i("tixing", "..."+bid);
						NotificationCompat.Builder mBuilder  = new NotificationCompat.Builder(TixingService.this);
						
						Intent notifyIntent = new Intent(TixingService.this,CalendarActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						try {
							Bingcheng bingcheng = TCommUtil.getDb(TixingService.this).findById(Bingcheng.class, Integer.parseInt(bid));
							// A missing record skips the notification and the Wi-Fi sync, and goes
							// straight back to sleeping.
							if(null==bingcheng) continue;
							HashMap<String, List<String>> tixing = new HashMap<String, List<String>>();
							// The map gets at most one entry, keyed by getTperc and holding
							// getTmydate, and only when getTopen is "1", getTdate is set and
							// getTperc is not "5"; otherwise an empty map is sent.
							if((null!=bingcheng.getTopen())&&(null!=bingcheng.getTperc())&&bingcheng.getTopen().equals("1")){//设置了 
								if(!TCommUtil.isNull(bingcheng.getTdate())&&!bingcheng.getTperc().equals("5")){
									if(tixing.get(bingcheng.getTperc())==null){
										List<String> dateList = new ArrayList<String>();
										dateList.add(bingcheng.getTmydate());
										tixing.put(bingcheng.getTperc(), dateList);
									}else{
										tixing.get(bingcheng.getTperc()).add(bingcheng.getTmydate());
									}
								}
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("tixing", tixing);
							notifyIntent.putExtras(bundle);
							
							// The fixed request code and FLAG_UPDATE_CURRENT make every reminder
							// reuse one PendingIntent whose extras are replaced by the newest map.
							PendingIntent pIntent = PendingIntent.getActivity(TixingService.this, R.string.app_name,
									notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentTitle(bingcheng.getTixingDesc())
									.setContentText("提醒")
									.setContentIntent(pIntent).setTicker("提醒"); 
							
							Bitmap largeBitmap = BitmapFactory.decodeResource(TixingService.this.getResources(),   
									R.drawable.m_i_d);
							mBuilder.setNumber(1).
							setWhen(System.currentTimeMillis()).
							setAutoCancel(true).
							setPriority(Notification.PRIORITY_MAX).//最高优先级
							setDefaults(Notification.DEFAULT_ALL).
							setLights(0x00000000, 3000, 5000).//灯光
							setSmallIcon(R.drawable.app_icon).//小的icon
							setLargeIcon(largeBitmap);
							
							NotificationManager mNotificationManager  = (NotificationManager)
								TixingService.this.getSystemService(Context.NOTIFICATION_SERVICE);
							// The tag is the record's bid and the id is 0, so a later reminder for
							// the same record replaces the shown one.
							mNotificationManager.notify(
									bingcheng.getBid(), 0, mBuilder.build());
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Sync failures are swallowed so the loop keeps running.
					if(NetUtils.isWifiNetworkConnect(TixingService.this)){//如果wifi 就同步一次
						try {
							TCommUtil.sync(TixingService.this, "同步");
						} catch (Exception e) {
						}
					}
				}
			}
		})).start();
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	@Override
	public void onDestroy() {
		// Clearing loop stops the thread; startService then asks for the service to be started
		// again.
		loop = null;
		Intent restartIntent = new Intent();
		restartIntent.setClass(this, TixingService.class);
		startService(restartIntent);
	}
}
