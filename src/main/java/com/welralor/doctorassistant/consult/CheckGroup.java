/*
 * Lets the doctor pick one or more patient groups as recipients for a group message, then hands
 * the chosen ids and titles to GroupChatActivity. onCreate builds the list and, when a network is
 * present, seeds it with a synthetic "全部" entry before calling getGroups. getGroups appends the
 * server's groups and fills that first entry's count from the local database. Taps toggle a
 * group's checked flag. The accept button reads those flags to build comma-joined extras. Any
 * result coming back from the chat screen closes this screen with result code 100.
 */
package com.welralor.doctorassistant.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.PatientGroup;
import com.welralor.doctorassistant.entitis.UserEnt;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckGroup extends Activity implements
		TopActionBarView.OnAcceptListener {

	TopActionBarView topActionBarView;
	ListView groupListView;
	/**
	 * Shared by the adapter, the click handler, the fetch callback and acceptClicked. Index 0 is
	 * the synthetic all-patients entry whenever the network check in onCreate passed.
	 */
	List<PatientGroup> patientGroups;
	CheckGroupAdapter groupAdapter;

	/**
	 * Count of local patient rows for this uid. It is written into the first entry's count once
	 * the server groups arrive.
	 */
	int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_patient_to_group);
		topActionBarView = (TopActionBarView) findViewById(R.id.aptp_top_layout);
		topActionBarView.setMiddleTitle("选择群发组");
		topActionBarView.setRightBtnTitle("完成");
		topActionBarView.setOnAcceptListener(this);

		patientGroups = new ArrayList<PatientGroup>();
		groupListView = (ListView) findViewById(R.id.aptp_group_list);
		groupListView.setDivider(null);
		groupAdapter = new CheckGroupAdapter(this, patientGroups);
		groupListView.setAdapter(groupAdapter);
		// Toggles a group's checked flag and redraws the list. Groups whose count is zero or below
		// are refused with a toast.
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					String strCount = patientGroups.get(position).getCount();
					int count = Integer.parseInt(strCount);
					// A count that fails to parse throws and lands in the empty catch, so such a
					// group is still toggled.
					if (count <= 0) {
						TCommUtil.showToast(CheckGroup.this, "您选择的分组人数为0",
								true);
						return;
					}
				} catch (Exception e) {
				}
				patientGroups.get(position).setChecked(
						!patientGroups.get(position).isChecked());
				groupAdapter.notifyDataSetChanged();
			}
		});

		// Without a network the list stays empty, so the accept button will only ever show the
		// "请选择组" toast.
		if (NetUtils.isNetworkConnect(this)) {
			PatientGroup group = new PatientGroup();
			group.setChecked(false);
			// Gid "0" stands for all patients. Its count starts at "0", so it cannot be checked
			// until getGroups replaces that count.
			group.setGid("0");
			group.setCount("0");
			group.setTitle("全部");
			patientGroups.add(group);

			getGroups();
		} else {
			TCommUtil.showToast(this, "无网络");
		}
	}

	private static final String MYGROUP = "http://api.medchat.example/Api/doctor/huancat.json";

	/**
	 * Fetches the doctor's groups for the stored uid, appends them after the all-patients entry,
	 * then sets that entry's count from the local database. Failures are passed to the superclass
	 * only, leaving just the synthetic entry.
	 */
	private void getGroups() {
		AjaxParams params = new AjaxParams();
		String uid = TCommUtil.getConfigValueByKey(this, "uid");
		params.put("uid", uid);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(MYGROUP, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {

				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// Any status other than "1" shows the server's msg and adds nothing.
					if (jsonObject.getString("status").equalsIgnoreCase("1")) {
						JSONArray dataArray = jsonObject
								.getJSONArray("data");

						for (int i = 0; i < dataArray.length(); i++) {
							PatientGroup group = new PatientGroup();
							JSONObject groupObject = dataArray.getJSONObject(i);
							group.setCount(groupObject.getString("count"));
							group.setChecked(false);
							group.setUid(groupObject.getString("uid"));
							group.setGid(groupObject.getString("id"));
							group.setTitle(groupObject.getString("title"));
							group.setType(groupObject.getString("type"));
							patientGroups.add(group);
						}
						// 获取全部患者数量
						String uid = TCommUtil.getConfigValueByKey(
								CheckGroup.this, "uid");
						// Counts UserEnt rows with this uid, type "0" and a null col3. If the
						// query throws, totalCount keeps its previous value.
						try {
							List<UserEnt> userEnts = TCommUtil.getDb(
									CheckGroup.this).findAll(
									Selector.from(UserEnt.class)
											.where("uid", "=", uid)
											.and("type", "=", "0")
											.and("col3", "=", null));
							if (userEnts != null) {
								totalCount = userEnts.size();
							}

						} catch (DbException e) {
							e.printStackTrace();
						}
						if (patientGroups.size() <= 0) {
							// 全部患者分组无数据时
							topActionBarView.setRightBtnTitle("");
						} else {
							// Replaces the placeholder "0", so that once local patients exist the
							// all-patients entry becomes selectable.
							patientGroups.get(0).setCount(totalCount + "");
							topActionBarView.setRightBtnTitle("完成");
							groupAdapter.notifyDataSetChanged();
						}

					} else {
						TCommUtil.showToast(CheckGroup.this,
								jsonObject.getString("msg"), true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
		// Each checked group adds a leading comma. For example, checked gids "0" and "5" give
		// ",0,5", trimmed below to "0,5", with titles joined the same way and in the same order.
		String groups = "";
		String groupNames = "";
		for (PatientGroup patientGroup : patientGroups) {
			if (patientGroup.isChecked()) {
				groups += "," + patientGroup.getGid();
				groupNames += "," + patientGroup.getTitle();
			}
		}
		if (groups.length() > 0 && groupNames.length() > 0) {
			// The check above guarantees at least one character, so dropping the first one removes
			// only the leading comma.
			groups = groups.substring(1);
			groupNames = groupNames.substring(1);
			Intent intent = new Intent(this, GroupChatActivity.class);
			intent.putExtra("catlist", groups);
			intent.putExtra("cattitle", groupNames);
			startActivityForResult(intent, 100);
		} else {
			TCommUtil.showToast(this, "请选择组");
		}
	}

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(100);
		finish();
	}

	@Override
	public void netClicked() {
		startActivity(new Intent(this, NoNetActivity.class));
	}

}
