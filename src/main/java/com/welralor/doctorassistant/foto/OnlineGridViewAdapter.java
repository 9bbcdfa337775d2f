/*
 * Lays out media as an Android list in which each section, keyed by a Bingcheng, takes one header
 * row followed by rows holding a fixed number of square thumbnails. The constructor works out how
 * many items fit across a row and the pixel width of each gap between them. getCount rebuilds
 * sectionRowsCount, and the position helpers walk that map to turn a flat list position into a
 * section and a row. The helpers need getCount to have filled the map for every section, because
 * unboxing a missing count throws. getView builds rows from item views separated by spacer views,
 * binds each item through FinalBitmap, and sends clicks on an item's image or icon to the
 * registered listener.
 */
package com.welralor.doctorassistant.foto;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.TCommUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The adapter is its own click listener for every bound image, and the ButtonViewHolder tag on the
 * clicked view tells which media was hit.
 */
public class OnlineGridViewAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = "SectionedGridViewAdapter";

	public static final int VIEW_TYPE_HEADER = 0;
	public static final int VIEW_TYPE_ROW = 1;
	public static final int MIN_SPACING = 10;
	private Button clickedBtn;
	private SparseBooleanArray idAnimations = new SparseBooleanArray();
	private int listItemRowWidth = -1;
	private int gridItemSize = -1;
	private int listViewHeight = -1;
	private int numberOfChildrenInRow = -1;
	/**
	 * Holds one width per gap, so entry i is the spacer between item i and item i+1; the array is
	 * one shorter than the number of items in a row.
	 */
	private int[] childrenSpacing = null;
	private int childSpacing = -1;
	private LinkedHashMap<Bingcheng, List<Media>> sectionInfos = null;
	/**
	 * Rows per section, not counting the header, rebuilt on every getCount call in the insertion
	 * order of sectionInfos.
	 */
	private LinkedHashMap<Bingcheng, Integer> sectionRowsCount = new LinkedHashMap<Bingcheng, Integer>();
	private Context mContext = null;
	private OnGridItemClickListener listener = null;
	private FinalBitmap mImageWorker;

	public static interface OnGridItemClickListener {
		public void onGridItemClicked(Media media, Bingcheng sectionName, int position);
	}

	public OnlineGridViewAdapter(Context context, LinkedHashMap<Bingcheng, List<Media>> sectionInfos, int listItemRowSize, int listViewHeight, int gridItemSquareSize, FinalBitmap imageWorker) {
		this.mContext = context;
		this.sectionInfos = sectionInfos;
		// The row margin is removed from both sides, so a 700 px row with a 10 px margin leaves
		// 680 px for items and gaps.
		listItemRowWidth = listItemRowSize - (getMargePixelSize() * 2);
		gridItemSize = gridItemSquareSize;
		this.listViewHeight = listViewHeight;
        	mImageWorker = imageWorker;

		if (gridItemSize > listItemRowWidth) throw new IllegalArgumentException("Griditem size cannot be greater that list item row size");

		// Example: row 663, item 100 gives 6 items with 63 left over. A zero remainder drops one
		// item, so some width is always left for gaps; a single item has no gap and stays.
		numberOfChildrenInRow = listItemRowWidth / gridItemSize;
		int remainder = listItemRowWidth % gridItemSize;
		if (remainder == 0 && numberOfChildrenInRow > 1) {
			numberOfChildrenInRow--;
			remainder = gridItemSize;
		}

		int numberOfGaps = 0;
		int toReduce = 0;
		// childSpacing starts at -1, so this runs at least once. The first pass removes nothing,
		// and each later pass hands the removed items' width back to the gaps. One item has no gap
		// to widen, so the loop ends there.
		while (childSpacing < MIN_SPACING) {
			// Example: 640 px with 100 px items first gives 6 items, 40 left over and 5 gaps of 8
			// px, which is below MIN_SPACING. The next pass leaves 5 items with 140 left over,
			// giving 4 gaps of 35 px.
			numberOfChildrenInRow -= toReduce;
			remainder += gridItemSize * toReduce;
			numberOfGaps = numberOfChildrenInRow - 1;
			childSpacing = numberOfGaps > 0 ? remainder / numberOfGaps : MIN_SPACING;
			toReduce++;
		}

		// Pixels that don't divide evenly go one each to the leading gaps, so the gaps add up to
		// the remainder exactly. For example, 63 over 5 gaps gives 12 each, and the first three
		// gaps get 13.
		int spacingRemainder = numberOfGaps > 0 ? remainder % numberOfGaps : 0;
		childrenSpacing = new int[numberOfGaps];
		int i;
		for (i = 0; i < numberOfGaps; i++) {
			childrenSpacing[i] = childSpacing;
		}

		for (i = 0; i < spacingRemainder; i++) {
			childrenSpacing[i]++;
		}
	}

	/**
	 * Each section adds one header plus ceil(items / perRow) rows. For example, 13 items at 5 per
	 * row give 3 rows, so that section adds 4 positions; an empty section adds only its header.
	 */
	public int getCount() {
		sectionRowsCount.clear();
		int count = sectionInfos.size();
		for (Bingcheng sectionName : sectionInfos.keySet()) {
			int sectionCount = sectionInfos.get(sectionName).size();

			int numberOfRows = sectionCount / numberOfChildrenInRow;
			if (sectionCount % numberOfChildrenInRow != 0) numberOfRows++;
			sectionRowsCount.put(sectionName, numberOfRows);

			count += numberOfRows;
		}

		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled convertView is reused as it stands, so getItemViewType must keep header and row
	 * views apart, or the casts and child lookups below would hit the wrong layout.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		boolean isSectionheader = isSectionHeader(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (isSectionheader) {
				view = inflater.inflate(R.layout.online_header, null);
			} else {
				view = inflater.inflate(R.layout.sectiongrid_list_row, null);
				LinearLayout rowPanel = (LinearLayout) view.findViewById(R.id.row_item);

				// Items and spacers alternate, so a row of n items has 2n-1 children and item k
				// sits at child index 2k.
				for (int i = 0; i < numberOfChildrenInRow; i++) {
					View child = inflater.inflate(R.layout.sectiongrid_data_item, null);
					rowPanel.addView(child, new LinearLayout.LayoutParams(gridItemSize, LinearLayout.LayoutParams.WRAP_CONTENT));
					if (i < numberOfChildrenInRow - 1) {
						View spaceItem = new View(mContext);
						rowPanel.addView(spaceItem, new LinearLayout.LayoutParams(childrenSpacing[i], rowPanel.getHeight()));
					}
				}
			}
		} else
			view = convertView;

		Bingcheng sectionName = whichSection(position);

		if (!isSectionheader) {
			LinearLayout rowPanel = (LinearLayout) view.findViewById(R.id.row_item);
			TextView reclist_item_time = (TextView)view.findViewById(R.id.reclist_item_time);
			// Every row gets the section's time, but only the section's last row shows it.
			reclist_item_time.setText(sectionName.getDtime());
			boolean isLastRowInSection = isLastRowInSection(position);
			int positionInSection = positionInSection(position);
			List<Media> medias = sectionInfos.get(sectionName);
			// positionInSection gives the row index within the section, with the header at -1 and
			// the first row at 0, so row 2 at 5 per row starts at media index 10.
			int cursorStartAt = numberOfChildrenInRow * (positionInSection);
			if(!isLastRowInSection){
				reclist_item_time.setVisibility(View.GONE);
			} else {
				reclist_item_time.setVisibility(View.VISIBLE);
			}
			// Visibility is reset to VISIBLE first because a recycled view may have had children
			// hidden when it last served as a section's final row. The cursor moves only on even,
			// item children.
			for (int i = 0; i < numberOfChildrenInRow * 2 - 1; i++) {
				View child = rowPanel.getChildAt(i);
				child.setVisibility(View.VISIBLE);
				if(i % 2 == 0){
					if (cursorStartAt > -1 && cursorStartAt < medias.size()) {
						Media info = medias.get(cursorStartAt);
						ImageView imgIcon = (ImageView)child.findViewById(R.id.labelgrid_item_icon);
						// A new holder is made for each bind; position is the list row position,
						// not the media index, and it is passed to the listener as is.
						ButtonViewHolder holder = new ButtonViewHolder();
						holder.sectionName = sectionName;
						holder.position = position;
						holder.parent = child;
						holder.media = info;
						imgIcon.setTag(holder);
						imgIcon.setOnClickListener(this);
						ImageView imageView = (ImageView) child.findViewById(R.id.data_item_image);
						if (mImageWorker != null && info != null){
							setImage(imageView, imgIcon, info, mImageWorker);
						}
						imageView.setTag(holder);
						imageView.setOnClickListener(this);
					}
					cursorStartAt++;
				}
			}

			// Example: 13 items at 5 per row leave 3 items in the last row. That is 2 gaps, so
			// children from index 5 onward become INVISIBLE and keep their width. When the count
			// is an exact multiple, the remainder is 0 and the whole row stays visible.
			if (isLastRowInSection) {
				int sectionCount = sectionInfos.get(sectionName).size();
				int childrenInLastRow = sectionCount % numberOfChildrenInRow;
				if (childrenInLastRow > 0) {
					int gaps = childrenInLastRow - 1;
					for (int i = childrenInLastRow + gaps; i < rowPanel.getChildCount(); i++) {
						View child = rowPanel.getChildAt(i);
						child.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			TextView tv = (TextView) view.findViewById(R.id.text);
			TextView tvheadTime = (TextView) view.findViewById(R.id.reclist_item_head_time);
			View reclist_item_head_line = view.findViewById(R.id.reclist_item_head_line);
			String title = sectionName.getSummary();
			tv.setText(title);
			tvheadTime.setText(sectionName.getDtime());

			// When TCommUtil.isNull accepts the summary, the whole header is set to GONE, but it
			// still takes its list position.
			if(TCommUtil.isNull(sectionName.getSummary())){
				tv.setVisibility(View.GONE);
				tvheadTime.setVisibility(View.GONE);
				reclist_item_head_line.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				// The header's time and divider appear only when the section's own media list from
				// getMediaList is empty.
				if(sectionName.getMediaList().size() > 0){
					tvheadTime.setVisibility(View.GONE);
					reclist_item_head_line.setVisibility(View.GONE);
				} else {
					tvheadTime.setVisibility(View.VISIBLE);
					reclist_item_head_line.setVisibility(View.VISIBLE);
				}
			}
		}

		return view;
	}

	/**
	 * Each section spans rows+1 positions. With sections of 3 and 1 rows the spans are 4 and 2, so
	 * positions 3 and 5 are last rows.
	 */
	private boolean isLastRowInSection(int position) {
		for (Bingcheng key : sectionInfos.keySet()) {
			// we add 1 to number of rows since we also count header as one
			// row in grid
			int size = sectionRowsCount.get(key) + 1;
			if (position == size - 1) return true;
			position -= size;
		}

		return false;
	}

	/**
	 * A header is offset 0 of a section's span; in the 4-and-2 example that is positions 0 and 4.
	 */
	private boolean isSectionHeader(int position) {
		for (Bingcheng key : sectionInfos.keySet()) {
			// we add 1 to number of rows since we also count header as one
			// row in grid
			int size = sectionRowsCount.get(key) + 1;
			if (position == 0) return true;
			position -= size;
		}

		return false;
	}

	/**
	 * Returns null for a position past the last section's span.
	 */
	private Bingcheng whichSection(int position) {
		for (Bingcheng key : sectionInfos.keySet()) {
			// we add 1 to number of rows since we also count header as one
			// row in grid
			int size = sectionRowsCount.get(key) + 1;
			if (position < size) return key;
			position -= size;
		}

		return null;
	}

	/**
	 * Subtracts the header, so position 5 in the 4-and-2 example is row 0 of the second section.
	 */
	private int positionInSection(int position) {
		for (Bingcheng key : sectionInfos.keySet()) {
			// we add 1 to number of rows since we also count header as one
			// row in grid
			int size = sectionRowsCount.get(key) + 1;
			if (position < size) return position - 1;
			position -= size;
		}

		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position leaves rows unselectable, so clicks come only through
		// the image listeners set in getView.
		return false;
	}

	private int getMargePixelSize() {
		return mContext.getResources().getDimensionPixelSize(R.dimen.online_listview_margin);
	}

	public int gapBetweenChildrenInRow() {
		return mContext.getResources().getDimensionPixelSize(R.dimen.online_image_btn_margin);
	}

	public void setItemListener(OnGridItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Both the image and its icon carry the same holder. Views without a holder, or clicks made
	 * before a listener is set, are ignored.
	 */
	public void onClick(View v) {
		if (v != null) {
			ButtonViewHolder holder = (ButtonViewHolder) v.getTag();
			if (listener != null && holder != null) {
				listener.onGridItemClicked(holder.media, holder.sectionName, holder.position);
			}
		}
	}

	public static class ButtonViewHolder {
		View parent;
		int position;
		Bingcheng sectionName;
		Media media;
	}

	/**
	 * The branch follows the media type string, and each loading branch tries a file under the
	 * media directory, then the path as given, then a remote URL. Type "4" uses the thumbnail name
	 * for all three tries. Type "2" checks weburl under the media directory but localurl as a
	 * plain path. Type "3" only sets fixed drawables and loads nothing.
	 */
	private void setImage(ImageView image, ImageView icon, Media media, FinalBitmap finalBitmap) {
		if (media.getType().equals("4")) {
			icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mycase_cell_vedio));
			File filelocal = new File(FileUtilss.getMediaDirFile(mContext), media.getThumpic());
			if(filelocal.exists()){
				finalBitmap.display(image, filelocal.getAbsolutePath(), icon);
			} else {
				File file = new File(media.getThumpic());
				if(file.exists()){
					finalBitmap.display(image, file.getAbsolutePath(), icon);
				} else {
					finalBitmap.display(image, "http://media.example/" + media.getThumpic());
				}
			}
		} else if (media.getType().equals("2")) {
			icon.setImageDrawable(null);
			File filelocal = new File(FileUtilss.getMediaDirFile(mContext), media.getWeburl());
			if(filelocal.exists()){
				finalBitmap.display(image, filelocal.getAbsolutePath(), icon);
			} else {
				File file = new File(media.getLocalurl());
				if(file.exists()){
					finalBitmap.display(image, file.getAbsolutePath(), icon);
				} else {
					finalBitmap.display(image, "http://media.example/" + media.getWeburl());
				}
			}
		} else if (media.getType().equals("3")) {
			image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_flag));
			icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mycase_cell_audio));
		}
	}


}
