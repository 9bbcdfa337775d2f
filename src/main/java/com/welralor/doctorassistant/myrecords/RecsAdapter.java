/*
 * Binds a list of medical-record entries to rows built from one row layout. Each row gets a type
 * icon, a subject, a time and a thumbnail view, with the record's type deciding the content: 1
 * text, 2 image, 3 audio, 4 video. Rows are recycled through a ViewHolder kept in the row's tag,
 * so every bind resets visibility and the thumbnail's content for the current record. Image
 * thumbnails load through FinalBitmap and video thumbnails through an ImageLoader callback, each
 * from the server when the record is uploaded and from the local file otherwise. Tapping a
 * thumbnail hands the record to the registered MediaClickCallBack.
 */
package com.welralor.doctorassistant.myrecords;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.RecEnte;
import com.welralor.doctorassistant.util.ImageLoader;
import com.welralor.doctorassistant.util.TCommUtil;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RecsAdapter extends BaseAdapter{

    private Context context;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show up at the
     * next getView.
     */
    private List<RecEnte> recEnts;
    private LayoutInflater layoutInflater;
    /**
     * Created once per adapter and shared by every image row for its thumbnail loads.
     */
    private FinalBitmap finalBitmap;
    /**
     * Used without a null check in the thumbnail click listener, so it must be set before any
     * thumbnail can be tapped.
     */
    private MediaClickCallBack mediaClickCallBack;

    public void setRecEnts(List<RecEnte> recEnts) {
        // Only swaps the reference; as with any BaseAdapter, the list widget redraws after
        // notifyDataSetChanged.
        this.recEnts = recEnts;
    }

    public RecsAdapter(Context context, List<RecEnte> recs){
        this.context = context;
        this.recEnts = recs;
        layoutInflater = LayoutInflater.from(this.context);
        finalBitmap = FinalBitmap.create(this.context);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return recEnts.size();
    }

    @Override
    public Object getItem(int position) {
        return recEnts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the row and not the record when the list
        // changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the record's own type code (1 to 4), which getView uses to pick the row setup.
        return recEnts.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type is read only when a new row is inflated; recycled rows are set up again in the
        // bind switch below.
        int viewType =getItemViewType(position);

        final ViewHolder viewHolder;
        if(convertView == null){
            switch (viewType) {
                case 2:{
                    convertView = layoutInflater.inflate(R.layout.reclist_item,null);
                    viewHolder = new ViewHolder();
                    viewHolder.zhaiyaoImg = (ImageView) convertView.findViewById(R.id.reclist_item_zhaiyao);
                    viewHolder.whichType = (ImageView)convertView.findViewById(R.id.reclist_item_whichtype);
                    viewHolder.subject = (TextView)convertView.findViewById(R.id.reclist_item_subject);
                    viewHolder.time = (TextView)convertView.findViewById(R.id.reclist_item_time);
                    break;
                }
                case 3:{
                    convertView = layoutInflater.inflate(R.layout.reclist_item,null);
                    viewHolder = new ViewHolder();
                    viewHolder.zhaiyaoImg = (ImageView) convertView.findViewById(R.id.reclist_item_zhaiyao);
                    viewHolder.whichType = (ImageView)convertView.findViewById(R.id.reclist_item_whichtype);
                    viewHolder.subject = (TextView)convertView.findViewById(R.id.reclist_item_subject);
                    viewHolder.time = (TextView)convertView.findViewById(R.id.reclist_item_time);
                    break;
                }
                case 4:{
                    convertView = layoutInflater.inflate(R.layout.reclist_item,null);
                    viewHolder = new ViewHolder();
                    viewHolder.zhaiyaoImg = (ImageView) convertView.findViewById(R.id.reclist_item_zhaiyao);
                    viewHolder.whichType = (ImageView)convertView.findViewById(R.id.reclist_item_whichtype);
                    viewHolder.subject = (TextView)convertView.findViewById(R.id.reclist_item_subject);
                    viewHolder.time = (TextView)convertView.findViewById(R.id.reclist_item_time);
                    break;
                }
                case 1:{
                    convertView = layoutInflater.inflate(R.layout.reclist_item,null);
                    viewHolder = new ViewHolder();
                    viewHolder.zhaiyaoImg = (ImageView) convertView.findViewById(R.id.reclist_item_zhaiyao);
                    // Text records have no thumbnail, so it is hidden as soon as the row is
                    // created.
                    viewHolder.zhaiyaoImg.setVisibility(View.GONE);
                    viewHolder.whichType = (ImageView)convertView.findViewById(R.id.reclist_item_whichtype);
                    viewHolder.subject = (TextView)convertView.findViewById(R.id.reclist_item_subject);
                    viewHolder.time = (TextView)convertView.findViewById(R.id.reclist_item_time);
                    break;
                }
                default:{
                    viewHolder = new ViewHolder();
                    break;
                }
            }
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final RecEnte recEnte = recEnts.get(position);

        // The subject view is hidden when empty but still receives the text below, so it only
        // needs to be made visible again.
        if(TCommUtil.isNull(recEnte.getSubject())) {
            viewHolder.subject.setVisibility(View.GONE);
        }else {
            viewHolder.subject.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind so that it captures this position's record, not
        // the one from a recycled row.
        viewHolder.zhaiyaoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaClickCallBack.mediaClick(recEnte);
            }
        });
        // The tag marks which record the thumbnail currently belongs to; the video loader's
        // callback compares against it to drop late results for rows that were reused.
        viewHolder.zhaiyaoImg.setTag(recEnte);
        switch (recEnte.getType()) {
            case 1:{
                viewHolder.whichType.setImageResource(R.drawable.i_text);
                viewHolder.subject.setText(recEnte.getSubject());
                // Visibility is set again on bind because a recycled row may have been an image,
                // audio or video row that showed the thumbnail.
                viewHolder.zhaiyaoImg.setVisibility(View.GONE);
                break;
            }
            case 2:{
                viewHolder.zhaiyaoImg.setVisibility(View.VISIBLE);
                viewHolder.whichType.setImageResource(R.drawable.i_image);
                viewHolder.subject.setText(recEnte.getSubject());
                // Uploaded records (rid > 0) load from the server, others from the local file
                if(recEnte.getRid() > 0) {
                    finalBitmap.display(viewHolder.zhaiyaoImg, "http://cdn.example/" + recEnte.getWeburl());
                } else {
                    finalBitmap.display(viewHolder.zhaiyaoImg, recEnte.getLocalfile());
                }
                // Clears any audio_flag background left on a recycled row by an audio record.
                viewHolder.zhaiyaoImg.setBackgroundDrawable(null);

                break;
            }
            case 3:{
                viewHolder.zhaiyaoImg.setVisibility(View.VISIBLE);
                viewHolder.whichType.setImageResource(R.drawable.i_audio);
                viewHolder.subject.setText(recEnte.getSubject());
                // Audio rows have no picture, so a fixed flag background and cell icon stand in
                // for the thumbnail.
                viewHolder.zhaiyaoImg.setBackgroundResource(R.drawable.audio_flag);
                viewHolder.zhaiyaoImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mycase_cell_audio));
                break;
            }
            case 4:{
                viewHolder.zhaiyaoImg.setVisibility(View.VISIBLE);
                viewHolder.whichType.setImageResource(R.drawable.i_video);
                viewHolder.subject.setText(recEnte.getSubject());

                if(recEnte.getRid() > 0){
                    ImageLoader imageLoader = new ImageLoader();
                    // The thumbnail is set only while the row still shows this record; until then
                    // the row has no background.
                    viewHolder.zhaiyaoImg.setBackgroundDrawable(null);
                    // The thumbnail path is appended to the server prefix, the same way weburl is
                    // for image rows.
                    imageLoader.loadDrawable("http://cdn.example/" + recEnte.getThumpic(), new ImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable) {
                            // Identity comparison: the background is applied only if the view's
                            // tag is still this exact record object.
                            if (viewHolder.zhaiyaoImg.getTag() == recEnte) {
                                viewHolder.zhaiyaoImg.setBackgroundDrawable(imageDrawable);
                            }
                        }
                    });
                }else {
                    // Local videos decode the thumbnail file synchronously;
                    // Drawable.createFromPath returns null when the file cannot be decoded, which
                    // leaves no background.
                    viewHolder.zhaiyaoImg.setBackgroundDrawable(Drawable.createFromPath(recEnte.getThumpic()));

                }

                // The video icon is the foreground image, drawn over the thumbnail that was set as
                // the background.
                viewHolder.zhaiyaoImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mycase_cell_vedio));
                break;
            }
        }

        // Uploaded records show the server dateline, and local ones show dtime as stored. For
        // example, "1500000000" seconds becomes 1500000000000 ms. A non-numeric dateline makes
        // Long.parseLong throw. An empty one clears the time text.
        if(recEnte.getRid() > 0)
        {
            if (TCommUtil.isNull(recEnte.getDateline())) {
                viewHolder.time.setText("");
            } else {
                // dateline is in seconds
                Date d = new Date(Long.parseLong(recEnte.getDateline()) * 1000);
                // getBingliMyTime formats the converted Date for display.
                viewHolder.time.setText(TCommUtil.getBingliMyTime(d));
            }
        } else {
            // dtime is shown as it is stored, with no parsing or formatting.
            viewHolder.time.setText(recEnte.getDtime());
        }

        return convertView;
    }


    /**
     * Caches the row's four child views so that recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder{
        TextView subject;
        TextView time;
        ImageView zhaiyaoImg;
        ImageView whichType;
    }

    /**
     * Implemented by the screen that owns the list, to open the media of a tapped record.
     */
    public interface MediaClickCallBack{
        public void mediaClick(RecEnte recEnte);
    }

    public MediaClickCallBack getMediaClickCallBack() {
        return mediaClickCallBack;
    }

    public void setMediaClickCallBack(MediaClickCallBack mediaClickCallBack) {
        this.mediaClickCallBack = mediaClickCallBack;
    }
}
