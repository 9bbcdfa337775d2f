/*
 * Shows one patient's records in a pull-to-refresh list, filled first from the local database and
 * otherwise from a paged network list. Network replies come back through the handler, which parses
 * them and either replaces the list (refresh) or appends to it (load more), while the page counter
 * tracks the last page shown. Tapping a row offers to copy that record into a new course entry
 * opened in ETBingCheng. Tapping a record's media plays it in one of two overlay player views or
 * opens an image viewer, and Back closes a visible player before it finishes the screen.
 */
package com.welralor.doctorassistant.myrecords;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.consult.MsgImgBigViewer;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.entitis.RecEnte;
import com.welralor.doctorassistant.medical.ETBingCheng;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.MediaSoundPlayView;
import com.welralor.doctorassistant.view.MediaVideoPlayView;
import com.welralor.doctorassistant.view.SelectPicPopupWindow;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.welralor.doctorassistant.view.XListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 患者记录
 */
public class PatientRecords extends FragmentActivity implements TopActionBarView.OnAcceptListener,
        MediaSoundPlayView.PlayCallBack, MediaVideoPlayView.PlayVideoCallBack, RecsAdapter.MediaClickCallBack {

    /**
     * Title bar whose back button reaches backClicked and whose accept button is hidden in
     * initViews.
     */
    TopActionBarView topActionBarView;

    /**
     * Request codes given to sendNetContent2Msg so handleMessage can tell a first-page refresh,
     * which replaces the list, from a next-page load, which appends to it.
     */
    private static final int getRecRefreshMsg = 0x5f;
    private static final int getRecMsg = 0x60;

    private XListView listView;

    /* 记录列表接口 */
    private String getRecUrl = "https://records.clinic-api.example/Api/record/recordlist.json?pid=";

    /**
     * One-based number of the last page held in recEnts: a refresh resets it to 1 and each
     * successful load more raises it by one.
     */
    private int page = 1;

    /**
     * URL of the latest request, always getRecUrl (already ending in the pid) plus "&p=" and a
     * page number; with pid 42 and page 2 it ends in "pid=42&p=2".
     */
    private String recListUrl = new String();

    /**
     * Built around recEnts itself, so changes to that list show after notifyDataSetChanged.
     */
    private RecsAdapter recsAdapter;

    /**
     * Overlay player used for records of type 3; onBackPressed hides it.
     */
    MediaSoundPlayView medical_history_playView;

    /**
     * Overlay player used for records of type 4; onBackPressed hides it first.
     */
    MediaVideoPlayView medical_history_video_playView;

    /**
     * Patient id from the launching intent; together with uid it filters every local query and
     * ends the request URL.
     */
    String pid;

    String uid;

    /**
     * 本地读取的只读取6记录
     */
    private int localPageSize = 6;

    /**
     * Shown while the first page loads and hidden once data or a failure path is reached.
     */
    ProgressBar my_medical_history_pb;

    /**
     * Rows parsed from the latest network reply; each handler branch checks it for null before it
     * touches recEnts.
     */
    List<RecEnte> recdataEnts = new ArrayList<RecEnte>();

    /**
     * The list the adapter shows. It is changed in place, and any replacement object has to be
     * handed over with setRecEnts or the adapter keeps showing the old one.
     */
    List<RecEnte> recEnts = new ArrayList<RecEnte>();

    /**
     * Kept in a field so its own click listener can dismiss it.
     */
    SelectPicPopupWindow menuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.medical_history_main);
        pid = getIntent().getStringExtra("pid");
        // The pid is appended before initViews runs, because initViews may already send the
        // first-page request built from getRecUrl.
        getRecUrl += pid;
        uid = TCommUtil.getConfigTimeValueByKey(this, "uid");
        initViews();
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Wires the title bar, list, adapter, players and row clicks, then fills the list from the
        // database or, when that is empty, from network page 1.
        topActionBarView = (TopActionBarView) findViewById(R.id.medical_history_main_titlebar);
        topActionBarView.setOnAcceptListener(this);
        topActionBarView.setRightBtnVisible(View.GONE);
        topActionBarView.setMiddleTitle(getIntent().getStringExtra("nickName") + "的记录");

        listView = (XListView) findViewById(R.id.medical_history_main_lv);
        // PullLoad answers pull-to-refresh and pull-up load-more gestures.
        listView.setXListViewListener(new PullLoad());
        listView.setDivider(null);
        recsAdapter = new RecsAdapter(this, recEnts);
        recsAdapter.setMediaClickCallBack(PatientRecords.this);
        medical_history_playView = (MediaSoundPlayView) findViewById(R.id.medical_history_playView);
        medical_history_playView.setContext(this);
        medical_history_playView.setPlayCallBack(this);
        medical_history_video_playView = (MediaVideoPlayView) findViewById(R.id.medical_history_video_playView);
        medical_history_video_playView.setContext(this);
        medical_history_video_playView.setPlayCallBack(this);
        listView.setAdapter(recsAdapter);
        listView.setPullLoadEnable(true);
        listView.setOnScrollListener(new OnListScrool());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecEnte recEnte = recEnts.get(position - 1);// 减1是因为listview头部添加了一个headerview
                // Any tapped row offers the add-to-course popup; media taps come separately
                // through mediaClick.
                showPopView(recEnte);
            }
        });
        my_medical_history_pb = (ProgressBar) findViewById(R.id.my_medical_history_pb);
        my_medical_history_pb.setVisibility(View.VISIBLE);
        // The newest localPageSize rows (rid descending) for this uid and pid are shown at once.
        // Only when none are stored is network page 1 requested, and with no network the spinner
        // just stops.
        try {
            List<RecEnte> tempEntes = TCommUtil
                    .getDb(this)
                    .findAll(
                            Selector.from(RecEnte.class).where("uid", "=", uid).and("pid", "=", pid)
                                    .orderBy("rid", true).limit(localPageSize));
            if (tempEntes != null && tempEntes.size() > 0) {
                recEnts.clear();
                recEnts.addAll(tempEntes);
                recsAdapter.notifyDataSetChanged();
                my_medical_history_pb.setVisibility(View.GONE);
            } else {
                if (NetUtils.isNetworkConnect(this)) {
                    recListUrl = getRecUrl + "&p=" + 1;
                    NetUtils.getNetUtils().sendNetContent2Msg(recListUrl, null, handler, getApplicationContext(),
                            getRecRefreshMsg);
                } else {
                    my_medical_history_pb.setVisibility(View.GONE);
                }
            }
        } catch (DbException e) {
            // A database error is only logged, so the spinner keeps its current state.
            e.printStackTrace();
        }
    }

    /**
     * Opens a bottom popup for the record; its confirm button builds a Bingcheng from the record
     * and opens ETBingCheng to add it as a new, not edited, entry.
     */
    private void showPopView(final RecEnte recEnte) {
        // 实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindow(PatientRecords.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the id check, so every button in the popup closes it and only
                // btn_next does more.
                menuWindow.dismiss();
                switch (v.getId()) {
                case R.id.btn_next:
                    Bingcheng bingcheng = new Bingcheng();
                    // edittextUI渲染数据
                    bingcheng.setSummary(recEnte.getSubject());
                    bingcheng.setCurrentTime(System.currentTimeMillis());
                    bingcheng.setDtime(recEnte.getDtime());
                    bingcheng.setUid(TCommUtil.getConfigValueByKey(PatientRecords.this, "uid"));
                    bingcheng.setPid(recEnte.getPid());
                    bingcheng.setNickName(getIntent().getStringExtra("nickName"));
                    // Records of any type other than 1 carry one Media, with local, small and big
                    // paths all starting as the record's local file.
                    if (recEnte.getType() != 1) {
                        Media media = new Media();
                        media.setUid(bingcheng.getUid());
                        media.setCurrentTime(bingcheng.getCurrentTime());
                        media.setLocalurl(recEnte.getLocalfile());
                        media.setSmallurl(media.getLocalurl());
                        media.setBigurl(media.getLocalurl());
                        // Type is stored as text, which is why the image check below compares with
                        // the string "2".
                        media.setType(recEnte.getType() + "");
                        media.setWeburl(recEnte.getWeburl());
                        if (recEnte.getType() == 4) {
                            media.setThumpic(recEnte.getThumpic());
                        }
                        // Images use "s" and "b" prefixed copies of the web file name inside the
                        // media directory; for web name a.jpg that is sa.jpg and ba.jpg.
                        if (media.getType().equals("2")) {
                            media.setSmallurl(new File(FileUtilss.getMediaDirFile(PatientRecords.this), "s"
                                    + media.getWeburl()).getAbsolutePath());
                            media.setBigurl(new File(FileUtilss.getMediaDirFile(PatientRecords.this), "b"
                                    + media.getWeburl()).getAbsolutePath());
                        }
                        List<Media> medias = new ArrayList<Media>();
                        medias.add(media);
                        bingcheng.setMediaList(medias);
                    }
                    // isEdit false together with uid, pid and patient name lets ETBingCheng treat
                    // the serialized Bingcheng as a new entry.
                    Intent intent = new Intent(PatientRecords.this, ETBingCheng.class);
                    intent.putExtra("isEdit", false);
                    intent.putExtra("uid", bingcheng.getUid());
                    intent.putExtra("pid", bingcheng.getPid());
                    intent.putExtra("pname", bingcheng.getNickName());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bingcheng", bingcheng);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                }
            }
        });
        // Anchored on the title bar but placed at the bottom centre of the window.
        menuWindow.setTitle("是否将该条信息添加到病程?", "添加到病历", true);
        // 显示窗口
        menuWindow.showAtLocation((View) findViewById(R.id.medical_history_main_titlebar),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives network replies on the main thread; every reply is first stored in config, then
     * parsed in a runnable posted to this same handler, so the parse runs after handleMessage
     * returns.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (null != msg) {
                switch (msg.what) {
                case getRecRefreshMsg:
                    // Storing the reply under "recmsg" and reading it back in the posted runnable
                    // means the runnable always parses the latest refresh reply.
                    TCommUtil.setConfigValues(PatientRecords.this, "recmsg", msg.obj.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = TCommUtil.getConfigValueByKey(PatientRecords.this, "recmsg");
                            recdataEnts = NetUtils.getNetUtils().getRecListEnt(msg, PatientRecords.this);
                            if (recdataEnts != null) {
                                recEnts.clear();
                                // A successful refresh leaves only page 1 in the list, so the
                                // counter goes back to 1; a null parse keeps the old rows and
                                // page.
                                page = 1;
                                recEnts.addAll(recdataEnts);
                            }
                            // The handler already runs on the main thread, so this UI update runs
                            // immediately or right after, hiding the spinner and ending both pull
                            // states.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    my_medical_history_pb.setVisibility(View.GONE);
                                    recsAdapter.notifyDataSetChanged();
                                    stopRefreshAndLoad();
                                }
                            });
                        }
                    });

                    break;
                case getRecMsg:
                    // Load-more replies use a separate key, so a refresh reply stored under
                    // "recmsg" is not overwritten.
                    TCommUtil.setConfigValues(PatientRecords.this, "recmsgUpdate", msg.obj.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = TCommUtil.getConfigValueByKey(PatientRecords.this, "recmsgUpdate");
                            recdataEnts = NetUtils.getNetUtils().getRecListEnt(msg, PatientRecords.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (recdataEnts != null) {
                                        // New page rows are appended after the existing ones; page
                                        // was already raised in onLoadMore before the request.
                                        recEnts.addAll(recdataEnts);
                                        recsAdapter.notifyDataSetChanged();
                                    }
                                    stopRefreshAndLoad();
                                }
                            });
                        }
                    });

                    break;

                default:
                    break;
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 刷新url
     */
    private void updateUrl() {
        // Builds the URL for the current page, e.g. page 3 gives getRecUrl + "&p=3".
        recListUrl = getRecUrl + "&p=" + page;
    }

    /**
     * 刷新
     */
    private void refreshDatas() {
        // Online it asks for page 1 and lets the handler replace the list; offline it reloads the
        // newest local page as a new list object.
        my_medical_history_pb.setVisibility(View.VISIBLE);
        recListUrl = getRecUrl + "&p=" + 1;
        if (NetUtils.isNetworkConnect(this)) {
            NetUtils.getNetUtils().sendNetContent2Msg(recListUrl, null, handler, getApplicationContext(),
                    getRecRefreshMsg);
        } else {
            try {
                // findAll gives a new list here, so recEnts is replaced and must be handed to the
                // adapter below; a null result stops early with the spinner hidden.
                recEnts = TCommUtil
                        .getDb(this)
                        .findAll(
                                Selector.from(RecEnte.class).where("uid", "=", uid).and("pid", "=", pid)
                                        .orderBy("rid", true).limit(localPageSize));
                if (recEnts == null) {
                    my_medical_history_pb.setVisibility(View.GONE);
                    return;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            recsAdapter.setRecEnts(recEnts);
            recsAdapter.notifyDataSetChanged();
            my_medical_history_pb.setVisibility(View.GONE);
        }
    }

    /**
     * 更新
     */
    private void updateDatas() {
        // Requests the page already set by onLoadMore; offline it falls back to resetting the list
        // to the first local page.
        updateUrl();
        if (NetUtils.isNetworkConnect(this)) {
            NetUtils.getNetUtils().sendNetContent2Msg(recListUrl, null, handler, getApplicationContext(), getRecMsg);
        } else {
            List<RecEnte> ents = new ArrayList<RecEnte>();
            try {
                ents = TCommUtil
                        .getDb(this)
                        .findAll(
                                Selector.from(RecEnte.class).where("uid", "=", uid).and("pid", "=", pid)
                                        .orderBy("rid", true).limit(localPageSize));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Clearing before adding keeps the offline list at exactly one local page instead of
            // appending duplicates.
            recEnts.clear();
            recEnts.addAll(ents);
            recsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 停止刷新
     */
    private void stopRefreshAndLoad() {
        // Ends both the pull-down and pull-up states, so every load path calls this once its
        // result is in.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 拉取更新
     */
    private class PullLoad implements XListView.IXListViewListener {

        /**
         * Rows read for one offline load-more step.
         */
        private List<RecEnte> tempRecEnts;

        @Override
        public void onRefresh() {
            // Refresh only runs with a network; otherwise a toast explains why and the header is
            // closed right away.
            if (NetUtils.isNetworkConnect(PatientRecords.this)) {
                refreshDatas();
            } else {
                Toast.makeText(getApplicationContext(), "无网络", Toast.LENGTH_SHORT).show();
                if (recEnts != null) {
                    recsAdapter.notifyDataSetChanged();
                }
                stopRefreshAndLoad();
            }

        }

        @Override
        public void onLoadMore() {
            if (NetUtils.isNetworkConnect(PatientRecords.this)) {
                // totalpage1 is read from config with a default of 0; when page equals it there is
                // nothing more to fetch. With page 1 and 3 total pages the next request asks for
                // page 2.
                if (page != TCommUtil.getConfigValueByKey(PatientRecords.this, "totalpage1", 0)) {
                    page++;
                    updateDatas();
                } else {
                    Toast.makeText(PatientRecords.this, "已经加载完毕了哦", Toast.LENGTH_SHORT).show();
                    stopRefreshAndLoad();
                }
            } else {
                try {
                    // Offline paging skips page times localPageSize rows: with page 1 it skips 6
                    // and reads rows 7 to 12, then page becomes 2.
                    tempRecEnts = TCommUtil
                            .getDb(PatientRecords.this)
                            .findAll(
                                    Selector.from(RecEnte.class).where("uid", "=", uid).and("pid", "=", pid)
                                            .orderBy("rid", true).limit(localPageSize)
                                            .offset(page * localPageSize));
                    // An empty or null result means all local rows are shown, so the user is told
                    // loading is done.
                    if (null != tempRecEnts && tempRecEnts.size() > 0) {
                        recEnts.addAll(tempRecEnts);
                        recsAdapter.notifyDataSetChanged();
                        page++;
                        stopRefreshAndLoad();
                    } else {
                        Toast.makeText(PatientRecords.this, "已经加载完毕了哦", Toast.LENGTH_SHORT).show();
                        stopRefreshAndLoad();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void readyRefresh() {
            // Stamps the refresh header with the current time before a pull refresh starts.
            listView.setRefreshTime(new Date());
        }
    }

    private class OnListScrool implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // No scroll state triggers any action here.
            switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            case SCROLL_STATE_FLING:
            case SCROLL_STATE_IDLE:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public void acceptClicked() {
    }

    @Override
    public void onBackPressed() {
        // Back closes the video player first, then the sound player, and only finishes the screen
        // when neither is visible.
        if (medical_history_video_playView.getVisibility() == View.VISIBLE) {
            medical_history_video_playView.setVisibility(View.GONE);
            medical_history_video_playView.playViewGone();
        } else if (medical_history_playView.getVisibility() == View.VISIBLE) {
            medical_history_playView.setVisibility(View.GONE);
            medical_history_playView.playViewGone();
        } else
            backClicked();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled and consumed, so a held key does not repeat it;
        // other keys keep their default behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void playBackClicked() {

    }

    @Override
    public void playEditClicked() {
    }

    @Override
    public void mediaClick(RecEnte recEnte) {
        // Type 3 plays in the sound player and type 4 in the video player, each hiding the other
        // player; type 2 opens the image viewer. Other types do nothing.
        if (recEnte.getType() == 3) {
            // 播放语音
            Media media = new Media();
            media.setWeburl(recEnte.getWeburl());
            media.setLocalurl(recEnte.getLocalfile());
            medical_history_playView.setVisibility(View.VISIBLE);
            medical_history_video_playView.setVisibility(View.GONE);
            medical_history_playView.startPlay(media);
        } else if (recEnte.getType() == 4) {
            medical_history_playView.setVisibility(View.GONE);
            Media media = new Media();
            media.setWeburl(recEnte.getWeburl());
            media.setLocalurl(recEnte.getLocalfile());
            medical_history_video_playView.setVisibility(View.VISIBLE);
            medical_history_video_playView.startPlay(media);
        } else if (recEnte.getType() == 2) {
            medical_history_playView.setVisibility(View.GONE);
            medical_history_video_playView.setVisibility(View.GONE);
            // The image is looked up in the media directory by its web file name; a local copy is
            // passed as a path, otherwise a remote URL built from that name.
            File imgFile = new File(FileUtilss.getMediaDirFile(this), recEnte.getWeburl());
            Intent intent = new Intent(this, MsgImgBigViewer.class);// 打开图片大图浏览
            intent.putExtra("fileName", recEnte.getWeburl());// 图片名称
            if (imgFile.exists()) {
                intent.putExtra("filePath", imgFile.getAbsolutePath());
            } else {
                intent.putExtra("filePath", "https://media.clinic-cdn.example/" + recEnte.getWeburl());
            }
            startActivity(intent);
        }
    }

    @Override
    public void netClicked() {
        // Called by the player views when they need a network they cannot reach; it opens the
        // no-network screen.
        startActivity(new Intent(this, NoNetActivity.class));
    }

}
