/*
 * Screen for typing text and showing it on a set-top box, which the remote-control screen passes
 * in as the device extra. onCreate reads that device and, when present, runs an N32Parent check on
 * its control address. The send button trims the text and rejects it when empty. Otherwise it
 * hands an N32A4TextShow request for the device's default host IP to APIManager. A successful
 * request clears the input box.
 */
package com.dalnorix.pad.gxtv.multiscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N32A4TextShow;
import com.dalnorix.pad.gxtv.entity.N32Parent;
import com.dalnorix.pad.gxtv.entity.N3A3EPG;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;

/**
 * 输入发送文字
 *
 * @ClassName: MultiscreenInputActivity
 */
public class MultiscreenInputActivity extends Activity implements View.OnClickListener {

    private EditText mContentEdit;

    private DeviceInfo mTargetDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiscreen_input);
        try {
            // A missing or wrongly typed extra leaves mTargetDevice null; sending then shows the
            // no-target toast.
            mTargetDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
        } catch (Exception e) {

        }
        if (mTargetDevice != null) {
            // Probes the device's control addresses; text_show is sent to the one that answers.
            new N32Parent(mTargetDevice.getCtrlAddress()).check();
        }
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void init() {
        mContentEdit = (EditText) findViewById(R.id.edit_content);
        for (int id : new int[]{R.id.btn_back, R.id.btn_back2, R.id.btn_send}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_back2:
                finish();
                break;

            case R.id.btn_send:
                String content = mContentEdit.getText().toString().trim();
                // Blank text is rejected here, so sendTxt receives non-empty content.
                if (!"".equals(content)) {
                    sendTxt(content);
                } else {
                    Toast.makeText(this, R.string.txt_multi_err_content, Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    private void sendTxt(String content) {
        if ("".equals(content.trim())) {
            Toast.makeText(this, R.string.txt_multi_err_content, Toast.LENGTH_SHORT).show();
            return;
        }
        // Content is already non-blank at this point, so only a null device reaches this toast.
        if (mTargetDevice == null || "".equals(content)) {
            Toast.makeText(this, R.string.txt_multi_err_target, Toast.LENGTH_SHORT).show();
        } else {
            N32A4TextShow n32A4TextShow = new N32A4TextShow(mTargetDevice.getDefaultHostIP(), content);
            n32A4TextShow.setOnRequestListener(new OnGeneralRequestAdapter() {

                @Override
                public void onSuccess(Object obj) {
                    // Cleared only on success; on error the text stays and can be sent again.
                    mContentEdit.setText("");
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public N3A3EPG.Response onParse(String data) throws Exception {
                    return null;
                }
            });
            APIManager.getInstance().doRequest(n32A4TextShow);
        }
    }
}
