/*
 * Drives the reset-password form on the account page with the same flow as registration. The
 * get-code button requests an SMS code for the phone, stores the returned code id and runs a
 * 60-second countdown. Submit validates the phone, code and new password and sends them with that
 * id. sync() fills the phone field from the logged-in user's id or blanks it, and clear() calls it
 * before blanking the other fields. A single static instance is wired once by getInstance and
 * returned, arguments ignored, until destroy().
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
import com.dalnorix.pad.gxtv.entity.N301ResetUserPassword;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.utils.Tools;
import com.dalnorix.pad.gxtv.view.page.AccountPage;

import org.obdezo.agility.dialog.SimpleProgressDialog;

public class ResetPasswordController {

	private static ResetPasswordController resetPasswordController = null;
	private View view = null;
	private AccountPage accountPage = null;
	/**
	 * Empty until a code request succeeds; submit will not send without it.
	 */
	private String smsCodeId = "";

	private ResetPasswordController(AccountPage accountPage, View view) {
		this.accountPage = accountPage;
		this.view = view;
		initView();
	}

	public static void destroy() {
		resetPasswordController = null;
	}

	/**
	 * Arguments take effect only when no instance exists yet.
	 */
	public static ResetPasswordController getInstance(AccountPage accountPage, View view) {
		if (null == resetPasswordController) {
			resetPasswordController = new ResetPasswordController(accountPage, view);
		}
		return resetPasswordController;
	}

	private void initView() {
		view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = ((TextView) view.findViewById(R.id.edt_phone)).getText().toString().trim();
				String pw = ((TextView) view.findViewById(R.id.edt_new_password)).getText().toString().trim();
				String pw_re = ((TextView) view.findViewById(R.id.edt_confirm_password)).getText().toString().trim();
				String code = ((TextView) view.findViewById(R.id.edt_code)).getText().toString().trim();
				// Validation stops at the first failing check. With no nickname here, the order is
				// phone, code, password, confirmation, a length of at least 6 after trim, then a
				// match.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_phone, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(code)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_code, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(pw)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_pw, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(pw_re)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_re_pw, Toast.LENGTH_SHORT).show();
				} else if (pw.length() < 6) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_pw_6, Toast.LENGTH_SHORT).show();
				} else if (!pw.equals(pw_re)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_pw_not_same, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(smsCodeId)) {
					// Reached when every field passes but no code request has succeeded yet in
					// this instance.
					Toast.makeText(accountPage.getContext(), R.string.tips_get_sms_code, Toast.LENGTH_SHORT).show();
				} else {
					final Dialog progressDialog = SimpleProgressDialog.create(accountPage.getContext(), R.string.tips_waiting);
					progressDialog.show();
					// The phone is sent as it appears in the field, which sync() may have filled
					// with the logged-in user's id.
					N301ResetUserPassword n301ResetUserPassword = new N301ResetUserPassword(phone, pw, code, smsCodeId);
					n301ResetUserPassword.setOnRequestListener(new OnGeneralRequestAdapter<N301ResetUserPassword.Response>() {

						@Override
						public void onSuccess(N301ResetUserPassword.Response response) {
							// A nonzero state goes through onError with the server's reason, so
							// the dialog is dismissed and the toast shown by the same code.
							if (0 == response.state) {
								progressDialog.dismiss();
								Toast.makeText(accountPage.getContext(), R.string.tips_reset_password_success, Toast.LENGTH_SHORT).show();
								AccountManager.getInstance().userLogin(null);
								// Switches to the login view, then clear() resets the form;
								// because clear() calls sync(), the phone field is refilled rather
								// than left blank.
								accountPage.replace(R.id.user_login);
								clear();
							} else {
								onError(new Exception(response.reasion));
							}
						}

						@Override
						public void onError(Exception e) {
							progressDialog.dismiss();
							Toast.makeText(accountPage.getContext(), Tools.getErrorText(e.getMessage()), Toast.LENGTH_SHORT).show();
						}

					});
					APIManager.getInstance().doRequest(n301ResetUserPassword);
				}

			}
		});

		final TextView getCodeTxt = (TextView) view.findViewById(R.id.btn_get_code);
		getCodeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = ((TextView) view.findViewById(R.id.edt_phone)).getText().toString().trim();

				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_phone, Toast.LENGTH_SHORT).show();
				} else {
					final Dialog progressDialog = SimpleProgressDialog.create(accountPage.getContext(), R.string.tips_waiting);
					progressDialog.show();
					// The purpose argument differs from the one registration sends.
					N301GetMessage n301GetMessage = new N301GetMessage(phone, "reset_user_passwd");
					n301GetMessage.setOnRequestListener(new OnGeneralRequestAdapter<N301GetMessage.Response>() {

						@Override
						public void onSuccess(N301GetMessage.Response response) {
							if (0 == response.state) {
								smsCodeId = response.sms_code_id;
								progressDialog.dismiss();
								// The countdown starts only after a successful request.
								startCountDown(60);
							} else {
								onError(new Exception(response.reasion));
							}
						}

						@Override
						public void onError(Exception e) {
							progressDialog.dismiss();
							Toast.makeText(accountPage.getContext(), Tools.getErrorText(e.getMessage()), Toast.LENGTH_SHORT).show();
						}

					});
					APIManager.getInstance().doRequest(n301GetMessage);
				}
			}
		});

		view.findViewById(R.id.btn_goto_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clear();
				accountPage.replace(R.id.user_login);
			}
		});

	}

	/**
	 * Bound to the looper of the thread that builds the instance; countdown ticks post here.
	 */
	Handler uiHandler = new Handler();

	// Disables the get-code button and counts down once per second; the remaining seconds live in the button's tag.
	private void startCountDown(int seconds) {
		final TextView getCodeTxt = (TextView) view.findViewById(R.id.btn_get_code);
		// The tag holds the remaining seconds, and clear() sets it to 0 to stop the loop.
		getCodeTxt.setTag(seconds);
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// A hidden button or a gone form ends the loop without rescheduling.
				if (getCodeTxt.isShown() && view.getVisibility() != View.GONE) {
					int count = (Integer) getCodeTxt.getTag();
					count--;
					// A start of 60 shows 59 on the immediate first run; once the count reaches 0,
					// or -1 after clear(), the button is enabled and nothing more is posted.
					if (count <= 0) {
						getCodeTxt.setEnabled(true);
						getCodeTxt.setClickable(true);
						getCodeTxt.setText(R.string.txt_get_code);
						getCodeTxt.setTextColor(accountPage.getResources().getColor(android.R.color.black));
					} else {
						getCodeTxt.setEnabled(false);
						getCodeTxt.setClickable(false);
						getCodeTxt.setText(accountPage.getResources().getString(R.string.txt_get_code_timeout) + "(" + count + ")");
						getCodeTxt.setTextColor(accountPage.getResources().getColor(android.R.color.darker_gray));
						getCodeTxt.setTag(count);
						uiHandler.postDelayed(this, 1000);
					}
				}
			}
		});
	}

	public void sync() {
		// When logged in, the phone field is filled with the current user's user_id; otherwise it
		// is emptied.
		if (AccountManager.getInstance().isUserLogined()) {
			((TextView) view.findViewById(R.id.edt_phone)).setText("" + AccountManager.getInstance().getCurrentUserInfo().user_id);
		} else {
			((TextView) view.findViewById(R.id.edt_phone)).setText("");
		}

	}

	public void clear() {
		sync();
		TextView getCodeTxt = (TextView) view.findViewById(R.id.btn_get_code);
		// A tag of 0 ends a pending countdown at its next tick, which reads -1 and re-enables the
		// button.
		getCodeTxt.setTag(0);
		getCodeTxt.setEnabled(true);
		getCodeTxt.setClickable(true);
		getCodeTxt.setText(R.string.txt_get_code);
		getCodeTxt.setTextColor(accountPage.getResources().getColor(android.R.color.black));
		((TextView) view.findViewById(R.id.edt_new_password)).setText("");
		((TextView) view.findViewById(R.id.edt_confirm_password)).setText("");
		((TextView) view.findViewById(R.id.edt_code)).setText("");
	}

}
