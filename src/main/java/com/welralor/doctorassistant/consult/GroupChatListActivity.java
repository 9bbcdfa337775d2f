/*
 * Shows the current user's saved group-message sessions, loaded from the local database by the
 * configured uid and ordered by id descending. The in-memory list, its adapter and the empty-state
 * view are kept in step. Tapping a row opens GroupChatActivity. Long-pressing a row asks for
 * confirmation, then deletes the row and its messages. The top bar's right button opens
 * CheckGroup, and both screens are started for a result so onActivityResult can reload the list.
 */
package com.welralor.doctorassistant.consult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.GroupChatMsgEntity;
import com.welralor.doctorassistant.entitis.GroupChatPatient;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView4;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发患者列表
 */
public class GroupChatListActivity extends Activity implements TopActionBarView4.OnAcceptListener4 {
	
	private ListView listview;
	/**
	 * Shared by reference with the adapter, so it is only changed in place (remove, clear, addAll)
	 * and never replaced.
	 */
	List<GroupChatPatient> groupChatPatients;
	GroupHuihuaAdapter groupHuihuaAdapter;
	View consult_no_sms_rl;

	private static final String myMassListUrl = "http://api.example/Api/mass/mymasslist.json";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.group_chat_list_layout);
        
        TopActionBarView4 topActionBarView = (TopActionBarView4) findViewById(R.id.group_chat_list_top_layout);
        topActionBarView.setTitle("群发");
        topActionBarView.setMiddleImageVisible(View.GONE);
        topActionBarView.setLeftViewVisible(View.VISIBLE);
        topActionBarView.setRightBtnImage(R.drawable.enter_sendto);
        topActionBarView.setOnAcceptListener(this);
        consult_no_sms_rl = findViewById(R.id.consult_no_sms_rl);
        
        try {
			groupChatPatients = TCommUtil.getDb(this).findAll(Selector.from(GroupChatPatient.class).where("uid", "=", TCommUtil.getConfigValueByKey(this, "uid")).orderBy("id", true));
			// findAll can give null when no rows match; an empty list keeps the size check and the
			// adapter working.
			if(groupChatPatients == null){
				groupChatPatients = new ArrayList<GroupChatPatient>();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

        
        
        listview = (ListView)findViewById(R.id.listView);
        groupHuihuaAdapter = new GroupHuihuaAdapter(this, groupChatPatients);
        listview.setAdapter(groupHuihuaAdapter);
        listview.setDivider(null);//去除黑色分割线
        
        //没有群发记录
        if(groupChatPatients.size() <= 0){
        	consult_no_sms_rl.setVisibility(View.VISIBLE);
        }
        
        //聊天列表点击处理
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				
				// The position indexes this list directly, which matches the rows because the
				// adapter was built on the same list.
				GroupChatPatient groupChatPatient = groupChatPatients.get(position);
				
				Intent intent = new Intent(GroupChatListActivity.this, GroupChatActivity.class);
				// The extra keys differ from the getter names: catidlist goes out as "catlist" and
				// catlist as "cattitle".
				intent.putExtra("catlist", groupChatPatient.getCatidlist());
				intent.putExtra("cattitle", groupChatPatient.getCatlist());
				// Request code 100 is also used by acceptClicked, and onActivityResult reloads for
				// either.
				startActivityForResult(intent, 100);
			}
		});
        
        //删除聊天
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final GroupChatPatient groupChatPatient = groupChatPatients.get(position);
				AlertDialog.Builder build = new AlertDialog.Builder(GroupChatListActivity.this); 
				build.setTitle("提示");  
				build.setMessage("是否删除?").setPositiveButton("删除", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(groupChatPatient, position);
					}
				}).setNegativeButton("不删除", null).show();
				// Returning true consumes the long press, so the item-click handler does not also
				// open the chat.
				return true;
			}
        	
        });
	}

	/**
	 * Deletes every session row with this catidlist, plus the message rows whose catlist column
	 * equals it. It then drops the entry at index from memory. An out-of-range index skips both
	 * steps but still refreshes the empty-state view.
	 */
	private void delete(GroupChatPatient groupChatPatient, int index) {
		
		//删除本地数据库
		if(index >= 0 && index < groupChatPatients.size()){
			try{
				TCommUtil.getDb(this).delete(GroupChatPatient.class, WhereBuilder.b("catidlist", "=", groupChatPatient.getCatidlist()));
				TCommUtil.getDb(this).delete(GroupChatMsgEntity.class, WhereBuilder.b("catlist", "=", groupChatPatient.getCatidlist()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			// The in-memory removal happens even if a database delete threw, so the list and
			// database can differ until the next reload.
			groupChatPatients.remove(index);
			groupHuihuaAdapter.notifyDataSetChanged();
		}
		
		if(groupChatPatients.size() <= 0){
        	consult_no_sms_rl.setVisibility(View.VISIBLE);
        }else{
        	consult_no_sms_rl.setVisibility(View.GONE);
        }
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			try {
				// Runs for any request and result code, including a cancelled return, re-reading
				// the same query as onCreate.
				List<GroupChatPatient> groupChatPatientsDb = TCommUtil.getDb(this).findAll(Selector.from(GroupChatPatient.class).where("uid", "=", TCommUtil.getConfigValueByKey(this, "uid")).orderBy("id", true));
				// A null result leaves the current list untouched instead of clearing it.
				if(groupChatPatientsDb != null){
					groupChatPatients.clear();
					groupChatPatients.addAll(groupChatPatientsDb);
					groupHuihuaAdapter.notifyDataSetChanged();
				}
				
				if(groupChatPatients.size() <= 0){
		        	consult_no_sms_rl.setVisibility(View.VISIBLE);
		        }else{
		        	consult_no_sms_rl.setVisibility(View.GONE);
		        }
				
			} catch (DbException e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * 判断列表中是否已包含该分组
	 * @param catids
	 */
	private boolean containsGroup(String catids){
		// Exact string match on catidlist; an empty list yields false.
		boolean contained = false;
		for(GroupChatPatient groupChatPatient: groupChatPatients){
			if(groupChatPatient.getCatidlist().equals(catids)){
				contained = true;
				break;
			}
		}
		return contained;
	}

	@Override
	public void cancelClicked() {
		finish();
	}

	@Override
	public void acceptClicked() {
		Intent intent = new Intent(this, CheckGroup.class);
		// CheckGroup's result comes back to onActivityResult, which re-reads the sessions.
		startActivityForResult(intent, 100);
	}

	@Override
	public void middleClicked() {
	}

	@Override
	public void netClicked() {
		// Started without a result, so returning from it does not reload the list.
		Intent intent = new Intent(this, NoNetActivity.class);
		startActivity(intent);
	}
	
}
