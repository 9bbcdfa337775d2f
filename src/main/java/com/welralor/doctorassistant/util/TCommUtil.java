package com.welralor.doctorassistant.util;

import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.umeng.socialize.controller.UMSocialService;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.service.Up2QiNiu;

import net.tsz.afinal.http.AjaxParams;

/**
 * Static helpers shared by the screens: the local db, the two config stores, toasts, date
 * formats, bitmaps, sharing and the reminder list of the day.
 */
public class TCommUtil {
	private static final String CONFIG = "config";
	private static final String TIME_CONFIG = "timeConfig";

	public static DbUtils getDb(Context context) {
		return DbUtils.create(context.getApplicationContext());
	}

	/** True for null, "" and the JSON text "null". */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || str.equals("null");
	}

	private static SharedPreferences getConfig(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	/** The config value of that key, "" when it is unset. */
	public static String getConfigValueByKey(Context context, String key) {
		return getConfig(context).getString(key, "");
	}

	public static int getConfigValueByKey(Context context, String key, int defValue) {
		return getConfig(context).getInt(key, defValue);
	}

	public static void setConfigValues(Context context, String key, String value) {
		getConfig(context).edit().putString(key, value).commit();
	}

	public static void setConfigValues(Context context, String key, int value) {
		getConfig(context).edit().putInt(key, value).commit();
	}

	/** The sign-in store (uid, username), written when the doctor signs in; "" when unset. */
	public static String getConfigTimeValueByKey(Context context, String key) {
		return context.getSharedPreferences(TIME_CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setConfigTimeValues(Context context, String key, String value) {
		context.getSharedPreferences(TIME_CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text, boolean isLong) {
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** A course entry's time as the lists show it. */
	public static String getBingliMyTime(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/** Parses a course entry's dtime, "yyyy-MM-dd HH:mm". */
	public static Date getDate(String dtime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(dtime);
		} catch (ParseException e) {
			return new Date();
		}
	}

	/** A time given in unix seconds. */
	public static Date getDate1(String secs) {
		return new Date(Long.parseLong(secs) * 1000L);
	}

	/** A chat time divider's text. */
	public static String getMyTime(Date date) {
		return format(date, "MM-dd HH:mm");
	}

	public static String TimeStamp2Date(String secs) {
		return format(getDate1(secs), "yyyy-MM-dd");
	}

	/** Unix seconds as "yyyy-MM-dd", the form reminder dates are stored and queried in. */
	public static String TimeStamp2Date2(String secs) {
		return format(getDate1(secs), "yyyy-MM-dd");
	}

	/** Unix seconds as "yyyy-MM-dd HH:mm". */
	public static String TimeStamp2Date3(String secs) {
		return format(getDate1(secs), "yyyy-MM-dd HH:mm");
	}

	/** Now as "yyyy-MM-dd HH:mm". */
	public static String getTime3() {
		return format(new Date(), "yyyy-MM-dd HH:mm");
	}

	/** "yyyy-MM-dd HH:mm": the reminder loop matches the time of day after the space. */
	public static String getTime2(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/** The weekday of a "yyyy-MM-dd" date, e.g. "周一". */
	public static String getWeekOfDay(String date) {
		String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return "";
		}
		return weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static Bitmap loadScaleBitmap(String path, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The screen width in dp. */
	public static int screenWidthDp(Context context) {
		return context.getResources().getConfiguration().screenWidthDp;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static UMSocialService shareInvite(Activity activity, String content, String img, String url,
			String title) {
		return new UMSocialService(content, img, url, title);
	}

	public static UMSocialService shareWeixin(Activity activity, String summary, String picUrl, String url,
			String shareTo) {
		return new UMSocialService(summary, picUrl, url, shareTo);
	}

	/**
	 * Whether a reminder of repeat code tperc and date tmydate falls on date ("yyyy-MM-dd"): "0"
	 * and "4" on their date, "1" every day, "2" on their weekday, "3" on their day of the month.
	 */
	public static boolean isDue(String tperc, String tmydate, String date) {
		return "1".equals(tperc)
				|| (("0".equals(tperc) || "4".equals(tperc)) && date.equals(tmydate))
				|| ("2".equals(tperc) && getWeekOfDay(date).equals(tmydate))
				|| ("3".equals(tperc) && date.split("-")[2].equals(tmydate));
	}

	/**
	 * Writes config "tixingday": the comma list "HH:mm-id" of today's due reminders (topen "1",
	 * tperc not "5", isDue today). The time is the reminder's tdate time, the id the row's key.
	 */
	public static void setTixingDays(Context context) {
		String today = format(new Date(), "yyyy-MM-dd");
		StringBuilder days = new StringBuilder();
		try {
			List<Bingcheng> list = getDb(context).findAll(Selector.from(Bingcheng.class)
					.where("topen", "=", "1").and("tperc", "!=", "5"));
			for (Bingcheng b : list == null ? new ArrayList<Bingcheng>() : list) {
				String time = tixingTime(b.getTdate());
				if (isDue(b.getTperc(), b.getTmydate(), today) && time != null) {
					days.append(days.length() == 0 ? "" : ",").append(time).append("-").append(b.getId());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		setConfigValues(context, "tixingday", days.toString());
	}

	/** The "HH:mm" of a reminder's tdate, given as "yyyy-MM-dd HH:mm" or in unix seconds. */
	private static String tixingTime(String tdate) {
		if (isNull(tdate)) {
			return null;
		}
		if (tdate.contains(" ")) {
			return tdate.split(" ")[1];
		}
		return tdate.contains("-") ? null : format(getDate1(tdate), "HH:mm");
	}

	/** The doctor's course entries, in the shape NetUtils.getMainAllBingchengListEnt reads. */
	private static final String mainRecordListUrl = "http://api.example/Api/bingcheng/list.json?uid=";

	/**
	 * Sends the doctor's pending course entries (no bid yet, or col4 not 0): uploads each one's new
	 * files (no mid yet, present on this device; a video's thumbnail too) with an upload token, then
	 * creates the entry on the server or, when it has a bid, updates it. An entry whose upload or
	 * post fails stays pending. When all went up, every entry is read back, which marks them synced
	 * (col4 0).
	 * Blocks until done, so it runs off the main thread.
	 */
	public static void sync(Context context, String label) {
		try {
			String uid = getConfigValueByKey(context, "uid");
			List<Bingcheng> bingchengs = getDb(context).findAll(Selector.from(Bingcheng.class).where("uid", "=", uid));
			boolean failed = false;
			entries: for (Bingcheng bingcheng : bingchengs) {
				if (!isNull(bingcheng.getBid()) && bingcheng.getCol4() == 0) {
					continue;
				}
				List<Media> medias = getDb(context).findAll(Selector.from(Media.class).where("currentTime", "=",
						bingcheng.getCurrentTime()));
				List<File> files = new ArrayList<File>();
				JSONArray medialist = new JSONArray();
				for (Media media : medias) {
					if (isNull(media.getMid()) && media.getLocalurl() != null && new File(media.getLocalurl()).exists()) {
						files.add(new File(media.getLocalurl()));
						File thumb = new File(new File(media.getLocalurl()).getParentFile(), "" + media.getThumpic());
						if (thumb.exists()) {
							files.add(thumb);
						}
					}
					medialist.put(new JSONObject().put("id", isNull(media.getMid()) ? "" : media.getMid())
							.put("type", media.getType()).put("weburl", media.getWeburl())
							.put("thumpic", isNull(media.getThumpic()) ? "" : media.getThumpic()));
				}
				for (File file : files) {
					String upToken = new Scanner(new URL(Up2QiNiu.getUpTokenUrl + file.getName()).openStream(), "UTF-8")
							.useDelimiter("\\A").next();
					final CountDownLatch latch = new CountDownLatch(1);
					final boolean[] uploaded = { false };
					IO.putFile(context, upToken, file.getName(), Uri.fromFile(file), new PutExtra(), new JSONObjectRet() {
						public void onSuccess(JSONObject resp) {
							uploaded[0] = true;
							latch.countDown();
						}

						public void onFailure(Exception ex) {
							latch.countDown();
						}

						public void onProcess(long current, long total) {
						}
					});
					latch.await(60, TimeUnit.SECONDS);
					if (!uploaded[0]) {
						failed = true;
						continue entries;
					}
				}
				AjaxParams params = new AjaxParams();
				params.put("id", bingcheng.getBid());
				params.put("uid", uid);
				params.put("pid", bingcheng.getPid());
				params.put("dtime", bingcheng.getDtime());
				params.put("summary", bingcheng.getSummary());
				params.put("topen", bingcheng.getTopen());
				params.put("tixing", bingcheng.getTixingDesc());
				params.put("tdate", bingcheng.getTdate());
				params.put("tperc", bingcheng.getTperc());
				params.put("menulist", bingcheng.getMenulist());
				params.put("medialist", medialist.toString());
				JSONObject answer = new JSONObject(new Scanner(new URL((isNull(bingcheng.getBid()) ? Up2QiNiu.newRecUrl
						: Up2QiNiu.updateRecUrl) + "?" + params.getParamString()).openStream(), "UTF-8").useDelimiter("\\A").next());
				// The new bid ties the local row to the server's entry that is read back below.
				if (answer.getInt("status") != 1) {
					failed = true;
				} else if (isNull(bingcheng.getBid())) {
					bingcheng.setBid(answer.getJSONObject("data").getString("id"));
					getDb(context).update(bingcheng, WhereBuilder.b("id", "=", bingcheng.getId()), "bid");
				}
			}
			// Reading back would overwrite an edit that did not go up and mark it synced.
			if (failed) {
				return;
			}
			String list = new Scanner(new URL(mainRecordListUrl + uid).openStream(), "UTF-8").useDelimiter("\\A").next();
			LogUtil.info(TCommUtil.class, "TCommUtil", label + ": " + NetUtils.getNetUtils().getMainAllBingchengListEnt(list, context),
					MyApplication.getLineInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
