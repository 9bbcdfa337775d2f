/*
 * Feeds an Android list in which each Bingcheng section becomes one header row followed by rows of
 * fixed-width media cells, so a single list shows a sectioned grid. The constructor fixes how many
 * cells fit in a row and the pixel gaps between them. getCount then recomputes each section's row
 * count into sectionRowsCount. Every position lookup (header, first or last row, section, row
 * index) walks that map in sectionInfos order, so getCount must run before getView. getView
 * inflates or recycles a header or row view, binds section text and media thumbnails through
 * setImage, and tags clickable views with ButtonViewHolder objects. onClick and onLongClick read
 * those tags and pass media, section and position on to the registered OnGridItemClickListener.
 */
package com.welralor.doctorassistant.foto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Bingcheng;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.TCommUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 在线标签Adapter,使用convertView
 *
 */
public class MainOnlineGridViewAdapterTemp extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Smallest gap in pixels the constructor accepts between two cells; it drops cells from a
         * row until the spare width per cell reaches this.
         */
        public static final int MIN_SPACING = 10;
        /**
         * Returned by getItemViewType so that ListView never recycles a header view as a row view
         * or the reverse; getViewTypeCount reports these two types.
         */
        public static final int VIEW_TYPE_HEADER = 0;
        public static final int VIEW_TYPE_ROW = 1;
        //listItem宽度
        private int listItemRowWidth=-1;
        //grid每个单元的宽度
        private int gridItemSize=-1;
        //每行最多放多少个
        private int numberOfChildrenInRow=-1;
        //每个单元的margin
        private int[] childrenSpacing=null;
        /**
         * Starts at -1, below MIN_SPACING, so the constructor's spacing loop always runs at least
         * once.
         */
        private int childSpacing = -1;
        //Sectionhead
        private List<Bingcheng> sectionInfos=null;
        //记录每个section中行的个数
        private LinkedHashMap<Bingcheng, Integer> sectionRowsCount=new LinkedHashMap<Bingcheng, Integer>();
        private Context mContext = null;
		/**
		 * Image loader handed to setImage; when it is null, cells are still tagged and clickable
		 * but get no image.
		 */
		private FinalBitmap rImageWorker;
       /**
        *
        * @param context
        * @param sectionInfos Section数据
        * @param listItemRowSize 一行宽度
        * @param listViewHeight listViewHeight
        * @param gridItemSquareSize grid的每个单元宽度-高度
        * @param finalBitmap
        */
        public MainOnlineGridViewAdapterTemp(Context context, List<Bingcheng> sectionInfos, int listItemRowSize, int
                        listViewHeight, int gridItemSquareSize, FinalBitmap finalBitmap) {
                // mContext is set first because getMargePixelSize reads resources through it
                // before the row width is reduced by the margin on both sides.
                mContext = context;
                this.sectionInfos=sectionInfos;
                //左右边际
                this.listItemRowWidth=listItemRowSize-2*getMargePixelSize();
                gridItemSize=gridItemSquareSize;
                rImageWorker=finalBitmap;
 
                // Starts from how many whole cells fit and then keeps one fewer; a result of 0
                // (cell wider than the row) is first raised to 2 so the decrement leaves 1.
                // Example: width 720 and cell 200 give 3, then 2.
                numberOfChildrenInRow=listItemRowWidth/gridItemSize;
                if(numberOfChildrenInRow<=0){
                        numberOfChildrenInRow=2;
                        }
                numberOfChildrenInRow--;
                int remainder=listItemRowWidth%gridItemSize;
                // An exact fit leaves no spare pixels for gaps, so one more cell is dropped and
                // its width becomes the spare space. Example: width 600 and cell 200 give 3, then
                // 2, then 1 cell with 200 spare.
                if(remainder==0){
                        numberOfChildrenInRow--;
                        remainder=gridItemSize;
                }
                int toReduce=0;
                // Each pass drops toReduce more cells, and toReduce grows by one per pass (0, then
                // 1, then 2). Their width is added to the spare space until the spare width per
                // remaining cell is at least MIN_SPACING. Example: width 610 and cell 200 give 2
                // cells with 10 spare, which is 5 each and too small; the next pass leaves 1 cell
                // with 210 spare.
                while(childSpacing<MIN_SPACING){
                        numberOfChildrenInRow=numberOfChildrenInRow-toReduce;
                        remainder=remainder+gridItemSize*toReduce;
                        // This keeps at least one cell, so the division below neither divides by
                        // zero nor by a count made negative by an exact fit of a single cell.
                        if(numberOfChildrenInRow<=0){
                                numberOfChildrenInRow=1;
                        }
                        childSpacing=remainder/numberOfChildrenInRow;
                        toReduce++;
                }
                // Pixels left after the even split go one each to the first gaps. Example: 121
                // spare over 2 cells gives spacing 60, so the array is [61, 60]. getView reads
                // only the first numberOfChildrenInRow-1 entries as gaps.
                int spacingRemainder=remainder % numberOfChildrenInRow;
                childrenSpacing=new int[numberOfChildrenInRow];
                for(int i=0;i<numberOfChildrenInRow;i++){
                        childrenSpacing[i]=childSpacing;
                }
                for(int i=0;i<spacingRemainder;i++){
                        childrenSpacing[i]+=1;
                }
        }
 
        @Override
        public int getCount() {
                // The map is rebuilt on every call so the row counts follow the current
                // sectionInfos. All the position helpers read this map, so getView depends on
                // getCount having run since the data last changed.
                sectionRowsCount.clear();
                //每个section有一个header和N行
                int count = sectionInfos.size();
                for (Bingcheng sectionName : sectionInfos) {
                	int sectionCount = 0;
                	if (sectionName.getMediaList() != null) {
                		sectionCount = sectionName.getMediaList().size();
                	}
                	//sectionCount:每个Section中的子单元数
                	int numberOfRows = sectionCount / numberOfChildrenInRow;
                	// Rows are the media count divided by cells per row, rounded up: 5 media at 2
                	// per row give 2 rows plus 1. A section with no media list gets 0 rows and
                	// only its header.
                	if (sectionCount % numberOfChildrenInRow != 0) {
                		//如不是整除,加一行
                		numberOfRows = numberOfRows + 1;
                	}
                	sectionRowsCount.put(sectionName, numberOfRows);
                	// The total is one header per section plus all rows. Example: sections with 5
                	// and 0 media at 2 per row give 2 headers + 3 rows = 5 positions.
                	count += numberOfRows;
                }
                return count;
        }
 
        @Override
        public Object getItem(int position) {
                return null;
        }
 
        @Override
        public long getItemId(int position) {
                return 0;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                boolean isSectionheader = isSectionHeader(position);
 
                View v = null;
                // Whether a header or a row is inflated depends on isSectionheader. A recycled
                // convertView is already the right kind because getItemViewType reports the same
                // split.
                if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) mContext
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (isSectionheader) {
                                //sectionHeader
                                v = inflater.inflate(R.layout.main_online_header, null);
                        } else {
                                //row_item
                                v = inflater.inflate(R.layout.main_sectiongrid_list_row, null);
                                // A row holds numberOfChildrenInRow cells of width gridItemSize,
                                // with a spacer after every cell but the last. It therefore has
                                // 2n-1 children with the cells at even indexes, which the binding
                                // loop below relies on.
                                LinearLayout rowLayout = (LinearLayout) v.findViewById(R.id.row_item);
                                for (int i = 0; i < numberOfChildrenInRow; i++) {
                                        //加载datagriditem
                                        View child = inflater.inflate(R.layout.sectiongrid_data_item, null);
                                        //设置为宽度一样
                                        rowLayout.addView(child, new LinearLayout.LayoutParams(gridItemSize, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        if (i < numberOfChildrenInRow - 1) {
                                                //中间空格
                                                View spaceItem = new View(mContext);
                                                // Gap widths come from childrenSpacing, so the first
                                                // gaps take the extra pixels spread out in the
                                                // constructor.
                                                rowLayout.addView(spaceItem, new LinearLayout.LayoutParams(childrenSpacing[i], rowLayout.getHeight()));
                                        }
                                }
                        }
                } else {
                        v = convertView;
                }
                // Both branches below read this section, so it and the other position helpers need
                // sectionRowsCount to be filled for the current data.
                Bingcheng bingcheng = whichSection(position);
                if (!isSectionheader) {
                        //获取行容器
                        LinearLayout rowPanel = (LinearLayout) v.findViewById(R.id.row_item);
                        //给该行设置TAG
                        ButtonViewHolder holderBingcheng = new ButtonViewHolder();
                        holderBingcheng.bingcheng = bingcheng;
                        holderBingcheng.position = position;
                        holderBingcheng.parent = null;
                        holderBingcheng.media = null;
                        // Tagging the whole row with media null and its real position lets onClick
                        // and onLongClick report a tap on the row itself by section only.
                        v.setTag(holderBingcheng);
                        v.setOnClickListener(this);
                        v.setOnLongClickListener(this);
 
                        TextView reclist_item_time = (TextView) v.findViewById(R.id.reclist_item_time);
                        TextView reclist_item_name = (TextView) v.findViewById(R.id.reclist_item_name);
                        TextView reclist_item_cat = (TextView) v.findViewById(R.id.reclist_item_cat);
                        View reclist_item_line = v.findViewById(R.id.reclist_item_line);
                        View imageViewhead = v.findViewById(R.id.reclist_item_img);
                        View imageViewPlus = v.findViewById(R.id.reclist_item_up_img);
                        //无摘要时在该section的第一行显示上传图标
                        if(TCommUtil.isNull(bingcheng.getSummary()) && isFirstRowInSection(position) &&
                          (TCommUtil.isNull(bingcheng.getBid()) || bingcheng.getCol4() != 0)){
                              // Reached only on the section's first media row, when the section
                              // has no summary (its header is then hidden) and either bid is empty
                              // or col4 is non-zero.
                              imageViewPlus.setVisibility(View.VISIBLE);
                        }else{
                              imageViewPlus.setVisibility(View.GONE);
                        }
                        if(TCommUtil.isNull(bingcheng.getNickName())){
                              imageViewhead.setVisibility(View.GONE);
                        }else{
                              imageViewhead.setVisibility(View.VISIBLE);
                        }
                        
                        // A present dateLine is parsed as whole seconds and multiplied by 1000L to
                        // get the milliseconds Date expects, so 60 becomes 60000. Otherwise dtime
                        // goes through TCommUtil.getDate. A non-numeric dateLine makes
                        // Long.parseLong throw NumberFormatException.
                        if (TCommUtil.isNull(bingcheng.getDateLine())) {
                        	reclist_item_time.setText(TCommUtil.getBingliMyTime(TCommUtil.getDate(bingcheng.getDtime())));
                        } else {
                        	reclist_item_time.setText(TCommUtil.getBingliMyTime(new Date(Long.parseLong(bingcheng.getDateLine()) * 1000L)));
                        }
                        reclist_item_name.setText(bingcheng.getNickName());
                        reclist_item_cat.setText(bingcheng.getCol1());
                        // INVISIBLE rather than GONE keeps the category's space in the layout, so
                        // the other views don't shift.
                        if (TCommUtil.isNull(bingcheng.getCol1())) {
                        	reclist_item_cat.setVisibility(View.INVISIBLE);
                        } else {
                        	reclist_item_cat.setVisibility(View.VISIBLE);
                        }
                        
                        // A separate holder is used for the name and avatar; its position is
                        // overwritten with -3 so listeners can tell these taps from a row tap.
                        ButtonViewHolder holderBingchengName = new ButtonViewHolder();
                        holderBingchengName.bingcheng = bingcheng;
                        holderBingchengName.position = position;
                        holderBingchengName.parent = null;
                        holderBingchengName.media = null;
                        //标记为点击了名字或头像
                        holderBingchengName.position = -3;
                        reclist_item_name.setTag(holderBingchengName);
                        reclist_item_name.setOnClickListener(this);
                        imageViewhead.setTag(holderBingchengName);
                        imageViewhead.setOnClickListener(this);
                        
                        View row_bottom = v.findViewById(R.id.row_bottom);
                        //判断是否为该section的最后一行
                        boolean isLastRowInSection = isLastRowInSection(position);
                        // Row index within the section, counting from 0 after the header.
                        int positionInSection = positionInSection(position);
                        //Section中的所有媒体
                        List<Media> listinfo = bingcheng.getMediaList();
                        if (listinfo == null) {
                                listinfo = new ArrayList<Media>();
                        }
                        // Index of this row's first media item: with 3 cells per row, row index 1
                        // starts at media 3.
                        int cursorStartAt = numberOfChildrenInRow * positionInSection;
                        // Only the last row of a section shows the bottom bar and the divider
                        // line.
                        if (!isLastRowInSection) {
                        	row_bottom.setVisibility(View.GONE);
                        	reclist_item_line.setVisibility(View.GONE);
                        } else {
                        	row_bottom.setVisibility(View.VISIBLE);
                        	reclist_item_line.setVisibility(View.VISIBLE);
                        }
 
                        //单元与间隔交替排列,偶数位为单元
                        for (int i = 0; i < (numberOfChildrenInRow * 2 - 1); i++) {
                                // Every child is made visible first because a recycled row may
                                // have had trailing cells hidden while it was a last row; the
                                // block after the loop hides them again where needed.
                                View child = rowPanel.getChildAt(i);
                                child.setVisibility(View.VISIBLE);
                                if (i % 2 == 0) {
                                        // Cells past the end of the media list are not rebound,
                                        // and they are hidden below only on a last row.
                                        // cursorStartAt advances only on even (cell) indexes.
                                        if (cursorStartAt > -1 && cursorStartAt < listinfo.size()) {
                                                Media info = listinfo.get(cursorStartAt);
                                                // Get the ImageView for the type icon
                                                ImageView imgIcon = (ImageView) child
                                                                .findViewById(R.id.labelgrid_item_icon);
                                                // This per-cell holder carries the media and the
                                                // cell view, so a tap on the icon or the image
                                                // reports that media.
                                                ButtonViewHolder holder = new ButtonViewHolder();
                                                holder.bingcheng = bingcheng;
                                                holder.position = position;
                                                holder.parent = child;
                                                holder.media = info;
                                                imgIcon.setTag(holder);
                                                imgIcon.setOnClickListener(this);
                                                ImageView bigimage = (ImageView) child.findViewById(R.id.data_item_image);
                                                // setImage's download callbacks run later and
                                                // compare the image's tag with this media, by which
                                                // time the tag set just below holds this holder.
                                                if (rImageWorker != null && info!=null) {
                                                    setImage(bigimage, imgIcon, info, rImageWorker);
                                                }
                                                bigimage.setTag(holder);
                                                bigimage.setOnClickListener(this);
                                        }       
                                        cursorStartAt++;
                                }
                        }
                        if (isLastRowInSection) {
                                if (bingcheng.getMediaList() != null) {
                                        int sectionCount = bingcheng.getMediaList().size();
                                        //先计算最后一行填充的
                                        int childrenInlastRow = sectionCount % numberOfChildrenInRow;
                                        // Example: 3 cells per row and 5 media give 5 % 3 = 2
                                        // cells in the last row plus 1 gap between them. Hiding
                                        // starts at child 3 (the gap after the second cell) and
                                        // includes the third cell. A remainder of 0 means the last
                                        // row is full, so nothing is hidden.
                                        if (childrenInlastRow > 0) {
                                                int numberOfgapsIgnore = childrenInlastRow - 1;
                                                for (int i = childrenInlastRow + numberOfgapsIgnore; i < rowPanel.getChildCount(); i++) {
                                                        // Hide all remaining view boxes
                                                        View child = rowPanel.getChildAt(i);
                                                        child.setVisibility(View.INVISIBLE);
                                                }
                                        }
                                }
                        }
 
                } else {
                        TextView tv = (TextView) v.findViewById(R.id.text);
                        TextView tvheadTime = (TextView) v.findViewById(R.id.reclist_item_head_time);
                        TextView reclist_item_head_name = (TextView) v.findViewById(R.id.reclist_item_head_name);
                        TextView reclist_item_head_cat = (TextView) v.findViewById(R.id.reclist_item_head_cat);
                        View reclist_item_head_line = v.findViewById(R.id.reclist_item_head_line);
                        View row_head_bottom = v.findViewById(R.id.row_head_bottom);
                        View imageViewhead = v.findViewById(R.id.reclist_item_head_img);
                        View imageViewPlus = v.findViewById(R.id.reclist_item_head_up_img);
                        
                        // Text is set only for a non-null summary; the visibility checks below use
                        // TCommUtil.isNull on the same value.
                        String title = bingcheng.getSummary();
                        if (title != null) {
                                tv.setText(title);
                        }
 
                        reclist_item_head_name.setText(bingcheng.getNickName());
                        if(TCommUtil.isNull(bingcheng.getNickName())){
                            imageViewhead.setVisibility(View.GONE);
                        }else{
                            imageViewhead.setVisibility(View.VISIBLE);
                        }
                        reclist_item_head_cat.setText(bingcheng.getCol1());
                        if (TCommUtil.isNull(bingcheng.getDateLine())) {
                        	tvheadTime.setText(TCommUtil.getBingliMyTime(TCommUtil.getDate(bingcheng.getDtime())));
                        } else {
                        	tvheadTime.setText(TCommUtil.getBingliMyTime(new Date(Long.parseLong(bingcheng.getDateLine()) * 1000L)));
                        }
                        
                        // With no summary every part of the header and the header view itself are
                        // set GONE, leaving the section's rows to show its time, name and upload
                        // icon.
                        if (TCommUtil.isNull(bingcheng.getSummary())) {
                            imageViewPlus.setVisibility(View.GONE);
                        	tv.setVisibility(View.GONE);
                        	tvheadTime.setVisibility(View.GONE);
                            row_head_bottom.setVisibility(View.GONE);
                            reclist_item_head_name.setVisibility(View.GONE);
                            reclist_item_head_cat.setVisibility(View.GONE);
                            reclist_item_head_line.setVisibility(View.GONE);
                            v.setVisibility(View.GONE);
                        }else {
                        	//当前有文字的一排上的图标
                        	if(TCommUtil.isNull(bingcheng.getBid()) || bingcheng.getCol4() != 0){
                               imageViewPlus.setVisibility(View.VISIBLE); 
                        	}else{
                        	   imageViewPlus.setVisibility(View.GONE);
                        	}
                        	v.setVisibility(View.VISIBLE);
                        	tv.setVisibility(View.VISIBLE);
                    		
                    		// When the section has media, time, name, category and divider are
                    		// hidden here because each row shows them. Without media the section
                    		// has no rows, so the header shows them itself.
                    		if (bingcheng.getMediaList() != null && bingcheng.getMediaList().size() > 0) {
                    			tvheadTime.setVisibility(View.GONE);
                                row_head_bottom.setVisibility(View.GONE);
                                reclist_item_head_name.setVisibility(View.GONE);
                                reclist_item_head_cat.setVisibility(View.GONE);
                                reclist_item_head_line.setVisibility(View.GONE);
                    		} else {
                    			tvheadTime.setVisibility(View.VISIBLE);
                                row_head_bottom.setVisibility(View.VISIBLE);
                                reclist_item_head_name.setVisibility(View.VISIBLE);
                                reclist_item_head_cat.setVisibility(View.VISIBLE);
                                reclist_item_head_line.setVisibility(View.VISIBLE);
                    		}
                   
                        }
                        // This runs after the branches above, so the category view ends VISIBLE or
                        // INVISIBLE by col1 alone, whatever those branches set.
                        if (TCommUtil.isNull(bingcheng.getCol1())) {
                        	reclist_item_head_cat.setVisibility(View.INVISIBLE);
                        } else {
                        	reclist_item_head_cat.setVisibility(View.VISIBLE);
                        }

                        // Header taps and long presses report the section with media null and the
                        // real position, the same as a row.
                        ButtonViewHolder holderBingcheng = new ButtonViewHolder();
                        holderBingcheng.bingcheng = bingcheng;
                        holderBingcheng.position = position;
                        holderBingcheng.parent = null;
                        holderBingcheng.media = null;
                        v.setTag(holderBingcheng);
                        v.setOnClickListener(this);
                        v.setOnLongClickListener(this);

                        // As in rows, the name and avatar report position -3.
                        ButtonViewHolder holderBingchengName = new ButtonViewHolder();
                        holderBingchengName.bingcheng = bingcheng;
                        holderBingchengName.position = position;
                        holderBingchengName.parent = null;
                        holderBingchengName.media = null;
                        //标记为点击了名字或头像
                        holderBingchengName.position = -3;
                        reclist_item_head_name.setTag(holderBingchengName);
                        reclist_item_head_name.setOnClickListener(this);
                        imageViewhead.setTag(holderBingchengName);
                        imageViewhead.setOnClickListener(this);
                }
                return v;
        }
        /**
         * 判断sectionRow是否是最后一行
         *
         * @param position
         * @return
         */
        private boolean isLastRowInSection(int position) {
                // Walks the sections in order, subtracting each span (rows plus header) until the
                // position lands on a span's last offset. With spans 4 and 1, positions 3 and 4
                // are last rows. For a media-less section the header itself, at offset 0, counts
                // as its last row.
                boolean result = false;
                if (sectionRowsCount != null) {
                        for (Bingcheng key : sectionInfos) {
                                int sectionRowsCountInt = sectionRowsCount.get(key);
                                //加上header一行
                                sectionRowsCountInt=sectionRowsCountInt+1;
                                if (position == (sectionRowsCountInt - 1)) {
                                        result = true;
                                        break;
                                }
                                position = position - sectionRowsCountInt;
                        }
                }
                return result;
        }
 
        /**
         * 判断sectionRow是否是第一行
         *
         * @param position
         * @return
         */
        private boolean isFirstRowInSection(int position) {
                // True only at offset 1 of a section, the first media row. Once the position
                // passes its own section it turns negative, so no later section can match.
                boolean result = false;
                        for (Bingcheng key : sectionInfos) {
                                int sectionRowsCountInt = sectionRowsCount.get(key);
                                //加上header一行
                                sectionRowsCountInt=sectionRowsCountInt+1;
                                if (position == 1) {
                                        result = true;
                                        break;
                                }
                                position = position - sectionRowsCountInt;
                        }
                return result;
        }
        /**
         * 判断sectionRow是否是SectionHeader
         *
         * @param position
         * @return
         */
        private boolean isSectionHeader(int position) {
                boolean result = false;
                        for (Bingcheng key : sectionInfos) {
                                // A section missing from sectionRowsCount would unbox null and
                                // throw NullPointerException here, so getCount must have run for
                                // the current sectionInfos. With spans 4, 1 and 3, headers sit at
                                // 0, 4 and 5.
                                int sectionRowsCountInt = sectionRowsCount.get(key);
                                //加上header一行
                                sectionRowsCountInt=sectionRowsCountInt+1;
                                if (position == 0) {
                                        result = true;
                                        break;
                                }
                                position = position - sectionRowsCountInt;
                        }
                return result;
        }
        /**
         * 定位所在Section
         * @param position
         * @return
         */
        private Bingcheng whichSection(int position) {
                // Returns the first section whose span still covers the remaining position, and
                // null if the position lies beyond the total from getCount.
                Bingcheng result=null;
                for (Bingcheng key : sectionInfos) {
                        int sectionRowsCountInt = sectionRowsCount.get(key);
                        sectionRowsCountInt=sectionRowsCountInt+1;
                        if (position < sectionRowsCountInt) {
                                result=key;
                                break;
                        }
                        position = position - sectionRowsCountInt;
                }
                return result;
        }
 
        private int positionInSection(int position) {
                // Gives the offset minus 1 within the section: the header yields -1 and the first
                // media row 0. It also returns -1 when no section covers the position.
                int result = -1;
                for (Bingcheng key : sectionInfos) {
                        int sectionRowsCountInt = sectionRowsCount.get(key);
                        sectionRowsCountInt=sectionRowsCountInt+1;
                        if (position < sectionRowsCountInt) {
                                result=position-1;
                                break;
                        }
                        position = position - sectionRowsCountInt;
                }
                return result;
        }
 
        @Override
        public int getViewTypeCount() {
                return 2;
        }
 
        @Override
        public int getItemViewType(int position) {
                // Matches the inflate choice in getView, so ListView recycles a header only into a
                // header and a row only into a row.
                if (isSectionHeader(position)) {
                        return VIEW_TYPE_HEADER;
                } else {
                        return VIEW_TYPE_ROW;
                }
 
        }
 
        @Override
        public boolean isEnabled(int position) {
                // Every position is disabled, so the list's own item click and selection do not
                // fire. Taps reach the listeners that getView attaches to the row, header, name,
                // avatar and cell views.
                return false;
        }
 
        private int getMargePixelSize() {
                // Margin in pixels that the constructor takes off each side of the row width.
                return mContext.getResources().getDimensionPixelSize(R.dimen.online_listview_margin);
        }
 
        public int gapBetweenChildrenInRow() {
                return mContext.getResources().getDimensionPixelSize(R.dimen.online_image_btn_margin);
        }
 
        /**
         * Tag on every clickable view: the section; the cell view (null for row, header, name and
         * avatar); the media (null except for a cell's icon or image); and the position (the
         * adapter position, or -3 for name and avatar).
         */
        public static class ButtonViewHolder{
                Bingcheng bingcheng;
                View parent;
                Media media;
                int position;
        }
 
        public void setItemListener(OnGridItemClickListener l) {
                // Only one listener is held, so a new call replaces the old one; with none set,
                // clicks are ignored.
                listener = l;
        }
 
        private OnGridItemClickListener listener = null;
        @Override
        public void onClick(View v) {
                // Views without a ButtonViewHolder tag are skipped through the null check, while a
                // tag of any other type would fail the cast.
                if(v != null){
                        ButtonViewHolder holder = (ButtonViewHolder)v.getTag();
                        if(listener != null && holder != null){
                                listener.onGridItemClicked(holder.media, holder.bingcheng, holder.position);
                        }
                }
        }

        private void setImage(ImageView image, ImageView icon, Media media, FinalBitmap finalBitmap) {
              // Chooses the thumbnail by media type: "4" uses the mycase_cell_vedio icon, "2"
              // hides the icon, and "3" uses fixed audio drawables. Any other type leaves image
              // and icon as the recycled cell had them. getType() must be non-null.
              if (media.getType().equals("4")) {
                            icon.setVisibility(View.VISIBLE);
                            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mycase_cell_vedio));
                        
                            // Thumbnail lookup order: first the cached file named by thumpic in
                            // the media directory, then the local file with .mp4 replaced by .jpg,
                            // then a download into that cached file.
                            final File filelocal = new File(FileUtilss.getMediaDirFile(mContext), media.getThumpic());
                            if (filelocal.exists())
                            {
                                // Errors from display are caught and dropped, which leaves the
                                // cell's current image in place.
                                try
                                {
                                	finalBitmap.display(image, filelocal.getAbsolutePath());
                                }
                                catch (Exception e)
                                {
                                }

                            }
                            else
                            { 
                                File f = new File(media.getLocalurl().replace(".mp4", ".jpg"));
                                if(f.exists()){
                                	finalBitmap.display(image, f.getAbsolutePath());
                                }else{

                                        // The download writes to filelocal, so a later bind finds
                                        // the file through the first check and skips the network.
                                        FinalHttp finalHttp = new FinalHttp();
                                        finalHttp.download("http://media-cdn.example/"+media.getThumpic(), filelocal.getAbsolutePath(), new AjaxCallBack<File>() {
                                            @Override
                                            public void onSuccess(File t)
                                            {
                                                super.onSuccess(t);
                                                // Only while the cell still shows this media.
                                                if (((ButtonViewHolder) image.getTag()).media == media) {
                                                        image.setImageDrawable(Drawable.createFromPath(filelocal.getAbsolutePath()));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable t, int errorNo, String strMsg)
                                            {
                                                super.onFailure(t, errorNo, strMsg);
                                                // On failure the loader is pointed at the remote
                                                // thumbnail address directly, again only if the cell
                                                // still holds this media.
                                                if (((ButtonViewHolder) image.getTag()).media == media) {
                                                        finalBitmap.display(image, "http://media-cdn.example/"+media.getThumpic());
                                                }
                                            }
                                        });
                                        
                                }
                                
                            }
                        } else if (media.getType().equals("2")) {
                            icon.setImageDrawable(null);
                            icon.setVisibility(View.GONE);
                            // With no mid, the file at localurl is preferred; if it is missing,
                            // the remote weburl address with a fixed query string is used.
                            if(TCommUtil.isNull(media.getMid())){
                                File file = new File(media.getLocalurl());
                                if (file.exists())
                                {
                                	finalBitmap.display(image, media.getLocalurl());
                                }
                                else
                                {
                                	finalBitmap.display(image, "http://media-cdn.example/" + media.getWeburl()+"?imageView2/2/q/20/w/220/format/jpg");
                                }
                            }else{
                                // smallurl and bigurl are filled lazily with media-directory paths
                                // named from weburl with an "s" or "b" prefix. They are stored on
                                // the Media object, so later binds reuse them. This branch only
                                // reads the small file and never downloads it.
                                if (media.getSmallurl() == null)
                                {
                                        media.setSmallurl(new File(FileUtilss.getMediaDirFile(mContext), "s" + media.getWeburl()).getAbsolutePath());
                                        media.setBigurl(new File(FileUtilss.getMediaDirFile(mContext), "b" + media.getWeburl()).getAbsolutePath());
                                }
                                File filelocal = new File(media.getSmallurl());
                                if (filelocal.exists())
                                {
                                	finalBitmap.display(image, filelocal.getAbsolutePath());
                                }
                                else
                                {

                                	finalBitmap.display(image, "http://media-cdn.example/" + media.getWeburl()+"?imageView2/2/q/20/w/220/format/jpg");
                                }
                                
                                
                            }
 
                        } else if (media.getType().equals("3")) {
 
                                // Uses fixed drawables only, with no file or network lookup.
                                icon.setVisibility(View.VISIBLE);
                                image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_flag));
                                icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mycase_cell_audio));
                        } 
                       
        }

        @Override
        public boolean onLongClick(View v) {
                if(v != null){
                        ButtonViewHolder holder = (ButtonViewHolder)v.getTag();
                        if(listener != null && holder != null){
                                listener.onLongItemClicked(holder.media, holder.bingcheng, holder.position);
                        }
                }
                // The long press is consumed, so no click follows when the finger lifts.
                return true;
        }
       /**
        * position is the adapter position, or -3 when the name or avatar was tapped; media is null
        * except for cell taps. onLongItemClicked is only triggered from row and header views here,
        * so its media is null.
        */
       public static interface OnGridItemClickListener {
                public void onGridItemClicked(Media media, Bingcheng bingcheng, int position);
                public void onLongItemClicked(Media media, Bingcheng bingcheng, int position);
        }
}
