/*
 * Hosts the account tab: login, register, user info, nickname and password editing, password
 * reset, collection and about panels stacked in one container. replace shows one panel at a time.
 * Each panel is driven by a controller obtained from a static getInstance with this page and its
 * view, and sync asks all of them to refresh. Radio buttons switch between the account panels,
 * collection and about. isCollectOrAbout and preUser remember the user's place, so login-state
 * changes reopen the last account panel only while the account section is in view.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.module.CollectManager;
import com.dalnorix.pad.gxtv.module.Notification;
import com.dalnorix.pad.gxtv.request.BaseRequestController;
import com.dalnorix.pad.gxtv.usercontroller.AboutController;
import com.dalnorix.pad.gxtv.usercontroller.CollectController;
import com.dalnorix.pad.gxtv.usercontroller.LoginController;
import com.dalnorix.pad.gxtv.usercontroller.ModifyNickNameController;
import com.dalnorix.pad.gxtv.usercontroller.ModifyPasswordController;
import com.dalnorix.pad.gxtv.usercontroller.RegisterController;
import com.dalnorix.pad.gxtv.usercontroller.ResetPasswordController;
import com.dalnorix.pad.gxtv.usercontroller.UserInfoController;
import com.dalnorix.pad.gxtv.view.AlterDialog;
import com.umeng.fb.FeedbackAgent;

public class AccountPage extends ActionBarPage implements View.OnClickListener {

	/**
	 * True while the collection or about panel is shown; sync then leaves the visible panel alone.
	 */
	private boolean isCollectOrAbout = false;
	/**
	 * Holds the last account-section panel passed to replace, or 0 when there is none. This
	 * initializer runs after the super constructor has called onCreateContentView, so a value set
	 * there by replace is reset to 0 when construction finishes.
	 */
	private int preUser = 0;
	
	public AccountPage(Context context) {
		super(context, R.layout.page_account);
	}

	public boolean isCollectLogin = false;
	
	@Override
	protected void onCreateContentView(Context context) {
		actionBarController.showBtn();
		
		// Logout asks for confirmation first. Confirming logs out, drops cached collects, clears
		// the password form, announces the collect change and shows the login panel.
		actionBarController.setOnClickListener(R.id.btn_logout, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlterDialog dialog = new AlterDialog(getContext(), R.style.dialog);
				dialog.setCancelable(false);
				dialog.setNegativeButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AccountManager.getInstance().userLogout();
						CollectManager.getInstance().clearAll();
						clear();
						Notification.deliverCollectsChanged();
						replace(R.id.user_login);
					}
				});
				dialog.setMessage("确定要退出登录吗？");
				dialog.show();
			}
		});
		
		findViewById(R.id.btn_account).setOnClickListener(this);
		findViewById(R.id.btn_collect).setOnClickListener(this);
		findViewById(R.id.btn_about).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		// Every controller is destroyed before getInstance is called with this page and its child
		// view. sync and clear later call getInstance with the same arguments.
		CollectController.destroy();
		LoginController.destroy();
		AboutController.destroy();
		UserInfoController.destroy();
		ModifyNickNameController.destroy();
		ModifyPasswordController.destroy();
		RegisterController.destroy();
		ResetPasswordController.destroy();
		
		CollectController.getInstance(
				this, findViewById(R.id.user_collect));
		LoginController.getInstance(
				this, findViewById(R.id.user_login));
		AboutController.getInstance(
				this, findViewById(R.id.user_about));
		UserInfoController.getInstance(
				this, findViewById(R.id.user_userinfo));
		ModifyNickNameController.getInstance(
				this, findViewById(R.id.user_modify_nickname));
		ModifyPasswordController.getInstance(
				this, findViewById(R.id.user_modify_paddword));
		RegisterController.getInstance(
				this, findViewById(R.id.user_register));
		ResetPasswordController.getInstance(
				this, findViewById(R.id.user_reset_password));
		
		// The first panel depends on login state: user info when logged in, login otherwise.
		if (AccountManager.getInstance().isUserLogined()) {
			replace(R.id.user_userinfo);
		} else {
			replace(R.id.user_login);
		}
	}

	@Override
	public void onReceive(int code) {
		switch (code) {
		case TYPE_BASE_URL_SUCCESS:
			fillPageUI();
			break;
		case TYPE_BASE_URL_ERROR:
			statusController.showError(-1, R.string.tips_network_err,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Retry shows the content directly when base params are already
							// loaded, and otherwise restarts the base request.
							if (BaseParamsProvider.getInstance().isReady()) {
								fillPageUI();
							} else {
								new BaseRequestController().start();
							}
						}
					});
			break;
		case TYPE_BASE_URL_LOADING:
			statusController.showLoading();
			break;
		case TYPE_USER_CHANGED:
			sync();
		case TYPE_COLLECTS_CHANGED:
			sync();
		case TYPE_USER_INFO_CHANGED:
			sync();
			break;
		default:
			break;
		}
	}
	
	private void fillPageUI() {
		statusController.showContent();
	}

	/**
	 * While logged in and in the account section, reopens preUser unless it is 0 or the login
	 * panel, in which case user info is shown. When logged out, the panel is not changed here. The
	 * action bar and every controller are refreshed in all cases.
	 */
	public void sync() {
		if (AccountManager.getInstance().isUserLogined() && !isCollectOrAbout) {
			if (preUser != 0 && preUser != R.id.user_login) {
				replace(preUser);
			} else {
				if (!AccountManager.getInstance().isUserLogined()) {
					replace(R.id.user_login);
				} else {
					replace(R.id.user_userinfo);
				}
			}
		}
		
		if(!AccountManager.getInstance().isUserLogined()) {
			actionBarController.setVisibility(R.id.btn_logout, false);
			actionBarController.setTitle(R.string.title_account);
		} else {
			actionBarController.setVisibility(R.id.btn_logout, true);
			// When logged in, the title becomes the current user's name.
			actionBarController.setTitle(AccountManager.getInstance().getCurrentUserInfo().user_name);
		}
		
		CollectController.getInstance(this, findViewById(R.id.user_collect)).syncCollectPage();
		LoginController.getInstance(this, findViewById(R.id.user_login)).sync();
		AboutController.getInstance(this, findViewById(R.id.user_about)).sync();
		UserInfoController.getInstance(this, findViewById(R.id.user_userinfo)).sync();
		ModifyNickNameController.getInstance(this, findViewById(R.id.user_modify_nickname)).sync();
		ModifyPasswordController.getInstance(this, findViewById(R.id.user_modify_paddword)).sync();
		RegisterController.getInstance(this, findViewById(R.id.user_register)).sync();
		ResetPasswordController.getInstance(this, findViewById(R.id.user_reset_password)).sync();
	}
	
	/**
	 * Only the password-change form is cleared; the logout confirmation calls this.
	 */
	public void clear() {
		ModifyPasswordController.getInstance(this, findViewById(R.id.user_modify_paddword)).clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_collect:
			isCollectOrAbout = true;
			replace(R.id.user_collect);
			CollectController.getInstance(
					this, findViewById(R.id.user_collect)).syncCollectPage();
			break;
		// Returns to the last account panel. For example, after editing the nickname, opening
		// collection and tapping account shows the nickname panel again. If preUser is 0 or the
		// login panel, login state picks login or user info.
		case R.id.btn_account:
			isCollectOrAbout = false;
			if (preUser != 0 && preUser != R.id.user_login) {
				replace(preUser);
			} else {
				if (!AccountManager.getInstance().isUserLogined()) {
					replace(R.id.user_login);
				} else {
					replace(R.id.user_userinfo);
				}
			}
			break;
		case R.id.btn_feedback:{
			new FeedbackAgent(getContext()).startFeedbackActivity();
			break;
		}
		// Sets the flag like collection does but asks no controller to sync.
		case R.id.btn_about:
			isCollectOrAbout = true;
			replace(R.id.user_about);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A resId of 0 does nothing. Account-section ids also set preUser, leave collect/about and
	 * check the account button. Any other id just shows the matching child and hides the rest, and an id with no
	 * matching child hides them all.
	 */
	public void replace(int resId) {
		if (resId != 0) {
			if (R.id.user_login == resId
					|| R.id.user_modify_nickname == resId
					|| R.id.user_modify_paddword == resId
					|| R.id.user_register == resId
					|| R.id.user_reset_password == resId
					|| R.id.user_userinfo == resId) {
				preUser = resId;
				isCollectOrAbout = false;
				((RadioButton) findViewById(R.id.btn_account)).setChecked(true);
			}
			LinearLayout account_container = (LinearLayout) findViewById(R.id.account_container);
			int count = account_container.getChildCount();
			for (int i = 0; i < count; i++) {
				if (account_container.getChildAt(i).getId() == resId) {
					account_container.getChildAt(i).setVisibility(View.VISIBLE);
				} else {
					account_container.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
	}
}
