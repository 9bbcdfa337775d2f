/*
 * Grid adapter over a shared list of ImageItem. Each cell shows a scaled bitmap of the item's path
 * and a check box that mirrors the item's check flag. Ticking the box writes back into that same
 * ImageItem and reports the new count of checked items. Tapping the picture hands the whole list
 * and the tapped position to the listener. Because the check state lives in the items,
 * getSelectItems and every other holder of the list see the same choices.
 */
package com.welralor.doctorassistant.imagescan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the pictures of one folder. The check box chooses a picture, the picture opens the
 * preview; both go to the OnSelectedPicListener.
 */
public class ChildAdapter extends BaseAdapter {
	private List<ImageItem> imageItems;
	private LayoutInflater layoutInflater;
	/**
	 * Needs to be set before any cell is clicked, because both click handlers call it directly.
	 */
	private OnSelectedPicListener onSelectedPicListener;

	public interface OnSelectedPicListener {
		/**
		 * Receives the number of checked pictures as a decimal string, for example "3" after a
		 * third box is ticked.
		 */
		public void selectPic(String num);

		/**
		 * Receives the full backing list and the tapped index, so the receiver can page through
		 * every picture of the folder.
		 */
		public void selectPic(List<ImageItem> imageItems, int position);
	}

	public void setOnSelectedPicListener(OnSelectedPicListener onSelectedPicListener) {
		this.onSelectedPicListener = onSelectedPicListener;
	}

	public ChildAdapter(Context context, List<ImageItem> imageItems, GridView gridView) {
		// The list is kept by reference, so check changes made here and by the caller are seen on
		// both sides.
		this.imageItems = imageItems;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return imageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.grid_child_item, null);
		ImageView child_image = (ImageView) view.findViewById(R.id.child_image);
		final CheckBox child_checkbox = (CheckBox) view.findViewById(R.id.child_checkbox);
		final ImageItem imageItem = imageItems.get(position);
		child_image.setImageBitmap(TCommUtil.loadScaleBitmap(imageItem.getPath(), 5));
		child_checkbox.setChecked(imageItem.isCheck());
		child_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is updated first so that the getSelectItems call on the next line
				// already counts this change.
				imageItem.setCheck(child_checkbox.isChecked());
				onSelectedPicListener.selectPic(getSelectItems().size() + "");
			}
		});
		child_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectedPicListener.selectPic(imageItems, position);
			}
		});
		return view;
	}

	/**
	 * The paths of the checked pictures, in grid order.
	 */
	public ArrayList<String> getSelectItems() {
		// Recomputed on each call by scanning every item; the result is empty when nothing is
		// checked.
		ArrayList<String> paths = new ArrayList<String>();
		for (ImageItem imageItem : imageItems) {
			if (imageItem.isCheck()) {
				paths.add(imageItem.getPath());
			}
		}
		return paths;
	}
}
