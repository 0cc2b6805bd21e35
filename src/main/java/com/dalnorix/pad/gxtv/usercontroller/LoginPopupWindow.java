/*
 * Shows a login panel that is already part of the activity's layout, checks the phone and password
 * typed into it, and sends them as an N301CheckUser request through APIManager. Both show methods
 * look up a panel by id, make it visible, empty its two fields and install touch and click
 * listeners. They differ in the panel id, and only showLogin reports results to the LoginListener.
 * A success stores a UserInfo through AccountManager and hides the panel after a delay posted on
 * the shared handler; a failure dismisses the progress dialog and shows a toast.
 */
package com.dalnorix.pad.gxtv.usercontroller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N301CheckUser;
import com.dalnorix.pad.gxtv.entity.UserInfo;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.utils.Tools;

import org.obdezo.agility.dialog.SimpleProgressDialog;
import org.obdezo.agility.dialog.SweetDialog;

public class LoginPopupWindow {
	/**
	 * Read when a response arrives, not when the request is sent, so a listener set or cleared
	 * while a request is running decides who is told; null means no callbacks.
	 */
	private LoginListener listener = null;

	/**
	 * Bound to the looper of the thread that constructs this object, so the delayed hides run
	 * there; this class only posts runnables to it, and any message it receives is just logged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Test", "message " + msg.toString());
		}
	};

	/**
	 * Same flow as showLogin but on the linear_live_login_inaccount panel, and the LoginListener
	 * is never called from here. Calling it again replaces the earlier touch and click listeners,
	 * since each of those setters keeps only the latest one.
	 */
	public void showLoginInAccount(final Activity context) {
		final View view = context.findViewById(R.id.linear_live_login_inaccount);
		if (View.GONE == view.getVisibility()) {
			view.setVisibility(View.VISIBLE);
		}
		((TextView) view.findViewById(R.id.popup_login_phone)).setText("");
		((TextView) view.findViewById(R.id.popup_login_password)).setText("");

		// Returning true for ACTION_DOWN consumes the gesture at the panel, so presses that no
		// child handles do not reach views behind it.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				return event.getAction() == MotionEvent.ACTION_DOWN;
			}
		});

		view.findViewById(R.id.popup_login_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoft(context, view);

						handler.postDelayed(new Runnable() {
							public void run() {
								view.setVisibility(View.GONE);
							}
						}, 155);
					}
				});

		view.findViewById(R.id.popup_login_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoft(context, view);

						final String phone = ((TextView) view
								.findViewById(R.id.popup_login_phone)).getText()
								.toString();
						final String password = ((TextView) view
								.findViewById(R.id.popup_login_password))
								.getText().toString();

						// Checks run in order and only the first failing one shows a toast; with
						// phone "" and password "" the combined message appears, never the
						// phone-only tip.
						if (TextUtils.isEmpty(phone)
								&& TextUtils.isEmpty(password)) {
							Toast.makeText(context,
									R.string.tips_input_info_err_all,
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(phone)) {
							Toast.makeText(context,
									R.string.tips_input_info_err_phone,
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(password)) {
							Toast.makeText(context,
									R.string.tips_input_info_err_pw,
									Toast.LENGTH_SHORT).show();
						} else {
							// The dialog is dismissed on every reply path: in onSuccess with state
							// 0, and in onError, which the nonzero-state branch also goes through.
							final SweetDialog progressDialog = SimpleProgressDialog
									.create(context,
											R.string.tips_login_now);
							progressDialog.show();

							N301CheckUser n301CheckUser = new N301CheckUser(
									phone, password);
							n301CheckUser
									.setOnRequestListener(new OnGeneralRequestAdapter<N301CheckUser.Response>() {
										@Override
										public void onSuccess(
												N301CheckUser.Response response) {
											// State 0 is the only accepted result; any other state
											// is turned into an Exception carrying the server's
											// reasion text and handled exactly like a request
											// error.
											if (response.state == 0) {
												UserInfo info = new UserInfo(
														response.id);
												info.token = response.token;
												info.user_name = response.name;
												AccountManager.getInstance()
														.userLogin(info);

												progressDialog.dismiss();
												Toast.makeText(context,
														R.string.tips_login_result_success,
														Toast.LENGTH_SHORT)
														.show();

												// The success toast appears at once while the panel
												// stays on screen 200 ms longer.
												handler.postDelayed(
														new Runnable() {
															public void run() {
																view.setVisibility(View.GONE);
															}
														}, 200);

											} else {
												this.onError(new Exception(response.reasion));
											}
										}

										@Override
										public void onError(Exception e) {
											e.printStackTrace();
											progressDialog.dismiss();
											// The message goes through Tools.getErrorText before
											// display, both for request errors and for rejected
											// logins.
											Toast.makeText(
													context,
													Tools.getErrorText(e
															.getMessage()),
													Toast.LENGTH_SHORT).show();
										}
									});
							APIManager.getInstance().doRequest(n301CheckUser);
						}
					}
				});
	}

	/**
	 * 展示登录界面，并处理其交互。
	 * 
	 * @param context
	 */
	public void showLogin(final Activity context) {
		final View view = context.findViewById(R.id.linear_live_login);

		if (View.GONE == view.getVisibility()) {
			view.setVisibility(View.VISIBLE);
		}
		((TextView) view.findViewById(R.id.popup_login_phone)).setText("");
		((TextView) view.findViewById(R.id.popup_login_password)).setText("");

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				return event.getAction() == MotionEvent.ACTION_DOWN;
			}
		});

		view.findViewById(R.id.popup_login_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoft(context, view);

						handler.postDelayed(new Runnable() {
							public void run() {
								view.setVisibility(View.GONE);
							}
						}, 155);
					}
				});

		view.findViewById(R.id.popup_login_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoft(context, view);

						final String phone = ((TextView) view
								.findViewById(R.id.popup_login_phone)).getText()
								.toString();
						final String password = ((TextView) view
								.findViewById(R.id.popup_login_password))
								.getText().toString();

						if (TextUtils.isEmpty(phone)
								&& TextUtils.isEmpty(password)) {
							Toast.makeText(context,
									R.string.tips_input_info_err_all,
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(phone)) {
							Toast.makeText(context,
									R.string.tips_input_info_err_phone,
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(password)) {
							Toast.makeText(context,
									R.string.tips_input_info_err_pw,
									Toast.LENGTH_SHORT).show();
						} else {
							final SweetDialog progressDialog = SimpleProgressDialog
									.create(context,
											R.string.tips_login_now);
							progressDialog.show();

							N301CheckUser n301CheckUser = new N301CheckUser(
									phone, password);
							n301CheckUser
									.setOnRequestListener(new OnGeneralRequestAdapter<N301CheckUser.Response>() {
										@Override
										public void onSuccess(
												N301CheckUser.Response response) {
											if (response.state == 0) {
												UserInfo info = new UserInfo(
														response.id);
												info.token = response.token;
												info.user_name = response.name;
												AccountManager.getInstance()
														.userLogin(info);

												progressDialog.dismiss();
												Toast.makeText(context,
														R.string.tips_login_result_success,
														Toast.LENGTH_SHORT)
														.show();

												handler.postDelayed(
														new Runnable() {
															public void run() {
																view.setVisibility(View.GONE);
															}
														}, 200);
												
												// loginSuccess fires right after the hide is
												// scheduled, so the panel is still visible while the
												// listener runs.
												if(listener != null){
													listener.loginSuccess();
												}
											} else {
												this.onError(new Exception(response.reasion));
											}
										}

										@Override
										public void onError(Exception e) {
											e.printStackTrace();
											progressDialog.dismiss();
											Toast.makeText(
													context,
													Tools.getErrorText(e
															.getMessage()),
													Toast.LENGTH_SHORT).show();

											// A rejected login also reaches this point through the
											// nonzero-state branch, so loginFailure covers both
											// server refusals and request errors.
											if (listener != null) {
												listener.loginFailure();
											}
										}
									});
							APIManager.getInstance().doRequest(n301CheckUser);
						}
					}
				});
	}

	/**
	 * Replaces any earlier listener; passing null turns the callbacks off.
	 */
	public void setLoginListener(LoginListener listener) {
		this.listener = listener;
	}

	/**
	 * isActive() without arguments asks whether any view is the input method's current target;
	 * when one is, the keyboard is hidden through the panel's window token with no flags.
	 */
	private void hideSoft(Activity context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Only showLogin calls these, and when a listener is set each finished login attempt there
	 * ends in exactly one of them.
	 */
	public interface LoginListener {
		public void loginSuccess();

		public void loginFailure();
	}

}
