/*
 * Lists the doctor's own articles page by page from the wenzhanglist endpoint and opens a tapped
 * article in ArticalWebView. page and articlesUrlString hold the shared paging state: updateUrl
 * rebuilds the URL from the stored uid and page, each request goes through NetUtils with the tag
 * getArticles, and handler appends the parsed page to articles before notifying the adapter.
 * PullLoad handles pull to refresh, which clears the list and goes back to page 1, and load more,
 * which steps page until Article.totalpage. Without a network at start the list is never set up.
 */
package com.welralor.doctorassistant.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Article;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.ArticalWebView;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.welralor.doctorassistant.view.XListView;

import java.util.ArrayList;
import java.util.Date;

public class DoctorArticle extends Activity implements TopActionBarView.OnAcceptListener{

	private final int getArticles=99;
	private XListView listView ;
	private NetUtils netUtils;
	private ArrayList<Article> articles= new ArrayList<Article>();
	private ArticlesAdapter articlesAdapter;
	private String urlString="http://api.service.example/Api/profile/wenzhanglist.json?uid=";
	private String articlesUrlString;
	private String url = "http://api.service.example/Api/profile/note?id=";
	private int page  =1;
	TopActionBarView topActionBarView;
	View doctor_articles_none_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_article);
		
		doctor_articles_none_view = findViewById(R.id.doctor_articles_none_view);
		
		topActionBarView = (TopActionBarView) findViewById(R.id.article_top_layout);
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setMiddleTitle("我的文章");
		topActionBarView.setRightBtnVisible(View.GONE);

		
		  // The top bar's no-network strip is reused as a tip, with its own icon and text and no
		  // right image, telling the doctor where articles are added.
		  topActionBarView.setNoNetLeftImgRes(R.drawable.icon_prompt_wen);
		  topActionBarView.setNoNetTipText("请登录www.clinic.example添加或编辑文章");
		  topActionBarView.setNoNetRightImgVisible(View.GONE);
	        
	        topActionBarView.setNoNetlayoutVisible(View.VISIBLE);

		
		
		// Returning here skips the list setup, the adapter and the first request, and the tip
		// strip is hidden as well.
		if (!NetUtils.isNetworkConnect(this)) {
			TCommUtil.showToast(this, "请打开网络", true);
			topActionBarView.setNoNetlayoutVisible(View.GONE);
			return;
		}
	
		
		listView = (XListView) findViewById(R.id.doctor_articles_lv);
		listView.setXListViewListener(new PullLoad());
		listView.setPullLoadEnable(true);
	
		listView.setDivider(null);
		netUtils =NetUtils.getNetUtils();
		updateUrl();
		articlesAdapter = new ArticlesAdapter(articles, this);
		listView.setAdapter(articlesAdapter);
		netUtils.sendNetContent2Msg(articlesUrlString, null, handler, this, getArticles);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and the rest are offset by one, so position 3 opens
				// articles.get(2); positions past the last article are ignored.
				if (position!=0) {
					Intent intent = new Intent(DoctorArticle.this, ArticalWebView.class);
					if (position-1<articles.size()) {
						intent.putExtra("url", url+articles.get(position-1).id);
						intent.putExtra("title", articles.get(position-1).subject);
						startActivity(intent);
					}
				}
			}
		});
		
	}

	private void updateUrl(){
		// With page 2, the URL ends in the uid followed by "&p=2".
		articlesUrlString = urlString+TCommUtil.getConfigValueByKey(this, "uid")+"&p="+page;
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getArticles:
				// A null or empty parse hides the list and shows the empty view; otherwise the
				// page is appended, so pages build up until a refresh clears them.
				if (netUtils.getArticle((String)msg.obj)==null||netUtils.getArticle((String)msg.obj).size()<=0) {
					listView.setVisibility(View.GONE);
					doctor_articles_none_view.setVisibility(View.VISIBLE);
				}else {
					articles.addAll(netUtils.getArticle((String)msg.obj));
					articlesAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
				}
				// Both pull indicators are stopped after every reply, whether or not it held
				// articles.
				onLoad();
				break;

			default:
				break;
			}
		};
	};
	
	private void onLoad(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	private class PullLoad implements XListView.IXListViewListener{
		@Override
		public void onRefresh() {
			if (!NetUtils.isNetworkConnect(DoctorArticle.this)) {
				TCommUtil.showToast(DoctorArticle.this, "请检查网络状态", true);
				onLoad();
				return;
			}else {
				// Clearing before the request keeps the old rows from staying above the fresh page
				// 1.
				articles.clear();
				articlesAdapter.notifyDataSetChanged();
				page=1;
				updateUrl();
				netUtils.sendNetContent2Msg(articlesUrlString, null, handler, DoctorArticle.this, getArticles);
			}
		}

		@Override
		public void onLoadMore() {
			if (!NetUtils.isNetworkConnect(DoctorArticle.this)) {
				TCommUtil.showToast(DoctorArticle.this, "请检查网络状态", true);
				onLoad();
				return;
			}
			// With page 2 and totalpage 3, page becomes 3 and p=3 is requested; once page reaches
			// 3, the loading indicator is simply stopped.
			if (page!=Article.totalpage) {
				page++;
				updateUrl();
				netUtils.sendNetContent2Msg(articlesUrlString, null, handler, DoctorArticle.this, getArticles);
			}else {
				onLoad();
			}
		}

		@Override
		public void readyRefresh() {
			listView.setRefreshTime(new Date());
		}
		
	
		
	}

	@Override
	public void acceptClicked() {
	}

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void netClicked() {
	}

}
