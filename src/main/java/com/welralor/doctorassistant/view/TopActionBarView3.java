/*
 * A title bar with a title, a middle area holding an arrow image, a right button, a next area, a
 * back area and a no-network banner. The right button and the next area both report acceptClicked,
 * so the listener cannot tell them apart. A middle click flips the arrow between 0 and 180
 * degrees, tracked in isRotate, and then calls middleClicked. setRotation flips the same state
 * without notifying anyone. The right button shows either a background image or text, and each
 * setter clears the other.
 */
package com.welralor.doctorassistant.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.Utils;

public class TopActionBarView3 extends FrameLayout {

	TextView tx_tip;
	View view_next;
	View view_middle;
	ImageView mycase_navarrow_img;
	Button right_btn;
	View view_pre;
	ImageView img_pre;

	OnAcceptListener3 listener;
	/**
	 * True while the arrow is drawn at 180 degrees. It is shared by the middle click handler and
	 * setRotation. For example, starting from false, a click gives 180 and true, then setRotation
	 * gives 0 and false.
	 */
	boolean isRotate = false;
	View action_no_net_layout;

	public TopActionBarView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.top_action_bar3, this, true);

		tx_tip = (TextView) findViewById(R.id.tx_tip3);
		mycase_navarrow_img = (ImageView) findViewById(R.id.mycase_navarrow_img);
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.acceptClicked();
				}
			}
		});
		view_middle = findViewById(R.id.action_middle_view);
		view_middle.setOnClickListener(new OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				// View.setRotation needs Honeycomb or later. On older versions both the arrow and
				// isRotate stay unchanged, but middleClicked is still called.
				if (Utils.hasHoneycomb()) {
					if (!isRotate) {
						// The flip happens before the listener runs, so middleClicked sees the
						// arrow already in its new position.
						mycase_navarrow_img.setRotation(180);
						isRotate = true;
					} else {
						mycase_navarrow_img.setRotation(0);
						isRotate = false;
					}
				}
				if (listener != null) {
					listener.middleClicked();
				}
			}
		});
		view_next = findViewById(R.id.action_next_view);
		view_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.acceptClicked();
				}
			}
		});

		view_pre = findViewById(R.id.action_pre_view);
		view_pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.backClicked();
				}
			}
		});

		action_no_net_layout = findViewById(R.id.action_no_net_layout);
		// The network state is read only here, and nothing in this class updates the banner
		// afterwards.
		if (NetUtils.isNetworkConnect(context)) {
			action_no_net_layout.setVisibility(View.GONE);
		} else {
			action_no_net_layout.setVisibility(View.VISIBLE);
		}
		action_no_net_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.netClicked();
				}
			}
		});
	}

	/**
	 * 旋转箭头
	 */
	@SuppressLint("NewApi")
	public void setRotation() {
		if (Utils.hasHoneycomb()) {
			if (!isRotate) {
				mycase_navarrow_img.setRotation(180);
				isRotate = true;
			} else {
				mycase_navarrow_img.setRotation(0);
				isRotate = false;
			}
		}
	}

	public void setOnAcceptListener(OnAcceptListener3 listener) {
		this.listener = listener;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		tx_tip.setText(title);
	}

	/**
	 * 设置中间箭头是否显示
	 * 
	 * @param visibility
	 */
	public void setMiddleImageVisible(int visibility) {
		mycase_navarrow_img.setVisibility(visibility);
	}

	/**
	 * 设置左侧按钮是否显示
	 * 
	 * @param visibility
	 */
	public void setLeftViewVisible(int visibility) {
		view_pre.setVisibility(visibility);
	}

	/**
	 * 设置右侧图片是否显示
	 * 
	 * @param visibility
	 */
	public void setRightImgVisible(int visibility) {
		right_btn.setVisibility(visibility);
	}

	/**
	 * 设置右侧按钮图片
	 * 
	 * @param id
	 */
	public void setRightBtnImage(int id) {
		// Clears the text so that only the background image shows.
		right_btn.setText(null);
		right_btn.setBackgroundResource(id);
	}

	/**
	 * 设置右侧按钮文字
	 */
	public void setRightBtnText(String text) {
		// A resource id of 0 removes the background, so only the text shows.
		right_btn.setBackgroundResource(0);
		right_btn.setText(text);
	}
	/**
	 * Returns whatever text the button shows now, so after setRightBtnImage it reflects the
	 * cleared text.
	 */
	public String getRightBtnTxt() {
		return right_btn.getText().toString();
	}
	public interface OnAcceptListener3 {
		public void acceptClicked();

		public void backClicked();

		public void middleClicked();

		public void netClicked();
	}
}
