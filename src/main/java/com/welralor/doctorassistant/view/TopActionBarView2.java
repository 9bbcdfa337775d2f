/*
 * A title bar view that inflates its own layout and shows a title, a back area, a next area and a
 * no-network banner. Clicks on these areas go to one OnAcceptListener2 set through
 * setOnAcceptListener, and clicks made before a listener is set are dropped. When the next area's
 * text is hidden, a click on it also starts spinning the next image, and the image keeps spinning
 * until stopAnimation is called. Callers change the title, visibility and images through the
 * setters.
 */
package com.welralor.doctorassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.util.DoctorApplication;
import com.welralor.doctorassistant.util.NetUtils;

/**
 * 单独控制单击事件
 */
public class TopActionBarView2 extends FrameLayout {

	TextView tx_tip;
	View view_next;
	TextView action_txt_next;
	ImageView action_img_pre;
	ImageView action_img_next;
	View view_pre;
	ImageView img_pre;

	OnAcceptListener2 listener;

	/**
	 * Holds the animation from the latest next click, or null if no spinning click has happened
	 * yet. stopAnimation reads it.
	 */
	Animation rotateAnimation;
	View action_no_net_layout;

	public TopActionBarView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.top_action_bar2, this, true);

		tx_tip = (TextView) findViewById(R.id.tx_tip);
		view_next = findViewById(R.id.action_next_view);
		action_txt_next = (TextView) findViewById(R.id.action_txt_next);
		action_img_pre = (ImageView) findViewById(R.id.action_img_pre);
		action_img_next = (ImageView) findViewById(R.id.action_img_next);
		// A click with no listener does nothing at all, including the animation.
		view_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Only INVISIBLE counts as the icon-only mode: text set to GONE or VISIBLE
					// gives a plain click with no spin.
					if (action_txt_next.getVisibility() == View.INVISIBLE) {
						// Each qualifying click loads a fresh animation and replaces the field, so
						// stopAnimation cancels only the most recent one. The animation starts
						// before the listener runs, so the spin is already showing while
						// acceptClicked does its work.
						rotateAnimation = AnimationUtils.loadAnimation(DoctorApplication.getInstance().getApplicationContext(), R.anim.rotation);
						rotateAnimation.setInterpolator(new LinearInterpolator());
						action_img_next.startAnimation(rotateAnimation);
					}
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
		// Checked once at construction; later network changes must go through
		// setNoNetlayoutVisible.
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
	 * Can be called before any click, because the null check skips cancel. clearAnimation still
	 * detaches whatever animation the image holds.
	 */
	public void stopAnimation() {
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		action_img_next.clearAnimation();
	}

	public void setOnAcceptListener(OnAcceptListener2 listener) {
		this.listener = listener;
	}

	/**
	 * 设置网络布局是否显示
	 * 
	 * @param visibility
	 */
	public void setNoNetlayoutVisible(int visibility) {
		action_no_net_layout.setVisibility(visibility);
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
	 * 设置左侧图片显示或者隐藏
	 * 
	 * @param visibility
	 */
	public void setLeftBtnVisible(int visibility) {
		view_pre.setVisibility(visibility);
	}

	/**
	 * 设置右侧按钮布局显示与否
	 * 
	 * @param visibility
	 */
	public void setNextBtnVisible(int visibility) {
		view_next.setVisibility(visibility);
	}
	
	/**
	 * Goes through the same click handler as a real tap, so it may start the spin and then calls
	 * acceptClicked, but only if a listener is set.
	 */
	public void setNextBtnAtion(){
		view_next.performClick();
	}

	/**
	 * 设置右侧按钮文字显示或隐藏
	 * 
	 * @param visibility
	 */
	public void setNextTextVisible(int visibility) {
		action_txt_next.setVisibility(visibility);
	}

	/**
	 * 右侧按钮设置为图片
	 * 
	 * @param resid
	 */
	public void setNextImg(int resid) {
		// Sets the background, not the image source, so any source drawable from the layout is
		// still drawn on top.
		action_img_next.setBackgroundResource(resid);

	}

	/**
	 * Has one callback for each clickable area: next, back and the no-network banner.
	 */
	public interface OnAcceptListener2 {
		public void acceptClicked();

		public void backClicked();
		
		public void netClicked();
	}
}
