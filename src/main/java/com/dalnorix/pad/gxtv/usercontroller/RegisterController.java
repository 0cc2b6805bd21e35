/*
 * Drives the sign-up form on the account page. The get-code button requests an SMS code for the
 * typed phone, keeps the returned code id in smsCodeId and runs a 60-second countdown on the
 * button. Submit validates every field and sends the registration with that id, and a third button
 * clears the form and switches to the login view. One instance lives in a static field:
 * getInstance builds it and wires the listeners only on its first call, then returns it with its
 * arguments ignored until destroy() drops it. Both requests report back through listeners that
 * dismiss a progress dialog and show a toast.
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
import com.dalnorix.pad.gxtv.entity.N301RegisterUser;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.utils.Tools;
import com.dalnorix.pad.gxtv.view.page.AccountPage;

import java.net.URLEncoder;

import org.obdezo.agility.dialog.SimpleProgressDialog;

public class RegisterController {

	/**
	 * Shared instance; it keeps the page and view it was first built with.
	 */
	private static RegisterController registerController = null;
	private View view = null;
	private AccountPage accountPage = null;
	/**
	 * Code id from the last successful SMS request; it stays empty until one succeeds, and submit
	 * refuses to send while it is empty.
	 */
	private String smsCodeId = "";

	private RegisterController(AccountPage accountPage, View view) {
		this.accountPage = accountPage;
		this.view = view;
		initView();
	}

	public static void destroy() {
		registerController = null;
	}

	/**
	 * Arguments matter only when no instance exists; call destroy() first to bind a new page and
	 * view.
	 */
	public static RegisterController getInstance(AccountPage accountPage, View view) {
		if (null == registerController) {
			registerController = new RegisterController(accountPage, view);
		}
		return registerController;
	}

	/**
	 * Field values are read when a button is clicked, not here, so only the listeners are set up
	 * at construction.
	 */
	private void initView() {
		TextView getCodeTxt = (TextView) view.findViewById(R.id.btn_get_code);

		getCodeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = ((TextView) view.findViewById(R.id.edt_phone)).getText().toString().trim();

				// An empty phone shows a toast and sends nothing; the phone's format is not
				// checked.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_phone, Toast.LENGTH_SHORT).show();
				} else {
					final Dialog progressDialog = SimpleProgressDialog.create(accountPage.getContext(), R.string.tips_waiting);
					progressDialog.show();
					// The second argument is the purpose sent with the request; the reset-password
					// flow sends a different one.
					N301GetMessage n301GetMessage = new N301GetMessage(phone, "user_registe");
					n301GetMessage.setOnRequestListener(new OnGeneralRequestAdapter<N301GetMessage.Response>() {

						@Override
						public void onSuccess(N301GetMessage.Response response) {
							// State 0 means success; any other state is passed to onError with the
							// server's reason, so the dialog is dismissed and the toast shown by
							// one piece of code.
							if (0 == response.state) {
								smsCodeId = response.sms_code_id;
								progressDialog.dismiss();
								// Only a successful request starts the countdown, so a failed one
								// leaves the button clickable at once.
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

		view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = ((TextView) view.findViewById(R.id.edt_phone)).getText().toString().trim();
				String nickName = ((TextView) view.findViewById(R.id.edt_nickname)).getText().toString().trim();
				// Passwords are trimmed like the other fields, so leading or trailing spaces are
				// dropped before the length and match checks and before sending.
				String pw = ((TextView) view.findViewById(R.id.edt_input_password)).getText().toString().trim();
				String pw_re = ((TextView) view.findViewById(R.id.edt_confirm_password)).getText().toString().trim();
				String code = ((TextView) view.findViewById(R.id.edt_code)).getText().toString().trim();
				// Checks run in this order and stop at the first failure, so only one toast shows;
				// a 16-character nickname with a bad symbol reports the length error, not the
				// character error.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_phone, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(code)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_code, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(nickName)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_nickname, Toast.LENGTH_SHORT).show();
				} else if (nickName.length() > 15) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_nickname_long, Toast.LENGTH_SHORT).show();
				} else if (nickName.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "").length() != 0) {
					// nickname may only contain CJK characters, letters, digits, '-', '_' and whitespace
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_nickname_sc, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(pw)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_pw, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(pw_re)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_re_pw, Toast.LENGTH_SHORT).show();
				} else if (pw.length() < 6) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_pw_6, Toast.LENGTH_SHORT).show();
				} else if (!pw.equals(pw_re)) {
					Toast.makeText(accountPage.getContext(), R.string.tips_input_info_pw_not_same, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(smsCodeId)) {
					// Reached only when every field passes but no code request has succeeded yet
					// in this instance.
					Toast.makeText(accountPage.getContext(), R.string.tips_get_sms_code, Toast.LENGTH_SHORT).show();
				} else {
					final Dialog progressDialog = SimpleProgressDialog.create(accountPage.getContext(), R.string.tips_waiting);
					progressDialog.show();
					// Only the nickname is URL-encoded, with the platform default charset that the
					// one-argument encode uses; the other values are sent as trimmed.
					N301RegisterUser n301RegisterUser = new N301RegisterUser(phone, URLEncoder.encode(nickName), pw, code, smsCodeId);
					n301RegisterUser.setOnRequestListener(new OnGeneralRequestAdapter<N301RegisterUser.Response>() {

						@Override
						public void onSuccess(N301RegisterUser.Response response) {
							if (0 == response.state) {
								progressDialog.dismiss();
								Toast.makeText(accountPage.getContext(), R.string.tips_register_success, Toast.LENGTH_SHORT).show();
								AccountManager.getInstance().userLogin(null);
								// On success the page switches to the login view and the form is
								// cleared, which also resets the countdown button.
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
					APIManager.getInstance().doRequest(n301RegisterUser);
				}
			}
		});

		view.findViewById(R.id.btn_goto_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears before switching, so the form is empty when the user comes back to it.
				clear();
				accountPage.replace(R.id.user_login);
			}
		});
	}

	/**
	 * Created when the instance is built, so it posts to the looper of the thread that called
	 * getInstance; the countdown updates views from those posts.
	 */
	Handler uiHandler = new Handler();

	// Disables the get-code button and counts down once per second; the remaining seconds live in the button's tag.
	private void startCountDown(int seconds) {
		final TextView getCodeTxt = (TextView) view.findViewById(R.id.btn_get_code);
		// The remaining seconds live in the tag so that clear() can end a running countdown by
		// setting it to 0.
		getCodeTxt.setTag(seconds);
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// When the button is hidden or the form is gone, the runnable returns without
				// rescheduling, so the loop stops and the button keeps its current text and state
				// until clear() resets it.
				if (getCodeTxt.isShown() && view.getVisibility() != View.GONE) {
					int count = (Integer) getCodeTxt.getTag();
					count--;
					// The first run happens at once and shows 59 for a start of 60; after 59 more
					// one-second posts the count reaches 0 and the button is enabled again. If
					// clear() set the tag to 0 in the meantime, the next run reads -1 and also
					// lands here, ending the loop.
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

	/**
	 * Does nothing here, but clear() still calls it first.
	 */
	public void sync() {

	}

	public void clear() {
		sync();
		TextView getCodeTxt = (TextView) view.findViewById(R.id.btn_get_code);
		// A tag of 0 makes any pending countdown run finish on its next tick instead of counting
		// on.
		getCodeTxt.setTag(0);
		getCodeTxt.setEnabled(true);
		getCodeTxt.setClickable(true);
		getCodeTxt.setText(R.string.txt_get_code);
		getCodeTxt.setTextColor(accountPage.getResources().getColor(android.R.color.black));
		((TextView) view.findViewById(R.id.edt_phone)).setText("");
		((TextView) view.findViewById(R.id.edt_nickname)).setText("");
		((TextView) view.findViewById(R.id.edt_input_password)).setText("");
		((TextView) view.findViewById(R.id.edt_confirm_password)).setText("");
		((TextView) view.findViewById(R.id.edt_code)).setText("");
	}

}
