/*
 * Shows a pick list of custom field titles for a patient record and returns the chosen one to the
 * caller. onCreate seeds six preset titles into userDefinedEnts and binds them through
 * UserDefinedAdapter. Tapping a row finishes with result code 100 and puts the title in the
 * "title" extra. The top bar's accept button opens a dialog that appends a new title to the same
 * list. That list lives only in memory, so titles added here are gone once the activity finishes.
 * A reflection helper keeps the dialog open while its input is rejected.
 */
package com.welralor.doctorassistant.patient;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.UserDefinedEnt;
import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.view.TopActionBarView4;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UserDefinedListActivity extends ListActivity implements TopActionBarView4.OnAcceptListener4 {

    private ListView listView;
    private UserDefinedAdapter userDefinedAdapter;
    /**
     * Backing list shared by the adapter, the row click handler and the add dialog; its order is
     * the row order on screen.
     */
    List<UserDefinedEnt> userDefinedEnts;
    ProgressBar cat_add_pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_group);

        listView = getListView();
        initViews();

        userDefinedEnts = new ArrayList<>();

        // Each preset starts with empty text; only its title is read when a row is picked.
        UserDefinedEnt userDefinedEnt = new UserDefinedEnt();
        userDefinedEnt.setTitle("门诊号");
        userDefinedEnt.setText("");
        userDefinedEnts.add(userDefinedEnt);
        userDefinedEnt = new UserDefinedEnt();
        userDefinedEnt.setTitle("住院号");
        userDefinedEnt.setText("");
        userDefinedEnts.add(userDefinedEnt);
        userDefinedEnt = new UserDefinedEnt();
        userDefinedEnt.setTitle("职业");
        userDefinedEnt.setText("");
        userDefinedEnts.add(userDefinedEnt);
        userDefinedEnt = new UserDefinedEnt();
        userDefinedEnt.setTitle("介绍人");
        userDefinedEnt.setText("");
        userDefinedEnts.add(userDefinedEnt);
        userDefinedEnt = new UserDefinedEnt();
        userDefinedEnt.setTitle("邮件");
        userDefinedEnt.setText("");
        userDefinedEnts.add(userDefinedEnt);
        userDefinedEnt = new UserDefinedEnt();
        userDefinedEnt.setTitle("地址");
        userDefinedEnt.setText("");
        userDefinedEnts.add(userDefinedEnt);

        userDefinedAdapter = new UserDefinedAdapter(this, userDefinedEnts);
        listView.setAdapter(userDefinedAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // position indexes userDefinedEnts directly; this holds because the list has no
                // header views.
                String title = userDefinedEnts.get(position).getTitle();
                Intent intent = new Intent();
                intent.putExtra("title", title);
                // Callers must check for result code 100; back and cancel finish without setting a
                // result, so the caller then gets the default canceled result with no data.
                setResult(100, intent);
                finish();
            }
        });
    }

    private void initViews() {
        // Wires the shared top bar to this activity: accept adds a title, cancel finishes, middle
        // does nothing and the net button opens NoNetActivity.
        TopActionBarView4 topActionBarView4 = (TopActionBarView4) findViewById(R.id.patients_top_layout);
        topActionBarView4.setOnAcceptListener(this);
        topActionBarView4.setTitle("自定义");
        topActionBarView4.setLeftViewVisible(View.VISIBLE);
        topActionBarView4.setMiddleImageVisible(View.GONE);
        cat_add_pb = (ProgressBar) findViewById(R.id.cat_add_pb);
    }

    /**
     * Opens a dialog with a single text field; the positive handler validates and appends, and
     * setDialogShowing decides whether that click closes the dialog.
     */
    private void addUserDefinedTitle() {
        final EditText editText = new EditText(UserDefinedListActivity.this);
        new AlertDialog.Builder(UserDefinedListActivity.this).setTitle("新增自定义")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Input is accepted only when FileUtilss.getWordCount of the trimmed text
                        // is between 1 and 16. A count of 0 shows the empty-input toast and 17
                        // shows the length toast; in both cases the dialog is kept open so the
                        // user can edit and retry.
                        if (null != editText.getText()
                                && (FileUtilss.getWordCount(editText.getText()
                                        .toString().trim()) > 0)) {
                            if (FileUtilss
                                    .getWordCount(editText.getText().toString()
                                            .trim()) > 16) {
                                Toast.makeText(getApplicationContext(),
                                        "长度不能超过16个字符", Toast.LENGTH_SHORT)
                                        .show();
                                setDialogShowing(dialog, false);
                            } else {
                                // The stored title is the trimmed text, so leading and trailing
                                // spaces never reach the list; titles that already exist are not
                                // checked and appear as extra rows.
                                UserDefinedEnt userDefinedEnt = new UserDefinedEnt();
                                userDefinedEnt.setTitle(editText.getText()
                                        .toString().trim());
                                userDefinedEnt.setText("");
                                userDefinedEnts.add(userDefinedEnt);
                                userDefinedAdapter.notifyDataSetChanged();

                                // Sets the flag back to true so this click closes the dialog;
                                // otherwise a false flag left by an earlier rejected attempt would
                                // keep it open after a valid entry.
                                setDialogShowing(dialog, true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "不能为空",
                                    Toast.LENGTH_SHORT).show();
                            setDialogShowing(dialog, false);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also resets the flag, since an earlier rejection may have left it
                        // false and the dialog would then stay on screen.
                        setDialogShowing(dialog, true);
                    }
                }).show();

    }

    /**
     * 将show的值赋值给mShowing字段
     */
    private void setDialogShowing(DialogInterface dialog, boolean show) {
        // Writes the mShowing field declared on the dialog's direct superclass. While it is false,
        // the click's automatic dismissal treats the dialog as already hidden, which keeps it open
        // after a rejected entry. Any reflection failure is only printed, and the flag then stays
        // untouched.
        try {
            Field field;
            field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void acceptClicked() {
        addUserDefinedTitle();
    }

    @Override
    public void onBackPressed() {
        // Finishes through cancelClicked before the default back handling, so no result is set and
        // the caller sees a cancel.
        cancelClicked();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first event of a held key, so auto-repeat events
        // do not run the back handling again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cancelClicked() {
        finish();
    }

    @Override
    public void middleClicked() {

    }

    @Override
    public void netClicked() {
        startActivity(new Intent(this, NoNetActivity.class));
    }

}
