/*
 * Turns the server's JSON replies, read with org.json or Gson, into the app's entity objects and
 * lists. Several parsers also mirror the reply into the local database: they delete rows whose
 * "isdel" flag is "1", save rows that are new and update rows that already exist, matched on the
 * server id. Paging values from a reply are written to config keys through
 * TCommUtil.setConfigValues, so the later of two calls that use the same key overwrites it.
 * sendNetContent2Msg fetches a URL on its own thread and hands the raw body to a Handler.
 * getDataJson holds the shared "status == 1" check behind getMenus, getGroups and getDoctorResume.
 */
package com.welralor.doctorassistant.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welralor.doctorassistant.entitis.Article;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.DoctorEnt;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.entitis.Menu;
import com.welralor.doctorassistant.entitis.MsgListEnt;
import com.welralor.doctorassistant.entitis.NewBIngchengEnt;
import com.welralor.doctorassistant.entitis.NewMsgCome;
import com.welralor.doctorassistant.entitis.OutTime;
import com.welralor.doctorassistant.entitis.PatientGroup;
import com.welralor.doctorassistant.entitis.RecEnte;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance that parses server JSON into entities. Many of its methods also write
 * those entities into the local db through TCommUtil.getDb. It also handles network checks, the
 * saved password and a progress dialog. The fields progressDialog and sharedPreferences are
 * shared by all callers.
 */
public class NetUtils {
	/**
	 * Created lazily by getNetUtils. Every caller then shares this one instance and its two fields
	 * below.
	 */
	private static NetUtils netUtils;
	/**
	 * Replaced by each showProgressDialog call, so dismissProgressDialog reaches only the dialog
	 * created most recently.
	 */
	public ProgressDialog progressDialog;// 载入进度条对话框
	/**
	 * Opened from the "userInfo" preferences file by whichever password method runs first, and
	 * reused by the others after that.
	 */
	private SharedPreferences sharedPreferences; // 用于记住密码设置
	/**
	 * Private, so getNetUtils is the way to get an instance.
	 */
	private NetUtils() {
	}
	public static NetUtils getNetUtils() {
		// The first call builds the instance. Later calls return that same object.
		if (netUtils == null) {
			netUtils = new NetUtils();
		}
		return netUtils;
	}
	/**
	 * The value newCurrentTime handed out last. It is static, so all calls share one sequence.
	 */
	private static long lastCurrentTime;
	/** A new record's currentTime, which links its Media rows: never the same as the one before. */
	private static synchronized long newCurrentTime() {
		// When two calls fall in the same millisecond, both at clock 1000, the first returns 1000
		// and the second max(1000, 1001) = 1001. A clock that moves backward still yields last +
		// 1.
		lastCurrentTime = Math.max(System.currentTimeMillis(), lastCurrentTime + 1);
		return lastCurrentTime;
	}
	/**
	 * Reads the "data" array of the reply and builds one DoctorEnt per element. Nothing is written
	 * to the database.
	 */
	public ArrayList<DoctorEnt> getAllDoc(String jsonString){
		ArrayList<DoctorEnt> doctorEnts = new ArrayList<DoctorEnt>();
		DoctorEnt doctorEnt;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// A missing or null key becomes "". The string fields accept that.
				String uid = jsonObject.isNull("uid") ? "" : jsonObject
						.getString("uid");
				String username = jsonObject.isNull("username") ? "" : jsonObject
						.getString("username");
				String hospital = jsonObject.isNull("hospital") ? "" : jsonObject
						.getString("hospital");
				String code = jsonObject.isNull("code") ? "" : jsonObject
						.getString("code");
				String msgcount = jsonObject.isNull("msgcount") ? "" : jsonObject
						.getString("msgcount");
				String ismydoctor = jsonObject.isNull("ismydoctor") ? ""
						: jsonObject.getString("ismydoctor");
				doctorEnt = new DoctorEnt();
				
				doctorEnt.setUid(uid);
				doctorEnt.setUsername(username);
				doctorEnt.setHospital(hospital);
				doctorEnt.setCode(code);
				// msgcount and ismydoctor must be numeric text. Integer.parseInt throws
				// NumberFormatException for "", and the JSONException catch below does not catch
				// that, so it reaches the caller.
				doctorEnt.setMsgcount(Integer.parseInt(msgcount));
				doctorEnt.setIsmydoctor(Integer.parseInt(ismydoctor));
				doctorEnts.add(doctorEnt);
			}
			return doctorEnts;
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return doctorEnts;
		
	}
	
	public NewMsgCome getNewMsgCome(String jsonString) {
		// The anonymous TypeToken holds the target type for Gson. Malformed JSON makes Gson throw
		// its unchecked JsonSyntaxException, which this method does not catch.
		Gson gson = new Gson();
		Type type = new TypeToken<NewMsgCome>()  {}.getType(); 
		
		NewMsgCome newMsgCome = gson.fromJson(jsonString, type);
		return newMsgCome;
	}
	/**
	 * Same Gson parse as getNewMsgCome, but into a MsgListEnt.
	 */
	public MsgListEnt getMsgList(String jsonString) {
		Gson gson = new Gson(); 
		Type type = new TypeToken<MsgListEnt>()  {}.getType(); 
		
		MsgListEnt msgListEnt = gson.fromJson(jsonString, type);
		return msgListEnt;
	}
	
	/**
	 * 对于有后台数据解析的进行解析错误，无须把错误信息调出屏幕
	 * 
	 * @param urlString
	 * @param handler
	 */
	public void sendNetContent2Msg(final String urlString, final Bundle bundle,
			final Handler handler, Context context, final int whatMsg) {
		// A new thread is started for each call. The caller returns at once, and the reply arrives
		// later as a Handler message.
		new Thread(new Runnable() {
			// These are fields of the Runnable, not locals, so the finally block can close
			// whatever the try got as far as opening.
			private HttpURLConnection httpURLConnection;
			private InputStream inputStream;
			private BufferedReader bufferedReader;
			@Override
			public void run() {
				String line;
				try {
					LogUtil.info(getClass(), "NetUtils",
							"sendNetContent2Msg():finalUrlString: "
									+ urlString, MyApplication
									.getLineInfo());
					URL url = new URL(urlString);
					httpURLConnection = (HttpURLConnection) url
							.openConnection();
					// Only connecting is limited, to 8000 ms. No read timeout is set here, so a
					// server that stalls after connecting keeps this thread in readLine.
					httpURLConnection.setConnectTimeout(8000);
					httpURLConnection.connect();
					// Any exception in the try, including the IOException HttpURLConnection raises
					// for an error status, is only printed. The handler then gets no message at
					// all, so a caller can see a failure only by the missing reply.
					inputStream = httpURLConnection.getInputStream();
					bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					StringBuffer stringBuffer = new StringBuffer();
					// readLine drops the line breaks, so a body over several lines arrives joined
					// into one string. JSON parses the same either way.
					while ((line = bufferedReader.readLine()) != null) {
						stringBuffer.append(line);
					}
					// The body is this request's own, and goes into msg.obj.
					String content = stringBuffer.toString();
					if (content != null) {
						// obtainMessage binds the message to this handler, and sendToTarget queues
						// it on the handler's own thread, so the handler code does not run on this
						// worker thread.
						Message msg = handler
								.obtainMessage();/* 获取Message对象，也可以是new Message() */
						if (bundle != null) {
							// The caller's bundle travels with the message, so the handler can
							// read back request details that were put there before the call.
							msg.setData(bundle);
						}
						msg.obj = content;
						// whatMsg lets one handler tell apart the replies of several requests it
						// started.
						msg.what = whatMsg;
						msg.sendToTarget();
						System.out.println("msg had send");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (SocketTimeoutException e2) {
					e2.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}catch (Exception e3) {
					e3.printStackTrace();
				}finally {
					// Each close is guarded by a null check because the failure may have come
					// before that resource was opened.
					try {
						if (bufferedReader != null) bufferedReader.close();
						if (inputStream != null) inputStream.close();
						if (httpURLConnection != null) httpURLConnection.disconnect();
					}catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e4) {
						e4.printStackTrace();
					}
				}
			}
		}).start();
	}


	
	
	
	/**
	 * 解析病患录音列表数据
	 * @param rclistjson
	 * @return
	 */
	public List<RecEnte> getRecListEnt(String rclistjson, Context context) {
		// Parses one page of records and stores each one, replacing any row with the same rid. uid
		// comes from config, not from the reply.
		String uid = TCommUtil.getConfigTimeValueByKey(context, "uid");
		
		List<RecEnte> recListEnt = new ArrayList<RecEnte>();
		
		RecEnte recEnte;
		JSONArray jsonArray;
		try {
			// The "data" object must hold both "page" and "rdlist". If either is missing,
			// JSONException goes to the general catch before anything is saved.
			JSONObject jObject = new JSONObject(rclistjson).getJSONObject("data");
			JSONObject page= jObject.getJSONObject("page");
			// currpage is stored as text and totalpage as an int. getAllRecListEnt writes the same
			// "currpage1"/"totalpage1" keys, so they hold the values of whichever page was parsed
			// last.
			TCommUtil.setConfigValues(context, "currpage1", page.getString("currpage"));
			TCommUtil.setConfigValues(context, "totalpage1", page.getInt("totalpage"));
			jsonArray = jObject.getJSONArray("rdlist");
			for (int i=0;i<jsonArray.length();i++) {
				JSONObject recEnteJsonObject = jsonArray.getJSONObject(i);
				recEnte = new RecEnte();
				// Every key read with getString here is required, and "id", "type" and "isdel"
				// must be integer text. A failure ends the loop, and rows saved for earlier items
				// stay in the database.
				recEnte.setRid(Integer.parseInt(recEnteJsonObject.getString("id")));
				recEnte.setUid(uid);
				recEnte.setPid(recEnteJsonObject.getString("pid"));
				recEnte.setType(Integer.parseInt(recEnteJsonObject.getString("type")));
				recEnte.setDtime(recEnteJsonObject.getString("dtime"));
				recEnte.setSubject(recEnteJsonObject.getString("subject"));
				recEnte.setWeburl(recEnteJsonObject.getString("weburl"));
				// The local path is weburl resolved inside the media directory, so weburl is used
				// as a name relative to that folder.
				recEnte.setLocalfile(new File(FileUtilss.getMediaDirFile(context), recEnte.getWeburl()).getAbsolutePath());	
				recEnte.setThumpic(recEnteJsonObject.getString("thumpic"));
				// audiotime is the one optional field. A missing or null value becomes "".
				recEnte.setAudiotime(recEnteJsonObject.isNull("audiotime") ? "" : recEnteJsonObject
						.getString("audiotime"));
				recEnte.setIsdel(Integer.parseInt(recEnteJsonObject.getString("isdel")));
				recEnte.setDateline(recEnteJsonObject.getString("dateline"));
				// Find, delete, then save, so the stored row is exactly the server's current item,
				// with no columns left over from an older copy.
				RecEnte temEnte = TCommUtil.getDb(context).findFirst(Selector.from(RecEnte.class).where("rid", "=", recEnte.getRid()));
				if(temEnte != null) {
					TCommUtil.getDb(context).delete(temEnte);
				}
				TCommUtil.getDb(context).save(recEnte);
				recListEnt.add(recEnte);
			}
			return recListEnt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recListEnt;
	}
	/**
	 * 解析多个病患的病患录音列表数据
	 * @param rclistjson
	 * @return
	 */
	public List<RecEnte> getAllRecListEnt(String rclistjson, Context context) {	
		Log.i("AllPatientRecords", "recdataEnts.size0" );
		String uid = TCommUtil.getConfigTimeValueByKey(context, "uid");
		List<RecEnte> recListEnt = new ArrayList<RecEnte>();
		
		RecEnte recEnte;
		JSONArray jsonArray;
		try {
			JSONObject jObject = new JSONObject(rclistjson).getJSONObject("data");
			JSONObject page= jObject.getJSONObject("page");
			// These are the same config keys getRecListEnt writes, so the two methods overwrite
			// each other's paging.
			TCommUtil.setConfigValues(context, "currpage1", page.getString("currpage"));
			TCommUtil.setConfigValues(context, "totalpage1", page.getInt("totalpage"));
			Log.i("AllPatientRecords", "recdataEnts.size1" );
			jsonArray = jObject.getJSONArray("rdlist");
			for (int i=0;i<jsonArray.length();i++) {
				JSONObject recEnteJsonObject = jsonArray.getJSONObject(i);
				recEnte = new RecEnte();
				recEnte.setRid(Integer.parseInt(recEnteJsonObject.getString("id")));		
				recEnte.setUid(uid);
				recEnte.setPid(recEnteJsonObject.getString("pid"));
				// nickname and avatar are required here. Their absence aborts the rest of the
				// page.
				recEnte.setNickname(recEnteJsonObject.getString("nickname"));
				recEnte.setAvatar(recEnteJsonObject.getString("avatar"));			
				recEnte.setType(Integer.parseInt(recEnteJsonObject.getString("type")));
				recEnte.setDtime(recEnteJsonObject.getString("dtime"));
				recEnte.setSubject(recEnteJsonObject.getString("subject"));
				recEnte.setWeburl(recEnteJsonObject.getString("weburl"));
				recEnte.setLocalfile(new File(FileUtilss.getMediaDirFile(context), recEnte.getWeburl()).getAbsolutePath());	
				recEnte.setThumpic(recEnteJsonObject.getString("thumpic"));
				recEnte.setAudiotime(recEnteJsonObject.isNull("audiotime") ? "" : recEnteJsonObject
						.getString("audiotime"));
				recEnte.setIsdel(Integer.parseInt(recEnteJsonObject.getString("isdel")));
				recEnte.setDateline(recEnteJsonObject.getString("dateline"));
				Log.i("AllPatientRecords", "recdataEnts.size2" );

				//去重复 Rid不重复只能一种类型
				TCommUtil.getDb(context).delete(RecEnte.class, WhereBuilder.b("rid", "=", recEnte.getRid()));

				// Saved right after the delete, so this path leaves one row per rid.
				TCommUtil.getDb(context).save(recEnte);
				// Logged before the add, so the size shown does not yet include this item.
				Log.i("AllPatientRecords", "net-recdataEnts.size"+recListEnt.size() );
				recListEnt.add(recEnte);
			}
			return recListEnt;
		} catch (Exception e) {
			Log.i("AllPatientRecords", "recdataEnts.size-－－－－－－e");
			e.printStackTrace();
		}
		return recListEnt;
	}
	
	
	/**
	 * 解析病历数据
	 * @param bingchengListjson
	 * @return
	 */
	public List<Bingcheng> getBingchengListEnt(
			String bingchengListjson, Context context) {
		List<Bingcheng> bingchengLists = new ArrayList<Bingcheng>();
		Bingcheng bingcheng;

		JSONArray jsonArray;
		try {
			JSONObject jObject = new JSONObject(bingchengListjson);
			
			jsonArray = jObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject bingchengObject = jsonArray.getJSONObject(i);
				bingcheng = new Bingcheng();
				bingcheng.setBid(bingchengObject.getString("id"));
				// isdel is compared as text. Only "1" counts as deleted.
				if(bingchengObject.getString("isdel").equals("1")) {
					TCommUtil.getDb(context).delete(Bingcheng.class,
							WhereBuilder.b("bid", "=", bingcheng.getBid()));
				}
				
				else {
					bingcheng.setUid(bingchengObject.getString("uid"));		
					bingcheng.setPid(bingchengObject.getString("pid"));
					bingcheng.setDtime(bingchengObject.getString("dtime"));
					bingcheng.setSummary(bingchengObject.getString("summary"));	
					
					// Android's getString turns a JSON null into the text "null". This check maps
					// that, or a literal "null" string, to "". The four keys must still be
					// present.
					bingcheng.setTopen(bingchengObject.getString("topen").equals("null") ? "" : bingchengObject
							.getString("topen"));	
					bingcheng.setTixingDesc(bingchengObject.getString("tixing").equals("null") ? "" : bingchengObject
							.getString("tixing"));					
					bingcheng.setTdate(bingchengObject.getString("tdate").equals("null") ? "" : bingchengObject
							.getString("tdate"));
					bingcheng.setTperc(bingchengObject.getString("tperc").equals("null") ? "" : bingchengObject
							.getString("tperc"));
					
					JSONArray mediaJsonList = bingchengObject.getJSONArray("medialist");
					List<Media> mediaList = new ArrayList<Media>();
					JSONObject mediaJsonObject;
					Media media;
					// The media id list starts with "," and gets "id," per kept media. Ids 12 and
					// 15 give ",12,15,", which is stored as is, with both commas.
					String mediastring=",";
					for(int j = 0; j < mediaJsonList.length(); j++) {
						mediaJsonObject = mediaJsonList.getJSONObject(j);
						media = new Media();
						media.setBid(mediaJsonObject.getString("bid"));
						media.setMid(mediaJsonObject.getString("id"));	
						// A deleted media is removed from the database and left out of both the
						// list and the id string.
						if(mediaJsonObject.getString("isdel").equals("1")) {
							TCommUtil.getDb(context).delete(Media.class,
									WhereBuilder.b("mid", "=", media.getMid()));
						}
						
						else {
							
							mediastring = mediastring + mediaJsonObject.getString("id") + ",";
							media.setUid(mediaJsonObject.getString("uid"));	
							media.setType(mediaJsonObject.getString("type"));	
							media.setWeburl(mediaJsonObject.getString("weburl"));
							media.setLocalurl(new File(FileUtilss.getMediaDirFile(context), media.getWeburl()).getAbsolutePath());
							// Only type "2" media get the extra paths, which are weburl with an
							// "s" or "b" prefix in the same directory. Other types leave them
							// unset.
							if(media.getType().equals("2")) {
								media.setSmallurl(new File(FileUtilss.getMediaDirFile(context), "s"+media.getWeburl()).getAbsolutePath());
								media.setBigurl(new File(FileUtilss.getMediaDirFile(context), "b"+media.getWeburl()).getAbsolutePath());
							}							
							media.setThumpic(mediaJsonObject.getString("thumpic"));	
							mediaList.add(media);
						}
						
					}
					bingcheng.setMidlist(mediastring);
					bingcheng.setMediaList(mediaList);

					// "menulist" is required even when empty. A missing array aborts the whole
					// parse.
					JSONArray menuJsonList = bingchengObject.getJSONArray("menulist");
					List<Menu> menuList = new ArrayList<Menu>();
					JSONObject menuJsonObject;
					Menu menu;
					String menustring = ",";
					for(int k = 0; k < menuJsonList.length(); k++) {
						menuJsonObject = menuJsonList.getJSONObject(k);
						menu = new Menu();
						
						menustring= menustring + menuJsonObject.getString("id") + ",";
						
						menu.setMid(menuJsonObject.getString("id"));		
						menu.setUid(bingcheng.getUid());
						menu.setTitle(menuJsonObject.getString("title"));		
						menuList.add(menu);
					}
					// Dropping the first character turns ",3,4," into "3,4,", so menulist keeps
					// its trailing comma but not the leading one.
					bingcheng.setMenulist(menustring.substring(1));
					bingcheng.setMenusList(menuList);

					bingchengLists.add(bingcheng);
				}
							
			}
			return bingchengLists;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bingchengLists;
	}
	/**
	 * 解析病历数据
	 * @param bingchengListjson
	 * @return
	 */
	public HashMap<String ,List<String>> getMainAllBingchengListEnt(
			String bingchengListjson, Context context) {
		HashMap<String ,List<String>> tixing = new HashMap<String ,List<String>>();
		List<Bingcheng> bingchengLists = new ArrayList<Bingcheng>();
		Bingcheng bingcheng;

		JSONArray jsonArray;
		try {
			JSONObject jObject = new JSONObject(bingchengListjson);

			jsonArray = jObject.getJSONArray("data");
			// Walks "data" from the last element to the first. With three elements the order is 2,
			// 1, 0, so rows are written and dates added to the map lists in reverse reply order.
			for (int i = jsonArray.length()-1; i >=0; i--) {
				JSONObject bingchengObject = jsonArray.getJSONObject(i);
				bingcheng = new Bingcheng();
				// currentTime starts as a new value but is replaced by the stored row's value when this
				// bid already exists. A record therefore keeps the same currentTime across syncs,
				// and its Media rows (see media.setCurrentTime below) are tied to it through that
				// value.
				long currentTime=newCurrentTime();

				bingcheng.setBid(bingchengObject.getString("id"));
				// A deleted record is removed by bid. Its stored media are not removed here.
				if(bingchengObject.getString("isdel").equals("1")) {
					TCommUtil.getDb(context).delete(Bingcheng.class,
							WhereBuilder.b("bid", "=", bingcheng.getBid()));
				}

				else {			
					// This lookup both supplies the stored currentTime and decides below between
					// save and update.
					Bingcheng dBingcheng = TCommUtil.getDb(context).findFirst(Selector.from(Bingcheng.class).where("bid", "=", bingcheng.getBid()));
					if(dBingcheng != null) {
						currentTime = dBingcheng.getCurrentTime();
					}
					bingcheng.setUid(bingchengObject.getString("uid"));
					bingcheng.setPid(bingchengObject.getString("pid"));
					// A pid of "0" is stored as "".
					if(bingcheng.getPid().equals("0")) {
						bingcheng.setPid("");
					}
					bingcheng.setDtime(bingchengObject.getString("dtime"));
					bingcheng.setSummary(bingchengObject.getString("summary"));
					bingcheng.setDateLine(bingchengObject.getString("dateline"));

					bingcheng.setTopen(bingchengObject.getString("topen").equals("null") ? "" : bingchengObject
							.getString("topen"));	
					bingcheng.setTixingDesc(bingchengObject.getString("tixing").equals("null") ? "" : bingchengObject
							.getString("tixing"));					
					bingcheng.setTdate(bingchengObject.getString("tdate").equals("null") ? "" : bingchengObject
							.getString("tdate"));
					bingcheng.setTperc(bingchengObject.getString("tperc").equals("null") ? "" : bingchengObject
							.getString("tperc"));
					bingcheng.setCurrentTime(currentTime);
					// A reminder date is worked out only when topen is "1", tdate is not empty by
					// TCommUtil.isNull and tperc is not "5".
					if(bingcheng.getTopen() != null ) {
						if(bingcheng.getTperc() != null ) {
							if(bingcheng.getTopen().equals("1") && !TCommUtil.isNull(bingcheng.getTdate())) {
								if(bingcheng.getTperc() != null ) {
									if(!bingcheng.getTperc().equals("5")) {
										// A tdate that contains "-" is taken as a date already.
										// Anything else goes through TCommUtil.TimeStamp2Date2 as
										// a timestamp.
										if(bingcheng.getTdate().contains("-")) {
											bingcheng.setTstanderdate(bingcheng.getTdate());
										}
										else {
											bingcheng.setTstanderdate(TCommUtil.TimeStamp2Date2(bingcheng.getTdate()));
										}
										// tperc "2" keeps the weekday from TCommUtil.getWeekOfDay,
										// "3" keeps the third "-"-separated field (so a-b-c gives
										// c), and any other value keeps the whole date. A date
										// with fewer than three fields makes "3" throw, which ends
										// the whole parse.
										if(bingcheng.getTperc().equals("2")) {
											bingcheng.setTmydate(TCommUtil.getWeekOfDay(bingcheng.getTstanderdate()));
										}	
										else if(bingcheng.getTperc().equals("3")) {
											bingcheng.setTmydate(bingcheng.getTstanderdate().split("-")[2]);
										}
										else {
											bingcheng.setTmydate(bingcheng.getTstanderdate());
										}
										// Groups dates by tperc. Records with tperc "2", "3", "2"
										// give key "2" with two dates and key "3" with one.
										if(tixing.get(bingcheng.getTperc()) == null)
										{
											List<String> dateList = new ArrayList<String>();
											dateList.add(bingcheng.getTmydate());
											tixing.put(bingcheng.getTperc(), dateList);
										}
										else {
											tixing.get(bingcheng.getTperc()).add(bingcheng.getTmydate());
										}

									}
								}

							}
						} 
					}
					// patinfo is optional. When it is present, all five of its keys are required.
					if(!bingchengObject.isNull("patinfo")) {
						JSONObject patinfoJsonObject = bingchengObject.getJSONObject("patinfo");
						bingcheng.setNickName(patinfoJsonObject.getString("nickname"));
						bingcheng.setCol6(patinfoJsonObject.getString("desc"));
						bingcheng.setCol7(patinfoJsonObject.getString("zdres"));
						bingcheng.setAge(patinfoJsonObject.getString("age"));
						bingcheng.setGender(patinfoJsonObject.getString("gender"));
					}

					JSONArray mediaJsonList = bingchengObject.getJSONArray("medialist");
					List<Media> mediaList = new ArrayList<Media>();
					JSONObject mediaJsonObject;
					Media media;
					// Ids are joined as ",id" each, and the leading comma is dropped below. Ids 12
					// and 15 give "12,15", and no kept media gives "".
					String mediastring="";
					for(int j = 0; j < mediaJsonList.length(); j++) {
						mediaJsonObject = mediaJsonList.getJSONObject(j);
						media = new Media();
						media.setBid(mediaJsonObject.getString("bid"));
						media.setMid(mediaJsonObject.getString("id"));	
						// A media flagged deleted is removed by mid and left out of the list and
						// the id string.
						if(mediaJsonObject.getString("isdel").equals("1")) {
							TCommUtil.getDb(context).delete(Media.class,
									WhereBuilder.b("mid", "=", media.getMid()));
						}

						else {

							mediastring = mediastring + "," +   mediaJsonObject.getString("id");
							media.setUid(mediaJsonObject.getString("uid"));	
							media.setType(mediaJsonObject.getString("type"));	
							media.setWeburl(mediaJsonObject.getString("weburl"));
							media.setLocalurl(new File(FileUtilss.getMediaDirFile(context), media.getWeburl()).getAbsolutePath());
							if(media.getType().equals("2")) {
								media.setSmallurl(new File(FileUtilss.getMediaDirFile(context), "s"+media.getWeburl()).getAbsolutePath());
								media.setBigurl(new File(FileUtilss.getMediaDirFile(context), "b"+media.getWeburl()).getAbsolutePath());
							}	
							// The media carries the record's currentTime, which ties it to the
							// record instead of its bid.
							media.setCurrentTime(currentTime);

							media.setThumpic(mediaJsonObject.getString("thumpic"));	
							mediaList.add(media);
							// Runs before saveAll, so it clears the media stored for this record
							// on earlier syncs. The new ones are not saved yet, so running it
							// again for each media is harmless. If no media is kept, nothing is
							// cleared.
							TCommUtil.getDb(context).delete(Media.class,
									WhereBuilder.b("currentTime", "=", media.getCurrentTime()));
						}	
					}
					// Saves the kept media in one call after the stale rows are gone.
					TCommUtil.getDb(context).saveAll(mediaList);
					if(mediastring.length() > 0) {
						mediastring =	mediastring.substring(1);
					}
					bingcheng.setMidlist(mediastring);
					bingcheng.setMediaList(mediaList);

					JSONArray menuJsonList = bingchengObject.getJSONArray("menulist");
					List<Menu> menuList = new ArrayList<Menu>();
					JSONObject menuJsonObject;
					Menu menu;
					String menustring = ",";
					String menuTitleString="";
					for(int k = 0; k < menuJsonList.length(); k++) {
						menuJsonObject = menuJsonList.getJSONObject(k);
						menu = new Menu();

						// The same ",3,4," to "3,4," format as getBingchengListEnt. Titles are
						// joined as ",A,B", stored in col1 as "A,B" and set only when there is at
						// least one menu.
						menustring= menustring + menuJsonObject.getString("id") + ",";
						menuTitleString= menuTitleString + "," + menuJsonObject.getString("title");

						menu.setMid(menuJsonObject.getString("id"));		
						menu.setUid(bingcheng.getUid());
						menu.setTitle(menuJsonObject.getString("title"));		
						menuList.add(menu);
					}
					if(menuTitleString.length() > 0) {
						bingcheng.setCol1(menuTitleString.substring(1));
					}

					bingcheng.setMenulist(menustring.substring(1));
					bingcheng.setMenusList(menuList);
					// Each record synced here gets col4 reset to 0.
					bingcheng.setCol4(0);
					bingchengLists.add(bingcheng);

					// A new bid is saved whole. For an existing one, only the listed columns are
					// rewritten, matched on bid, so columns such as col1 and tstanderdate keep
					// their stored values.
					if(dBingcheng == null) {
						Log.i("Bingcheng",bingcheng.getBid());

						TCommUtil.getDb(context).save(bingcheng);
					}
					else {
						TCommUtil.getDb(context).update(bingcheng, WhereBuilder.b("bid", "=", bingcheng.getBid()),
								"bid", "mid", 
								"uid", "pid", "dateLine","currentTime", "dtime", "summary",
								"menulist","age","gender","nickName","midlist","col4",
								"topen","col6","col7","tixingDesc","tperc","tdate","tmydate");
					}

				}

			}
			Log.i("Bingcheng",tixing.toString());
			// On an exception the map built so far is returned, and rows already written stay in
			// the database.
			return tixing;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tixing;
	}
	/**
	 * 解析新病历数据
	   
	 * @param bingchengListjson
	 * @return
	 */
	public List<NewBIngchengEnt> getMainAllBingchengListEnt2(
			String bingchengListjson, Context context) {	
		// Every record in this reply is stored under the uid from config, not a uid from the
		// reply.
		String uid = TCommUtil.getConfigValueByKey(context, "uid");		
		List<NewBIngchengEnt> bingchengLists = new ArrayList<NewBIngchengEnt>();
		try {
			JSONObject jsonObject = new JSONObject(bingchengListjson);
			JSONObject jObject = jsonObject.getJSONObject("data");
			JSONArray jsonArray = jObject.getJSONArray("pblist");
			JSONObject pageJsonObject = jObject.getJSONObject("page");
			// currpage and totalpage must be integer text. They are saved under their own "main"
			// keys.
			TCommUtil.setConfigValues(context, "maincurrpage", Integer.parseInt(pageJsonObject.getString("currpage"))); 
			TCommUtil.setConfigValues(context, "maintotalpage", Integer.parseInt(pageJsonObject.getString("totalpage"))); 

			for(int i=0;i<jsonArray.length();i++){
				JSONObject newBingchengObject = jsonArray.getJSONObject(i);	
				NewBIngchengEnt newBingchengEnt = new NewBIngchengEnt();
				// Attached before the records loop, so the media of each record can be added to
				// the patient preview further down.
				List<Media> mediaList2 = new ArrayList<Media>();
				newBingchengEnt.setMedias(mediaList2);
				newBingchengEnt.setAge(newBingchengObject.getString("age"));
				newBingchengEnt.setPid(newBingchengObject.getString("pid"));
				// An empty nickname, as judged by TCommUtil.isNull, falls back to "name".
				if(TCommUtil.isNull(newBingchengObject.getString("nickname"))) {
					newBingchengEnt.setNickname(newBingchengObject.getString("name"));
				}
				else {
					newBingchengEnt.setNickname(newBingchengObject.getString("nickname"));
				}	 
				newBingchengEnt.setAvatar(newBingchengObject.getString("avatare"));
				newBingchengEnt.setGender(newBingchengObject.getString("gender"));
				newBingchengEnt.setDesc(newBingchengObject.getString("desc"));

				JSONArray jsonBingchengArray = newBingchengObject.getJSONArray("list");		
				for (int j = 0; j < jsonBingchengArray.length(); j++) {
					JSONObject bingchengObject = jsonBingchengArray.getJSONObject(j);
					Bingcheng bingcheng = new Bingcheng();
					long currentTime=newCurrentTime();

					// Records in this reply carry their id under "bid", not "id".
					bingcheng.setBid(bingchengObject.getString("bid"));
					// A deleted record is removed by bid and adds nothing to the patient preview.
					if(bingchengObject.getString("isdel").equals("1")) {
						TCommUtil.getDb(context).delete(Bingcheng.class,
								WhereBuilder.b("bid", "=", bingcheng.getBid()));
					}

					else {			
						Bingcheng dBingcheng = TCommUtil.getDb(context).findFirst(Selector.from(Bingcheng.class).where("bid", "=", bingcheng.getBid()));
						if(dBingcheng != null) {
							currentTime = dBingcheng.getCurrentTime();
						}
						bingcheng.setUid(uid);
						bingcheng.setPid(newBingchengEnt.getPid());
						bingcheng.setNickName(newBingchengEnt.getNickname());
						bingcheng.setDtime(bingchengObject.getString("dtime"));
						bingcheng.setSummary(bingchengObject.getString("summary"));
						bingcheng.setDateLine(bingchengObject.getString("dateline"));

						bingcheng.setTopen(bingchengObject.getString("topen").equals("null") ? "" : bingchengObject
								.getString("topen"));	
						bingcheng.setTixingDesc(bingchengObject.getString("tixing").equals("null") ? "" : bingchengObject
								.getString("tixing"));					
						bingcheng.setTdate(bingchengObject.getString("tdate").equals("null") ? "" : bingchengObject
								.getString("tdate"));
						bingcheng.setTperc(bingchengObject.getString("tperc").equals("null") ? "" : bingchengObject
								.getString("tperc"));
						bingcheng.setCurrentTime(currentTime);
						// tmydate follows the same rules as in getMainAllBingchengListEnt, but no
						// map is built here.
						if(bingcheng.getTopen() != null ) {
							if(bingcheng.getTperc() != null ) {
								if(bingcheng.getTopen().equals("1") && !TCommUtil.isNull(bingcheng.getTdate())) {
									if(bingcheng.getTperc() != null ) {
										if(!bingcheng.getTperc().equals("5")) {                                           
											if(bingcheng.getTdate().contains("-")) {
												bingcheng.setTstanderdate(bingcheng.getTdate());
											}
											else {
												bingcheng.setTstanderdate(TCommUtil.TimeStamp2Date2(bingcheng.getTdate()));
											}
											if(bingcheng.getTperc().equals("2")) {
												bingcheng.setTmydate(TCommUtil.getWeekOfDay(bingcheng.getTstanderdate()));
											}	
											else if(bingcheng.getTperc().equals("3")) {
												bingcheng.setTmydate(bingcheng.getTstanderdate().split("-")[2]);
											}
											else {
												bingcheng.setTmydate(bingcheng.getTstanderdate());
											}

										}
									}

								}
							} 
						}
						List<Media> mediaList = new ArrayList<Media>();
						
		
						JSONObject mediaJsonObject;
						Media media;
						String mediastring="";
						// A null or missing medialist leaves mediaList empty, so the summary
						// fallback below can apply.
						if(!bingchengObject.isNull("medialist")) {
							mediaJsonObject = bingchengObject.getJSONObject("medialist");
							media = new Media();
							media.setBid(mediaJsonObject.getString("bid"));
							media.setMid(mediaJsonObject.getString("id"));	
							if(mediaJsonObject.getString("isdel").equals("1")) {
								// Because of the continue below, this record is neither saved nor
								// updated, and it adds nothing to the preview.
								TCommUtil.getDb(context).delete(Media.class,
										WhereBuilder.b("mid", "=", media.getMid()));
								// 媒体已删除时跳过整条病程
								continue;
							}

							else {
								// There is one media at most, so the id string becomes ",12",
								// which is trimmed to "12" below.
								mediastring = mediastring + "," +   mediaJsonObject.getString("id");
								media.setUid(mediaJsonObject.getString("uid"));	
								media.setType(mediaJsonObject.getString("type"));	
								media.setWeburl(mediaJsonObject.getString("weburl"));
								media.setLocalurl(new File(FileUtilss.getMediaDirFile(context), media.getWeburl()).getAbsolutePath());
								if(media.getType().equals("2")) {
									media.setSmallurl(new File(FileUtilss.getMediaDirFile(context), "s"+media.getWeburl()).getAbsolutePath());
									media.setBigurl(new File(FileUtilss.getMediaDirFile(context), "b"+media.getWeburl()).getAbsolutePath());
								}	
								media.setCurrentTime(currentTime);

								media.setThumpic(mediaJsonObject.getString("thumpic"));	
								mediaList.add(media);
								// only this media is replaced: the list brings an entry's first media alone
								TCommUtil.getDb(context).delete(Media.class,
										WhereBuilder.b("mid", "=", media.getMid()));
							}  
						}
						// A record with no media but a non-empty summary gets a single type "1"
						// Media whose weburl and localurl hold the summary text. That Media is
						// saved with the rest by saveAll, in place of the one an earlier sync saved.
						if(mediaList.size() <= 0 && !TCommUtil.isNull(bingcheng.getSummary())) {
							TCommUtil.getDb(context).delete(Media.class,
									WhereBuilder.b("currentTime", "=", currentTime));
							Media media2 = new Media();							
							media2.setBid(bingcheng.getBid());
							media2.setUid(bingcheng.getUid());	
							media2.setWeburl(bingcheng.getSummary());
							media2.setLocalurl(bingcheng.getSummary());
							media2.setCurrentTime(currentTime);
							media2.setType("1");
							mediaList.add(media2);
						}
						// Writes the record's media, if any, with the record's currentTime.
						TCommUtil.getDb(context).saveAll(mediaList);
						if(mediastring.length() > 0) {
							mediastring =	mediastring.substring(1);
						}
						bingcheng.setMidlist(mediastring);
						bingcheng.setMediaList(mediaList);
						bingcheng.setCol4(0);
						if(dBingcheng == null) {
							Log.i("Bingcheng",bingcheng.getBid());

							TCommUtil.getDb(context).save(bingcheng);
						}
						else {
							// This column list leaves out age, gender, col6, col7 and menulist, so
							// an existing row keeps those values.
							TCommUtil.getDb(context).update(bingcheng, WhereBuilder.b("bid", "=", bingcheng.getBid()),
									"bid", "mid", 
									"uid", "pid", "dateLine","currentTime", "dtime", "summary",
									"nickName","midlist","col4",
									"topen","tixingDesc","tperc","tdate","tmydate");
						}
						// Each record adds at most one media and only while the preview holds
						// fewer than 3. Four records with one media each give sizes 1, 2, 3, and
						// the fourth is left out.
						if(newBingchengEnt.getMedias().size() < 3) {
							newBingchengEnt.getMedias().addAll(bingcheng.getMediaList());
						}
					}
				}
				// The patient is added even when all its records were deleted or skipped, so its
				// preview may be empty.
				bingchengLists.add(newBingchengEnt);
			}
			return bingchengLists;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bingchengLists;
	}
	
	/**
	 * 解析病例列表数据
	 * @param bingchengListjson
	 * @return
	 */
	public LinkedHashMap<Bingcheng, List<Media>> getBingchengMapsEnt(
			String bingchengListjson, Context context) {

		LinkedHashMap<Bingcheng, List<Media>> sectionInfos = new LinkedHashMap<Bingcheng, List<Media>>();
		Bingcheng bingcheng;

		JSONArray jsonArray;
		try {
			JSONObject jObject = new JSONObject(bingchengListjson);
			jsonArray = jObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject bingchengObject = jsonArray.getJSONObject(i);
				bingcheng = new Bingcheng();
				bingcheng.setBid(bingchengObject.getString("id"));
				bingcheng.setUid(bingchengObject.getString("uid"));		
				bingcheng.setPid(bingchengObject.getString("pid"));
				bingcheng.setDtime(bingchengObject.getString("dtime"));
				bingcheng.setSummary(bingchengObject.getString("summary"));	

				JSONArray mediaJsonList = bingchengObject.getJSONArray("medialist");
				List<Media> mediaList = new ArrayList<Media>();
				JSONObject mediaJsonObject;
				Media media;
				// Same ",12,15," id format as getBingchengListEnt, stored with both commas.
				String mediastring=",";
				for(int j = 0; j < mediaJsonList.length(); j++) {
					mediaJsonObject = mediaJsonList.getJSONObject(j);
					media = new Media();
					media.setBid(mediaJsonObject.getString("bid"));
					media.setMid(mediaJsonObject.getString("id"));	
					mediastring = mediastring + mediaJsonObject.getString("id") + ",";
					media.setUid(mediaJsonObject.getString("uid"));	
					media.setType(mediaJsonObject.getString("type"));	
					media.setWeburl(mediaJsonObject.getString("weburl"));
					// No small or big paths are set here, even for type "2" media.
					media.setLocalurl(new File(FileUtilss.getMediaDirFile(context), media.getWeburl()).getAbsolutePath());	
					media.setThumpic(mediaJsonObject.getString("thumpic"));	
					mediaList.add(media);
				}
				bingcheng.setMidlist(mediastring);
				bingcheng.setMediaList(mediaList);
				JSONArray menuJsonList = bingchengObject.getJSONArray("menulist");
				List<Menu> menuList = new ArrayList<Menu>();
				JSONObject menuJsonObject;
				Menu menu;
				String menustring = ",";
				for(int k = 0; k < menuJsonList.length(); k++) {
					menuJsonObject = menuJsonList.getJSONObject(k);
					menu = new Menu();
					
					menustring= menustring + menuJsonObject.getString("id") + ",";
					
					menu.setMid(menuJsonObject.getString("id"));		
					menu.setUid(bingcheng.getUid());
					menu.setTitle(menuJsonObject.getString("title"));		
					menuList.add(menu);
				}
				bingcheng.setMenulist(menustring.substring(1));
				bingcheng.setMenusList(menuList);
				// The value is the same list object the record holds, so changes through either
				// one show in both.
				sectionInfos.put(bingcheng, bingcheng.getMediaList());
			}
			return sectionInfos;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sectionInfos;
	}


	/**
	 * A null result passes through the cast. A "data" value that is an array makes the cast throw
	 * ClassCastException, which is not caught.
	 */
	public JSONObject getDataJsonObj(String jsonString, Context context) {
		return (JSONObject) getDataJson(jsonString, context);
	}

	/**
	 * Upserts each menu by mid and returns the list. Returns null when getDataJson finds no usable
	 * data.
	 */
	public ArrayList<Menu> getMenus(String jsonString, Context context) {
		JSONArray jsonArray = getDataJsonArray(jsonString, context);
		if (jsonArray != null) {
			ArrayList<Menu> list = new ArrayList<Menu>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// The try is inside the loop, so a bad element is skipped and later menus are
				// still handled.
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Menu menu = new Menu();
					menu.setMid(jsonObject.getString("id"));		
					menu.setUid(jsonObject.getString("uid"));
					menu.setTitle(jsonObject.getString("title"));		
					menu.setDateline(jsonObject.getString("dateline"));					
					list.add(menu);

					Menu dbMenu = TCommUtil.getDb(context).findFirst(Selector.from(Menu.class).where("mid", "=", menu.getMid()));
					// Set before both branches, so new and updated menus both store col1 as 0.
					menu.setCol1(0);
					if(dbMenu != null) {
						// Only uid, title, dateline and col1 are rewritten on an existing row.
						TCommUtil.getDb(context).update(menu, WhereBuilder.b("mid", "=", menu.getMid()),
								"uid", "title", 
								"dateline","col1");
					}			
					else {
						TCommUtil.getDb(context).save(menu);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			return list;
		}
		return null;
	}

	/**
	 * Builds groups with checked false and stores nothing. It returns null when there is no usable
	 * data and skips elements that fail to parse.
	 */
	public ArrayList<PatientGroup> getGroups(String jsonString, Context context) {		
		JSONArray jsonArray = getDataJsonArray(jsonString, context);
		if (jsonArray != null) {
			ArrayList<PatientGroup> list = new ArrayList<PatientGroup>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					PatientGroup patientGroup = new PatientGroup();
					JSONObject groupJsonObject = jsonArray.getJSONObject(i);
					patientGroup.setChecked(false);
					patientGroup.setUid(groupJsonObject.getString("uid"));
					patientGroup.setGid(groupJsonObject.getString("id"));
					patientGroup.setTitle(groupJsonObject.getString("title"));
					patientGroup.setType(groupJsonObject.getString("type"));
					patientGroup.setCount(groupJsonObject.getString("count"));
					patientGroup.setDateline(groupJsonObject.getString("dateline"));
					list.add(patientGroup);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return list;
		}
		return null;
	}
	/**
	 * Returns null when there is no data object. On a missing key it returns the DoctorEnt filled
	 * up to that key, not null.
	 */
	public DoctorEnt getDoctorResume(String jsonString, Context context) {		
		JSONObject jsonObject = getDataJsonObj(jsonString, context);
		if (jsonObject == null) {
			return null;
		} else {
			DoctorEnt doctorEnt = null;
			try {
				doctorEnt = new DoctorEnt();
				doctorEnt.setUid(jsonObject.getString("uid"));
				doctorEnt.setUsername(jsonObject.getString("username"));
				doctorEnt.setEname(jsonObject.getString("ename"));
				doctorEnt.setAvatar(jsonObject.getString("avatar"));
				doctorEnt.setHospital(jsonObject.getString("hospital"));
				doctorEnt.setKeshi(jsonObject.getString("keshi"));
				doctorEnt.setPos(jsonObject.getString("pos"));
				doctorEnt.setDesc(jsonObject.getString("desc"));
				doctorEnt.setDateline(jsonObject.getString("dateline"));
				doctorEnt.setGender(jsonObject.getString("gender"));
				doctorEnt.setBirth(jsonObject.getString("birth"));
				doctorEnt.setJxpos(jsonObject.getString("jxpos"));
				doctorEnt.setCure(jsonObject.getString("cure"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return doctorEnt;
		}
	}
	

	/**
	 * The array counterpart of getDataJsonObj. A non-array "data" value throws ClassCastException.
	 */
	public JSONArray getDataJsonArray(String jsonString, Context context) {
		return (JSONArray) getDataJson(jsonString, context);
	}

	/**
	 * Returns "data" when status is 1 and data is not null. Otherwise, or on any JSON error, it
	 * returns null. org.json's getInt also accepts numeric text such as "1".
	 */
	public Object getDataJson(String jsonString, Context context) {
		Object object = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				object = jsonObject.isNull("data") ? null : jsonObject
						.get("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 返回JSON的状态码：可能是json解析未成功
	 * 
	 * @param jsonString
	 * @param context
	 * @return
	 */
	public int getJsonStatus(String jsonString, Context context) {
		int status = 0; // 状态码，1 表示成功，即data里面有数据
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// status is set before "msg" is read. A reply of {"status":0} without "msg" therefore
			// returns 0 through the catch below, which shows its own fixed toast.
			status = jsonObject.getInt("status");
			if (status == 1) {
				LogUtil.info(getClass(), "NetUtils", "getJsonStatus: status=1",
						MyApplication.getLineInfo());
			} else {
				LogUtil.info(getClass(), "NetUtils",
						"getJsonStatus: status=0:"
								+ jsonObject.getString("msg"), MyApplication
								.getLineInfo());
				Toast.makeText(context,
						"status0:" + jsonObject.getString("msg"),
						Toast.LENGTH_SHORT).show();

			}
		} catch (JSONException e) {
			LogUtil.info(getClass(), "NetUtils", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0774\ufffd\ufffd\ufffd",
					MyApplication.getLineInfo());
			Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0774\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 解析时刻表数据
	 * 
	 * @param timesjson
	 * @return
	 */
	public ArrayList<OutTime> getOutTime(String timesjson) {
		ArrayList<OutTime> outTime_List;
		try {
			String nid = "";
			String content = "";
			JSONObject jsonObject1 = new JSONObject(timesjson);
			OutTime outTime = new OutTime();
			outTime_List=new ArrayList<OutTime>();
			outTime.status=jsonObject1.getInt("status");
			if(outTime.status==1){
				// The notice is optional. Its id and content are copied onto every day entry, and
				// they stay "" when there is no notice.
				if(!jsonObject1.isNull("notice")){
					JSONObject jsonObjectNotice = jsonObject1.getJSONObject("notice");
					nid = jsonObjectNotice.getString("id");
					content = jsonObjectNotice.getString("content");
				}
				JSONArray jsonArray = jsonObject1.getJSONArray("data");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					outTime=new OutTime();
					outTime.day=jsonObject.getInt("day");
					outTime.mon=jsonObject.getInt("mon");
					outTime.week=jsonObject.getString("week");
					outTime.nid = nid;
					outTime.content = content;
					if(!jsonObject.isNull("chuzhen"))
					{
						// jsonObject is reused to point at the day's "chuzhen" object, or null
						// when there is none.
						jsonObject=jsonObject.getJSONObject("chuzhen");
					}else
					{
						jsonObject=null;
					}
					
					// A missing, empty or id-0 chuzhen leaves the appointment fields at their
					// OutTime defaults, while the day is still added.
					if(jsonObject!=null && jsonObject.length()!=0 && jsonObject.getInt("id")!=0)
					{
						outTime.id = jsonObject.getInt("id");
						outTime.uid = jsonObject.getInt("uid");
						outTime.daytime= jsonObject.getString("daytime");
						outTime.time = jsonObject.getString("time");
						outTime.fee = jsonObject.getString("fee");
						outTime.cancel = jsonObject.getInt("cancel");
						outTime.orderindex = jsonObject.getInt("orderindex");
						outTime.yuyue = jsonObject.getInt("yuyue");
						outTime.local = jsonObject.getString("local");
						outTime.dateline = jsonObject.getString("dateline");
					}
					
					outTime_List.add(outTime);
				}
				return outTime_List;
			}else{
				// These values go on a local OutTime that is not added to the list.
				outTime.request=jsonObject1.getString("request");
				outTime.msg=jsonObject1.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return outTime_List;
	} 
	/**
	 * @param articleJson
	 * @return
	 */
	public ArrayList<Article> getArticle(String articleJson) {
		ArrayList<Article> artList = null;
		try{
			JSONObject jsonObject = new JSONObject(articleJson);
			artList = new ArrayList<Article>();
			if(jsonObject.getInt("status")==1) {
				JSONObject pagejson = jsonObject.getJSONObject("page");
				// totalpage is a static field, so it holds the value from the most recent call for
				// every Article. curpage is copied onto each article.
				Article.totalpage = pagejson.getInt("totalpage");//pagejson里面存的是curpage和totalpage

				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					Article article = new Article();
					article.curpage = pagejson.getInt("currpage");//pagejson里面存的是curpage和totalpage
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					article.id = jsonObject1.getInt("id");
					article.uid = jsonObject1.getInt("uid");
					article.subject = jsonObject1.getString("subject");
					article.content = jsonObject1.getString("content");
					article.pic = jsonObject1.getString("pic");
					article.url = jsonObject1.getString("url");
					article.dateline = jsonObject1.getString("dateline");
					artList.add(article);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			return null;
		}
		return artList;
	}
	/**
	 * 从sharedPreferences中找密码，注意密码是加过密的，找出之后使用时要解密
	 * @param context
	 * @return
	 */
	public String getPswFromSharedPref(Context context) {
		// The file is opened with the context of the first caller and reused by all three password
		// methods.
		if(sharedPreferences == null)	{
			sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}		
		LogUtil.info(getClass(),"NetUtils","getPswFromSharedPref: ",MyApplication.getLineInfo());
		// The stored value, or "" when "psw" is absent, goes through FileUtilss.simpleEncrypt on
		// the way out, just as setPsw2SharedPref passes it through that call on the way in.
		return FileUtilss.simpleEncrypt(sharedPreferences.getString("psw", ""));
	}
	/**
	 * 把密码保存进sharedPreferences注意密码是加过密的，下次使用时要解密
	 * @param context
	 * @param psw
	 */
	public void setPsw2SharedPref(Context context, String psw) {
		if(sharedPreferences == null)	{
			sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("psw", FileUtilss.simpleEncrypt(psw));
		// commit writes synchronously. Its success flag is not checked.
		editor.commit();
		LogUtil.info(getClass(),"NetUtils","setPsw2SharedPref: ",MyApplication.getLineInfo());
	}
	/**
	 * 当注销了以后，将密码清除
	 * @param context
	 */
	public void clearSharedPref(Context context) {
		if(sharedPreferences == null)	{
			sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Clears every key in "userInfo", not only "psw".
		editor.clear();
		editor.commit();
		LogUtil.info(getClass(),"NetUtils","clearSharedPref: ",MyApplication.getLineInfo());
	}
	/**
	 * 判断网络连接 可以区分 wifi 与 net
	 * 
	 * @param context
	 * @return -1:没有可用网络,0:手机网络,1:wifi网络
	 */
	private static int getNetworkState(Context context) {
		int netState = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that case is
		// checked first.
		if (networkInfo != null && networkInfo.isAvailable()) {
			int networkType = networkInfo.getType();
			if (networkType == ConnectivityManager.TYPE_MOBILE) {
				netState = 0;
			} else if (networkType == ConnectivityManager.TYPE_WIFI) {
				netState = 1;
			}
		}
		return netState;
	}
	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnect(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			int networkType = networkInfo.getType();
			if (networkType == ConnectivityManager.TYPE_MOBILE
					|| networkType == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断是Wifi可用
	 * @param context
	 * @return
	 */
	public static boolean isWifiNetworkConnect(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			int networkType = networkInfo.getType();
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * ProgressDialog needs an Activity context to attach its window. A dialog already showing is
	 * not dismissed here, and the field then points only at the new one.
	 */
	public void showProgressDialog(Context activityContext,
			String msg, boolean cancelable) {// 用ProgressDialog显示读取进度
		progressDialog = new ProgressDialog(activityContext);
		// The bar starts at 0. Nothing here advances it, so a caller updates it through the public
		// field.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);// 当false时，按回退键和返回键都无影响，不可取消掉。
		progressDialog.show();
	}
	public void dismissProgressDialog(){
		// The check makes a second call, or a call before any show, do nothing.
		if (progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
