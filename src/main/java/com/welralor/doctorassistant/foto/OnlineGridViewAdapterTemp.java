/*
 * Lays out a list of sections (Bingcheng) as rows of square media cells, one header row per
 * section followed by as many fixed-width grid rows as its media list needs, for a ListView. The
 * constructor fixes the column count and the per-gap spacing once, from the row width and cell
 * size. getCount rebuilds sectionRowsCount, and the four position helpers walk that map to turn a
 * flat list position into a section, header flag or row index, so getCount must run before getView
 * or getItemViewType. getView binds each cell's media through setImage, and it tags views with
 * ButtonViewHolder so that the click and long-click handlers can report media, section and
 * position to the OnGridItemClickListener.
 */
package com.welralor.doctorassistant.foto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.TCommUtil;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * The adapter is its own click and long-click listener for every header, row and cell view it
 * binds; each view's ButtonViewHolder tag tells the handlers which one was hit.
 */
public class OnlineGridViewAdapterTemp extends BaseAdapter implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Receives clicks forwarded by onClick and onLongClick; media is null when the header or the
	 * row background was hit rather than a cell image.
	 */
	public static interface OnGridItemClickListener {
		public void onGridItemClicked(Media media, Bingcheng sectionName,
				int position);

		public void onLongItemClicked(Media media, Bingcheng sectionName,
				int position);
	}

	/**
	 * Tag payload set on clickable views in getView; parent is the cell view for cell images and
	 * null for headers and rows.
	 */
	public static class ButtonViewHolder {
		Bingcheng sectionName;
		int position;
		Media media;
		View parent;

	}

	/**
	 * Returned by getItemViewType so the ListView recycles header views only as headers and row
	 * views only as rows, since the two inflate different layouts.
	 */
	public static final int VIEW_TYPE_HEADER = 0;
	public static final int VIEW_TYPE_ROW = 1;
	/**
	 * Lower bound in pixels for the gap between cells; the constructor drops columns until the
	 * gaps reach it.
	 */
	public static final int MIN_SPACING = 10;

	/**
	 * Row width in pixels after subtracting the list margin on both sides; every layout number
	 * below is derived from it.
	 */
	private int listItemRowWidth = -1;
	private int gridItemSize = -1;
	/**
	 * Columns per row, fixed in the constructor and used both to build row views and to split
	 * media lists into rows.
	 */
	private int numberOfChildrenInRow = -1;
	/**
	 * One width per gap between adjacent cells, numberOfChildrenInRow - 1 entries; the leftover
	 * pixels are spread as +1 over the first gaps.
	 */
	private int[] childrenSpacing = null;
	private int childSpacing = -1;

	private List<Bingcheng> sectionInfos = null; // sections
	/**
	 * Section to grid-row count, excluding the header; refilled on every getCount call, and its
	 * insertion order matches sectionInfos.
	 */
	private LinkedHashMap<Bingcheng, Integer> sectionRowsCount = new LinkedHashMap<Bingcheng, Integer>();

	private Context mContext = null;
	private FinalBitmap mImageWorker;
	private OnGridItemClickListener listener = null;

	/**
	 * All layout math runs here once, so a change in screen width needs a new adapter.
	 */
	public OnlineGridViewAdapterTemp(Context context,
			List<Bingcheng> sectionInfos, int listItemRowSize,
			int listViewHeight, int gridItemSquareSize, FinalBitmap imageWorker) {
		super();
		this.mContext = context;
		this.sectionInfos = sectionInfos;
		// calculate listitem padding
		listItemRowWidth = listItemRowSize - getMargePixelSize() * 2;

		this.gridItemSize = gridItemSquareSize;
		this.mImageWorker = imageWorker;
		// Checked before the division below so that at least one cell fits in the row.
		if (gridItemSize > listItemRowWidth) {
			throw new IllegalArgumentException(
					"Griditem size cannot be greater that list item row size");
		}
		// Falls back to 3 columns when the division yields zero or less.
		numberOfChildrenInRow = listItemRowWidth / gridItemSize;
		if (numberOfChildrenInRow <= 0)
			numberOfChildrenInRow = 3;
		// calculate gap size
		int remainder = listItemRowWidth % gridItemSize;
		// An exact fit would leave no room for gaps, so one cell is dropped and its width becomes
		// the gap space. Example: 600 / 200 gives 3 cells, then 2 cells with 200 px left over. A
		// single cell has no gap and stays.
		if (remainder == 0 && numberOfChildrenInRow > 1) {
			numberOfChildrenInRow--;
			remainder = gridItemSize;
		}

		int numOfGaps = 0;
		int toReduce = 0;
		// childSpacing starts at -1, so this runs at least once, and the first pass (toReduce 0)
		// keeps the current count. Each later pass removes toReduce more cells (1, then 2, ...)
		// and gives their width to the gaps. Example: width 610, cell 200 gives 3 cells, remainder
		// 10, spacing 5; the next pass gives 2 cells, remainder 210 and one gap of 210. One cell
		// has no gap to widen, so the loop ends there.
		while (childSpacing < MIN_SPACING) {
			numberOfChildrenInRow = numberOfChildrenInRow - toReduce;
			remainder += gridItemSize * toReduce;
			numOfGaps = numberOfChildrenInRow - 1; // calculate number of gaps
			childSpacing = numOfGaps > 0 ? remainder / numOfGaps : MIN_SPACING;
			toReduce++;
		}
		// Pixels that do not divide evenly go one each to the first gaps. Example: remainder 51
		// over 2 gaps gives a spacing of 25 and one spare pixel, so the array is [26, 25].
		int spacingRemainder = numOfGaps > 0 ? remainder % numOfGaps : 0;
		childrenSpacing = new int[numOfGaps];
		int i = 0;
		for (i = 0; i < numOfGaps; i++) {
			childrenSpacing[i] = childSpacing;
		}
		for (i = 0; i < spacingRemainder; i++) {
			childrenSpacing[i]++;
		}
	}

	@Override
	public int getCount() {
		// Each section takes one header position plus ceil(media / columns) row positions.
		// Example: 7 media with 3 columns gives 2 + 1 = 3 rows, so 4 positions in total for that
		// section.
		sectionRowsCount.clear();
		int count = sectionInfos.size();
		int sectionCount = 0;
		int numberOfRows = 0;
		for (Bingcheng sectionName : sectionInfos) {
			sectionCount = sectionName.getMediaList().size();
			numberOfRows = sectionCount / numberOfChildrenInRow;
			if (sectionCount % numberOfChildrenInRow != 0)
				numberOfRows++;
			sectionRowsCount.put(sectionName, numberOfRows);
			count += numberOfRows;
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// if currentView is null inflate it
		View currentView = convertView;
		final Bingcheng bingcheng;
		final boolean isSectionheader = isSectionHeader(position);

		// A recycled convertView already has the right structure, because getItemViewType keeps
		// header and row views apart; only fresh row views get their cells and spacers built.
		if (currentView == null) {

			LayoutInflater viewInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (isSectionheader) {
				currentView = viewInflater.inflate(R.layout.online_header,
						null);

			} else {

				currentView = viewInflater.inflate(
						R.layout.sectiongrid_list_row, null);

				LinearLayout rowPanel = (LinearLayout) currentView
						.findViewById(R.id.row_item);
				View gridItem, spaceItem;
				LinearLayout.LayoutParams spaceItemParams, gridItemParams;
				// Children alternate cell, spacer, cell, ..., so cell k sits at child index 2k and
				// a row has 2n - 1 children; the binding loop and the last-row hiding both rely on
				// this order.
				for (int i = 0; i < numberOfChildrenInRow; i++) {

					gridItem = viewInflater.inflate(
							R.layout.sectiongrid_data_item, null);
					// add actual child with proper size
					gridItemParams = new LinearLayout.LayoutParams(gridItemSize,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					rowPanel.addView(gridItem, gridItemParams);

					if (i < (numberOfChildrenInRow - 1)) {
						spaceItem = new View(mContext);
						spaceItemParams = new LinearLayout.LayoutParams(
								childrenSpacing[i], rowPanel.getHeight());
						rowPanel.addView(spaceItem, spaceItemParams);
					}
				}
			}
		}

		bingcheng = whichSection(position);
		if (!isSectionheader) {
			LinearLayout ll = (LinearLayout) currentView;
			LinearLayout rowPanel = (LinearLayout) currentView
					.findViewById(R.id.row_item);

			// The row background gets a holder without media, so a click or long-click on the row
			// itself reports only the section and position.
			ButtonViewHolder holderBingcheng = new ButtonViewHolder();

			holderBingcheng.sectionName = bingcheng;
			holderBingcheng.position = position;
			holderBingcheng.parent = null;
			holderBingcheng.media = null;

			ll.setTag(holderBingcheng);
			ll.setOnClickListener(this);
			ll.setOnLongClickListener(this);
			
			TextView reclist_item_time=(TextView) ll.findViewById(R.id.reclist_item_time);
			View reclist_item_line=ll.findViewById(R.id.reclist_item_line);
			final CheckBox reclist_item_xuanze_chk=(CheckBox) ll.findViewById(R.id.reclist_item_xuanze_chk);
			// Writes the choice into col5 of the section as "1" or "0". The listener is attached
			// before setChecked below, so restoring the state calls it and writes the same value
			// back.
			reclist_item_xuanze_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton arg0,
						boolean isCheck) {
						if(isCheck){
							bingcheng.setCol5("1");
						}else {
							bingcheng.setCol5("0");
						}
				}});
			// When TCommUtil.isNull reports the date line, the time comes from getDtime; otherwise
			// the date line is read as seconds and multiplied by 1000 for Date, so "1000" becomes
			// 1,000,000 ms.
			if(TCommUtil.isNull(bingcheng.getDateLine())){
				reclist_item_time.setText(TCommUtil.getBingliMyTime(TCommUtil.getDate(bingcheng.getDtime())));
			}else{
				reclist_item_time.setText(TCommUtil.getBingliMyTime(new Date(Long.parseLong(bingcheng.getDateLine())*1000)));
			}
			final boolean isLastRowInSection = isLastRowInSection(position);
			int posInSection = positionInSection(position);
			List<Media> mediaList = bingcheng.getMediaList();
			// Index in the media list of this row's first cell. Example: with 3 columns the second
			// row of a section (posInSection 1) starts at media index 3.
			int cursorStartAt = posInSection * numberOfChildrenInRow;
			
			// The time and divider show only under a section's last row, so a multi-row section
			// gets a single footer.
			if(!isLastRowInSection){
				reclist_item_time.setVisibility(View.GONE);
				reclist_item_line.setVisibility(View.GONE);
			}else{
				reclist_item_time.setVisibility(View.VISIBLE);
				reclist_item_line.setVisibility(View.VISIBLE);
			
			}
			// The checkbox shows only when col5 holds a value, and only on the last row; INVISIBLE
			// on other rows keeps the row layout the same width.
			if(TCommUtil.isNull(bingcheng.getCol5())){
				reclist_item_xuanze_chk.setVisibility(View.GONE);
			}else{
				if(!isLastRowInSection){
					reclist_item_xuanze_chk.setVisibility(View.INVISIBLE);
				}else {
					reclist_item_xuanze_chk.setVisibility(View.VISIBLE);
				}
				if(bingcheng.getCol5().equals("1")){
					reclist_item_xuanze_chk.setChecked(true);
				}else {
					reclist_item_xuanze_chk.setChecked(false);
				}
			}
			
			// Every child is made visible first, because a recycled row may have had trailing
			// cells hidden by an earlier last-row binding; odd indices are spacers and do not
			// advance cursorStartAt.
			for (int i = 0; i < numberOfChildrenInRow * 2-1; i++) {

				View child = rowPanel.getChildAt(i);
				child.setVisibility(View.VISIBLE);
				if (i % 2 != 0)
					continue;// gaps will be alternate
				// child
				if (cursorStartAt > -1 && cursorStartAt < mediaList.size()) {

					Media info = mediaList.get(cursorStartAt);
					ImageView imgIcon = (ImageView) child
							.findViewById(R.id.labelgrid_item_icon);
					ButtonViewHolder holder = new ButtonViewHolder();
					holder.sectionName = bingcheng;
					holder.position = position;
					holder.parent = child;
					holder.media = info;
					// Both the icon and the image carry the holder, so a click on either reports
					// this media; setImage's download callback also reads the image's tag to check
					// that the cell still shows this media.
					imgIcon.setTag(holder);
					imgIcon.setOnClickListener(this);
					ImageView imageView = (ImageView) child
							.findViewById(R.id.data_item_image);
					if (mImageWorker != null && info != null) {
						setImage(imageView, imgIcon, info, mImageWorker);

					}
					imageView.setTag(holder);
					imageView.setOnClickListener(this);

				}
				cursorStartAt++;
			}

			// incase its last row, make extra padding as invisible
			if (isLastRowInSection) {
				// Hides the cells past the end of a partly filled last row, and the spacers
				// between them. Example: 7 media in 3 columns leaves 1 cell, so 2 * 1 - 1 = 1
				// child is kept and indices 1 to 4 become INVISIBLE. A full last row (remainder 0)
				// hides nothing.
				int sectionItems = bingcheng.getMediaList().size();
				int lastRowChildren = sectionItems % numberOfChildrenInRow;// no
																		// of
																		// views
																		// to
																		// show
				if (lastRowChildren > 0) {
					lastRowChildren = (lastRowChildren + (lastRowChildren - 1));// contains
																				// gaps
					for (int i = lastRowChildren; i < rowPanel.getChildCount(); i++) {
						View child = rowPanel.getChildAt(i);
						child.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			TextView tv, tvheadTime;
			View reclist_item_head_img, reclist_item_head_line, row_head_bottom;
			final CheckBox reclist_item_xuanze_chk;
			tv = (TextView) currentView.findViewById(R.id.text);
			tvheadTime = (TextView) currentView
					.findViewById(R.id.reclist_item_head_time);
			reclist_item_head_line = currentView
					.findViewById(R.id.reclist_item_head_line);
			row_head_bottom=currentView.findViewById(R.id.row_head_bottom);
			reclist_item_head_img = currentView
					.findViewById(R.id.reclist_item_head_img);
			reclist_item_head_img.setVisibility(View.GONE);
			reclist_item_xuanze_chk=(CheckBox) currentView.findViewById(R.id.reclist_item_xuanze_chk);
			// Same col5 binding as on grid rows; it is shown here only when the section has no
			// media rows to carry it.
			reclist_item_xuanze_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton arg0,
						boolean isCheck) {
					if(isCheck){
						bingcheng.setCol5("1");
					}else {
						bingcheng.setCol5("0");
					}
				}});
			String title = bingcheng.getSummary();
			tv.setText(title);
			if(TCommUtil.isNull(bingcheng.getDateLine())){
				tvheadTime.setText(TCommUtil.getBingliMyTime(TCommUtil.getDate(bingcheng.getDtime())));
			}else{
				tvheadTime.setText(TCommUtil.getBingliMyTime(new Date(Long.parseLong(bingcheng.getDateLine())*1000)));
			}
			// A section whose summary TCommUtil.isNull reports is hidden entirely, although its
			// grid rows are still bound.
			if (TCommUtil.isNull(bingcheng.getSummary())) {
				tv.setVisibility(View.GONE);// hide header view if it is empty.
				tvheadTime.setVisibility(View.GONE);
				row_head_bottom.setVisibility(View.GONE);
				reclist_item_head_line.setVisibility(View.GONE);
				currentView.setVisibility(View.GONE);
				reclist_item_xuanze_chk.setVisibility(View.GONE);
			} else {
				currentView.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);// make visible header for rest
				// A section with media defers its time, divider and checkbox to its last grid row,
				// so the header only keeps a place for the checkbox (INVISIBLE) when col5 is set.
				if(bingcheng.getMediaList().size()>0){
					tvheadTime.setVisibility(View.GONE);
					row_head_bottom.setVisibility(View.GONE);
					reclist_item_head_line.setVisibility(View.GONE);
					if(TCommUtil.isNull(bingcheng.getCol5())){
						reclist_item_xuanze_chk.setVisibility(View.GONE);
					}else {
						reclist_item_xuanze_chk.setVisibility(View.INVISIBLE);
					}
				}else{
					row_head_bottom.setVisibility(View.VISIBLE);
					tvheadTime.setVisibility(View.VISIBLE);
					reclist_item_head_line.setVisibility(View.VISIBLE);
					if(TCommUtil.isNull(bingcheng.getCol5())){
						reclist_item_xuanze_chk.setVisibility(View.GONE);
					}else {
						reclist_item_xuanze_chk.setVisibility(View.VISIBLE);
						if(bingcheng.getCol5().equals("1")){
							reclist_item_xuanze_chk.setChecked(true);
						}else {
							reclist_item_xuanze_chk.setChecked(false);
						}
					}
				}
			}
			// Header clicks report the section with null media, the same as a click on a row
			// background.
			ButtonViewHolder holderBingcheng = new ButtonViewHolder();

			holderBingcheng.sectionName = bingcheng;
			holderBingcheng.position = position;
			holderBingcheng.parent = null;
			holderBingcheng.media = null;

			currentView.setTag(holderBingcheng);
			currentView.setOnClickListener(this);
			currentView.setOnLongClickListener(this);
		}

		return currentView;
	}

	/**
	 * True when the position is the final row of its section, at offset rowCount within a block of
	 * rowCount + 1 positions. Example: a section with 2 rows at the start spans 0 to 2, and
	 * position 2 is its last row.
	 */
	private boolean isLastRowInSection(int position) {

		int initialPos = position;
		for (Bingcheng sectionName : sectionInfos) {
			int count = sectionRowsCount.get(sectionName) + 1;

			if (initialPos == (count - 1))
				return true;
			initialPos -= count;
		}
		return false;
	}

	/**
	 * True when the position lands on offset 0 of a section block; each pass subtracts one block
	 * of header plus rows.
	 */
	private boolean isSectionHeader(int position) {
		int initialPos = position;
		for (Bingcheng sectionName : sectionInfos) {
			int count = sectionRowsCount.get(sectionName) + 1;

			if (initialPos == 0)
				return true;
			initialPos -= count;
		}
		return false;
	}

	/**
	 * Subtracts whole section blocks until the position falls inside one. Example: block sizes 3
	 * and 2 map position 4 to the second section; past the end it returns null.
	 */
	private Bingcheng whichSection(int position) {
		int initialPos = position;
		for (Bingcheng sectionName : sectionInfos) {
			int count = sectionRowsCount.get(sectionName) + 1;
			if (initialPos < count) {
				return sectionName;
			}
			initialPos -= count;
		}
		return null;
	}

	/**
	 * Row index within the section, with the header counting as -1. Example: block sizes 3 and 2
	 * map position 4 to offset 1, so row 0 of the second section.
	 */
	private int positionInSection(int position) {
		int initialPos = position;
		for (Bingcheng sectionName : sectionInfos) {
			int count = sectionRowsCount.get(sectionName) + 1;
			if (initialPos < count) {
				return (initialPos - 1);
			}
			initialPos -= count;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Header and row layouts differ, so this split keeps a header view from being recycled
		// into a row and the reverse.
		return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
	}

	/**
	 * disabling rows
	 * 
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// The list's own item selection is turned off; interaction goes only through the click
		// listeners that getView sets on each view.
		return false;
	}

	/**
	 * margin for list item {@link getView()} method
	 */
	private int getMargePixelSize() {
		// Subtracted twice in the constructor, once for each side of the row.
		return mContext.getResources().getDimensionPixelSize(
				R.dimen.online_listview_margin);
	}

	/**
	 * get gap between children
	 */
	public int gapBetweenChildrenInRow() {
		return mContext.getResources().getDimensionPixelSize(
				R.dimen.online_image_btn_margin);
	}

	public void setItemListener(OnGridItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Cells report their media; headers and row backgrounds report null media. Views without a
	 * holder tag are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			ButtonViewHolder data = (ButtonViewHolder) v.getTag();
			if (listener != null && data != null)
				listener.onGridItemClicked(data.media, data.sectionName,
						data.position);
		}
	}

	/**
	 *
	 * @param image the view showing the media picture
	 * @param icon the small icon like the play for video and audio
	 * @param media the media to show
	 * @param finalBitmap the class to handle the picture.
	 */
	private void setImage(final ImageView image,final ImageView icon, final Media media,
			final FinalBitmap finalBitmap) {
		// Type "4" shows the mycase_cell_vedio icon over a thumbnail, looked for in three places
		// in turn: a file named by getThumpic in the media directory, then the local URL with
		// ".mp4" replaced by ".jpg", then a download.
		if (media.getType().equals("4")) {// 视频
			// 先拿缩略图
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.mycase_cell_vedio));
			
			
			// The download below writes to this same path, so after one success the first
			// existence check finds the thumbnail and no further download is made.
			final File filelocal = new File(
					FileUtilss.getMediaDirFile(mContext),
					media.getThumpic());
			
			if (filelocal.exists()) {
				finalBitmap.display(image, filelocal.getAbsolutePath(),
						icon);
			
				
			}else{
				//判断本地文件是否已经删除，如果删除，自动下载。
				
				File file = new File(media.getLocalurl().replace(".mp4", ".jpg"));
				
				// Falls back to a .jpg beside the local file when the cached thumbnail is absent.
				if (file.exists()) {
					finalBitmap.display(image, file.getAbsolutePath(),
							icon);
				
					
				}else {
					// A new FinalHttp per missing thumbnail; the callbacks may fire after the cell
					// has been recycled for other media, hence the tag checks below.
					FinalHttp finalHttp = new FinalHttp();
					finalHttp.download("http://media.example/"+media.getThumpic(),
							filelocal.getAbsolutePath(), new AjaxCallBack<File>(){
						

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							// Only while the cell still shows this media.
							if (((ButtonViewHolder) image.getTag()).media == media) {
								// The drawable is created straight from the downloaded file, not
								// through FinalBitmap.
								image.setImageDrawable(Drawable.createFromPath(filelocal.getAbsolutePath()));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// On a failed download, FinalBitmap is given the remote thumbnail
							// address to load instead, again only if the cell still holds this
							// media.
							if (((ButtonViewHolder) image.getTag()).media == media) {
								finalBitmap.display(
								image,"http://media.example/" + media.getThumpic());
							}
						}
						
					});
				
				}
				
			}
			
		} else if (media.getType().equals("2")) {
			// Type "2" hides the overlay icon and looks for the picture named by getWeburl in the
			// media directory, then at the local URL, and finally loads it from the remote
			// address.
			icon.setImageDrawable(null);
			icon.setVisibility(View.GONE);
			final File filelocal = new File(
					FileUtilss.getMediaDirFile(mContext), media.getWeburl());
			if (filelocal.exists()) {
				// file存在的时候直接取，不用重新取
				finalBitmap.display(image, filelocal.getAbsolutePath(),
						icon);
			} else {
				File file = new File(media.getLocalurl());
				if (file.exists()) {
					finalBitmap
							.display(image, file.getAbsolutePath(), icon);
				} else {
					finalBitmap.display(image,"http://media.example/" + media.getWeburl());
				}
			}
			
		} else if (media.getType().equals("3")) {
			// Type "3" uses two fixed drawables, audio_flag and mycase_cell_audio, and loads no
			// file; any other type leaves the views as they were.
			icon.setVisibility(View.VISIBLE);
			image.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.audio_flag));// 相当于设置背景图片
			icon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.mycase_cell_audio));
		}
		
	}

	/**
	 * Mirrors onClick but sends onLongItemClicked, with the same null-media meaning for headers
	 * and row backgrounds.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v != null) {
			ButtonViewHolder data = (ButtonViewHolder) v.getTag();
			if (listener != null && data != null)
				listener.onLongItemClicked(data.media, data.sectionName,
						data.position);
		}
		// The long click is consumed, so no normal click follows when the press is released.
		return true;
	}

}
