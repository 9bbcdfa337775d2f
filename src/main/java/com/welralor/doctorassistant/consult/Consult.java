/*
 * Shows the doctor's conversation list, one row per patient, backed by ChatPatient rows in the
 * local database and refreshed from the server. On the first onActivityCreated it loads the stored
 * rows for the current uid, then merges the server's chat list into them. After that it registers
 * a receiver that reloads from the database on message broadcasts and toggles the no-network
 * banner on connectivity changes. Opening a row clears its unread count, both in the database and
 * in memory, before launching ChatActivity. Returning from a chat broadcasts
 * "refreshSmsCountAction". chatPatients is the shared state; the adapter must be rebuilt whenever
 * that reference is replaced.
 */
package com.welralor.doctorassistant.consult;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.ChatMsgEntity;
import com.welralor.doctorassistant.entitis.ChatPatient;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class Consult extends Fragment implements HuihuaAdapter.OnHuihuaImgClickListener,
		TopActionBarView.OnAcceptListener {

	/**
	 * Created and registered once in onActivityCreated, unregistered and nulled in onDestroy.
	 */
	private BroadcastReceiver mDefaultReceiver;

	public BroadcastReceiver getDefaultReceiver() {
		return mDefaultReceiver;
	}

	private ListView listview;// 列表消息
	/**
	 * The rows the adapter shows, newest first. It is replaced wholesale by the receiver and
	 * edited in place everywhere else.
	 */
	List<ChatPatient> chatPatients;
	HuihuaAdapter huihuaAdapter;

	/**
	 * Maps each pid to the messages parsed in the latest server fetch. It is rebuilt on every
	 * successful fetch.
	 */
	Map<String, List<ChatMsgEntity>> chatMaps;

	TopActionBarView topActionBarView;

	View consult_no_sms_rl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.consult, container, false);
		topActionBarView = (TopActionBarView) view
				.findViewById(R.id.consult_top_layout);
		topActionBarView.setLeftBtnVisible(View.GONE);
		topActionBarView.setRightBtnVisible(View.GONE);
		topActionBarView.setMiddleTitle("消息");
		topActionBarView.setOnAcceptListener(this);

		consult_no_sms_rl = view.findViewById(R.id.consult_no_sms_rl);

		listview = (ListView) view.findViewById(R.id.listView);
		Log.i("Main_medical_fragment", "onCreateView" + isLoad);
		// The list survives view recreation; only the adapter and views are rebuilt around it.
		if (chatPatients == null)
			chatPatients = new ArrayList<ChatPatient>();
		huihuaAdapter = new HuihuaAdapter(getActivity(), chatPatients);
		huihuaAdapter.setCallBackClickListener(Consult.this);
		listview.setAdapter(huihuaAdapter);
		listview.setDivider(null);
		// Shows the empty-state layout when there are no conversations and hides it otherwise. The
		// same check follows every reload.
		if (chatPatients.size() <= 0) {
			consult_no_sms_rl.setVisibility(View.VISIBLE);
		} else {
			consult_no_sms_rl.setVisibility(View.GONE);
		}

		// Clears the row's unread count, then opens the chat. Request code 100 routes the return
		// through onActivityResult, which broadcasts the count refresh.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				ChatPatient chatPatient = chatPatients.get(position);

				chatPatient.setMsgcount("0");
				try {
					// Writes only the msgcount column, for every row with this pid.
					TCommUtil
							.getDb(getActivity())
							.update(chatPatient,
									WhereBuilder.b("pid", "=",
											chatPatient.getPid()), "msgcount");
				} catch (DbException e) {
					e.printStackTrace();
				}

				chatPatients.get(position).setMsgcount("0");
				huihuaAdapter.notifyDataSetChanged();

				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("pid", chatPatient.getPid());
				intent.putExtra("patientPicurl", chatPatient.getAvatar());
				intent.putExtra("nickName", chatPatient.getNickname());
				intent.putExtra("isNewMsg", true);
				startActivityForResult(intent, 100);
			}
		});
		// Returning true consumes the long press, so a normal click does not also fire.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				delChatPatient(index);
				return true;
			}
		});

		return view;
	}

	/**
	 * Offers a one-item "删除" menu. Choosing it deletes the row from the database first, then
	 * removes it from the list by index. A DbException is printed and the in-memory removal still
	 * happens.
	 */
	private void delChatPatient(final int index) {
		new AlertDialog.Builder(getActivity())
				.setItems(new String[] { "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									TCommUtil.getDb(getActivity()).delete(
											chatPatients.get(index));
								} catch (DbException e) {
									e.printStackTrace();
								}
								chatPatients.remove(index);
								huihuaAdapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Keeps the database load, server fetch and receiver registration to once per fragment
	 * instance, even if the activity is recreated around it.
	 */
	boolean isLoad = false;

	// 加载数据
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isLoad) {
			isLoad = true;
			Log.i("Main_medical_fragment", "onActivityCreated" + isLoad);
			try {
				String myuid = TCommUtil.getConfigValueByKey(getActivity(),
						"uid");

				// Only this doctor's rows with a pid above "0" are loaded, ordered by id with the
				// descending flag set. A null result leaves the current list untouched.
				List<ChatPatient> temChatPatients = TCommUtil
						.getDb(getActivity())
						.findAll(
								Selector.from(ChatPatient.class)
										.where("uid", "=", myuid)
										.and("pid", ">", "0")
										.orderBy("id", true));
				if (temChatPatients != null) {
					chatPatients.clear();
					chatPatients.addAll(temChatPatients);
				}
				huihuaAdapter.notifyDataSetChanged();
				if (chatPatients.size() <= 0) {
					consult_no_sms_rl.setVisibility(View.VISIBLE);
				} else {
					consult_no_sms_rl.setVisibility(View.GONE);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Runs after the local load, so server entries are merged into the rows just read
			// rather than into an empty list.
			getpatchatlist();
			if (mDefaultReceiver == null) {
				mDefaultReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						// Only connectivity changes toggle the banner; message actions fall
						// through to the check below.
						if (action
								.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
							if (NetUtils.isNetworkConnect(context)) {
								topActionBarView.setNoNetlayoutVisible(View.GONE);
							} else {
								topActionBarView.setNoNetlayoutVisible(View.VISIBLE);
							}
						}
						if (action.equals("newMsgAction")
								|| action.equals("UPDATE_CONSULT")
								|| action.equals("addMsgAction")) {
							String myuid = TCommUtil.getConfigValueByKey(
									getActivity(), "uid");
							String uid = intent.getStringExtra("uid");
							// Broadcasts without a uid, or carrying another doctor's uid, are
							// ignored.
							if (!TCommUtil.isNull(uid) && myuid.equals(uid)) {
								try {
									List<ChatPatient> temChatPatients = TCommUtil
											.getDb(getActivity())
											.findAll(
													Selector.from(
															ChatPatient.class)
															.where("uid", "=",
																	myuid)
															.and("pid", ">", "0")
															.orderBy("id",
																	true));
									// The field now points to a new list that the old adapter does
									// not hold, which is why a new adapter is built and set below.
									chatPatients = temChatPatients;
								} catch (DbException e) {
									e.printStackTrace();
								}
								if (chatPatients == null)
									chatPatients = new ArrayList<ChatPatient>();
								huihuaAdapter = new HuihuaAdapter(
										getActivity(), chatPatients);
								huihuaAdapter
										.setCallBackClickListener(Consult.this);
								listview.setAdapter(huihuaAdapter);

								if (chatPatients.size() <= 0) {
									consult_no_sms_rl.setVisibility(View.VISIBLE);
								} else {
									consult_no_sms_rl.setVisibility(View.GONE);
								}
							}
						}
					}
				};
				onRegisterReceiver();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check and reset keep this from unregistering twice, and signal to
		// getDefaultReceiver callers that the receiver is gone.
		if (mDefaultReceiver != null) {
			getActivity().unregisterReceiver(mDefaultReceiver);
			mDefaultReceiver = null;
		}
	}

	/**
	 * Listens for the three message actions used by the receiver, plus system connectivity
	 * changes.
	 */
	protected void onRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("newMsgAction");
		filter.addAction("addMsgAction");
		filter.addAction("UPDATE_CONSULT");

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mDefaultReceiver, filter);
	}

	private final static String getDocChatListUrl = "http://api.medchat.example/Api/message/getdocchatlist.json";

	/**
	 * Downloads the doctor's chat list and merges it into chatPatients and the database, one
	 * patient at a time. Only a status of "1" is processed; other statuses and transport failures
	 * change nothing.
	 */
	private void getpatchatlist() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("uid", TCommUtil.getConfigValueByKey(getActivity(), "uid"));
		fh.get(getDocChatListUrl, ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject.getString("status").equalsIgnoreCase("1")) {
						JSONArray dataArray = jsonObject
								.getJSONArray("data");
						// Replaced on each successful fetch, so it holds only the patients from
						// the latest response.
						chatMaps = new HashMap<String, List<ChatMsgEntity>>();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject patientObject = dataArray.getJSONObject(i);
							String pid = patientObject.getString("pid");
							ChatPatient chatPatient = new ChatPatient();
							chatPatient.setPid(pid);
							chatPatient
									.setNickname(patientObject.getString("nickname"));
							chatPatient.setAvatar(patientObject.getString("avatar"));
							String msgcount = patientObject.getString("msgcount");
							chatPatient.setMsgcount(msgcount);

							List<ChatMsgEntity> chatMsgEntities = new ArrayList<ChatMsgEntity>();
							JSONArray msglist = patientObject
									.getJSONArray("msglist");
							for (int j = 0; j < msglist.length(); j++) {
								JSONObject msgObject = msglist.getJSONObject(j);
								String mid = msgObject.getString("id");
								String uid = msgObject.getString("uid");
								String actor = msgObject.getString("actor");
								String docname = msgObject
										.getString("docname");
								String pname = msgObject.getString("pname");
								String msgtype = msgObject
										.getString("msgtype");
								String content = msgObject.getString("content");
								ChatMsgEntity chatMsgEntity = new ChatMsgEntity(
										Integer.parseInt(mid), actor, uid,
										docname, pid, pname,
										Integer.parseInt(msgtype), content);
								chatMsgEntity.setSendStatus(1);

								// Fractions are dropped through the int cast. For example, "3.7"
								// becomes 3, stored as "3" and parsed back as time 3.
								float audiotime = Float.parseFloat(msgObject
										.getString("audiotime"));
								chatMsgEntity.setAudiotime(((int) audiotime)
										+ "");
								chatMsgEntity.setTime(Integer
										.parseInt(chatMsgEntity
												.getAudiotime()));

								String dateline = msgObject
										.getString("dateline");
								chatMsgEntity.setDateline(dateline);
								chatMsgEntities.add(chatMsgEntity);
							}
							// Patients with an empty msglist are skipped entirely. Otherwise the
							// last message in the array supplies the row's uid, preview text and
							// dateline.
							if (chatMsgEntities.size() > 0) {
								ChatMsgEntity chatMsgEntity = chatMsgEntities
										.get(chatMsgEntities.size() - 1);
								chatPatient.setUid(chatMsgEntity.getUid());
								chatPatient.setMsg(preview(chatMsgEntity));
								chatPatient.setDateline(chatMsgEntity
										.getDateline());
								chatMaps.put(pid, chatMsgEntities);

								// An existing row with the same pid is deleted from the database
								// and the list, so each patient appears once.
								int index = indexOfPatient(chatPatient);

								if (index >= 0) {
									TCommUtil.getDb(getActivity()).delete(chatPatients.get(index));
									chatPatients.remove(index);
								}
								TCommUtil.getDb(getActivity()).save(chatPatient);
								// Each patient goes to the top, so server entries end up in
								// reverse of their array order, above any untouched local rows.
								chatPatients.add(0, chatPatient);
								if (chatPatients.size() <= 0) {
									consult_no_sms_rl.setVisibility(View.VISIBLE);
								} else {
									consult_no_sms_rl.setVisibility(View.GONE);
								}
							}
						}
						huihuaAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** The conversation list's line for a message: a picture or a sound by its kind, else the text. */
	static String preview(ChatMsgEntity chatMsgEntity) {
		if (chatMsgEntity.getMsgtype() == 2) {
			return "[图片]";
		} else if (chatMsgEntity.getMsgtype() == 3) {
			return "[语音]";
		} else {
			return chatMsgEntity.getContent();
		}
	}

	/**
	 * Returns the position of the first entry whose pid matches ignoring case, or -1 when there is
	 * none or the list is null.
	 */
	private int indexOfPatient(ChatPatient patient) {
		int index = -1;
		if (chatPatients != null) {
			for (ChatPatient chatPatient : chatPatients) {
				if (chatPatient.getPid().equalsIgnoreCase(patient.getPid())) {
					index = chatPatients.indexOf(chatPatient);
					break;
				}
			}
		}
		return index;
	}

	@Override
	public void onHeadImageClick(int index) {
		ChatPatient chatPatient = chatPatients.get(index);
		chatPatient.setMsgcount("0");
		try {
			TCommUtil.getDb(getActivity()).update(chatPatient,
					WhereBuilder.b("pid", "=", chatPatient.getPid()), "msgcount");
		} catch (DbException e) {
			e.printStackTrace();
		}

		chatPatients.get(index).setMsgcount("0");
		huihuaAdapter.notifyDataSetChanged();
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("pid", chatPatient.getPid());
		intent.putExtra("patientPicurl", chatPatient.getAvatar());
		intent.putExtra("nickName", chatPatient.getNickname());
		intent.putExtra("isNewMsg", true);
		startActivityForResult(intent, 100);
	}

	@Override
	public void acceptClicked() {

	}

	@Override
	public void backClicked() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		intent.setAction("refreshSmsCountAction");
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void netClicked() {
		startActivity(new Intent(getActivity(), NoNetActivity.class));
	}
}
