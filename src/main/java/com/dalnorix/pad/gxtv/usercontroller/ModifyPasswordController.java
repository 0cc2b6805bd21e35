/*
 * Runs the change-password page of AccountPage. A code button requests an SMS verification code
 * for the phone shown, and the submit button sends phone, old and new password, the typed code and
 * the code id from that request as an N301ModifyPassword call. A single instance lives in a static
 * field from the first getInstance call until destroy(). Submit is allowed only after a code
 * request has succeeded and set smsCodeId; that success also starts a countdown that keeps the
 * code button disabled. A successful change passes null to AccountManager.userLogin, clears the
 * form and switches AccountPage to the login page.
 */
package com.dalnorix.pad.gxtv.usercontroller;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N301GetMessage;
import com.dalnorix.pad.gxtv.entity.N301ModifyPassword;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.utils.Tools;
import com.dalnorix.pad.gxtv.view.page.AccountPage;

import org.obdezo.agility.dialog.SimpleProgressDialog;

public class ModifyPasswordController {
	private static ModifyPasswordController modifyPasswordController = null;
	private View view = null;
	/**
	 * Empty until an SMS code request succeeds, and submit refuses to send while it is empty.
	 * clear() does not touch it, so only a new controller instance starts from empty again.
	 */
	private String smsCodeId = "";
	private AccountPage accountPage = null;

	/**
	 * Created with the constructing thread's looper; every countdown tick is posted here.
	 */
	Handler uiHandler = new Handler();

	private ModifyPasswordController(AccountPage accountPage, View view) {
		this.accountPage = accountPage;
		this.view = view;

		initView();
	}

	public static void destroy() {
		modifyPasswordController = null;
	}

	/**
	 * The arguments are used only when no instance exists yet.
	 */
	public static ModifyPasswordController getInstance(AccountPage accountPage,
			View view) {
		if (modifyPasswordController == null) {
			modifyPasswordController = new ModifyPasswordController(
					accountPage, view);
		}
		return modifyPasswordController;
	}

	private void initView() {
		sync();

		view.findViewById(R.id.user_modify_immediate_login)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clear();
						accountPage.replace(R.id.user_modify_nickname);
					}
				});

		view.findViewById(R.id.user_modify_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String phone = ((TextView) view
								.findViewById(R.id.modify_register_phone))
								.getText().toString().trim();
						final String pw_old = ((TextView) view
								.findViewById(R.id.user_modify_old_password))
								.getText()
								.toString().trim();
						final String pw = ((TextView) view
								.findViewById(R.id.user_modify_new_password))
								.getText().toString()
								.trim();
						final String pw_re = ((TextView) view
								.findViewById(R.id.user_modify_confirm_password))
								.getText()
								.toString().trim();
						final String code = ((TextView) view
								.findViewById(R.id.modify_identifying_code))
								.getText().toString().trim();
						// Only the first failure is reported. For example, a new password "abc12"
						// (5 chars) typed twice fails the length check before the match check, and
						// a form that passes every field check is still held back until smsCodeId
						// is set.
						if (TextUtils.isEmpty(phone)) {
							Toast.makeText(accountPage.getContext(),
									R.string.tips_input_info_err_phone,
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(code)) {
							Toast.makeText(accountPage.getContext(),
									R.string.tips_input_info_err_code,
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(pw_old)) {
							Toast.makeText(accountPage.getContext(),
									R.string.tips_input_info_err_pw_old,
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(pw)) {
							Toast.makeText(accountPage.getContext(),
									R.string.tips_input_info_err_pw,
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(pw_re)) {
							Toast.makeText(accountPage.getContext(),
									R.string.tips_input_info_err_re_pw,
									Toast.LENGTH_SHORT).show();
						} else if (pw.length() < 6) {
							Toast.makeText(accountPage.getContext(),
									R.string.tips_input_info_err_pw_6,
									Toast.LENGTH_SHORT).show();
						} else if (!pw.equals(pw_re)) {
							Toast.makeText(accountPage.getContext(),
									R.string.tips_input_info_pw_not_same,
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(smsCodeId)) {
							Toast.makeText(accountPage.getContext(),
									R.string.tips_get_sms_code,
									Toast.LENGTH_SHORT).show();
						} else {
							final Dialog progressDialog = SimpleProgressDialog
									.create(accountPage.getContext(),
											R.string.tips_waiting);
							progressDialog.show();

							// The typed code is sent together with the id returned by the earlier
							// code request.
							N301ModifyPassword n301ModifyPassword = new N301ModifyPassword(
									phone, pw_old, pw, code, smsCodeId);
							n301ModifyPassword
									.setOnRequestListener(new OnGeneralRequestAdapter<N301ModifyPassword.Response>() {
										@Override
										public void onSuccess(
												N301ModifyPassword.Response response) {
											if (response.state == 0) {
												progressDialog.dismiss();
												Toast.makeText(
														accountPage
																.getContext(),
														R.string.tips_update_success,
														Toast.LENGTH_SHORT)
														.show();

												// null is passed as the user info, then the page
												// switches to user_login and clear() empties the
												// password and code fields.
												AccountManager.getInstance()
														.userLogin(null);
												accountPage
														.replace(R.id.user_login);
												clear();
											} else {
												// A nonzero state goes through onError, so it gets
												// the same dialog dismissal and getErrorText toast
												// as a request error.
												this.onError(new Exception(response.reasion));
											}
										}

										@Override
										public void onError(Exception e) {
											progressDialog.dismiss();
											Toast.makeText(
													accountPage.getContext(),
													Tools.getErrorText(e
															.getMessage()),
													Toast.LENGTH_SHORT).show();
										}
									});
							APIManager.getInstance()
									.doRequest(n301ModifyPassword);
						}
					}
				});
		final TextView getCodeTxt = (TextView) view
				.findViewById(R.id.modify_get_identify_btn);
		getCodeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = ((TextView) view
						.findViewById(R.id.modify_register_phone)).getText()
						.toString().trim();

				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(accountPage.getContext(),
							R.string.tips_input_info_err_phone,
							Toast.LENGTH_SHORT).show();
				} else {
					final Dialog progressDialog = SimpleProgressDialog.create(
							accountPage.getContext(), R.string.tips_waiting);
					progressDialog.show();

					N301GetMessage n301GetMessage = new N301GetMessage(phone,
							"reset_user_passwd");

					n301GetMessage
							.setOnRequestListener(new OnGeneralRequestAdapter<N301GetMessage.Response>() {

								@Override
								public void onSuccess(N301GetMessage.Response response) {
									if (response.state == 0) {
										// A failed code request leaves smsCodeId at its previous
										// value.
										smsCodeId = response.sms_code_id;

										progressDialog.dismiss();
										// With 60 the button shows counts 59 down to 1 and is
										// enabled again about 59 seconds later.
										startCountDown(60);
									} else {
										this.onError(new Exception(response.reasion));
									}
								}

								@Override
								public void onError(Exception e) {
									progressDialog.dismiss();
									Toast.makeText(
											accountPage.getContext(),
											Tools.getErrorText(e.getMessage()),
											Toast.LENGTH_SHORT).show();
								}
							});
					APIManager.getInstance().doRequest(n301GetMessage);
				}
			}
		});
	}

	/**
	 * The remaining seconds live in the button's tag, so clear() can end a running countdown by
	 * setting the tag to 0.
	 */
	private void startCountDown(int second) {
		final TextView getCodeTxt = (TextView) view
				.findViewById(R.id.modify_get_identify_btn);
		// 设置倒计时时间，使用Tag数量，秒
		getCodeTxt.setTag(second);
		// The first tick runs at once and decrements before showing: a tag of 60 shows (59), and a
		// tag of 1 becomes 0, which re-enables the button without reposting.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// If the button is not shown or the panel is GONE, the loop ends without reposting
				// and without re-enabling, and the button stays disabled until clear() resets it.
				if (getCodeTxt.isShown()
						&& view.getVisibility() != View.GONE) {
					int time = (Integer) getCodeTxt.getTag();
					time--;
					if (time <= 0) {
						getCodeTxt.setEnabled(true);
						getCodeTxt.setClickable(true);
						getCodeTxt.setText(R.string.txt_get_code);
						getCodeTxt.setTextColor(accountPage.getResources()
								.getColor(android.R.color.black));
					} else {
						getCodeTxt.setEnabled(false);
						getCodeTxt.setClickable(false);
						getCodeTxt.setText(accountPage.getResources()
								.getString(R.string.txt_get_code_timeout)
								+ "(" + time + ")");
						getCodeTxt.setTextColor(accountPage.getResources()
								.getColor(android.R.color.darker_gray));
						// Writing the decremented value back keeps the tag as the only store of
						// the count; a tag of 0 set by clear() turns the next tick into -1 and
						// ends the loop.
						getCodeTxt.setTag(time);
						uiHandler.postDelayed(this, 1000); // 每隔一秒中执行本任务
					}
				}
			}
		});
	}

	/**
	 * Puts the account's user_id into the phone field only while a user is logged in; otherwise
	 * the field is left unchanged.
	 */
	public void sync() {
		if (AccountManager.getInstance().isUserLogined()) {
			((TextView) view.findViewById(R.id.modify_register_phone))
					.setText(AccountManager.getInstance().getCurrentUserInfo().user_id);
		}
	}

	/**
	 * Besides refreshing the phone from the account, this resets the code button to its idle state
	 * and empties the three password fields and the code field.
	 */
	public void clear() {
		sync();

		TextView getCodeTxt = (TextView) view
				.findViewById(R.id.modify_get_identify_btn);
		getCodeTxt.setTag(0);
		getCodeTxt.setEnabled(true);
		getCodeTxt.setClickable(true);
		getCodeTxt.setText(R.string.txt_get_code);
		getCodeTxt.setTextColor(accountPage.getResources().getColor(
				android.R.color.black));

		((TextView) view.findViewById(R.id.user_modify_old_password))
				.setText("");
		((TextView) view.findViewById(R.id.user_modify_new_password))
				.setText("");
		((TextView) view.findViewById(R.id.user_modify_confirm_password))
				.setText("");
		((TextView) view.findViewById(R.id.modify_identifying_code))
				.setText("");
	}
}
