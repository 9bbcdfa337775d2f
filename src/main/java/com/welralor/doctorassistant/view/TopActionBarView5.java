/*
 * A title bar with a title, a back area and a checkbox on the right. Each change of the checkbox
 * state is passed to OnAcceptListener5 as acceptClicked with the new state, and back clicks are
 * passed as backClicked. Unlike the other bars, it has no network banner.
 */
package com.welralor.doctorassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;

public class TopActionBarView5 extends FrameLayout {

	TextView tx_tip;
	View view_next;
	CheckBox txt_next;
	ImageView img_pre;
	View view_pre;

	OnAcceptListener5 listener;

	public TopActionBarView5(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.top_action_bar5, this, true);

		tx_tip = (TextView) findViewById(R.id.tx_tip);
		txt_next = (CheckBox) findViewById(R.id.action_txt_login);
		// CompoundButton calls this only when the state really changes, whether from a tap or from
		// setRightCheck. Setting the same state again sends nothing.
		txt_next.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (listener != null) {
					listener.acceptClicked(isChecked);
				}
			}
		});
		img_pre = (ImageView) findViewById(R.id.action_pre_img);
		view_pre = findViewById(R.id.action_pre_view);
		view_pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.backClicked();
				}
			}
		});
	}

	public void setOnAcceptListener(OnAcceptListener5 listener) {
		this.listener = listener;
	}

	public void setMiddleTitle(String text) {
		tx_tip.setText(text);
	}

	/**
	 * 设置左侧图片显示或者隐藏
	 * @param visibility
	 */
	public void setLeftBtnVisible(int visibility) {
		// Acts on the image inside the back area, so the area itself stays in place and keeps its
		// click listener.
		img_pre.setVisibility(visibility);
	}

	/**
	 * 设置左侧按钮可点
	 * @param enable
	 */
	public void setLeftBtnEnable(boolean enable) {
		// Only the image's enabled state changes, because the back click listener is attached to
		// view_pre.
		img_pre.setEnabled(enable);
	}
	/**
	 * 设置checkbox是否选中
	 * @param isCheck
	 */
	public void setRightCheck(boolean isCheck) {
		// Turning the box from unchecked to checked here reaches the listener as
		// acceptClicked(true), just as a tap would.
		txt_next.setChecked(isCheck);
	}

	public interface OnAcceptListener5 {
		public void acceptClicked(boolean isCheck);

		public void backClicked();
	}

}
