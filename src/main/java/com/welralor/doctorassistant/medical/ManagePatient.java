/*
 * Shows the patient passed in the userEnt extra (name, gender and age, avatar) with three entry
 * rows that open chat, the patient's records or a new course entry. It also lists that patient's
 * course entries from the local db, with a count. Subclasses pick the layout and count view
 * through layoutId and countId before onCreate reads them. The list is reloaded in every onResume,
 * so entries added or edited in the screens opened from here show up on return. Tapping an entry
 * opens ETBingCheng for editing, and tapping one of its media opens ScanManyMediaActivity at that
 * media.
 */
package com.welralor.doctorassistant.medical;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.consult.ChatActivity;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.entitis.UserEnt;
import com.welralor.doctorassistant.myrecords.PatientRecords;
import com.welralor.doctorassistant.util.TCommUtil;
import com.welralor.doctorassistant.view.ScanManyMediaActivity;
import com.welralor.doctorassistant.view.TopActionBarView;
import com.welralor.doctorassistant.view.TopActionBarView.OnAcceptListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 患者详情: the patient (extra userEnt) with entries to send a message, to their records and to a
 * new course entry, and their course entries from the local db.
 */
public class ManagePatient extends FragmentActivity implements OnAcceptListener, BingchengsAdapter.ItemListener {

	/**
	 * Field initializers run before a subclass constructor body, so ManageMyPatient's assignments
	 * replace these defaults before onCreate uses them.
	 */
	protected int layoutId = R.layout.manager_patient;
	protected int countId = R.id.manager_patient_medicals_count;

	TopActionBarView topActionBarView;
	ListView listView;
	TextView countTxt;
	BingchengsAdapter bingchengsAdapter;
	/**
	 * The one list instance the adapter holds; it is only cleared and refilled, never reassigned,
	 * so notifyDataSetChanged sees the new rows.
	 */
	List<Bingcheng> bingchengs = new ArrayList<Bingcheng>();
	UserEnt userEnt;
	String uid;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		userEnt = (UserEnt) getIntent().getSerializableExtra("userEnt");
		// The signed-in doctor's uid, used as the owner filter in the entry query.
		uid = TCommUtil.getConfigValueByKey(this, "uid");
		initViews();
	}

	private void initViews() {
		topActionBarView = (TopActionBarView) findViewById(R.id.myinfo_titlebar);
		topActionBarView.setOnAcceptListener(this);
		topActionBarView.setRightBtnVisible(View.GONE);
		topActionBarView.setMiddleTitle("患者详情");

		// Nickname is preferred and the plain name is the fallback; this value is also passed on
		// to chat, records and new entries. The line below joins gender and age with two spaces
		// and blanks either one when empty, e.g. 男  35.
		name = TCommUtil.isNull(userEnt.getNickname()) ? userEnt.getName() : userEnt.getNickname();
		((TextView) findViewById(R.id.about_patient_name_txt)).setText(name);
		((TextView) findViewById(R.id.about_patient_sex_age_txt)).setText(
				(TCommUtil.isNull(userEnt.getGender()) ? "" : userEnt.getGender()) + "  "
						+ (TCommUtil.isNull(userEnt.getAge()) ? "" : userEnt.getAge()));
		ImageView picImg = (ImageView) findViewById(R.id.about_patient_pic_img);
		// Without an avatar url the bundled default picture is shown and nothing is loaded.
		if (TCommUtil.isNull(userEnt.getAvatar())) {
			picImg.setImageResource(R.drawable.defaultuser);
		} else {
			FinalBitmap.create(this).display(picImg, userEnt.getAvatar());
		}

		ClickListeners clickListeners = new ClickListeners();
		findViewById(R.id.about_patient_sendmsg_ll).setOnClickListener(clickListeners);
		findViewById(R.id.about_patient_records_ll).setOnClickListener(clickListeners);
		findViewById(R.id.about_patient_addcase_ll).setOnClickListener(clickListeners);

		countTxt = (TextView) findViewById(countId);
		listView = (ListView) findViewById(R.id.listview);
		bingchengsAdapter = new BingchengsAdapter(this, bingchengs);
		bingchengsAdapter.setItemListener(this);
		listView.setAdapter(bingchengsAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 病程 of this patient from the local db, newest first, each with its media (the type "1"
		// media only repeats the summary)
		try {
			// The entry query runs before the list is cleared, so if this first query throws, the
			// old rows stay in place.
			List<Bingcheng> ents = TCommUtil.getDb(this).findAll(
					Selector.from(Bingcheng.class).where("uid", "=", uid).and("pid", "=", userEnt.getPid())
							.orderBy("currentTime", true));
			bingchengs.clear();
			if (ents != null) {
				for (Bingcheng bingcheng : ents) {
					// Media are tied to an entry by having the same currentTime value.
					bingcheng.setMediaList(TCommUtil.getDb(this).<Media>findAll(
							Selector.from(Media.class).where("currentTime", "=", bingcheng.getCurrentTime())
									.and("type", "!=", "1")));
				}
				bingchengs.addAll(ents);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		bingchengsAdapter.notifyDataSetChanged();
		// The count is shown in parentheses, e.g. (3) for three entries.
		countTxt.setText("(" + bingchengs.size() + ")");
	}

	private class ClickListeners implements View.OnClickListener {
		private Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_patient_sendmsg_ll:
				intent = new Intent(ManagePatient.this, ChatActivity.class);
				intent.putExtra("pid", userEnt.getPid());
				intent.putExtra("patientPicurl", userEnt.getAvatar());
				intent.putExtra("nickName", name);
				startActivity(intent);
				break;
			case R.id.about_patient_records_ll:
				intent = new Intent(ManagePatient.this, PatientRecords.class);
				intent.putExtra("pid", userEnt.getPid());
				intent.putExtra("nickName", name);
				startActivity(intent);
				break;
			case R.id.about_patient_addcase_ll:
				intent = new Intent(ManagePatient.this, NewRecord.class);
				intent.putExtra("uid", TCommUtil.getConfigTimeValueByKey(ManagePatient.this, "uid"));
				intent.putExtra("pid", userEnt.getPid());
				intent.putExtra("pname", name);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void itemSelected(Bingcheng bingcheng, int pos) {
		Intent intent = new Intent(this, ETBingCheng.class);
		intent.putExtra("isEdit", true);
		intent.putExtra("selectIndex", pos);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bingcheng", bingcheng);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void mediaSelected(Media media, int pos) {
		Intent intent = new Intent(this, ScanManyMediaActivity.class);
		// pos is the entry's row in the list, and index is the tapped media's place in that
		// entry's media list, so the viewer opens at that item.
		intent.putExtra("index", bingchengs.get(pos).getMediaList().indexOf(media));
		intent.putExtra("selectIndex", pos);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bingcheng", bingchengs.get(pos));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public void acceptClicked() {
	}

	@Override
	public void netClicked() {
		startActivity(new Intent(this, NoNetActivity.class));
	}
}
