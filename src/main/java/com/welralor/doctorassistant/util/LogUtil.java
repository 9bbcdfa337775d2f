/*
 * Sends messages to logcat and, depending on a fixed private stage constant, appends timestamped
 * entries to log.txt on external storage. A static initializer creates the log folder and opens
 * one append-mode stream that every call shares for the process lifetime. When storage is not
 * mounted or opening fails, the stream stays null and each file-writing call logs a note to logcat
 * instead.
 */
package com.welralor.doctorassistant.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

public class LogUtil {

	/**
	 * DEVELOP logs to logcat only; file output happens only in BETA and RELEASE.
	 */
	private static int currentStage = LogUtil.DEVELOP;
	private static File file;
	private static FileOutputStream outputStream;
	private static String path;
	private static String pattern="yyyy-MM-dd HH:mm:ss";
	
	static{
		
		// Storage is checked only once, at class load, so storage mounted later never gets a log
		// stream.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	
        	path = FileUtilss.getSdcardPath()+File.separator+"welralor"+File.separator+"mydoctor";
        	
        	File fileDir = new File(path);
        	if(!fileDir.exists()){
        		fileDir.mkdirs();
        	}
        	
        	
        	file = new File(new File(path),"log.txt");
        	
        	Log.i("SDCARDTAG", path);
        	try {
				// Append mode keeps earlier entries across restarts; a FileNotFoundException is
				// swallowed and leaves outputStream null.
				outputStream = new FileOutputStream(file,true);
			} catch (FileNotFoundException e) {
			}
        	
		}
	};
	public static void info(String msg) {
		// This overload tags entries with LogUtil itself and fixed placeholder strings for
		// className and stackInfo.
		info(LogUtil.class, "无", msg, "无");
	}

	public static void info(Class clazz, String className, String msg,
			String stackInfo) {
		// A null class or a null or empty message is dropped silently.
		if (clazz == null || msg == null || "".equals(msg)) {
			return;
		}

		switch (currentStage) {

		case DEVELOP:
			Log.i(clazz.getSimpleName(), "at " + stackInfo + ": " + msg);
			break;

		case BETA:
			Log.i(className, msg);
			Date date = new Date();
			String timestamp = DateFormatUtils.format(date, pattern);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        	
				if(outputStream!=null){
	            	try {
	        			
	        			// Each entry is the timestamp, four spaces and the simple class name on
	        			// one CRLF line, then the message on the next. It uses the default charset
	        			// and is flushed after every entry.
	        			outputStream.write(timestamp.getBytes());
	        			String name = "";
	        			if(clazz!=null){
	        				name = clazz.getSimpleName();
	        			}
	        			outputStream.write(("    "+name+"\r\n").getBytes());
	        			outputStream.write(msg.getBytes());
	        			outputStream.write("\r\n".getBytes());
	        			outputStream.flush();
	        			
	        		} catch (IOException e1) {
	        			
	        		}
	            	
				}else{
					
					Log.i("SDCARDTAG", "file is null");
				}
			} 
			break;

		case RELEASE:

			Log.i(className, msg);
			Date releaseDate = new Date();
			String releaseTimestamp = DateFormatUtils.format(releaseDate, pattern);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        	
				if(outputStream!=null){
	            	try {
	        			
	        			outputStream.write(releaseTimestamp.getBytes());
	        			// Unlike BETA, RELEASE writes the className argument rather than the
	        			// class's simple name.
	        			outputStream.write(("    "+className+"\r\n").getBytes());
	        			outputStream.write(msg.getBytes());
	        			outputStream.write("\r\n".getBytes());
	        			outputStream.flush();
	        			
	        		} catch (IOException e1) {
	        			
	        		}
	            	
				}else{
					
					Log.i("SDCARDTAG", "file is null");
				}
			}
			break;

		case DEBUG:
			// DEBUG records nothing at all.
			break;
		}
	}

	/**
	 * Compile-time constants, so they can serve as switch labels and the field initializer even
	 * though they are declared last.
	 */
	private static final int DEVELOP = 0;
	private static final int DEBUG = 1;
	private static final int BETA = 2;
	private static final int RELEASE = 3;
}
