/*
 * Lists the doctor's patients with the newest media of their course entries, loading pages from
 * the server into bingchengEnts. The response reaches handler under a what code: the refresh code
 * clears the list before appending, and the page code only appends. Both update the empty-state
 * view and stop the list's spinners. performAction uploads pending local entries on a worker
 * thread, then reloads page one on the main thread; it runs on the sync button and after a
 * DELETE_MEDIA broadcast has removed a media locally. Tapping a media plays it here, telling the
 * host to hide or restore its bar, or opens the media viewer; tapping a name opens the patient
 * screen.
 */
package com.welralor.doctorassistant.main_medical2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.entitis.NewBIngchengEnt;
import com.welralor.doctorassistant.entitis.UserEnt;
import com.welralor.doctorassistant.medical.ETBingCheng;
import com.welralor.doctorassistant.medical.ManageMyPatient;
import com.welralor.doctorassistant.medical.ManagePatient;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.MediaSoundPlayView;
import com.welralor.doctorassistant.view.MediaVideoPlayView;
import com.welralor.doctorassistant.view.ScanManyMediaActivity;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.welralor.doctorassistant.view.XListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 病历库: the doctor's patients, each with the latest media of their course entries
 * (NewBingchengAdapter), a page at a time from the server. Sound and video play in this page's
 * players while the host hides its bottom bar; a picture opens ScanManyMediaActivity.
 */
public class Main_medical_fragment2 extends Fragment implements NewBingchengAdapter.NewMediaClickCallBack,
		MediaSoundPlayView.PlayCallBack, MediaVideoPlayView.PlayVideoCallBack, TopActionBarView.OnAcceptListener {

	/**
	 * The two message codes decide in handler whether a response replaces the list or is appended
	 * to it.
	 */
	private static final int getBingchengRefreshMsg = 0x61;
	private static final int getBingchengMsg = 0x62;

	/* 病历库列表接口 */
	private final static String getBingchengUrl = "http://api.example/Api/bingcheng/pblist.json?uid=";

	TopActionBarView topActionBarView;
	XListView listView;
	View main_no_bingcheng_rl;
	MediaSoundPlayView medical_history_playView;
	MediaVideoPlayView medical_history_video_playView;
	NewBingchengAdapter newBingchengAdapter;
	/**
	 * Backing list shared with newBingchengAdapter. It is only changed in place, so the adapter
	 * keeps seeing it.
	 */
	List<NewBIngchengEnt> bingchengEnts = new ArrayList<NewBIngchengEnt>();
	/** 正在播放的媒体, 播放器的编辑按钮打开它的病程 */
	Media playMedia;
	Context context;
	/**
	 * Outlives view recreation: once it is true, the first load and the receiver registration are
	 * skipped.
	 */
	boolean isLoad = false;
	private BroadcastReceiver mDefaultReceiver;
	/**
	 * Must be set by the host before a sound or video is tapped or a player button is pressed,
	 * because those paths call it directly.
	 */
	private OnMediaClickedListener2 onMediaClickedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_medical_fragment, container, false);
		topActionBarView = (TopActionBarView) view.findViewById(R.id.main_medical_top_layout);
		topActionBarView.setLeftBtnVisible(View.GONE);
		topActionBarView.setMiddleTitle("病历库");
		topActionBarView.setRightBtnTitle("同步");
		topActionBarView.setOnAcceptListener(this);

		main_no_bingcheng_rl = view.findViewById(R.id.main_no_bingcheng_rl);
		listView = (XListView) view.findViewById(R.id.main_grid);
		listView.setXListViewListener(new PullLoad());
		listView.setPullLoadEnable(true);
		listView.setDivider(null);
		newBingchengAdapter = new NewBingchengAdapter(getActivity(), bingchengEnts);
		newBingchengAdapter.setNewMediaClickCallBack(this);
		listView.setAdapter(newBingchengAdapter);

		medical_history_playView = (MediaSoundPlayView) view.findViewById(R.id.medical_history_playView);
		medical_history_playView.setContext(getActivity());
		medical_history_playView.setPlayCallBack(this);
		medical_history_video_playView = (MediaVideoPlayView) view.findViewById(R.id.medical_history_video_playView);
		medical_history_video_playView.setContext(getActivity());
		medical_history_video_playView.setPlayCallBack(this);
		// On a recreated view the data is already loaded, so only the empty-state visibility is
		// applied again.
		if (isLoad) {
			showNoBingcheng();
		}
		return view;
	}

	// 加载第一页, 并接收媒体浏览中的删除
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isLoad) {
			isLoad = true;
			// Held for the network, db, config and toast calls made later from handlers, threads
			// and the receiver.
			context = getActivity().getApplicationContext();
			getBingchengs(1, getBingchengRefreshMsg);
			mDefaultReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// 删除的媒体从本地库去掉, 病程改为待上传, 同步后刷新
					Bingcheng bingcheng = (Bingcheng) intent.getSerializableExtra("bingcheng");
					try {
						TCommUtil.getDb(context).delete(intent.getSerializableExtra("media"));
						// col4 1 is the same pending-upload mark that ETBingCheng sets on save.
						bingcheng.setCol4(1);
						// Writes only the col4 column, matched by currentTime, which is the key
						// linking entries to their media.
						TCommUtil.getDb(context).update(bingcheng,
								WhereBuilder.b("currentTime", "=", bingcheng.getCurrentTime()), "col4");
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Syncs and reloads the first page so the list reflects the removal.
					performAction();
				}
			};
			getActivity().registerReceiver(mDefaultReceiver, new IntentFilter("DELETE_MEDIA"));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDefaultReceiver != null) {
			// Unregistered on the same activity it was registered with, then cleared so a second
			// destroy does nothing.
			getActivity().unregisterReceiver(mDefaultReceiver);
			mDefaultReceiver = null;
		}
	}

	/**
	 * 同步: uploads the entries made or changed on this device (TCommUtil.sync), then loads the first
	 * page again. MainActivity calls it each time this page is selected.
	 */
	public void performAction() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TCommUtil.sync(context, "同步");
				// The reload touches views, so it is posted back to the main thread through
				// handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						getBingchengs(1, getBingchengRefreshMsg);
					}
				});
			}
		}).start();
	}

	private void getBingchengs(int page, int what) {
		// Without a network no response will arrive, so the refresh and load-more spinners are
		// stopped here.
		if (NetUtils.isNetworkConnect(context)) {
			// The response comes back to handler under the given code. Pages are 1-based, so the
			// first page is p=1.
			NetUtils.getNetUtils().sendNetContent2Msg(
					getBingchengUrl + TCommUtil.getConfigValueByKey(context, "uid") + "&p=" + page, null, handler,
					context, what);
		} else {
			Toast.makeText(context, "无网络", Toast.LENGTH_SHORT).show();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 第一页替换列表, 以后的页接在后面
			case getBingchengRefreshMsg:
				// No break here: execution continues into the append case, so a refresh clears the
				// list and then appends.
				bingchengEnts.clear();
			case getBingchengMsg:
				bingchengEnts.addAll(NetUtils.getNetUtils().getMainAllBingchengListEnt2(msg.obj.toString(), context));
				newBingchengAdapter.notifyDataSetChanged();
				showNoBingcheng();
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showNoBingcheng() {
		if (bingchengEnts.size() <= 0) {
			main_no_bingcheng_rl.setVisibility(View.VISIBLE);
		} else {
			main_no_bingcheng_rl.setVisibility(View.GONE);
		}
	}

	private class PullLoad implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			getBingchengs(1, getBingchengRefreshMsg);
		}

		// maincurrpage and maintotalpage come with each page (NetUtils.getMainAllBingchengListEnt2)
		@Override
		public void onLoadMore() {
			// Both values default to 0, so before any page has been parsed the check 0 < 0 fails
			// and only the finished toast shows. For example, current page 2 of 5 requests page 3
			// with the append code.
			int currpage = TCommUtil.getConfigValueByKey(context, "maincurrpage", 0);
			if (currpage < TCommUtil.getConfigValueByKey(context, "maintotalpage", 0)) {
				getBingchengs(currpage + 1, getBingchengMsg);
			} else {
				Toast.makeText(context, "已经加载完毕了哦", Toast.LENGTH_SHORT).show();
				listView.stopLoadMore();
			}
		}

		@Override
		public void readyRefresh() {
			listView.setRefreshTime(new Date());
		}
	}

	/**
	 * The course entry of a media from the local db (NetUtils links them by currentTime), with its
	 * media.
	 */
	private Bingcheng getBingcheng(Media media) throws DbException {
		// The result is used directly, so the entry must exist in the local db for the media's
		// currentTime.
		Bingcheng bingcheng = TCommUtil.getDb(context).findFirst(
				Selector.from(Bingcheng.class).where("currentTime", "=", media.getCurrentTime()));
		// The media list is reloaded from the db rather than taken from the list row, so the
		// viewer gets every media of the entry.
		bingcheng.setMediaList(TCommUtil.getDb(context).<Media>findAll(
				Selector.from(Media.class).where("currentTime", "=", media.getCurrentTime())));
		return bingcheng;
	}

	// 患者详情: the patient from the local db, else as this list has them
	private void openPatient(NewBIngchengEnt ent) {
		UserEnt uEnt = null;
		try {
			uEnt = TCommUtil.getDb(context).findFirst(Selector.from(UserEnt.class).where("pid", "=", ent.getPid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// When the patient is not in the local db, or the lookup failed, a UserEnt is built from
		// this row's fields.
		if (uEnt == null) {
			uEnt = new UserEnt();
			uEnt.setPid(ent.getPid());
			uEnt.setNickname(ent.getNickname());
			uEnt.setAvatar(ent.getAvatar());
			uEnt.setGender(ent.getGender());
			uEnt.setAge(ent.getAge());
		}
		// Type "1" opens ManageMyPatient; any other value, including null, opens ManagePatient.
		Intent intent = new Intent(getActivity(), "1".equals(uEnt.getType()) ? ManageMyPatient.class
				: ManagePatient.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userEnt", uEnt);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void nameClick(NewBIngchengEnt ent) {
		openPatient(ent);
	}

	// 患者详情列出该患者的全部病程
	@Override
	public void moreClick(NewBIngchengEnt ent) {
		openPatient(ent);
	}

	@Override
	public void mediaClick(Media media) {
		// 3 语音, 4 视频 play here with the bottom bar hidden; 2 图片 opens the media viewer
		if (media.getType().equals("3")) {
			medical_history_video_playView.setVisibility(View.GONE);
			medical_history_playView.setVisibility(View.VISIBLE);
			medical_history_playView.startPlay(media);
			onMediaClickedListener.onMediaClicked();
		} else if (media.getType().equals("4")) {
			medical_history_playView.setVisibility(View.GONE);
			medical_history_video_playView.setVisibility(View.VISIBLE);
			medical_history_video_playView.startPlay(media);
			onMediaClickedListener.onMediaClicked();
		} else if (media.getType().equals("2")) {
			try {
				Bingcheng bingcheng = getBingcheng(media);
				int index = 0;
				// Finds the tapped media's position in the reloaded list by id. If no id matches,
				// index stays 0 and the viewer opens at the first item; if several match, the last
				// one wins.
				for (int i = 0; i < bingcheng.getMediaList().size(); i++) {
					if (bingcheng.getMediaList().get(i).getId() == media.getId()) {
						index = i;
					}
				}
				Intent intent = new Intent(getActivity(), ScanManyMediaActivity.class);
				intent.putExtra("bingcheng", bingcheng);
				intent.putExtra("index", index);
				startActivity(intent);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Remembered for every type, so playEditClicked opens the entry of whatever was tapped
		// last.
		playMedia = media;
	}

	@Override
	public void playBackClicked() {
		// Tells the host to show its bar again.
		onMediaClickedListener.onMediaBack();
	}

	// 编辑正在播放的病程
	@Override
	public void playEditClicked() {
		// Restores the host's bar before leaving for the editor, as the back button does.
		onMediaClickedListener.onMediaBack();
		try {
			Intent intent = new Intent(getActivity(), ETBingCheng.class);
			intent.putExtra("isEdit", true);
			// isEdit true makes ETBingCheng title the page as an edit and broadcast
			// UPDATE_BINGCHENG when it saves.
			intent.putExtra("bingcheng", getBingcheng(playMedia));
			startActivity(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void acceptClicked() {
		// The sync button runs the same upload and reload as the delete receiver.
		performAction();
	}

	@Override
	public void backClicked() {
	}

	@Override
	public void netClicked() {
		startActivity(new Intent(getActivity(), NoNetActivity.class));
	}

	public MediaVideoPlayView getMedical_history_video_playView() {
		return medical_history_video_playView;
	}

	public MediaSoundPlayView getMedical_history_playView() {
		return medical_history_playView;
	}

	public void setOnMediaClickedListener(OnMediaClickedListener2 onMediaClickedListener) {
		this.onMediaClickedListener = onMediaClickedListener;
	}

	/** The host hides its bottom bar while a player shows. */
	public interface OnMediaClickedListener2 {
		void onMediaClicked();

		void onMediaBack();
	}
}
