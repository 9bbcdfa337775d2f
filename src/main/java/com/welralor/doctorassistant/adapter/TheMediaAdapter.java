package com.welralor.doctorassistant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welralor.doctorassistant.view.MediaFragment;

import java.util.ArrayList;

/**
 * 媒体浏览的页面适配器: one MediaFragment a page, straight from the caller's list.
 */
public class TheMediaAdapter extends FragmentStatePagerAdapter {
	private ArrayList<MediaFragment> fragments;

	public TheMediaAdapter(FragmentManager fm, ArrayList<MediaFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	// 删除后刷新: every page is built again from the list, so a deleted page goes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
