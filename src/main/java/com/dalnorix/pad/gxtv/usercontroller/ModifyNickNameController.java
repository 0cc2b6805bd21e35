/*
 * Drives the nickname-edit page of AccountPage: it fills the page's fields from the logged-in
 * account, checks a new nickname and sends it with an N301ModifyUserInfo request. One instance is
 * kept in a static field, created by the first getInstance call and dropped by destroy(). Its
 * constructor wires the submit button and two navigation links, which reset the fields and switch
 * AccountPage to another page. A successful update writes the name into AccountManager's current
 * UserInfo, syncs it, sends a change notice and returns to the user info page.
 */
package com.dalnorix.pad.gxtv.usercontroller;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N301ModifyUserInfo;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.Notification;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.utils.Tools;
import com.dalnorix.pad.gxtv.view.page.AccountPage;

import java.net.URLEncoder;

import org.obdezo.agility.dialog.SimpleProgressDialog;

public class ModifyNickNameController {

	/**
	 * Later getInstance calls return this object and ignore their arguments until destroy() sets
	 * it back to null.
	 */
	private static ModifyNickNameController modifyNickNameController = null;

	private View view = null;
	private AccountPage accountPage = null;

	private ModifyNickNameController(AccountPage accountPage, View view) {
		this.accountPage = accountPage;
		this.view = view;

		initView();
	}

	public static void destroy() {
		modifyNickNameController = null;
	}

	public static ModifyNickNameController getInstance(AccountPage accountPage,
			View view) {
		if (modifyNickNameController == null) {
			modifyNickNameController = new ModifyNickNameController(accountPage,
					view);
		}
		return modifyNickNameController;
	}

	private void initView() {
		sync();

		view.findViewById(R.id.user_modify_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						resetNickName();
					}
				});
		
		view.findViewById(R.id.user_modify_immediate_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clear();
				accountPage.replace(R.id.user_userinfo);
			}
		});
		view.findViewById(R.id.user_modify_txt_change_pwd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clear();
				accountPage.replace(R.id.user_modify_paddword);
			}
		});
	}

	/**
	 * Checks stop at the first failure, in this order: empty after trimming, equal to the current
	 * user_name, longer than 15 chars, then the character test. Length is the String length, so
	 * "张三" counts as 2.
	 */
	private void resetNickName() {
		final String nickName = ((TextView) view
				.findViewById(R.id.modify_register_id)).getText().toString()
				.trim();

		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(accountPage.getContext(),
					R.string.tips_input_info_err_nickname, Toast.LENGTH_SHORT)
					.show();
		} else if (nickName.equals(AccountManager.getInstance()
				.getCurrentUserInfo().user_name)) {
			Toast.makeText(accountPage.getContext(),
					R.string.tips_input_info_err_nickname_same,
					Toast.LENGTH_SHORT).show();
		} else if (nickName.length() > 15) {
			Toast.makeText(accountPage.getContext(),
					R.string.tips_input_info_err_nickname_long,
					Toast.LENGTH_SHORT).show();
		} else {
			// 特殊字符验证
			String regex = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*";
			// Any single allowed character can be matched by one of the starred groups, so
			// replaceAll strips every allowed character and only rejected ones remain. The allowed
			// set is the 4E00–9FA5 ideograph range, ASCII letters, digits, '-', '_' and
			// whitespace: "ab-c!" leaves "!" and is refused, while "Tom_1 2" leaves "" and is
			// sent.
			String disallowedChars = nickName.replaceAll(regex, "");
			if (disallowedChars.length() != 0) {
				Toast.makeText(accountPage.getContext(),
						R.string.tips_input_info_err_nickname_sc,
						Toast.LENGTH_SHORT).show();
			} else {
				// The one-argument URLEncoder.encode uses the platform default charset, and a
				// space becomes "+".
				N301ModifyUserInfo n301ModifyUserInfo = new N301ModifyUserInfo(
						AccountManager.getInstance().getCurrentUserInfo().user_id,
						URLEncoder.encode(nickName));

				final Dialog progressDialog = SimpleProgressDialog.create(
						accountPage.getContext(), R.string.tips_waiting);
				progressDialog.show();

				n301ModifyUserInfo
						.setOnRequestListener(new OnGeneralRequestAdapter<N301ModifyUserInfo.Response>() {

							@Override
							public void onSuccess(
									N301ModifyUserInfo.Response result) {
								if (result.state == 0) {
									progressDialog.dismiss();
									Toast.makeText(accountPage.getContext(),
											R.string.tips_update_success,
											Toast.LENGTH_SHORT).show();
									
									// The in-memory name changes before clear(), so the sync
									// inside clear() refills the field with the new name.
									AccountManager.getInstance().getCurrentUserInfo().user_name = nickName;
									
									AccountManager.getInstance().syncUserInfo2Native();
									Notification.deliverUserInfoChanged();
									
									accountPage.replace(R.id.user_userinfo);
									clear();
								} else {
									progressDialog.dismiss();
									// A nonzero state shows reasion as it is, without passing it
									// through Tools.getErrorText as onError does.
									Toast.makeText(accountPage.getContext(),result.reasion, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onError(Exception e) {
								progressDialog.dismiss();
								Toast.makeText(accountPage.getContext(),
										Tools.getErrorText(e.getMessage()),
										Toast.LENGTH_SHORT).show();
							}
						});

				APIManager.getInstance().doRequest(n301ModifyUserInfo);
			}
		}
	}

	/**
	 * Acts only while a user is logged in; otherwise the fields keep whatever they hold.
	 */
	public void sync() {
		if (AccountManager.getInstance().isUserLogined()) {
			((TextView) view.findViewById(R.id.modify_register_phone))
					.setText(AccountManager.getInstance().getCurrentUserInfo().user_id
							+ "");

			((TextView) view.findViewById(R.id.modify_register_id))
					.setText(AccountManager.getInstance().getCurrentUserInfo().user_name
							+ "");
		}
	}

	/**
	 * Discards unsaved edits by reloading both fields from the account.
	 */
	public void clear() {
		sync();
	}
}
