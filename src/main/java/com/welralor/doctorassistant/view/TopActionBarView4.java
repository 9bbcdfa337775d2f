/*
 * A title bar with a title, a middle area holding an arrow image, an add image on the right, a
 * next area, a back area and a no-network banner. Both the add image and the next area report
 * acceptClicked. The back area reports cancelClicked. A middle click toggles the arrow between 0
 * and 180 degrees and then calls middleClicked, while setRotation toggles the same isRotate flag
 * without notifying the listener. The setters change the title, the visibility of parts, and the
 * left and right images.
 */
package com.welralor.doctorassistant.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.util.NetUtils;
import com.welralor.doctorassistant.util.Utils;

public class TopActionBarView4 extends FrameLayout {

	TextView tx_tip;
	View view_next;
	View view_middle;
	ImageView mycase_navarrow_img;
	ImageView action_pre_img;
	ImageView mycase_add_img;
	View view_pre;
	ImageView img_pre;

	OnAcceptListener4 listener;
	/**
	 * True while the arrow is at 180 degrees. It is flipped both by middle clicks and by
	 * setRotation, so mixing the two keeps them in step. For example, two clicks return the arrow
	 * to 0.
	 */
	boolean isRotate = false;
	View action_no_net_layout;

	public TopActionBarView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.top_action_bar4, this, true);

		tx_tip = (TextView) findViewById(R.id.tx_tip);
		mycase_navarrow_img = (ImageView) findViewById(R.id.mycase_navarrow_img);
		action_pre_img = (ImageView) findViewById(R.id.action_pre_img);
		mycase_add_img = (ImageView) findViewById(R.id.mycase_add_img);
		mycase_add_img.setOnClickListener(new OnClickListener() {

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
				// On versions before Honeycomb, setRotation is unavailable, so the arrow and the
				// flag are left alone while middleClicked still fires.
				if (Utils.hasHoneycomb()) {
					if (!isRotate) {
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
					// In this bar the back area reports a cancel rather than a back event.
					listener.cancelClicked();
				}
			}
		});

		action_no_net_layout = findViewById(R.id.action_no_net_layout);
		// The banner visibility is decided once, at construction, from the current network state.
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

	public void setOnAcceptListener(OnAcceptListener4 listener) {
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
		mycase_add_img.setVisibility(visibility);
	}

	/**
	 * 设置右侧按钮图片
	 * 
	 * @param id
	 */
	public void setRightBtnImage(int id) {
		// Sets the background, so any source drawable set in the layout still shows over it.
		mycase_add_img.setBackgroundResource(id);
	}
	/**
	 * 设置左侧按钮图片
	 * 
	 * @param id
	 */
	public void setLeftBtnImage(int id) {
		// Changes the left image's background, while clicks are still taken by the enclosing back
		// area.
		action_pre_img.setBackgroundResource(id);
	}
	public interface OnAcceptListener4 {
		public void acceptClicked();

		public void cancelClicked();

		public void middleClicked();

		public void netClicked();
	}
}
