/*
 * Runs the user-info view on the account page. It shows the logged-in user's nickname, opens the
 * nickname editor on request, and asks for confirmation before logging out, clearing collections
 * and returning to the login view. Like the other account controllers, it is a static single
 * instance that getInstance wires once and returns until destroy().
 */
package com.dalnorix.pad.gxtv.usercontroller;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.CollectManager;
import com.dalnorix.pad.gxtv.module.Notification;
import com.dalnorix.pad.gxtv.view.AlterDialog;
import com.dalnorix.pad.gxtv.view.page.AccountPage;

public class UserInfoController {
	private static UserInfoController userInfoController = null;
	private View view = null;
	private AccountPage accountPage = null;

	private UserInfoController(AccountPage accountPage,View view){
		this.accountPage = accountPage;
		this.view = view;
		initView();
	}
	
	public static void destroy() {
		userInfoController = null;
	}
	
	public static UserInfoController getInstance(AccountPage accountPage,View view){
		if(null == userInfoController){
			userInfoController = new UserInfoController(accountPage,view);
		}
		return userInfoController;
	}
	
	/**
	 * sync() runs once while the view is wired, so a nickname changed later shows only after
	 * sync() is called again.
	 */
	private void initView() {
		TextView userInfoId = (TextView) view.findViewById(R.id.user_info_id);
		TextView modifyNickName = (TextView) this.view.findViewById(R.id.user_info_change_nickname);
		TextView checkout = (TextView) this.view.findViewById(R.id.user_info_checkout);
		sync();
		modifyNickName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accountPage.replace(R.id.user_modify_nickname);
			}
		});
		
		checkout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlterDialog dialog = new AlterDialog(accountPage.getContext(), R.style.dialog);
				dialog.setCancelable(false);
				// Only the positive button acts; this listener is empty.
				dialog.setNegativeButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.setPositiveButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logs out, empties the collections and then announces the change, so the
						// notice follows the cleared state, before switching to the login view.
						AccountManager.getInstance().userLogout();
						CollectManager.getInstance().clearAll();
						Notification.deliverCollectsChanged();
						accountPage.replace(R.id.user_login);
					}
				});
				// The message asks the user to confirm logging out.
				dialog.setMessage("确定要退出登录吗？");
				dialog.show();
			}
		});

	}

	public void sync() {
		// When nobody is logged in, the label is left as it was rather than cleared.
		if (AccountManager.getInstance().isUserLogined()) {
			((TextView) view.findViewById(R.id.user_info_id)).setText("昵称：" + AccountManager.getInstance().getCurrentUserInfo().user_name);
		} 
	}
	
}
