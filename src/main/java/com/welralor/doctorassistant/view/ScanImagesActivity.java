/*
 * Shows a swipeable, full-screen preview of the image items passed in the "images" extra and lets
 * the user toggle each item's check state. init fills a ViewFlipper with one placeholder ImageView
 * per item and decodes only the item at the start index. onFling then swaps the placeholder and a
 * decoded bitmap as the position "now" moves, wrapping at both ends. acceptClicked writes the
 * check into the current item and recounts the selection. backClicked and onClick each return the
 * whole list and the count to the caller, with result code 99 or 100, then finish.
 */
package com.welralor.doctorassistant.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.imagescan.ImageItem;
import com.welralor.doctorassistant.util.MyImageLoader;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanImagesActivity extends Activity implements
		GestureDetector.OnGestureListener,TopActionBarView5.OnAcceptListener5,View.OnClickListener {

	/**
	 * Children are added in list order, so a child index equals its index in imageItems and "now"
	 * addresses both.
	 */
	private ViewFlipper flipper;
	TopActionBarView5 topActionBarView5;
	/**
	 * Position of the shown item, kept within 0..pictureCounts-1 by the wrap-around in onFling.
	 */
	private int now = 0;
	private int pictureCounts = 0;
	List<ImageItem> imageItems;
	private GestureDetector gestureDetector;
	private TextView pre_num_txt;
	private TextView pre_send_txt;
	/**
	 * Number of items whose isCheck is true; acceptClicked recounts it over the whole list instead
	 * of adjusting it.
	 */
	int selectNum = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_many_image);
		init();
	}

	private void init() {
		topActionBarView5=(TopActionBarView5) findViewById(R.id.scan_images_top_layout);
		topActionBarView5.setOnAcceptListener(this);
		// The activity is its own gesture listener; onTouchEvent feeds every touch to this
		// detector.
		gestureDetector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		// Starts as an empty list so imageItems stays non-null when the extra or its "images" key
		// is absent.
		imageItems=new ArrayList<ImageItem>();
		@SuppressWarnings("unchecked")
		HashMap<String, List<ImageItem>> iMap = (HashMap<String, List<ImageItem>>) getIntent()
				.getSerializableExtra("images");
		if (iMap != null && iMap.get("images") != null) {
			imageItems = iMap.get("images");
		}
		// Every item gets a view, so the flipper's child count matches the list size and
		// showNext/showPrevious stay in step with now.
		for (int i = 0; i < imageItems.size(); i++) {
			ImageView imageView = new ImageView(this);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.black_color);
			imageView.setImageBitmap(bitmap);
			flipper.addView(imageView);
			// Counts the items the caller had already checked.
			if(imageItems.get(i).isCheck()){
				selectNum++;
			}
		}
		pictureCounts = imageItems.size();
		// The start index is read only after all views exist, because it selects a flipper child
		// below.
		now = getIntent().getIntExtra("index", 0);
		// 将传递过来的第一张图片放入缓存中
		Bitmap bitmap = TCommUtil.loadScaleBitmap(imageItems.get(now).getPath(), 3);
		// The first bitmap is cached under its path and also shown directly, so swiping back to it
		// later finds the cache entry.
		MyImageLoader.getInstance().addBitmapToMemoryCache(
				imageItems.get(now).getPath(), bitmap);
		((ImageView) flipper.getChildAt(now)).setImageBitmap(bitmap);
		// Jumps to the start item without animation; animations are only set in onFling.
		flipper.setDisplayedChild(now);
		pre_num_txt=(TextView) findViewById(R.id.pre_num_txt);
		pre_send_txt=(TextView) findViewById(R.id.pre_send_txt);
		// With nothing selected, the badge keeps its layout visibility until acceptClicked changes
		// it.
		if(selectNum>0){
			pre_num_txt.setText(selectNum+"");
			pre_num_txt.setVisibility(View.VISIBLE);
		}
		pre_send_txt.setOnClickListener(this);
		// Syncs the top bar's check mark with the item now on screen.
		topActionBarView5.setRightCheck(imageItems.get(now).isCheck());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onFling is the only listener callback that acts; the others return false or do nothing.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only horizontal distance is tested. A down at x=100 and an up at x=300 gives 200 > 120,
		// so the previous item is shown.
		if (e2.getX() - e1.getX() > 120) {
			Animation rInAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_right_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_right_out);
			// 将当前图片置为黑色占位图
			((ImageView) flipper.getChildAt(now))
					.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.black_color));
			now--;
			// With 5 pictures and now at 0, now becomes 4, matching the flipper's own wrap in
			// showPrevious.
			if (now < 0) {
				now = pictureCounts - 1;
			}
			// The image is decoded only if the cache has no entry for this path. The displayed
			// bitmap is always read back through getOrLoadBitmap.
			if (MyImageLoader.getInstance().getBitmapFromMemoryCache(
					imageItems.get(now).getPath()) == null) {
				MyImageLoader.getInstance().addBitmapToMemoryCache(
						imageItems.get(now).getPath(),
						TCommUtil.loadScaleBitmap(imageItems.get(now).getPath(), 1));
			}
			((ImageView) flipper.getChildAt(now))
					.setImageBitmap(MyImageLoader.getInstance()
							.getOrLoadBitmap(
									imageItems.get(now).getPath(), 5));
			// Animations are set just before the switch so that this transition uses the matching
			// direction.
			flipper.setInAnimation(rInAnim);
			flipper.setOutAnimation(rOutAnim);
			flipper.showPrevious();
			topActionBarView5.setRightCheck(imageItems.get(now).isCheck());
		} else if (e2.getX() - e1.getX() < -120) {
			Animation lInAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_left_out);
			((ImageView) flipper.getChildAt(now))
					.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.black_color));
			now++;
			if (now > pictureCounts - 1) {
				now = 0;
			}
			if (MyImageLoader.getInstance().getBitmapFromMemoryCache(
					imageItems.get(now).getPath()) == null) {
				MyImageLoader.getInstance().addBitmapToMemoryCache(
						imageItems.get(now).getPath(),
						TCommUtil.loadScaleBitmap(imageItems.get(now).getPath(), 1));
			}
			((ImageView) flipper.getChildAt(now))
					.setImageBitmap(MyImageLoader.getInstance()
							.getOrLoadBitmap(
									imageItems.get(now).getPath(), 5));// 设置要显示的图片
			flipper.setInAnimation(lInAnim);
			flipper.setOutAnimation(lOutAnim);
			flipper.showNext();
			topActionBarView5.setRightCheck(imageItems.get(now).isCheck());
		}
		// Returns true even when the distance is below the threshold and no page changed.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void acceptClicked(boolean isChecked) {
		// Updates the same item object that backClicked and onClick later return.
		imageItems.get(now).setCheck(isChecked);
		//循环一遍看已选图片张数
		selectNum=0;
		for(int i=0;i<imageItems.size(); i++){
			if(imageItems.get(i).isCheck()){
				selectNum++;
			}
		}
		if(selectNum>0){
			pre_num_txt.setText(selectNum+"");
			pre_num_txt.setVisibility(View.VISIBLE);
		}else{
			// Hides the badge once no item is checked.
			pre_num_txt.setVisibility(View.GONE);
		}
	}

	@Override
	public void backClicked() {
		Bundle bundle = new Bundle();
		// The list is wrapped under "images", the same key init reads, so the caller can unpack it
		// the same way.
		HashMap<String,List<ImageItem>> imagesMap = new HashMap<String,List<ImageItem>>();
		imagesMap.put("images", imageItems);
		bundle.putSerializable("images", imagesMap);
		// The intent only carries the result extras for setResult.
		Intent intent = new Intent(this, ScanImagesActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("selectNum", selectNum);
		setResult(99, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only pre_send_txt is registered with this listener, so it sends the same payload as
		// backClicked but with result code 100.
		Bundle bundle = new Bundle();
		HashMap<String,List<ImageItem>> imagesMap = new HashMap<String,List<ImageItem>>();
		imagesMap.put("images", imageItems);
		bundle.putSerializable("images", imagesMap);
		Intent intent = new Intent(this, ScanImagesActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("selectNum", selectNum);
		setResult(100, intent);
		finish();
	}
}
