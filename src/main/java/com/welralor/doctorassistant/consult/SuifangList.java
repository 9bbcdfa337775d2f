/*
 * Lets the user pick one follow-up form and returns it to the calling screen. Without a network
 * connection it shows a toast, hides the notice bar and stops, leaving the list empty and unwired.
 * Otherwise it fetches the forms for the stored uid, fills suifangLists and refreshes the adapter.
 * Tapping a row checks it and unchecks the rest. The right button then packs the checked form into
 * a result Intent and finishes.
 */
package com.welralor.doctorassistant.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Suifang;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuifangList extends Activity implements TopActionBarView.OnAcceptListener{

	/**
	 * Called by getSuifangs with a uid query parameter; its JSON holds status, msg and a data
	 * array.
	 */
	private static final String MYSUIFANG= "http://api.clinic.example/Api/mass/docsflist.json";
	TopActionBarView topActionBarView;
	ListView suifangListView;
	View doctor_suifang_none_view;
	SuifangListAdapter suifangListAdapter;
	/**
	 * Shared by the adapter, the row click handler, the response parser and acceptClicked; it
	 * starts empty and is only appended to.
	 */
	List<Suifang> suifangLists;
	int totalCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_patient_to_group);
		topActionBarView=(TopActionBarView) findViewById(R.id.aptp_top_layout);
		topActionBarView.setMiddleTitle("选择发送");
		topActionBarView.setRightBtnTitle("发送");
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setNoNetLeftImgRes(R.drawable.icon_prompt_wen);
		topActionBarView.setNoNetTipText("请登录www.portal.example添加或编辑随访表");
		// The notice bar starts visible with a help icon and tip text; only the no-network branch
		// hides it again.
		topActionBarView.setNoNetRightImgVisible(View.GONE);
		topActionBarView.setNoNetlayoutVisible(View.VISIBLE);
		suifangLists=new ArrayList<Suifang>();
		doctor_suifang_none_view=findViewById(R.id.doctor_suifang_none_view);
		
		if(!NetUtils.isNetworkConnect(this)){
			TCommUtil.showToast(this, "请打开网络", true);
			topActionBarView.setNoNetlayoutVisible(View.GONE);
			return;
		}else {
			// The list view and adapter are set up only in this branch, so without a network they
			// stay null.
			suifangListView = (ListView) findViewById(R.id.aptp_group_list);
			
			suifangListAdapter = new SuifangListAdapter(SuifangList.this, suifangLists);
			suifangListView.setAdapter(suifangListAdapter);
			suifangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Exactly one item ends up checked: the tapped one is set first, then every
					// other index is cleared.
					suifangLists.get(position).setChecked(true);
					for (int i = 0; i < suifangLists.size(); i++) {
						if (i!=position) {
							suifangLists.get(i).setChecked(false);
						}
					}
					suifangListAdapter.notifyDataSetChanged();
				}
			});
			getSuifangs();
		}		
	}
	
	private void getSuifangs(){
		
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("uid", TCommUtil.getConfigValueByKey(this, "uid"));
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.get(MYSUIFANG, ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
					try {
						JSONObject jsonObject=new JSONObject(t.toString());
						// Only a status of "1" (compared ignoring case) is parsed; any other
						// status shows the server's msg as a toast.
						if(jsonObject.getString("status").equalsIgnoreCase("1")){
							if(!jsonObject.isNull("data")){
								JSONArray array=jsonObject.getJSONArray("data");
								// A missing key throws JSONException and ends the loop. Items
								// added before it stay in the list, and the catch below notifies
								// the adapter of them; the empty view is not updated.
								for (int i = 0; i < array.length(); i++) {
									Suifang suifang = new Suifang();
									JSONObject tempObject=array.getJSONObject(i);
									suifang.setChecked(false);
									suifang.setUid(tempObject.getString("uid"));
									suifang.setSid(tempObject.getString("id"));
									suifang.setTitle(tempObject.getString("title"));
									suifang.setDesc(tempObject.getString("desc"));
									suifang.setPic(tempObject.getString("pic"));
									suifang.setDateline(tempObject.getString("dateline"));
									suifangLists.add(suifang);
								}
								// The right button title changes only once a data array has been
								// parsed in full.
								topActionBarView.setRightBtnTitle("完成");
								suifangListAdapter.notifyDataSetChanged();
								// An array with zero items reaches this branch and shows the empty
								// view, the same as a null data field.
								if(suifangLists.size()<=0){
									doctor_suifang_none_view.setVisibility(View.VISIBLE);
								}else {
									doctor_suifang_none_view.setVisibility(View.GONE);
								}
							}else {
								
								doctor_suifang_none_view.setVisibility(View.VISIBLE);
							}
							
							
						}else {
							TCommUtil.showToast(SuifangList.this, jsonObject.getString("msg"), true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Refreshes the adapter so any items added before the exception are drawn.
						suifangListAdapter.notifyDataSetChanged();
					}
				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
			}
		});
	}

	@Override
	public void acceptClicked() {
		Suifang suifang=null;
		// The last checked item wins, though row clicks keep at most one checked.
		for (Suifang s : suifangLists) {
			if (s.isChecked()) {
				suifang=s;
			}
		}
		// With nothing checked the button does nothing and the screen stays open.
		if (suifang!=null) {
			Intent data = new Intent(this, GroupChatActivity.class);
			JSONObject object=new JSONObject();
			try {
				object.put("title", suifang.getTitle());
				// The url field is always sent as an empty string.
				object.put("url", "");
				object.put("desc", suifang.getDesc());
				object.put("pic", suifang.getPic());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.putExtra("vid", suifang.getSid());
			data.putExtra("content", object.toString());
			// The caller receives the form id as vid, the JSON as content and 5 as msgType.
			data.putExtra("msgType", 5);
			setResult(Activity.RESULT_OK,data);
			finish();
		}
	}

	@Override
	public void backClicked() {
		finish();
		
	}

	@Override
	public void netClicked() {
		
		
	}
	
}
