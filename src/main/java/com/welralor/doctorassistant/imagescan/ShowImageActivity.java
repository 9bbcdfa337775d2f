/*
 * Lets the user pick images from a grid of paths passed in under "data", then hands the chosen
 * paths back to the caller. onCreate wraps each path in an ImageItem whose id equals its index in
 * imageItems. onActivityResult relies on that index to copy check states back from
 * ScanImagesActivity. ChildAdapter reports the selected count through selectPic(String) and a
 * tapped cell through selectPic(List, int). The activity's own finish calls set result code 99 or
 * 100, and only the send button and a viewer result of 100 attach an "imagePath" list.
 */
package com.welralor.doctorassistant.imagescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.view.ScanImagesActivity;
import com.welralor.doctorassistant.view.TopActionBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowImageActivity extends Activity implements
        TopActionBarView.OnAcceptListener,
        View.OnClickListener,
        ChildAdapter.OnSelectedPicListener {

    private GridView mGridView;
    private List<String> list;
    private ChildAdapter adapter;
    private TextView pre_send_txt;
    private TextView pre_num_txt;
    private TextView pre_scan_txt;

    private List<ImageItem> imageItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_activity);

        TopActionBarView show_image_top_layout = (TopActionBarView) findViewById(R.id.show_image_top_layout);
        show_image_top_layout.setOnAcceptListener(this);
        show_image_top_layout.setMiddleTitle("选择照片");
        show_image_top_layout.setRightBtnTitle("取消");


        mGridView = (GridView) findViewById(R.id.child_grid);

        // The caller must supply this extra, because the loop below reads its size directly.
        list = this.getIntent().getStringArrayListExtra("data");

        imageItems = new ArrayList<ImageItem>();

        // Each item starts unchecked and takes its list index as id, so imageItems.get(id) finds
        // the same item again when the viewer returns.
        for (int i = 0; i < list.size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.setCheck(false);
            imageItem.setPath(list.get(i));
            imageItem.setId(i);
            imageItems.add(imageItem);
        }

        // The adapter is built on the same imageItems list, so notifyDataSetChanged in
        // onActivityResult redraws the grid after check states are copied back into it.
        adapter = new ChildAdapter(this, imageItems, mGridView);
        mGridView.setAdapter(adapter);
        adapter.setOnSelectedPicListener(this);

        pre_scan_txt = (TextView) findViewById(R.id.pre_scan_txt);
        pre_scan_txt.setOnClickListener(this);
        pre_num_txt = (TextView) findViewById(R.id.pre_num_txt);
        pre_send_txt = (TextView) findViewById(R.id.pre_send_txt);
        pre_send_txt.setOnClickListener(this);


    }

    @Override
    public void acceptClicked() {
        // Accept leaves with code 99 and no intent, so the caller gets no paths on this exit.
        setResult(99);
        finish();
    }

    @Override
    public void backClicked() {
        // Back leaves with code 100 but without an "imagePath" list.
        setResult(100);
        finish();
    }

    @Override
    public void netClicked() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.pre_send_txt:
                Bundle resultBundle = new Bundle();
                // Paths here come from adapter.getSelectItems(), whereas the viewer exit in
                // onActivityResult builds them from the items the viewer returned.
                resultBundle.putStringArrayList("imagePath", adapter.getSelectItems());
                Intent resultIntent = new Intent();
                resultIntent.putExtras(resultBundle);
                setResult(100, resultIntent);
                finish();
                break;
            case R.id.pre_scan_txt:
                // Preview opens only the checked items, starting at the first one; with nothing
                // checked the tap does nothing.
                List<ImageItem> selectedImageItems = new ArrayList<ImageItem>();
                for (ImageItem imageItem : imageItems) {
                    if (imageItem.isCheck()) {
                        selectedImageItems.add(imageItem);
                    }
                }
                if (selectedImageItems != null && selectedImageItems.size() > 0) {
                    Bundle bundle = new Bundle();
                    // The list is wrapped in a HashMap, which is Serializable, so putSerializable
                    // accepts it; results are read back from the same "images" key in
                    // onActivityResult.
                    HashMap<String, List<ImageItem>> imagesMap = new HashMap<String, List<ImageItem>>();
                    imagesMap.put("images", selectedImageItems);
                    bundle.putSerializable("images", imagesMap);
                    Intent intent = new Intent(this, ScanImagesActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("index", 0);
                    startActivityForResult(intent, 100);
                }


                break;


            default:
                break;
        }
    }

    @Override
    public void selectPic(String num) {

        // The count arrives as text: "0" greys the preview button and hides the badge, and any
        // other value becomes the badge text.
        if (num.equals("0")) {
            pre_num_txt.setVisibility(View.GONE);
            pre_scan_txt.setTextColor(getResources().getColor(R.color.solid_gray));
        } else {
            pre_scan_txt.setTextColor(getResources().getColor(R.color.solid_black));
            pre_num_txt.setVisibility(View.VISIBLE);
            pre_num_txt.setText(num);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent ends this picker too, returning 100 with no paths;
        // requestCode is not checked, so this applies to every result.
        if (data == null) {
            setResult(100);
            finish();
        } else {
            HashMap<String, List<ImageItem>> imagesMap = (HashMap<String, List<ImageItem>>) data.getSerializableExtra("images");
            List<ImageItem> selectImageItems;
            // For code 99 the viewer's check states are copied back by id, so a returned item with
            // id 4 updates imageItems.get(4); the badge then shows "selectNum", hidden when it is
            // 0 or missing.
            if (resultCode == 99 && imagesMap != null && imagesMap.get("images") != null) {
                selectImageItems = imagesMap.get("images");
                for (int i = 0; i < selectImageItems.size(); i++) {
                    imageItems.get(selectImageItems.get(i).getId()).setCheck(selectImageItems.get(i).isCheck());
                }

                adapter.notifyDataSetChanged();
                int num = data.getIntExtra("selectNum", 0);
                if (num <= 0) {
                    pre_num_txt.setVisibility(View.GONE);
                } else {
                    pre_num_txt.setVisibility(View.VISIBLE);
                    pre_num_txt.setText(num + "");

                }
            }

            // For code 100 the picker finishes at once, returning only the checked items among
            // those the viewer returned; three previewed items with one checked yield a single
            // path.
            if (resultCode == 100 && imagesMap != null && imagesMap.get("images") != null) {
                selectImageItems = imagesMap.get("images");
                ArrayList<String> paths = new ArrayList<String>();
                for (int i = 0; i < selectImageItems.size(); i++) {
                    if (selectImageItems.get(i).isCheck()) {
                        paths.add(selectImageItems.get(i).getPath());
                    }
                }
                Bundle resultBundle = new Bundle();
                resultBundle.putStringArrayList("imagePath", paths);
                Intent resultIntent = new Intent();
                resultIntent.putExtras(resultBundle);
                setResult(100, resultIntent);
                finish();
            }
        }

    }

    @Override
    public void selectPic(List<ImageItem> imageItems, int position) {
        Bundle bundle = new Bundle();
        HashMap<String, List<ImageItem>> imagesMap = new HashMap<String, List<ImageItem>>();
        imagesMap.put("images", imageItems);
        bundle.putSerializable("images", imagesMap);
        Intent intent = new Intent(this, ScanImagesActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("index", position);
        startActivityForResult(intent, 100);
    }
}
