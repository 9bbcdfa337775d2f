/*
 * Binds editable title/value rows for a list of UserOKInfoEnt and writes each row's typed text
 * back into its entity. Rows are reused through a ViewHolder kept as the view's tag. The
 * EditText's own tag holds the position it currently shows, so the single TextWatcher added at
 * inflation follows the view across rebinds. Title taps and delete taps are passed to the
 * OnDeleteListener with the row position. The caller owns the list and must call
 * notifyDataSetChanged after changing it.
 */
package com.welralor.doctorassistant.patient;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.UserOKInfoEnt;

import java.util.List;

public class UserOKInfoAddAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private OnDeleteListener onDeleteListener;
    /**
     * Held by reference, not copied, so changes the owner makes to this list show up here after
     * notifyDataSetChanged.
     */
    List<UserOKInfoEnt> userOKInfoEnts;

    /**
     * Callback for row actions; it must be set through setOnDeleteListener before any row is
     * clicked, because the click handlers call it without a null check.
     */
    public interface OnDeleteListener {
        public void deleteClicked(int position);
        public void titleClicked(int position);
    }

    public OnDeleteListener getOnDeleteListener() {
        return onDeleteListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public UserOKInfoAddAdapter(Context context, List<UserOKInfoEnt> userOKInfoEnts) {
        mInflater = LayoutInflater.from(context);
        this.userOKInfoEnts = userOKInfoEnts;
    }

    @Override
    public int getCount() {
        return userOKInfoEnts.size();
    }

    @Override
    public Object getItem(int i) {
        return userOKInfoEnts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so a row's id changes when rows above it are removed.
        return i;
    }

    public class ViewHolder {
        public TextView title_txt;
        public EditText text_txt;
        public ImageView delete_img;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the list does not apply the layout params of the row's
            // root.
            view = mInflater.inflate(R.layout.user_okinfo_additem, null);
            holder.title_txt = (TextView) view.findViewById(R.id.title_txt1);
            holder.text_txt = (EditText) view.findViewById(R.id.text_txt1);
            holder.delete_img = (ImageView) view.findViewById(R.id.delete_img1);
            view.setTag(holder);
            // Typed text goes back into the entity of the row the field shows now (its tag), so
            // a later add or delete rebinds it instead of wiping it.
            final EditText text_txt = holder.text_txt;
            text_txt.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                public void afterTextChanged(Editable s) {
                    // The tag is read at edit time rather than captured, so after reuse the text
                    // lands in the row now shown: a view first bound to row 0 and later rebound to
                    // row 5 writes into entry 5.
                    userOKInfoEnts.get((Integer) text_txt.getTag()).setText(s.toString());
                }
            });
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.title_txt.setText(userOKInfoEnts.get(position).getTitle());
        holder.title_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // position is the final parameter captured at this bind; each bind replaces the
                // listener, so a reused view reports its current row.
                onDeleteListener.titleClicked(position);
            }
        });
        // Text is reset from the entity on each bind; the watcher above keeps the entity current.
        holder.text_txt.setTag(position);
        // The tag must be set before setText. setText fires afterTextChanged, which writes into
        // the entity at the tag, so with a stale tag a reused view would copy row 5's text into
        // the row it showed before.
        holder.text_txt.setText(userOKInfoEnts.get(position).getText());
        holder.delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reports the position; removing the entity and refreshing the list is left
                // to the listener.
                onDeleteListener.deleteClicked(position);
            }
        });
        return view;
    }
}
