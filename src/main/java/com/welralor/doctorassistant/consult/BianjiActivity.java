/*
 * Edits a Suhui's text in one field and returns the result to the activity that started it,
 * through the top bar's buttons. The Suhui comes from the "suhui" extra. On accept, the
 * "xiugai_suhui" extra picks the reply: the updated Suhui with code 999, or the bare text under
 * "suhui_msg" with 998. Back returns 10.
 */
package com.welralor.doctorassistant.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welralor.doctorassistant.NoNetActivity;
import com.welralor.doctorassistant.R;
import com.welralor.doctorassistant.entitis.Suhui;
import com.welralor.doctorassistant.view.TopActionBarView;

/**
 * 编辑 Suhui 文本的页面，完成后把结果返回给调用方
 */
public class BianjiActivity extends Activity implements TopActionBarView.OnAcceptListener {
    Suhui suhui;
    String suhui_Str;
    EditText suhui_bianji_etxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suhui_bianji);
        TopActionBarView topActionBarView = (TopActionBarView) findViewById(R.id.suhui_bianji_topbar);
        topActionBarView.setOnAcceptListener(this);
        topActionBarView.setMiddleTitle("编辑");
        topActionBarView.setRightBtnTitle("完成");
        suhui = (Suhui) getIntent().getSerializableExtra("suhui");
        suhui_bianji_etxt = (EditText) findViewById(R.id.suhui_bianji_etxt);
        if (suhui != null) {
            suhui_Str = suhui.getsuhui();
            suhui_bianji_etxt.setText(suhui_Str);
            // Puts the cursor after the last character so typing continues the existing text.
            suhui_bianji_etxt.setSelection(suhui_Str.length());
        }
    }


    @Override
    public void acceptClicked() {
        Intent intent = getIntent();
        // The null check comes first because the extra is absent in the plain text-only mode.
        if (intent.getStringExtra("xiugai_suhui") != null && intent.getStringExtra("xiugai_suhui").equals("xiugai")) {
            suhui.setsuhui(suhui_bianji_etxt.getText().toString());
            Bundle bundle = new Bundle();
            bundle.putSerializable("suhui", suhui);
            // The reply reuses the launching intent, so the caller also gets back its original
            // extras.
            intent.putExtras(bundle);
            setResult(999, intent);
        } else {
            intent.putExtra("suhui_msg", suhui_bianji_etxt.getText().toString());
            setResult(998, intent);
        }
        finish();
    }

    @Override
    public void backClicked() {
        // Returns the code alone with no data, letting the caller tell a cancel from 998 or 999.
        setResult(10);
        finish();
    }

    @Override
    public void netClicked() {
        Intent i = new Intent(this, NoNetActivity.class);
        startActivity(i);
    }

}
