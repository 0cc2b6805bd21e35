/*
 * Base page that inflates a shared action-bar layout and creates its action bar controller. It
 * then optionally swaps the content stub for the subclass layout, creates the status controller
 * over the whole page and calls onCreateContentView. Both controllers exist before that hook runs,
 * so subclasses can use them there.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.view.Receivable;
import com.dalnorix.pad.gxtv.view.controller.PageActionBarController;
import com.dalnorix.pad.gxtv.view.controller.PageStatusController;

/**
 * 
 * <p>
 * 包含ActionBar的页面
 * </p>
 */
public abstract class ActionBarPage extends FrameLayout implements Receivable {
	
	public PageStatusController statusController;
	public PageActionBarController actionBarController;
	
	protected ActionBarPage(Context context, int contentLayoutId) {
		super(context);
		initView(context, contentLayoutId);
	}
	
	private void initView(Context context, int contentLayoutId) {
		LayoutInflater.from(context).inflate(R.layout.page_actionbar, this, true);

		actionBarController = new PageActionBarController(findViewById(R.id.action_bar));

		// A layout id of 0 or less leaves the content stub uninflated.
		if (contentLayoutId > 0) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.content);
			viewStub.setLayoutResource(contentLayoutId);
			viewStub.inflate();
		}
		statusController = new PageStatusController(this);
		// Runs inside this constructor, before the subclass's field initializers. Any subclass
		// field with an initializer is therefore reset after this hook returns.
		onCreateContentView(context);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected abstract void onCreateContentView(Context context);

	@Override
	public abstract void onReceive(int code);

}
