/*
 * Shows one image full screen and closes when the image is tapped. The isChat extra picks the chat
 * or the media directory, and the fileName extra names the local file there. If that file exists
 * it is shown at once. Otherwise the filePath URL is downloaded into it and its URI is handed to
 * AsynCropImagsTask. Its DidProcessed callback saves each returned bitmap through
 * ProEidtImageKeeper and shows the saved file. If the download fails, FinalBitmap loads the URL
 * directly instead.
 */
package com.welralor.doctorassistant.consult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.util.AsynCropImagsTask;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.ProEidtImageKeeper;
import com.polites.android.GestureImageView;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MsgImgBigViewer extends Activity implements AsynCropImagsTask.CropImagsDelegate{
	
	GestureImageView bigImg;
	ProgressBar my_progress_bar;
	/**
	 * Created in onCreate before initViews runs, because the download failure callback uses it.
	 */
	FinalBitmap finalBitmap;
	/**
	 * Set in initViews before any download starts; DidProcessed later saves to this same path.
	 */
	File imgFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.msgbigviewer);
		
		bigImg = (GestureImageView) findViewById(R.id.msgbigviewer_bigpic);
		my_progress_bar = (ProgressBar) findViewById(R.id.my_progress_bar);
		finalBitmap=FinalBitmap.create(this);
		initViews();
	}

	private void initViews() {
		String path = getIntent().getStringExtra("filePath");
		
		ClickListeners clickListeners=new ClickListeners();
		bigImg.setOnClickListener(clickListeners);
		
		Intent intent=getIntent();
		boolean isChat=intent.getBooleanExtra("isChat", false);
		// For example, isChat=true with fileName "a.jpg" resolves to a.jpg inside the chat
		// directory; a missing isChat extra defaults to the media directory.
		File dir = null;
		if(isChat){
			dir=FileUtilss.getChatDirFile(this);
		}else {
			dir=FileUtilss.getMediaDirFile(this);
		}
		String fileName=intent.getStringExtra("fileName");
		// The fileName extra is required here, since File(File, String) throws on a null child
		// name.
		imgFile=new File(dir, fileName);
		if(imgFile.exists()){ //已经下载
			bigImg.setImageDrawable(Drawable.createFromPath(imgFile.getAbsolutePath()));
		}else {
    	    FinalHttp finalHttp=new FinalHttp();
    	    // The download target is the same file that the exists() check above tested, so a
    	    // successful download is found on the next open.
    	    finalHttp.download(path, imgFile.getAbsolutePath(),new AjaxCallBack<File>(){
    	    	@Override
    	    	public void onSuccess(File t) {
    	    		super.onSuccess(t);
    	    		Uri imgUri=Uri.fromFile(imgFile);
    	    		ArrayList<Uri> list=new ArrayList<Uri>();
    	    		list.add(imgUri);
    	    		startCrop(list);
    	    	}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					
					// Falls back to loading the remote URL straight into the view and hides the
					// spinner shown in onStart.
					finalBitmap.display(bigImg, path);
					my_progress_bar.setVisibility(View.GONE);
				}

				@Override
				public void onStart() {
					super.onStart();
					// The spinner stays visible until ProcessFailed, a non-empty DidProcessed, a
					// download failure or a tap on the image.
					my_progress_bar.setVisibility(View.VISIBLE);
				}

    	    });
		}
		
	}
	
	private void startCrop(ArrayList<Uri> imgs){
		try {
			AsynCropImagsTask cropTask = new AsynCropImagsTask();
			cropTask.setDelegate(MsgImgBigViewer.this);
			// The same list is both stored on the task and passed as its execute argument.
			cropTask.setMediaItems(imgs);
			cropTask.execute(imgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only bigImg is registered with this listener, so the default branch is never reached from
	 * this activity.
	 */
	private class ClickListeners implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msgbigviewer_bigpic:
				my_progress_bar.setVisibility(View.GONE);
				finish();
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void StartProcessing(int indexSelected) {
		
	}

	@Override
	public void ProcessFailed(int indexSelected) {
		my_progress_bar.setVisibility(View.GONE);
	}

	@Override
	public void DidProcessed(ArrayList<Bitmap> croppedList, int indexSelected) {
		// A null or empty list leaves the spinner visible and the original view unchanged.
		if(croppedList!=null&&croppedList.size()>0){
			my_progress_bar.setVisibility(View.GONE);
			for(Bitmap b:croppedList){
				// A null bitmap stops the loop, so later bitmaps are not saved; bitmaps before it
				// are already queued for saving.
				if(b==null){
					return;
				}
				// Each bitmap is written to imgFile's path, and the listener displays whatever
				// path the keeper reports back.
				ProEidtImageKeeper.instance().setSrcBitmapAsync(b, imgFile.getAbsolutePath(), new ProEidtImageKeeper.OnSavedListener() {
					
					@Override
					public void imageSaved(String newFilePath) {
						bigImg.setImageDrawable(Drawable.createFromPath(newFilePath));
					}
				});
			}
		}
		
	}

	
}
