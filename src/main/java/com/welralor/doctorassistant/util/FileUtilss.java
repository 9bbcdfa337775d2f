/*
 * Resolves the app's storage folders and builds timestamped file names for notes, media and chat
 * files. It also has helpers for copying, reading, time formatting and media duration.
 * getAPPDirFile prefers the external app files folder and falls back to internal storage. The
 * TextNote, DbBack and ChatCache subfolders are derived from it, created, and then cached in
 * static fields. getNewDateNameFile turns a numeric type into a folder plus extension and takes
 * the base name from getTimeFileName, which embeds the configured uid and a millisecond timestamp.
 */
package com.welralor.doctorassistant.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.yixia.camera.VCamera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtilss {
	/**
	 * Re-assigned on every getAPPDirFile call, so it always reflects the latest lookup.
	 */
	private static File appDirFile;
	/**
	 * These three are null until their first successful lookup and are never reset, so they keep
	 * the first resolved location for the rest of the process.
	 */
	private static File dbDirFile;
	private static File textDirFile;
	private static File chatDirFile;
	public static  boolean isSdcardExist()
	{
	    // Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
	    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
    public static long getAvailableStore(String filePath) {
        StatFs statFs = new StatFs(filePath);
        int blockSize = statFs.getBlockSize();
        int availableBlock = statFs.getAvailableBlocks();
        // Cast to long before multiplying because the product can exceed int range: 1,000,000
        // blocks of 4096 bytes is 4,096,000,000 bytes.
        long availableSpare = (long) availableBlock * blockSize;
        return availableSpare;
    }
	 
    public static File getAPPDirFile(Context context) {
    	// getExternalFilesDir returns null when external storage is unavailable, which triggers
    	// the fallback to the internal files folder.
    	appDirFile = context.getExternalFilesDir(null);
	   if(appDirFile==null){
		   appDirFile = context.getFilesDir();
	   }
    	return appDirFile;
    }
    
    public static File getTextDir(Context context) {
    	
    	// Lazily created once; the mkdirs result is not checked, and a folder that already exists
    	// is simply reused.
    	if(textDirFile==null){
    		if(getAPPDirFile(context)!=null){
    			textDirFile =  new File(getAPPDirFile(context),"TextNote");
    			textDirFile.mkdirs();
    		}
    	}
    	return textDirFile;
    }
    
    public static File getMediaDirFile(Context context) {
    	// Ignores the context and returns a new File on each call, with no caching and no folder
    	// creation.
    	return new File(VCamera.getVideoCachePath());
    }
    public static File getDBDirFile(Context context) {
    	
    	if(dbDirFile==null){
    		if(getAPPDirFile(context)!=null){
    			dbDirFile =  new File(getAPPDirFile(context),"DbBack");
    			dbDirFile.mkdirs();
    		}
    	}
    	return dbDirFile;
    }
    public static File getChatDirFile(Context context) {
    	
    	if(chatDirFile==null){
    		if(getAPPDirFile(context)!=null){
    			chatDirFile =  new File(getAPPDirFile(context),"ChatCache");
    			chatDirFile.mkdirs();
    		}
    	}
    	return chatDirFile;
    }
    /**
     * Type 1 gives .txt in TextNote; types 2, 3 and 4 give .jpg, .mp3 and .mp4 in the media
     * folder; types 5 and 6 give .mp3 and .jpg in ChatCache; any other type returns null. Two
     * calls with the same Date and type produce the same name.
     */
    public static File getNewDateNameFile(Context context,int type,Date date) {
    	
    	File newFile = null;
    	switch (type) {
		case 1:
			newFile = new File(getTextDir(context),
					getTimeFileName(date,context)+".txt");
			break;
		case 2:
			newFile = new File(getMediaDirFile(context),
					getTimeFileName(date,context)+".jpg");
			break;
		case 3:
			newFile = new File(getMediaDirFile(context),
					getTimeFileName(date,context)+".mp3");
			break;
		case 4:
			newFile = new File(getMediaDirFile(context),
					getTimeFileName(date,context)+".mp4");
			break;
		case 5:
			newFile = new File(getChatDirFile(context),
					getTimeFileName(date,context)+".mp3");
			break;
		case 6:
			newFile = new File(getChatDirFile(context),
					getTimeFileName(date,context)+".jpg");
			break;
		default:
			break;
		}
    
    	return newFile;
    }
    /**
     * Same mapping, but for the image types 2 and 6 noIndex is appended right after the
     * milliseconds, so a name ending "-123" with index 0 becomes "-1230.jpg". This keeps several
     * images from one Date distinct; other types ignore noIndex.
     */
    public static File getNewDateNameFile(Context context,int type,Date date,int noIndex) {
    	
    	File newFile = null;
    	switch (type) {
		case 1:
			newFile = new File(getTextDir(context),
					getTimeFileName(date,context)+".txt");
			break;
		case 2:
			newFile = new File(getMediaDirFile(context),
					getTimeFileName(date,context)+noIndex+".jpg");
			break;
		case 3:
			newFile = new File(getMediaDirFile(context),
					getTimeFileName(date,context)+".mp3");
			break;
		case 4:
			newFile = new File(getMediaDirFile(context),
					getTimeFileName(date,context)+".mp4");
			break;
		case 5:
			newFile = new File(getChatDirFile(context),
					getTimeFileName(date,context)+".mp3");
			break;
		case 6:
			newFile = new File(getChatDirFile(context),
					getTimeFileName(date,context)+noIndex+".jpg");
			break;
		default:
			break;
		}
    
    	return newFile;
    }
    
    
    public static  String getSdcardPath()
    {
        return Environment.getExternalStorageDirectory().toString();
    }

	public static StringBuffer getFileContent(String file){  
		StringBuffer content = null;
		try {
			FileReader fr = new FileReader(file);  
		    BufferedReader br = new BufferedReader(fr);  
		    content = new StringBuffer();  
		    // The parameter is reused as the line holder, and readLine strips line breaks, so all
		    // lines are joined with no separator.
		    while( (file=br.readLine())!=null){   
		        content.append(file);
		    } 
		    br.close();
		} catch (IOException e) {
			// Returns null if the file cannot be opened; a read error after opening returns the
			// text gathered so far.
			e.printStackTrace();
		}
		
		return content;  
	}  
	   
	public static String formatUnixTime(long time,String type){
		SimpleDateFormat formatter = new SimpleDateFormat(type);
		// time is in seconds, so it is multiplied by 1000 to get milliseconds (1 becomes 1000 ms);
		// the result uses the default time zone.
		String formattedTime =formatter.format(new Date(time * 1000));
		
		return formattedTime;
	}
	
	
	public static String getFormatTime(Date date,String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String curTime = formatter.format(date);
		return curTime;
	}
	public static String getTimeFileName(Date date, Context context){
		SimpleDateFormat formatter = new SimpleDateFormat("-yyyy-MM-dd-HH-mm-ss-SSS");
		// The result is "D", then the uid, then dash-separated date, time and milliseconds; for
		// uid 42 it starts with "D42-".
		String curTime = "D"+ TCommUtil.getConfigValueByKey(context, "uid")+formatter.format(date);
		return curTime;
	}
	
	public static String getShowTime(Date date){
		// A tab separates the date part from the time part.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd\tHH:mm");
		String curTime = formatter.format(date);
		return curTime;
	}
	// Copies the stream into targetFile, then closes both.
	public static void copy(InputStream in, File targetFile) throws IOException {
		OutputStream out = new FileOutputStream(targetFile);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}
	// Copies the file through channels in chunks of at most 1 MB.
	public static void transferCopy(File srcFile, File targetFile)
            throws Exception {
        FileInputStream input = new FileInputStream(srcFile);
        FileOutputStream output = new FileOutputStream(targetFile);
        FileChannel in = input.getChannel();
        FileChannel out = output.getChannel();

        while (true) {
            // Each pass copies min(remaining, 1 MB): a 2.5 MB file goes as 1 MB, 1 MB, then 0.5
            // MB, after which position equals size and the loop ends. An empty file makes one
            // zero-length pass and stops.
            int maxCount = (1024 * 1024);
            int count = 0;
            if ((in.size() - in.position()) < maxCount) {
                count = (int) (in.size() - in.position());
            } else {
                count = maxCount;
            }
            long position = in.position();
            // transferTo with an explicit position does not move the source channel, so the next
            // line advances it by hand.
            in.transferTo(in.position(), count, out);
            in.position(position + count);
            if (in.position() == in.size()) {
                break;
            }
        }
        in.close();
        out.close();

        input.close();
        output.close();
    }

	public static  File getHeadImgFile(Context context){
		// Named by the uid and stored directly in the app folder.
		File headImgFile =  new File(getAPPDirFile(context),
				TCommUtil.getConfigValueByKey(context, "uid")+"_headimg"+".jpg");
		return headImgFile;
	}
	public static  File getErweimaImgFile(Context context){
		// Placed in the parent of the media cache folder, not inside it.
		File erweimaImgFile =  new File(getMediaDirFile(context).getParentFile(),
				TCommUtil.getConfigValueByKey(context, "uid")+"_erweima"+".jpg");
		return erweimaImgFile;
	}
	public static  File getRegistHeadImgFile(Context context){
		File headImgFile =  new File(getAPPDirFile(context),"regist_headimg"+".jpg");
		return headImgFile;
	}
	public static File getEmptyThumbFile(File videoFile){
		
		// replace swaps every ".mp4" in the name, not only the extension, and keeps the thumbnail
		// in the video's folder.
		return new File(videoFile.getParentFile(),videoFile.getName().replace(".mp4", ".jpg"));
	}
	// Counts characters outside the single-byte range as two.
	public static int getWordCount(String s)  
    {  
        int length = 0;  
        // Each character above \xff becomes two asterisks, so "ab" plus one CJK character counts
        // as 4.
        length = s.replaceAll("[^\\x00-\\xff]", "**").length();  
        return length;  
    } 

	
	// Flips the lowest bit of every character; applying it twice restores the input.
	public static String simpleEncrypt(String message) {
		char [] data = message.toCharArray();
	    for(int i = 0; i<data.length; i++) {
	        data[i] = (char)((int)data[i]^1);
	    }
	    String s = new String(data);
	    return s;
	}
	
	public static int getDur(File file,Context context){
		
		int duration = 0;
		
		MediaPlayer mp;
		
		try {
			
			mp = MediaPlayer.create(context, Uri.fromFile(file));
			
			if(mp!=null){
				
				// getDuration is in milliseconds, and the integer division truncates before
				// Math.round, so 2999 ms gives 2.
				duration = Math.round(mp.getDuration()/1000);
				mp.release();
			}
		} catch (Exception e) {
			
		}
		
		return duration;
		
	}
}
