/*
 * Fills the version text of the about view once, when the shared instance is built, by formatting
 * the version from BaseUtils.getVersion into the txt_download_url string.
 */
package com.dalnorix.pad.gxtv.usercontroller;

import android.view.View;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.view.page.AccountPage;

import org.obdezo.agility.util.BaseUtils;

public class AboutController {
    private View view = null;
    private static AboutController aboutController = null;
    private AccountPage accountPage = null;

    private AboutController(AccountPage accountPage, View view) {
        this.accountPage = accountPage;
        this.view = view;
        initView();
    }

    public static void destroy() {
        aboutController = null;
    }

    /**
     * Only the first call creates the instance. Later calls return it and ignore their arguments
     * until destroy() runs, so showing a new view needs destroy() first.
     */
    public static AboutController getInstance(AccountPage accountPage, View view) {
        if (aboutController == null) {
            aboutController = new AboutController(accountPage, view);
        }
        return aboutController;
    }
    private void initView() {
        TextView text = (TextView) view.findViewById(R.id.version);
        text.setText(String.format(App.instance.getString(R.string.txt_download_url), BaseUtils.getVersion(App.instance)));
    }

    public void sync() {
    }

}
