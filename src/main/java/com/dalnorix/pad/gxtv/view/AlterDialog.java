/*
 * Two-button confirm dialog built on the base_dialog layout. The message and the button callbacks
 * may be set before or after show: msg is kept and copied into the title view once onCreate builds
 * it, and the shared click listener reads the stored callbacks at click time.
 */
package com.dalnorix.pad.gxtv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;

public class AlterDialog extends Dialog{

	private String msg;
	private TextView content;
	private OnClickListener mPositiveButtonListener;
	private OnClickListener mNegativeButtonListener;
	
	public AlterDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}
	
	public AlterDialog(Context context) {
		super(context);
	}

	public AlterDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_dialog);
		content = (TextView) findViewById(R.id.base_dialog_title);
		content.setText(msg);
		// Both buttons share one listener that switches on the view id.
		findViewById(R.id.base_dailog_cancel).setOnClickListener(onClickListener);
		findViewById(R.id.base_dailog_ok).setOnClickListener(onClickListener);
	}

	public void setNegativeButton(OnClickListener onClickListener) {
		mNegativeButtonListener = onClickListener;
		
	}
	
	public void setMessage(String string) {
		msg = string;
		// content is null until onCreate runs, and msg then supplies the text.
		if(content != null){
			content.setText(string);
		}
	}
	
	@Override
	public void show() {
		super.show();
	}

	public void setPositiveButton(OnClickListener onClickListener) {
		mPositiveButtonListener = onClickListener;

	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed first, then the callback runs with BUTTON_NEGATIVE or
			// BUTTON_POSITIVE; with no callback set, a click only closes the dialog.
			dismiss();
			switch (v.getId()) {
			case R.id.base_dailog_cancel:
				if(mNegativeButtonListener != null){
					mNegativeButtonListener.onClick(AlterDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				break;
			case R.id.base_dailog_ok:
				if(mPositiveButtonListener != null){
					mPositiveButtonListener.onClick(AlterDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				break;

			}
		}
	};
}
