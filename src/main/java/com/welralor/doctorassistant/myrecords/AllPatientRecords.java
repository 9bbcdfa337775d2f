/*
 * Shows a doctor's paged list of patient records, fetched from a remote JSON endpoint when online
 * and read from the local database when offline. onCreate builds the user-specific URL, then
 * initViews wires up the pull-to-refresh list, shows a first local page if one exists and
 * otherwise calls refreshDatas. Network replies arrive at the handler, which parses them on a
 * background thread and then, on the UI thread, either replaces the shared recEnts list (refresh)
 * or appends to it (load more), notifying the adapter and stopping the list's loading indicators.
 * Tapping an item offers to copy the record into a new ETBingCheng entry. Tapping media plays
 * audio or video in place or opens an image viewer, and Back closes an open player before it
 * leaves the screen.
 */
package com.welralor.doctorassistant.myrecords;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.consult.MsgImgBigViewer;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.entitis.RecEnte;
import com.welralor.doctorassistant.medical.ETBingCheng;
import com.welralor.doctorassistant.myrecords.AllRecsAdapter.MediaClickCallBack;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.MediaSoundPlayView;
import com.welralor.doctorassistant.view.MediaSoundPlayView.PlayCallBack;
import com.welralor.doctorassistant.view.MediaVideoPlayView;
import com.welralor.doctorassistant.view.MediaVideoPlayView.PlayVideoCallBack;
import com.welralor.doctorassistant.view.SelectPicPopupWindow;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.welralor.doctorassistant.view.TopActionBarView.OnAcceptListener;
import com.welralor.doctorassistant.view.XListView;
import com.welralor.doctorassistant.view.XListView.IXListViewListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the listener for the title bar, both inline players and the adapter's media and name
 * clicks, so the screen's callbacks all land in this one activity.
 */
public class AllPatientRecords extends FragmentActivity implements OnAcceptListener, PlayCallBack,
        PlayVideoCallBack,MediaClickCallBack {

    TopActionBarView topActionBarView;
    private XListView listView;
    ProgressBar my_medical_history_pb;
    View main_no_bingcheng_rl,huanzhe_records_yindao,yin_huanzhe_records_img;

    private AllRecsAdapter recsAdapter;
    /**
     * Message codes passed to sendNetContent2Msg. The handler uses them to tell a full refresh,
     * which replaces the list, from a next-page load, which appends to it.
     */
    private static final int getRecRefreshMsg = 95;
    private static final int getRecMsg = 96;
    SelectPicPopupWindow menuWindow; // 弹出框

    /**
     * Base list URL; onCreate appends the uid, and updateUrl or refreshDatas then add the page
     * number.
     */
    private String getRecUrl = "http://records.example/Api/record/allrecordlist.json?uid=";
    /**
     * One-based page counter for the loaded records; onLoadMore raises it and a successful online
     * refresh resets it to 1.
     */
    private int page = 1;
    private String recListUrl = new String();
    /**
     * Row count for each local database query. Offline paging skips page * localPageSize rows, so
     * page 1 reads rows 7 to 12.
     */
    private int localPageSize = 6;
    MediaSoundPlayView medical_history_playView;
    MediaVideoPlayView medical_history_video_playView;
    /**
     * Backing list given to the adapter. Each place that changes it calls notifyDataSetChanged
     * afterwards so the list view redraws.
     */
    List<RecEnte> recEnts = new ArrayList<RecEnte>();

    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById there depends on it.
        this.setContentView(R.layout.medical_history_main);
        uid = TCommUtil.getConfigTimeValueByKey(this, "uid");
        // Fixes the user into the URL once, e.g. base "...allrecordlist.json?uid=" plus uid "42"
        // gives "...?uid=42"; later calls only add "&p=N".
        getRecUrl = getRecUrl + uid;
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        topActionBarView = (TopActionBarView) findViewById(R.id.medical_history_main_titlebar);
        topActionBarView.setOnAcceptListener(this);
        topActionBarView.setRightBtnVisible(View.GONE);
        topActionBarView.setMiddleTitle("患者记录");
        listView = (XListView) findViewById(R.id.medical_history_main_lv);
        // PullLoad receives the pull-down refresh and pull-up load-more gestures and drives the
        // paging below.
        listView.setXListViewListener(new PullLoad());
        listView.setDivider(null);
        recsAdapter = new AllRecsAdapter(AllPatientRecords.this, recEnts);
        recsAdapter.setMediaClickCallBack(AllPatientRecords.this);
        medical_history_playView = (MediaSoundPlayView) findViewById(R.id.medical_history_playView);
        medical_history_playView.setContext(this);
        medical_history_playView.setPlayCallBack(this);

        medical_history_video_playView = (MediaVideoPlayView) findViewById(R.id.medical_history_video_playView);
        medical_history_video_playView.setContext(this);
        medical_history_video_playView.setPlayCallBack(this);

        // The adapter is attached only after its media callback is set, so the first rows drawn
        // can already report media taps.
        listView.setAdapter(recsAdapter);
        listView.setPullLoadEnable(true);
        listView.setOnScrollListener(new OnListScrool());

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The index is shifted by one, so list position 1 maps to recEnts[0] and the first
                // record.
                RecEnte recEnte = recEnts.get(position - 1);
                showPopView(recEnte);

            }

        });
        my_medical_history_pb = (ProgressBar) findViewById(R.id.my_medical_history_pb);
        // The spinner stays visible until cached rows are shown or a load finishes and hides it.
        my_medical_history_pb.setVisibility(View.VISIBLE);
        main_no_bingcheng_rl = findViewById(R.id.main_no_bingcheng_rl);

        huanzhe_records_yindao = findViewById(R.id.huanzhe_records_yindao);
        yin_huanzhe_records_img = findViewById(R.id.yin_huanzhe_records_img);
        // A one-time guide overlay. While the config key is empty the overlay is shown and the key
        // is set to "1" at once, so later launches take the else branch even if the user never
        // taps it away.
        if (TCommUtil.isNull(TCommUtil.getConfigValueByKey(this, "huanzhe_records_yindao"))) {
            huanzhe_records_yindao.setVisibility(View.VISIBLE);
            yin_huanzhe_records_img.setVisibility(View.VISIBLE);
            TCommUtil.setConfigValues(this, "huanzhe_records_yindao", "1");
            yin_huanzhe_records_img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    huanzhe_records_yindao.setVisibility(View.GONE);
                    yin_huanzhe_records_img.setVisibility(View.GONE);
                }
            });

        } else {
            huanzhe_records_yindao.setVisibility(View.GONE);
            yin_huanzhe_records_img.setVisibility(View.GONE);
        }
        try {
            // Tries cached rows first, at most localPageSize (6) for this uid, so the screen can
            // fill without waiting on the network.
            List<RecEnte> tempEntes = TCommUtil
                    .getDb(this)
                    .findAll(
                            Selector.from(RecEnte.class).where("uid", "=",
                                    uid).limit(localPageSize));// 查询所有符合uid的数据

            // With no cached rows, refreshDatas fetches page 1 and the handler later hides the
            // spinner. If the query throws, the exception is only printed and neither branch runs.
            if (tempEntes != null && tempEntes.size() > 0) {
                recEnts.clear();
                recEnts.addAll(tempEntes);
                recsAdapter.notifyDataSetChanged();
                my_medical_history_pb.setVisibility(View.GONE);
            } else {
                refreshDatas();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a confirmation popup for the tapped record; only its btn_next button does anything
     * beyond closing the popup.
     */
    private void showPopView(final RecEnte recEnte) {
        // 实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindow(this, new OnClickListener() {
            public void onClick(View v) {
                // The popup is dismissed first, so every button, including ones the switch
                // ignores, closes it.
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_next:
                        // Copies the record's subject, dtime, patient id and nickname into a new
                        // Bingcheng, stamped with the current time and the configured uid.
                        Bingcheng bingcheng = new Bingcheng();
                        bingcheng.setSummary(recEnte.getSubject());
                        bingcheng.setCurrentTime(System.currentTimeMillis());
                        bingcheng.setDtime(recEnte.getDtime());
                        bingcheng.setUid(TCommUtil.getConfigValueByKey(AllPatientRecords.this, "uid"));
                        bingcheng.setPid(recEnte.getPid());
                        bingcheng.setNickName(recEnte.getNickname());

                        // Any record whose type is not 1 brings its media along as a single Media.
                        // The local file path fills the local, small and big URLs, and type 4 also
                        // carries its thumbnail.
                        if(recEnte.getType()!=1){//设置本地媒体
                            Media media = new Media();
                            media.setUid(bingcheng.getUid());
                            media.setCurrentTime(bingcheng.getCurrentTime());
                            media.setLocalurl(recEnte.getLocalfile());
                            media.setSmallurl(media.getLocalurl());
                            media.setBigurl(media.getLocalurl());
                            media.setType(recEnte.getType()+"");
                            media.setWeburl(recEnte.getWeburl());
                            if(recEnte.getType()==4){
                                media.setThumpic(recEnte.getThumpic());
                            }
                            List<Media> medias = new ArrayList<Media>();
                            medias.add(media);
                            bingcheng.setMediaList(medias);
                        }

                        Intent intent = new Intent(AllPatientRecords.this, ETBingCheng.class);
                        // isEdit false, together with the serialized Bingcheng, makes ETBingCheng
                        // start a new entry from the record's data.
                        intent.putExtra("isEdit", false);
                        intent.putExtra("uid", bingcheng.getUid());
                        intent.putExtra("pid", bingcheng.getPid());
                        intent.putExtra("pname", bingcheng.getNickName());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bingcheng",bingcheng);
                        intent.putExtras(bundle);

                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        // The popup is anchored at the bottom centre of the window, using the title bar view only
        // as a parent token.
        menuWindow.setTitle("是否将该条信息添加到病程?", "添加到病历", true);
        // 显示窗口
        menuWindow.showAtLocation((View) findViewById(R.id.medical_history_main_titlebar),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置弹出窗口的显示位置

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void updateUrl() {
        // Targets the current page, e.g. page 3 gives getRecUrl + "&p=3"; it must run after page
        // changes and before the request.
        recListUrl = getRecUrl + "&p=" + page;
    }

    private void refreshDatas() {
        // A refresh always asks for page 1. The handler's getRecRefreshMsg branch then resets page
        // to 1 once the reply is parsed.
        recListUrl = getRecUrl + "&p=" + 1;
        if (NetUtils.isNetworkConnect(this)) {

            // The reply comes back asynchronously as a getRecRefreshMsg message to handler, which
            // clears the list and the spinner.
            NetUtils.getNetUtils().sendNetContent2Msg(recListUrl, null, handler, getApplicationContext(),
                    getRecRefreshMsg);
        } else {
            // Offline fallback: reload the first localPageSize cached rows and leave the current
            // list untouched when the cache is empty.
            try {
                List<RecEnte> tempEntes = TCommUtil.getDb(this)
                        .findAll(Selector.from(RecEnte.class).where("uid", "=", uid).limit(localPageSize));
                if (tempEntes != null && tempEntes.size() > 0) {
                    recEnts.clear();
                    recEnts.addAll(tempEntes);
                    recsAdapter.notifyDataSetChanged();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The spinner is hidden here straight away, because no handler message will arrive on
            // this path.
            my_medical_history_pb.setVisibility(View.GONE);
        }
    }

    private void updateDatas() {
        // onLoadMore has already raised page, so this request fetches the next page.
        updateUrl();

        if (NetUtils.isNetworkConnect(this)) {
            // The reply arrives as getRecMsg, and the handler appends it to recEnts instead of
            // replacing the list.
            NetUtils.getNetUtils().sendNetContent2Msg(recListUrl, null, handler, getApplicationContext(),
                    getRecMsg);
        } else {

            // Starts as an empty list, so a DbException leaves ents empty and the clear below
            // empties the screen.
            List<RecEnte> ents = new ArrayList<RecEnte>();
            try {
                ents = TCommUtil
                        .getDb(this)
                        .findAll(
                                Selector.from(RecEnte.class).where("uid", "=",
                                        uid).limit(localPageSize));// 查询所有符合uid的数据
            } catch (DbException e) {
                e.printStackTrace();
            }

            // Offline, this replaces the list with the first cached page instead of appending,
            // regardless of the current page.
            recEnts.clear();
            recEnts.addAll(ents);
            recsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both indicators are stopped together, so a finished refresh or load never leaves either
     * header or footer spinning.
     */
    private void stopRefreshAndLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private class OnListScrool implements OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView arg0, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                default:
                    break;
            }
        }
    }

    private class PullLoad implements IXListViewListener {

        /**
         * Holds the most recent offline page read by onLoadMore.
         */
        private List<RecEnte> tempRecEnts;

        @Override
        public void onRefresh() {
            // Only an online refresh is attempted. Offline, the existing rows stay, the user sees
            // a toast, and the pull indicator is closed.
            if (NetUtils.isNetworkConnect(AllPatientRecords.this)) {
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
            if (NetUtils.isNetworkConnect(AllPatientRecords.this)) {
                // Stops when page equals the stored "totalpage1" count. Because the default is 0
                // and page starts at 1, loading goes on while that key is unset.
                if (page != TCommUtil.getConfigValueByKey(AllPatientRecords.this, "totalpage1", 0)) {
                    page = page + 1;
                    updateDatas();
                } else {
                    Toast.makeText(AllPatientRecords.this, "已经加载完毕了哦", Toast.LENGTH_SHORT).show();
                    stopRefreshAndLoad();
                }
            } else {
                try {
                    // Reads the next cached slice by skipping page * localPageSize rows, e.g. page
                    // 2 skips 12 and reads rows 13 to 18.
                    tempRecEnts = TCommUtil
                            .getDb(AllPatientRecords.this)
                            .findAll(
                                    Selector.from(RecEnte.class).where("uid", "=",
                                            uid).limit(localPageSize).offset(page * localPageSize));// 查询所有符合uid的数据
                    if (tempRecEnts != null && tempRecEnts.size() > 0) {
                        recEnts.addAll(tempRecEnts);
                        recsAdapter.notifyDataSetChanged();
                        // page is raised only after a non-empty slice, so an empty read does not
                        // move past the end of the cache.
                        page = page + 1;
                        stopRefreshAndLoad();
                    } else {
                        Toast.makeText(AllPatientRecords.this, "已经加载完毕了哦", Toast.LENGTH_SHORT)
                                .show();
                        stopRefreshAndLoad();
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void readyRefresh() {
            // Called before a pull refresh so the header shows the current time as the refresh
            // time.
            listView.setRefreshTime(new Date());
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case getRecRefreshMsg: {
                        // Branch for full-refresh replies. msg.obj must be non-null, since its
                        // text is stored before anything else runs.
                        Log.i("AllPatientRecords", "recdataEnts.size" + recEnts.size());

                        // The raw reply is saved under "recmsg" and read back inside the thread,
                        // so parsing by getAllRecListEnt happens off the UI thread.
                        TCommUtil.setConfigValues(AllPatientRecords.this, "recmsg", msg.obj.toString());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("AllPatientRecords", "recdataEnts.size" + "0");
                                String msg = TCommUtil.getConfigValueByKey(AllPatientRecords.this, "recmsg");
                                final List<RecEnte> recdataEnts = NetUtils.getNetUtils().getAllRecListEnt(msg,
                                        AllPatientRecords.this);
                                // List and view changes are posted back to the UI thread, because
                                // the adapter's list must not change on the worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null parse result keeps the old rows and page; a
                                        // non-null one replaces the rows and restarts paging at
                                        // page 1.
                                        if (recdataEnts != null) {
                                            recEnts.clear();
                                            page = 1;
                                            recEnts.addAll(recdataEnts);
                                        }
                                        Log.i("AllPatientRecords", "recdataEnts.size" + recEnts.size());
                                        my_medical_history_pb.setVisibility(View.GONE);
                                        recsAdapter.notifyDataSetChanged();
                                        stopRefreshAndLoad();// 获得数据后调用

                                        // The empty-state view follows the final list size, so an
                                        // empty reply with no earlier rows shows it.
                                        if (recEnts.size() <= 0) {
                                            main_no_bingcheng_rl.setVisibility(View.VISIBLE);
                                        } else {
                                            main_no_bingcheng_rl.setVisibility(View.GONE);
                                        }
                                    }


                                });

                            }
                        }).start();
                        break;
                    }
                    // Branch for next-page replies. The reply goes through "recmsgUpdate" and the
                    // same background parse, then its rows are appended to recEnts.
                    case getRecMsg: {
                        TCommUtil.setConfigValues(AllPatientRecords.this, "recmsgUpdate", msg.obj.toString());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = TCommUtil.getConfigValueByKey(AllPatientRecords.this,
                                        "recmsgUpdate");
                                final List<RecEnte> recdataEnts = NetUtils.getNetUtils().getAllRecListEnt(msg,
                                        AllPatientRecords.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null parse appends nothing, but the indicators are
                                        // still stopped so the load-more footer does not hang.
                                        if (recdataEnts != null) {
                                            recEnts.addAll(recdataEnts);
                                        }
                                        recsAdapter.notifyDataSetChanged();
                                        stopRefreshAndLoad();// 获得数据后调用
                                    }


                                });
                            }
                        }).start();
                        break;

                    }
                }
            }
            super.handleMessage(msg);
        }
    };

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
        // Back first closes an open video player, then an open audio player, and only leaves the
        // screen when neither is showing.
        if (medical_history_video_playView.getVisibility() == View.VISIBLE) {
            medical_history_video_playView.setVisibility(View.GONE);
            medical_history_video_playView.playViewGone();

        } else if (medical_history_playView.getVisibility() == View.VISIBLE) {
            medical_history_playView.setVisibility(View.GONE);
            medical_history_playView.playViewGone();
        } else {
            backClicked();
        }
    }

    /**
     * Routes the first Back press to onBackPressed and consumes it; auto-repeated presses (repeat
     * count above 0) fall through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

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
        // Type 3 plays audio in the inline sound player, and the video player is hidden so only
        // one player shows.
        if (recEnte.getType() == 3) {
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
            // Looks for a local copy named by weburl in the media directory. If there is one, its
            // absolute path is passed; otherwise a remote URL is built from the same name.
            File imgFile = new File(FileUtilss.getMediaDirFile(AllPatientRecords.this),
                    recEnte.getWeburl());
            Intent intent = new Intent(AllPatientRecords.this, MsgImgBigViewer.class);
            intent.putExtra("fileName", recEnte.getWeburl());
            if (imgFile.exists()) {
                intent.putExtra("filePath", imgFile.getAbsolutePath());
            } else {
                intent.putExtra("filePath", "http://media.example/"
                        + recEnte.getWeburl());
            }
            startActivity(intent);
        }

    }

    @Override
    public void nameClick(RecEnte recEnte) {
        // Opens the per-patient records screen for the tapped record's patient id and nickname.
        Intent intent = new Intent(AllPatientRecords.this, PatientRecords.class);
        intent.putExtra("pid", recEnte.getPid());
        intent.putExtra("nickName", recEnte.getNickname());
        startActivity(intent);
    }

    @Override
    public void netClicked() {
        // Sends the user to NoNetActivity when the title bar reports a network click.
        startActivity(new Intent(AllPatientRecords.this, NoNetActivity.class));
    }
}
