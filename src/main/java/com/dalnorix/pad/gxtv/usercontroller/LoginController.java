/*
 * Drives the login form on the account page. The register and reset-password buttons clear the
 * fields and switch the page, and the login button validates the input and sends a check request.
 * A reply with state 0 stores the user through AccountManager, switches to the user info page and
 * clears the form. Any other state goes down the same error path as a failed request. One shared
 * instance serves the view until destroy() clears it.
 */
package com.dalnorix.pad.gxtv.usercontroller;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N301CheckUser;
import com.dalnorix.pad.gxtv.entity.UserInfo;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.utils.Tools;
import com.dalnorix.pad.gxtv.view.page.AccountPage;

import org.obdezo.agility.dialog.SimpleProgressDialog;
import org.obdezo.agility.dialog.SweetDialog;

public class LoginController {
    private View view = null;
    private static LoginController loginController = null;
    private AccountPage accountPage = null;

    private LoginController(AccountPage accountPage, View view) {
        this.accountPage = accountPage;
        this.view = view;
        initView();
    }

    public static void destroy() {
        loginController = null;
    }

    /**
     * Built on the first call only. Later calls return the same instance and ignore their
     * arguments until destroy() runs.
     */
    public static LoginController getInstance(AccountPage accountPage, View view) {
        if (loginController == null) {
            loginController = new LoginController(accountPage, view);
        }
        return loginController;
    }

    private void initView() {
        // Fields are cleared before switching pages, so the typed phone and password are not kept.
        view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                accountPage.replace(R.id.user_register);
            }
        });
        view.findViewById(R.id.btn_rest_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                accountPage.replace(R.id.user_reset_password);
            }
        });
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLogin();
            }
        });
    }

    private void userLogin() {
        // Both inputs are trimmed, so text made only of spaces counts as empty.
        String userStr = ((EditText) view.findViewById(R.id.edt_phone)).getText().toString().trim();
        String pwStr = ((EditText) view.findViewById(R.id.edt_password)).getText().toString().trim();

        // Checks run in order: both empty, then phone, then password. Each shows its own toast and
        // stops before any request is sent.
        if (TextUtils.isEmpty(userStr) && TextUtils.isEmpty(pwStr)) {
            Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_all, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(userStr)) {
            Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_phone, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(pwStr)) {
            Toast.makeText(accountPage.getContext(), R.string.tips_input_info_err_pw, Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress dialog is dismissed in both outcomes below.
        final SweetDialog progressDialog = SimpleProgressDialog.create(accountPage.getContext(), R.string.tips_login_now);
        progressDialog.show();
        N301CheckUser n301CheckUser = new N301CheckUser(userStr, pwStr);
        // The listener must be set before doRequest hands the request to APIManager.
        n301CheckUser.setOnRequestListener(new OnGeneralRequestAdapter<N301CheckUser.Response>() {
            @Override
            public void onSuccess(N301CheckUser.Response response) {
                if (response.state == 0) {
                    // State 0 counts as success. The id, token and name from the reply become the
                    // stored UserInfo.
                    UserInfo userInfo = new UserInfo(response.id);
                    userInfo.token = response.token;
                    userInfo.user_name = response.name;
                    AccountManager.getInstance().userLogin(userInfo);

                    progressDialog.dismiss();
                    Toast.makeText(accountPage.getContext(), R.string.tips_login_result_success, Toast.LENGTH_SHORT).show();
                    accountPage.replace(R.id.user_userinfo);
                    clear();
                } else {
                    // A non-zero state reuses onError with the reply's reason as message, so the
                    // same dismiss and toast run.
                    onError(new Exception(response.reasion));
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                // The toast text comes from Tools.getErrorText applied to the exception message.
                Toast.makeText(accountPage.getContext(), Tools.getErrorText(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
        APIManager.getInstance().doRequest(n301CheckUser);
    }

    public void sync() {
        if (AccountManager.getInstance().isUserLogined()) {
        }
    }

    /**
     * Empties both input fields; called after a successful login and before switching pages.
     */
    public void clear() {
        ((EditText) view.findViewById(R.id.edt_phone)).setText("");
        ((EditText) view.findViewById(R.id.edt_password)).setText("");
    }
}
