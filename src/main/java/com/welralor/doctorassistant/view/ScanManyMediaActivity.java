/*
 * Pages full-screen through the media of a Bingcheng passed in the intent, with one MediaFragment
 * per media item whose type is not "5". showMedias and fragments stay parallel, index for index,
 * and "index" tracks the current page for zoom, delete and share. The zoom button appears only for
 * a type "2" page whose local file is missing, and loadComplete hides it when a fragment reports
 * its image loaded. Delete removes the media from the bingcheng, broadcasts "DELETE_MEDIA" with
 * the updated bingcheng, then drops the page. Share builds a message from the current media and
 * passes it to TCommUtil.shareWeixin.
 */
package com.welralor.doctorassistant.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.adapter.TheMediaAdapter;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.TCommUtil;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanManyMediaActivity extends FragmentActivity implements MediaFragment.ImageLoadComplete{
	ImageView scan_many_media_zoombtn,scan_many_media_backbtn,scan_many_media_sharebtn;
	TextView scan_many_media_delete;
	ViewPager scan_many_media_viewpager;
	List<Media> medias;
	// 与页面一一对应的媒体(不含类型5)
	List<Media> showMedias=new ArrayList<Media>();
	ArrayList<MediaFragment> fragments;
	/**
	 * Page count shown in the label. With 4 media of which one has type "5", it becomes 3; after a
	 * delete it is reset to showMedias.size().
	 */
	int size;
	TheMediaAdapter mediaAdapter;
	/**
	 * Position among pages, that is, in fragments and showMedias, not in medias.
	 */
	int index=0;
	Bingcheng bingcheng;
	TextView media_fragment_index_txt;
	/**
	 * Local file of the current page, checked for existence to decide the zoom button.
	 */
	File imgFile;
	private AlertDialog.Builder builder;
	//分享控件
	UMSocialService mController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scan_many_media);
		scan_many_media_delete=(TextView) findViewById(R.id.scan_many_media_delete);
		media_fragment_index_txt=(TextView) findViewById(R.id.media_fragment_index_txt);
		MycLickListen clickListener=new MycLickListen();
		scan_many_media_zoombtn=(ImageView) findViewById(R.id.scan_many_media_zoombtn);
		scan_many_media_zoombtn.setOnClickListener(clickListener);
		scan_many_media_delete.setOnClickListener(clickListener);
		scan_many_media_backbtn=(ImageView) findViewById(R.id.scan_many_media_backbtn);
		scan_many_media_backbtn.setOnClickListener(clickListener);
		scan_many_media_sharebtn=(ImageView) findViewById(R.id.scan_many_media_sharebtn);
		scan_many_media_sharebtn.setOnClickListener(clickListener);
		scan_many_media_viewpager=(ViewPager) findViewById(R.id.scan_many_media_viewpager);
		fragments=new ArrayList<MediaFragment>();
		bingcheng=(Bingcheng) getIntent().getSerializableExtra("bingcheng");
		// index defaults to the first page when it is not passed. selectIndex is only echoed back
		// in the delete broadcast.
		index=getIntent().getIntExtra("index",0);
		selectIndex=getIntent().getIntExtra("selectIndex", -1);
		medias = bingcheng.getMediaList();
		size=medias.size();
		// 循环遍历medias，填充碎片
		if (medias != null && medias.size() > 0) {
			for (Media media : medias) {
				//类型为5的媒体跳过不加载
				if(media.getType().equals("5")){
					size--;
					continue;
				}
				MediaFragment mediaFragment=new MediaFragment();
				Bundle bundle=new Bundle();
				bundle.putSerializable("media", media);
				// The fragment's index is its page position, not its position in medias: for types
				// [2, 5, 4], the type "4" item gets index 1.
				bundle.putInt("index", fragments.size());
				// Only the fragment at the start page receives isShow true.
				if(fragments.size()==index){
					bundle.putBoolean("isShow", true);
				}
				//设置图片加载完毕监听
				mediaFragment.setImageLoadComplete(this);
				mediaFragment.setArguments(bundle);
				fragments.add(mediaFragment);
				showMedias.add(media);
			}
		}
		mediaAdapter=new TheMediaAdapter(getSupportFragmentManager(),fragments);
		scan_many_media_viewpager.setAdapter(mediaAdapter);
		// The label is 1-based: index 0 of 3 pages shows "1/3".
		if(index>=0){
			scan_many_media_viewpager.setCurrentItem(index);
			media_fragment_index_txt.setText((index+1)+"/"+size);
		}
		// showMedias.get(index) needs index to be below the page count.
		imgFile=new File(showMedias.get(index).getLocalurl());
		// The same visibility rule is repeated in onPageSelected: zoom is visible only for type
		// "2" with no local file.
		if(showMedias.get(index).getType().equals("2")){
			if(imgFile.exists()){
				scan_many_media_zoombtn.setVisibility(View.GONE);
			}else{
				scan_many_media_zoombtn.setVisibility(View.VISIBLE);
			}
		}else{
			scan_many_media_zoombtn.setVisibility(View.GONE);
		}
		scan_many_media_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps index in step with swipes so the buttons act on the visible page.
				index=position;
				media_fragment_index_txt.setText((index+1)+"/"+size);
				imgFile=new File(showMedias.get(position).getLocalurl());
				if(showMedias.get(position).getType().equals("2")){
					if(imgFile.exists()){
						scan_many_media_zoombtn.setVisibility(View.GONE);
					}else{
						scan_many_media_zoombtn.setVisibility(View.VISIBLE);
					}
				}else{
					scan_many_media_zoombtn.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	@Override
	public void loadComplete() {
		// Hides zoom whichever page is current when a fragment finishes loading.
		scan_many_media_zoombtn.setVisibility(View.GONE);
	}
	int selectIndex;
	class MycLickListen implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scan_many_media_backbtn:
				finish();
				break;
			case R.id.scan_many_media_zoombtn:
				// Zoom is only announced as a "zoom" broadcast carrying the page index; this
				// activity does nothing more for it.
				Intent intent = new Intent("zoom");  
				intent.putExtra("index",index);
		        sendBroadcast(intent);  
				break;
			case R.id.scan_many_media_delete:
				// The builder is created once and reused; its title, message and buttons are set
				// again on each tap.
				if(builder==null){
					builder=new AlertDialog.Builder(ScanManyMediaActivity.this);
				}
				builder.setTitle("提示");
				builder.setMessage("是否删除？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(size<=1||medias.size()==1){
							finish();
						}
						//更改病程中的媒体
						Media deleteMedia=showMedias.get(index);
						bingcheng.getMediaList().remove(deleteMedia);
						//发送广播
						Intent intent = new Intent("DELETE_MEDIA");
						intent.putExtra("selectIndex", selectIndex);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bingcheng", bingcheng);
						bundle.putSerializable("media",deleteMedia);
						intent.putExtras(bundle);
						sendBroadcast(intent); 
						// Removing at the same index in both lists keeps fragments and showMedias
						// parallel before the adapter is refreshed.
						fragments.remove(index);
						showMedias.remove(index);
						mediaAdapter.notifyDataSetChanged();
						size=showMedias.size();
						if(medias.size()>0){
							if(index>medias.size()){
								index--;
							}
							media_fragment_index_txt.setText((index+1)+"/"+size);
							if(medias.size()==1){
								index=0;
							}
						}
					}
				});

				builder.setNegativeButton("不删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				
				break;
			//分享事件
			case R.id.scan_many_media_sharebtn:
				// Sharing runs only when index points at a page.
				if(index>-1&&medias!=null&&index<showMedias.size()){
					Media shareMedia=showMedias.get(index);
					// The text starts with the stored "username" value, and a phrase chosen by
					// media type is appended below.
					String shareTo=TCommUtil.getConfigTimeValueByKey(ScanManyMediaActivity.this, "username");
					String summary=bingcheng.getSummary();
					// When TCommUtil.isNull accepts the summary, four spaces are used instead.
					if(TCommUtil.isNull(summary)){
						summary="    ";
					}
					// picurl stays empty for type "3" and any unlisted type; type "2" builds it
					// from weburl and type "4" from thumpic.
					String picurl="";
					String tagurl="http://api.example/Api/Bing/share?type="+shareMedia.getType()+"&url="+shareMedia.getWeburl();
					if(shareMedia.getType().equals("2")){
						picurl="http://cdn.example/"+shareMedia.getWeburl();
						shareTo+="分享一张图片";
					}else if(shareMedia.getType().equals("3")){
						shareTo+="分享一段语音";
					}else if(shareMedia.getType().equals("4")){
						picurl="http://cdn.example/"+shareMedia.getThumpic();
						shareTo+="分享一段视屏";
					}
					// The service is kept in mController after the share panel is opened.
					mController=TCommUtil.shareWeixin(ScanManyMediaActivity.this, summary, picurl, tagurl, shareTo);
					mController.openShare(ScanManyMediaActivity.this, false);
				}
				
				break;
			default:
				break;
			}
			
		}
		
	}
}
