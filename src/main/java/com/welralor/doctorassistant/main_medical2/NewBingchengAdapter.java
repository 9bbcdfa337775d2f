/*
 * Binds NewBIngchengEnt records into list rows showing an avatar, a display name, gender and age,
 * a description and up to three media thumbnails. getView reuses rows through ViewHolder, hides
 * every media slot, then fills one slot per media through setData. setData picks the layout and
 * image source by media type. Each thumbnail ImageView is tagged with its Media, so FinalHttp
 * download callbacks can tell whether the row has since been rebound. Taps on the name area, the
 * more area and the media slots go to the NewMediaClickCallBack, which has to be set before rows
 * can be tapped.
 */
package com.welralor.doctorassistant.main_medical2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Media;
import com.welralor.doctorassistant.entitis.NewBIngchengEnt;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.TCommUtil;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class NewBingchengAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every getCount, getItem and getView, so it must not be null
     * while the list is shown.
     */
    private List<NewBIngchengEnt> recEnts;
    private LayoutInflater layoutInflater;
    private Context context;
    private FinalBitmap finalBitmap;
    private NewMediaClickCallBack newMediaClickCallBack;

    /**
     * Only swaps the reference; the list shows the new records once the caller triggers
     * notifyDataSetChanged, since nothing here does.
     */
    public void setRecEnts(List<NewBIngchengEnt> recEnts) {
        this.recEnts = recEnts;
    }

    public NewBingchengAdapter(Context context, List<NewBIngchengEnt> recs) {
        this.context = context;
        this.recEnts = recs;
        this.layoutInflater = LayoutInflater.from(context);
        // One FinalBitmap loads both avatars and thumbnails, and setData receives it as a
        // parameter.
        finalBitmap = FinalBitmap.create(context);
    }

    @Override
    public int getCount() {
        return recEnts.size();
    }

    @Override
    public Object getItem(int position) {
        return recEnts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows inflate the layout and store their child views in a ViewHolder on the tag,
        // while recycled rows take the holder back from the tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.all_bingcheng_item, null);
            viewHolder = new ViewHolder();
            viewHolder.zhaiyaoImg1 = (ImageView) convertView.findViewById(R.id.reclist_item_zhaiyao1);
            viewHolder.iconImg1 = (ImageView) convertView.findViewById(R.id.reclist_item_icon1);
            viewHolder.wenziTxt1 = (TextView) convertView.findViewById(R.id.reclist_item_txt1);

            viewHolder.zhaiyaoImg2 = (ImageView) convertView.findViewById(R.id.reclist_item_zhaiyao2);
            viewHolder.iconImg2 = (ImageView) convertView.findViewById(R.id.reclist_item_icon2);
            viewHolder.wenziTxt2 = (TextView) convertView.findViewById(R.id.reclist_item_txt2);

            viewHolder.zhaiyaoImg3 = (ImageView) convertView.findViewById(R.id.reclist_item_zhaiyao3);
            viewHolder.iconImg3 = (ImageView) convertView.findViewById(R.id.reclist_item_icon3);
            viewHolder.wenziTxt3 = (TextView) convertView.findViewById(R.id.reclist_item_txt3);

            viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.reclist_item_avatar);

            viewHolder.infoTxt = (TextView) convertView.findViewById(R.id.reclist_item_info);
            viewHolder.ageSexTxt = (TextView) convertView.findViewById(R.id.reclist_item_sex_age_txt);
            viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.reclist_item_name);
            viewHolder.reclist_item_top = convertView.findViewById(R.id.reclist_item_top);
            viewHolder.reclist_imgae_area_more = convertView.findViewById(R.id.reclist_imgae_area_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final NewBIngchengEnt newBingchengEnt = recEnts.get(position);
        viewHolder.infoTxt.setText(newBingchengEnt.getDesc());
        // Shows the nickname, falling back to the name when TCommUtil.isNull rejects the nickname.
        viewHolder.nameTxt.setText(TCommUtil.isNull(newBingchengEnt.getNickname()) ? newBingchengEnt.getName() : newBingchengEnt.getNickname());

        // Rejected age or gender is replaced by an empty string on the record itself, so later
        // binds and the concatenation below work on "".
        if (TCommUtil.isNull(newBingchengEnt.getAge())) {
            newBingchengEnt.setAge("");
        }
        if (TCommUtil.isNull(newBingchengEnt.getGender())) {
            newBingchengEnt.setGender("");
        }
        String ageGender = newBingchengEnt.getGender() + newBingchengEnt.getAge();
        // The label is hidden only when both parts are empty; gender "" and age "30" give
        // ageGender "30" and the label "  30".
        if (TCommUtil.isNull(ageGender)) {
            viewHolder.ageSexTxt.setVisibility(View.GONE);
        } else {
            viewHolder.ageSexTxt.setText(newBingchengEnt.getGender() + "  " + newBingchengEnt.getAge());
            viewHolder.ageSexTxt.setVisibility(View.VISIBLE);
        }

        // Without an avatar the default drawable is set explicitly, so a recycled row does not
        // keep the previous record's avatar.
        if (TCommUtil.isNull(newBingchengEnt.getAvatar())) {
            viewHolder.avatarImg.setImageResource(R.drawable.defaultuser);
        } else {
            finalBitmap.display(viewHolder.avatarImg, newBingchengEnt.getAvatar());
        }

        // Listeners are replaced on every bind, so they act on the record now in the row; the
        // callback is called without a check, so it has to be set.
        viewHolder.reclist_item_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                newMediaClickCallBack.nameClick(newBingchengEnt);
            }
        });
        viewHolder.reclist_imgae_area_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                newMediaClickCallBack.moreClick(newBingchengEnt);
            }
        });

        // Each slot sends a fixed media index. A slot becomes visible only when setData fills it,
        // which happens only for an index that exists, so a hidden slot cannot be tapped.
        viewHolder.zhaiyaoImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                newMediaClickCallBack.mediaClick(newBingchengEnt.getMedias().get(0));
            }
        });
        viewHolder.zhaiyaoImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                newMediaClickCallBack.mediaClick(newBingchengEnt.getMedias().get(1));
            }
        });
        viewHolder.zhaiyaoImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                newMediaClickCallBack.mediaClick(newBingchengEnt.getMedias().get(2));
            }
        });
        // All slots start hidden, so a recycled row does not keep slots from another record. The
        // first three items fill slots.
        viewHolder.zhaiyaoImg1.setVisibility(View.GONE);
        viewHolder.iconImg1.setVisibility(View.GONE);
        viewHolder.wenziTxt1.setVisibility(View.GONE);
        viewHolder.zhaiyaoImg2.setVisibility(View.GONE);
        viewHolder.iconImg2.setVisibility(View.GONE);
        viewHolder.wenziTxt2.setVisibility(View.GONE);
        viewHolder.zhaiyaoImg3.setVisibility(View.GONE);
        viewHolder.iconImg3.setVisibility(View.GONE);
        viewHolder.wenziTxt3.setVisibility(View.GONE);

        // A null or empty list leaves all three slots hidden; with five medias only the first
        // three are shown.
        List<Media> medias = newBingchengEnt.getMedias();
        if (medias != null) {
            if (medias.size() == 1) {
                setData(viewHolder.zhaiyaoImg1, viewHolder.iconImg1, medias.get(0), finalBitmap, viewHolder.wenziTxt1);
            }
            if (medias.size() == 2) {
                setData(viewHolder.zhaiyaoImg1, viewHolder.iconImg1, medias.get(0), finalBitmap, viewHolder.wenziTxt1);
                setData(viewHolder.zhaiyaoImg2, viewHolder.iconImg2, medias.get(1), finalBitmap, viewHolder.wenziTxt2);
            }

            if (medias.size() >= 3) {
                setData(viewHolder.zhaiyaoImg1, viewHolder.iconImg1, medias.get(0), finalBitmap, viewHolder.wenziTxt1);
                setData(viewHolder.zhaiyaoImg2, viewHolder.iconImg2, medias.get(1), finalBitmap, viewHolder.wenziTxt2);
                setData(viewHolder.zhaiyaoImg3, viewHolder.iconImg3, medias.get(2), finalBitmap, viewHolder.wenziTxt3);
            }

        }

        return convertView;
    }

    public NewMediaClickCallBack getNewMediaClickCallBack() {
        return newMediaClickCallBack;
    }

    public void setNewMediaClickCallBack(NewMediaClickCallBack newMediaClickCallBack) {
        this.newMediaClickCallBack = newMediaClickCallBack;
    }

    /**
     * Fills one slot by media type: "1" shows the weburl text over a background, "4" shows a video
     * thumbnail with an icon, "2" shows an image, and "3" shows an audio icon over a background.
     * Any other type leaves the slot hidden as getView set it.
     */
    private void setData(final ImageView image, final ImageView icon, final Media media, final FinalBitmap finalBitmap, final TextView wenziTxt) {
        // The tag records which media the view now shows; download callbacks compare against it by
        // identity, because a recycled row may be rebound before a download ends.
        image.setTag(media);
        if (media.getType().equals("1")) {
            wenziTxt.setVisibility(View.VISIBLE);
            wenziTxt.setText(media.getWeburl());
            image.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.media_bg_color));
        } else if (media.getType().equals("4")) {
            wenziTxt.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.media_bg_color));
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.mycase_cell_vedio));
            // The video thumbnail is looked up in three places in turn: the media directory under
            // the thumpic name, then the video's local path with .jpg for .mp4, then a download
            // into that media-directory file.
            final File filelocal = new File(FileUtilss.getMediaDirFile(context),media.getThumpic());
            if (filelocal.exists()) {//本地有

                try {
                    finalBitmap.display(image, filelocal.getAbsolutePath());
                } catch (Exception e) {

                }

            } else {
                // A localurl such as /x/clip.mp4 is checked here as /x/clip.jpg.
                File file = new File(media.getLocalurl().replace(".mp4", ".jpg"));
                if (file.exists()) {//已下载视频本地有
                    finalBitmap.display(image, file.getAbsolutePath());
                } else {
                    FinalHttp finalHttp = new FinalHttp();
                    // The download target is the same file the first branch checks, so once it
                    // succeeds later binds take the local branch.
                    finalHttp.download("http://media.example/" + media.getThumpic(), filelocal.getAbsolutePath(), new AjaxCallBack<File>() {
                        @Override
                        public void onSuccess(File t) {
                            super.onSuccess(t);
                            // On success the freshly written cache file is decoded directly, unless
                            // the slot now shows another media. Later binds find it through the
                            // first branch.
                            if (image.getTag() == media) {
                                image.setImageDrawable(Drawable.createFromPath(filelocal.getAbsolutePath()));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // On failure the remote thumbnail is handed to FinalBitmap instead of
                            // the cache file, again only if the slot still shows this media.
                            if (image.getTag() == media) {
                                finalBitmap.display(image, "http://media.example/" + media.getThumpic());
                            }
                        }

                    });
                }
            }


        } else if (media.getType().equals("2")) {
            wenziTxt.setVisibility(View.GONE);
            // Images carry no overlay, so the icon's drawable is cleared as well as hidden, and no
            // video or audio icon remains from an earlier bind.
            icon.setImageDrawable(null);
            icon.setVisibility(View.GONE);
            // Without a mid the image is taken from localurl if that file exists, and otherwise
            // from the remote address built from weburl with the query suffix.
            if (TCommUtil.isNull(media.getMid())) {
                File fileLocalFile = new File(media.getLocalurl());
                if (fileLocalFile.exists()) {
                    image.setVisibility(View.VISIBLE);
                    finalBitmap.display(image, media.getLocalurl());
                } else {
                    image.setVisibility(View.VISIBLE);
                    finalBitmap.display(image, "http://media.example/" + media.getWeburl() + "?imageView2/2/q/20/w/220/format/jpg");
                }
            } else {
                image.setVisibility(View.VISIBLE);
                // Small and big cache paths are derived once, as "s" or "b" plus weburl inside the
                // media directory, and stored on the Media so later binds reuse them; weburl
                // "abc.jpg" gives sabc.jpg and babc.jpg.
                if (media.getSmallurl()==null){
                    media.setSmallurl(new File(FileUtilss.getMediaDirFile(context),"s"+media.getWeburl()).getAbsolutePath());
                    media.setBigurl(new File(FileUtilss.getMediaDirFile(context), "b" + media.getWeburl()).getAbsolutePath());
                }
                File filelocal = new File(media.getSmallurl());
                // Only the small file is used here; when it is missing the remote address is
                // shown, and this method never writes the small file.
                if (filelocal.exists()) {
                    finalBitmap.display(image, filelocal.getAbsolutePath());
                } else {
                    finalBitmap.display(image,  "http://media.example/" + media.getWeburl() + "?imageView2/2/q/20/w/220/format/jpg");
                }

            }
        } else if (media.getType().equals("3")) {
            wenziTxt.setVisibility(View.GONE);
            // Audio has no thumbnail, only the background drawable and the audio icon on top.
            icon.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.media_bg_color));
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.mycase_cell_audio));
        }
    }


    /**
     * Holds one row's views; slot n uses zhaiyaoImgn for the thumbnail, iconImgn for the overlay
     * icon and wenziTxtn for text.
     */
    private static class ViewHolder {
        ImageView zhaiyaoImg1;
        ImageView iconImg1;
        TextView wenziTxt1;

        ImageView zhaiyaoImg2;
        ImageView iconImg2;
        TextView wenziTxt2;


        ImageView zhaiyaoImg3;
        ImageView iconImg3;
        TextView wenziTxt3;

        ImageView avatarImg;
        TextView infoTxt;
        TextView nameTxt;
        TextView ageSexTxt;
        View reclist_item_top;
        View reclist_imgae_area_more;
    }

    /**
     * Receives row taps: nameClick for the top area, moreClick for the more area, and mediaClick
     * with the Media of the tapped slot.
     */
    public interface NewMediaClickCallBack {
        void nameClick(NewBIngchengEnt ent);

        void moreClick(NewBIngchengEnt ent);

        void mediaClick(Media media);
    }

}
