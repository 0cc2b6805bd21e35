/*
 * Activity that only shows the view_login_dialog layout and holds no logic or state of its own.
 */
package com.dalnorix.pad.gxtv.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalnorix.pad.gxtv.R;

public class LoginDialogActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_login_dialog);

    }
}
