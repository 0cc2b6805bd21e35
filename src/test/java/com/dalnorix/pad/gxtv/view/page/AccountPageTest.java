/*
 * Exercises MainActivity's account tab end to end. Each test starts a fresh main screen and opens
 * the tab. It then types into and clicks the views of one child section of the account container
 * at a time, waiting for a toast, a dialog or grid contents before it checks anything. Users, SMS
 * codes, stored collects and an outage switch all live in Device.portal, so tests make their own
 * users with newUser and read codes and collects back from it. assertShows confirms which section
 * the page switched to by requiring that exactly one child of the container is visible.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.Live2Activity;
import com.dalnorix.pad.gxtv.activity.MainActivity;
import com.dalnorix.pad.gxtv.entity.N3AAAddVideo;
import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;
import com.dalnorix.pad.gxtv.module.CollectManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1-A9 and the live page's login overlay, driven from MainActivity's account tab against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AccountPageTest {

    /**
     * Shared by every instance, so the numbers from newPhone keep rising across test methods; the
     * first call gives 15970000001.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();

    MainActivity activity;
    AccountPage page;

    @Before
    public void openAccountTab() throws Exception {
        Device.prepare();
        activity = Device.startMain();
        ((ViewGroup) activity.findViewById(R.id.menu_group_main)).getChildAt(3).performClick();
        // Gives the tab switch half a second of idle time before the page is looked up.
        Device.idle(500);
        // Walks up from the account container to the AccountPage around it, so page also covers
        // the title bar and its buttons, not only the sections.
        page = (AccountPage) ancestor(activity.findViewById(R.id.account_container), AccountPage.class);
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheUser() {
        String phone = newUser("123456", "登录用户");
        // With both fields empty, the login button gives the all-fields error before anything is
        // sent.
        assertEquals(text(R.string.tips_input_info_err_all), clickForToast(R.id.user_login, R.id.btn_login));
        type(R.id.user_login, R.id.edt_phone, phone);
        // With only a phone filled in, the password error comes next.
        assertEquals(text(R.string.tips_input_info_err_pw), clickForToast(R.id.user_login, R.id.btn_login));
        // A phone of a single space is rejected with the phone error, not the all-fields error.
        type(R.id.user_login, R.id.edt_phone, " ");
        type(R.id.user_login, R.id.edt_password, "123456");
        assertEquals(text(R.string.tips_input_info_err_phone), clickForToast(R.id.user_login, R.id.btn_login));

        type(R.id.user_login, R.id.edt_phone, phone);
        type(R.id.user_login, R.id.edt_password, "654321");
        // A wrong password reaches the portal, its own message is toasted as is, and the login
        // section stays up.
        assertEquals("密码错误", clickForToast(R.id.user_login, R.id.btn_login));
        assertShows(R.id.user_login);

        login(phone, "123456");
        assertShows(R.id.user_userinfo);
        // The user-info section shows the nickname behind a label prefix, while the title bar
        // shows the bare nickname.
        assertEquals("昵称：登录用户", textOf(R.id.user_userinfo, R.id.user_info_id));
        assertEquals("登录用户", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(page.findViewById(R.id.btn_logout).isShown());
    }

    @Test
    public void registerWithSmsCode() {
        click(R.id.user_login, R.id.btn_register);
        assertShows(R.id.user_register);
        String phone = newPhone();
        TextView getCode = (TextView) section(R.id.user_register).findViewById(R.id.btn_get_code);
        // Get-code with no phone is refused locally, before any SMS request.
        assertEquals(text(R.string.tips_input_info_err_phone), clickForToast(R.id.user_register, R.id.btn_get_code));

        type(R.id.user_register, R.id.edt_phone, phone);
        getCode.performClick();
        // The button is disabled only once the request is under way, so the test waits for that
        // rather than assuming it happens at once.
        assertTrue(Device.idleUntil(() -> !getCode.isEnabled(), 20000));
        // Right after the request the label reads the timeout text with (59), the start of a
        // sixty-second countdown.
        assertEquals(text(R.string.txt_get_code_timeout) + "(59)", getCode.getText().toString());
        type(R.id.user_register, R.id.edt_code, "000000");
        type(R.id.user_register, R.id.edt_nickname, "新用户");
        type(R.id.user_register, R.id.edt_input_password, "abcdef");
        type(R.id.user_register, R.id.edt_confirm_password, "abcdeg");
        // Confirm and password differ only in the last letter, which is enough to be rejected
        // before the portal is asked.
        assertEquals(text(R.string.tips_input_info_pw_not_same), clickForToast(R.id.user_register, R.id.btn_submit));
        type(R.id.user_register, R.id.edt_confirm_password, "abcdef");
        // The code 000000 is not the one the portal sent, so the portal answers with its own error
        // text.
        assertEquals("验证码错误", clickForToast(R.id.user_register, R.id.btn_submit));

        // Reads the code the portal last issued for this phone, as a user would read it from the
        // SMS.
        type(R.id.user_register, R.id.edt_code, Device.portal.lastSmsCode(phone));
        assertEquals(text(R.string.tips_register_success), clickForToast(R.id.user_register, R.id.btn_submit));
        assertShows(R.id.user_login);
        // A successful register resets the get-code button, even though the sixty seconds have not
        // run out.
        assertEquals(text(R.string.txt_get_code), getCode.getText().toString());
        login(phone, "abcdef");
        assertEquals("新用户", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void getCodeCountsDownSixtySeconds() {
        click(R.id.user_login, R.id.btn_register);
        type(R.id.user_register, R.id.edt_phone, newPhone());
        TextView getCode = (TextView) section(R.id.user_register).findViewById(R.id.btn_get_code);
        getCode.performClick();
        assertTrue(Device.idleUntil(() -> !getCode.isEnabled(), 20000));
        // Thirty seconds of idle time after the countdown starts at 59 brings the label down to
        // 29.
        Device.idle(30000);
        assertEquals(text(R.string.txt_get_code_timeout) + "(29)", getCode.getText().toString());
        // After sixty seconds in all, the button is enabled again and shows its plain label.
        Device.idle(30000);
        assertTrue(getCode.isEnabled());
        assertEquals(text(R.string.txt_get_code), getCode.getText().toString());
    }

    @Test
    public void registerSubmitChecksEachRuleInTurn() {
        click(R.id.user_login, R.id.btn_register);
        // Each row fills one field and names the toast the next submit must give, so every row
        // moves past the rule before it. Sixteen Chinese characters are too long, a nickname with
        // ! is refused, and 张三_a-1 b passes the nickname rules. A password ending in a space is
        // still refused under the six-character rule. The last row leaves every field valid and
        // gets the prompt to request an SMS code, because get-code is never pressed here.
        String[][] steps = {
                {"edt_phone", "13900000000", text(R.string.tips_input_info_err_code)},
                {"edt_code", "123456", text(R.string.tips_input_info_err_nickname)},
                {"edt_nickname", "一二三四五六七八九十一二三四五六", text(R.string.tips_input_info_err_nickname_long)},
                {"edt_nickname", "a!b", text(R.string.tips_input_info_err_nickname_sc)},
                {"edt_nickname", "张三_a-1 b", text(R.string.tips_input_info_err_pw)},
                {"edt_input_password", "12345 ", text(R.string.tips_input_info_err_re_pw)},
                {"edt_confirm_password", "12345", text(R.string.tips_input_info_err_pw_6)},
                {"edt_input_password", "123456", text(R.string.tips_input_info_pw_not_same)},
                {"edt_confirm_password", "123456", text(R.string.tips_get_sms_code)},
        };
        // The empty form fails on the phone first, which is where the table picks up.
        assertEquals(text(R.string.tips_input_info_err_phone), clickForToast(R.id.user_register, R.id.btn_submit));
        for (String[] step : steps) {
            // Turns the field name in the table into its resource id, so one loop can cover all
            // the fields.
            int field = activity.getResources().getIdentifier(step[0], "id", activity.getPackageName());
            type(R.id.user_register, field, step[1]);
            // The assertion message names field=value, so a failing row identifies itself.
            assertEquals(step[0] + "=" + step[1], step[2], clickForToast(R.id.user_register, R.id.btn_submit));
        }
    }

    @Test
    public void resetPasswordWithSmsCode() {
        String phone = newUser("123456", "忘记密码");
        click(R.id.user_login, R.id.btn_rest_password);
        assertShows(R.id.user_reset_password);
        // A fresh number from newPhone was never added to the portal, so the portal reports it as
        // unregistered.
        type(R.id.user_reset_password, R.id.edt_phone, newPhone());
        assertEquals("该手机号未注册", clickForToast(R.id.user_reset_password, R.id.btn_get_code));

        type(R.id.user_reset_password, R.id.edt_phone, phone);
        View getCode = section(R.id.user_reset_password).findViewById(R.id.btn_get_code);
        getCode.performClick();
        assertTrue(Device.idleUntil(() -> !getCode.isEnabled(), 20000));
        type(R.id.user_reset_password, R.id.edt_new_password, "654321");
        type(R.id.user_reset_password, R.id.edt_confirm_password, "654321");
        // The new passwords are already filled in, so only the wrong code can be what the portal
        // rejects.
        type(R.id.user_reset_password, R.id.edt_code, "000000");
        assertEquals("验证码错误", clickForToast(R.id.user_reset_password, R.id.btn_submit));
        type(R.id.user_reset_password, R.id.edt_code, Device.portal.lastSmsCode(phone));
        assertEquals(text(R.string.tips_reset_password_success), clickForToast(R.id.user_reset_password, R.id.btn_submit));
        assertShows(R.id.user_login);

        type(R.id.user_login, R.id.edt_phone, phone);
        type(R.id.user_login, R.id.edt_password, "123456");
        // After the reset the old password no longer works, which shows the portal stored the new
        // one.
        assertEquals("密码错误", clickForToast(R.id.user_login, R.id.btn_login));
        login(phone, "654321");
        assertShows(R.id.user_userinfo);
    }

    @Test
    public void logoutFromUserInfoAsksFirst() {
        login(newUser("123456", "退出用户"), "123456");
        click(R.id.user_userinfo, R.id.user_info_checkout);
        // Cancelling the dialog leaves the user logged in and the info section showing.
        confirm(false);
        assertShows(R.id.user_userinfo);

        click(R.id.user_userinfo, R.id.user_info_checkout);
        confirm(true);
        // Logout finishes asynchronously, so the page gets time before the logged-out state is
        // checked.
        Device.idle(500);
        assertLoggedOut();
    }

    @Test
    public void logoutFromTheActionBarWhileAboutShowsThenPopupLoginShowsTheUser() {
        String phone = newUser("123456", "弹窗用户");
        login(phone, "123456");
        // About is opened first, so logout from the action bar must switch back to the login
        // section and not leave About up.
        page.findViewById(R.id.btn_about).performClick();
        page.findViewById(R.id.btn_logout).performClick();
        confirm(true);
        Device.idle(500);
        assertLoggedOut();

        // once a channel plays, the live tab's collect tab offers the login overlay
        ((ViewGroup) activity.findViewById(R.id.menu_group_main)).getChildAt(1).performClick();
        // The live page's tab strip; its last child is the collect tab, which line-up the click
        // further down depends on.
        ViewGroup liveTabs = (ViewGroup) activity.findViewById(R.id.menu_group);
        // The channel grid is found from the LivePage around the tab strip, because other pages
        // also have grids.
        GridView channels = (GridView) ancestor(liveTabs, LivePage.class).findViewById(R.id.grid);
        // Channels arrive from the portal, so the test waits until ch_bjws is in the adapter
        // before clicking it.
        assertTrue(Device.idleUntil(() -> videoIds(channels).contains("ch_bjws"), 20000));
        clickItem(channels, "ch_bjws");
        liveTabs.getChildAt(liveTabs.getChildCount() - 1).performClick();
        Device.idle(500);
        // Finds the login prompt inside the pager by its exact text, searching depth-first.
        findText(activity.findViewById(R.id.pager), text(R.string.tips_collect_login_btn)).performClick();
        View popup = activity.findViewById(R.id.linear_live_login);
        assertTrue(popup.isShown());
        // An empty overlay form gives the all-fields error, as the login section does.
        assertEquals(text(R.string.tips_input_info_err_all), clickForToast(popup.findViewById(R.id.popup_login_login)));
        ((TextView) popup.findViewById(R.id.popup_login_phone)).setText(phone);
        ((TextView) popup.findViewById(R.id.popup_login_password)).setText("000000");
        assertEquals("密码错误", clickForToast(popup.findViewById(R.id.popup_login_login)));
        ((TextView) popup.findViewById(R.id.popup_login_password)).setText("123456");
        assertEquals(text(R.string.tips_login_result_success), clickForToast(popup.findViewById(R.id.popup_login_login)));
        Device.idle(500);
        // A successful overlay login hides the overlay.
        assertFalse(popup.isShown());

        ((ViewGroup) activity.findViewById(R.id.menu_group_main)).getChildAt(3).performClick();
        Device.idle(500);
        // Switching back to the account tab shows the user info, so the overlay login also updated
        // the account page.
        assertShows(R.id.user_userinfo);
        assertEquals("弹窗用户", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void modifyNicknameChecksAndShowsTheNewName() {
        String phone = newUser("123456", "旧名字");
        login(phone, "123456");
        click(R.id.user_userinfo, R.id.user_info_change_nickname);
        assertShows(R.id.user_modify_nickname);
        // The nickname section is pre-filled with the user's phone and current nickname.
        assertEquals(phone, textOf(R.id.user_modify_nickname, R.id.modify_register_phone));
        assertEquals("旧名字", textOf(R.id.user_modify_nickname, R.id.modify_register_id));

        // Blank, unchanged, sixteen Latin letters (too long, as sixteen Chinese characters were at
        // register) and a name with ! are each refused with their own toast.
        String[][] mistakes = {
                {" ", text(R.string.tips_input_info_err_nickname)},
                {"旧名字", text(R.string.tips_input_info_err_nickname_same)},
                {"abcdefghijklmnop", text(R.string.tips_input_info_err_nickname_long)},
                {"名字!", text(R.string.tips_input_info_err_nickname_sc)},
        };
        for (String[] mistake : mistakes) {
            type(R.id.user_modify_nickname, R.id.modify_register_id, mistake[0]);
            assertEquals(mistake[1], clickForToast(R.id.user_modify_nickname, R.id.user_modify_submit));
        }
        // The accepted name mixes Chinese, an underscore, a digit and a space.
        type(R.id.user_modify_nickname, R.id.modify_register_id, "新名字_1 b");
        assertEquals(text(R.string.tips_update_success), clickForToast(R.id.user_modify_nickname, R.id.user_modify_submit));
        Device.idle(500);
        assertShows(R.id.user_userinfo);
        assertEquals("昵称：新名字_1 b", textOf(R.id.user_userinfo, R.id.user_info_id));
        assertEquals("新名字_1 b", ((TextView) page.findViewById(R.id.title)).getText().toString());

        // the portal keeps the name: a new login brings it back
        page.findViewById(R.id.btn_logout).performClick();
        // Logging out and back in reloads the user from the portal, so the new title proves the
        // portal stored the name.
        confirm(true);
        Device.idle(500);
        login(phone, "123456");
        assertEquals("新名字_1 b", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void modifyPasswordWithSmsCodeLogsOut() {
        String phone = newUser("123456", "改密用户");
        login(phone, "123456");
        // The password section is reached through a link in the nickname section, not from user
        // info directly.
        click(R.id.user_userinfo, R.id.user_info_change_nickname);
        click(R.id.user_modify_nickname, R.id.user_modify_txt_change_pwd);
        assertShows(R.id.user_modify_paddword);
        // The password section carries the user's phone, which is where the SMS code goes.
        assertEquals(phone, textOf(R.id.user_modify_paddword, R.id.modify_register_phone));
        TextView getCode = (TextView) section(R.id.user_modify_paddword).findViewById(R.id.modify_get_identify_btn);
        getCode.performClick();
        assertTrue(Device.idleUntil(() -> !getCode.isEnabled(), 20000));

        type(R.id.user_modify_paddword, R.id.modify_identifying_code, Device.portal.lastSmsCode(phone));
        type(R.id.user_modify_paddword, R.id.user_modify_old_password, "111111");
        type(R.id.user_modify_paddword, R.id.user_modify_new_password, "222222");
        type(R.id.user_modify_paddword, R.id.user_modify_confirm_password, "222222");
        // Code and new passwords are valid, so only the wrong old password can be what the portal
        // rejects.
        assertEquals("原密码错误", clickForToast(R.id.user_modify_paddword, R.id.user_modify_submit));
        type(R.id.user_modify_paddword, R.id.user_modify_old_password, "123456");
        assertEquals(text(R.string.tips_update_success), clickForToast(R.id.user_modify_paddword, R.id.user_modify_submit));
        Device.idle(500);
        // A successful password change also logs the user out.
        assertLoggedOut();
        login(phone, "222222");
        assertShows(R.id.user_userinfo);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        page.findViewById(R.id.btn_about).performClick();
        assertShows(R.id.user_about);
        // The expected text is the txt_download_url format filled with the package's versionName.
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(activity.getString(R.string.txt_download_url, versionName), textOf(R.id.user_about, R.id.version));
    }

    @Test
    public void feedbackCallsTheFeedbackAgent() {
        // Clears earlier log entries so that only this click can produce the FeedbackAgent
        // message.
        ShadowLog.clear();
        page.findViewById(R.id.btn_feedback).performClick();
        // The check is that a FeedbackAgent log message starting with startFeedbackActivity was
        // written.
        assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").stream().anyMatch(log -> log.msg.startsWith("startFeedbackActivity")));
    }

    @Test
    public void myCollectionsShowTheCollectsAndOpenThem() {
        String phone = newUser("123456", "收藏用户");
        login(phone, "123456");
        // Collected in the order Hunan, Beijing, radio, so the grid order checked below cannot
        // come from insertion order.
        collect("ch_hnws", "湖南卫视", "mobile_live_v2", "1", phone);
        collect("ch_bjws", "北京卫视", "mobile_live_v2", "1", phone);
        collect("rd_jtgb", "交通广播", "radio_live", "1", phone);
        page.findViewById(R.id.btn_collect).performClick();
        assertShows(R.id.user_collect);
        GridView grid = collectGrid();
        assertTrue(Device.idleUntil(() -> videoIds(grid).size() == 3, 20000));
        // Items are ordered by the pinyin initial of their names (北京 B, 湖南 H, 交通 J), and each
        // initial gets its own header cell.
        assertEquals(Arrays.asList("ch_bjws", "ch_hnws", "rd_jtgb"), videoIds(grid));
        assertEquals(Arrays.asList("B", "H", "J"), headers(grid));
        assertTrue(section(R.id.user_collect).findViewById(R.id.side).isShown());
        assertTrue(section(R.id.user_collect).findViewById(R.id.btn_collect_edit).isShown());

        clickItem(grid, "ch_hnws");
        // A TV collect opens Live2Activity with its video_id and is_radio false.
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(Live2Activity.class.getName(), live.getComponent().getClassName());
        assertEquals("ch_hnws", live.getStringExtra("video_id"));
        assertFalse(live.getBooleanExtra("is_radio", true));
        clickItem(grid, "rd_jtgb");
        // The radio collect, stored with asset radio_live, is opened with is_radio true.
        Intent radio = shadowOf(activity).getNextStartedActivity();
        assertEquals("rd_jtgb", radio.getStringExtra("video_id"));
        assertTrue(radio.getBooleanExtra("is_radio", false));
    }

    @Test
    public void editDeletesOneCollectAndDeleteAllAsksFirst() {
        String phone = newUser("123456", "删除用户");
        login(phone, "123456");
        collect("ch_hnws", "湖南卫视", "mobile_live_v2", "1", phone);
        collect("ch_zjws", "浙江卫视", "mobile_live_v2", "1", phone);
        collect("rd_xwgb", "新闻广播", "radio_live", "1", phone);
        page.findViewById(R.id.btn_collect).performClick();
        GridView grid = collectGrid();
        assertTrue(Device.idleUntil(() -> videoIds(grid).size() == 3, 20000));

        TextView edit = (TextView) section(R.id.user_collect).findViewById(R.id.btn_collect_edit);
        edit.performClick();
        Device.idle(500);
        // In edit mode the edit button's label switches to the complete text.
        assertEquals(text(R.string.txt_collect_edit_complete), edit.getText().toString());
        // With the portal down, deleting fails with the error toast and the portal still holds all
        // three collects.
        Device.portal.setDown(true);
        assertEquals(text(R.string.tips_cancel_collected_err), clickForToast(cell(grid, "ch_zjws").findViewById(R.id.btn_delete)));
        Device.portal.setDown(false);
        assertEquals(3, Device.portal.collects(phone, "collect").size());
        assertEquals(text(R.string.tips_cancel_collected_success), clickForToast(cell(grid, "ch_zjws").findViewById(R.id.btn_delete)));
        assertTrue(Device.idleUntil(() -> videoIds(grid).size() == 2, 20000));
        // The two left keep pinyin order: 湖 H before 新 X.
        assertEquals(Arrays.asList("ch_hnws", "rd_xwgb"), videoIds(grid));
        assertEquals(2, Device.portal.collects(phone, "collect").size());

        section(R.id.user_collect).findViewById(R.id.user_record_title_del_all).performClick();
        // Cancelling delete-all leaves both collects on the portal.
        confirm(false);
        assertEquals(2, Device.portal.collects(phone, "collect").size());
        section(R.id.user_collect).findViewById(R.id.user_record_title_del_all).performClick();
        confirm(true);
        assertTrue(Device.idleUntil(() -> videoIds(grid).isEmpty(), 20000));
        assertEquals(0, Device.portal.collects(phone, "collect").size());
        // When the list is empty the empty hint shows and the edit button is hidden.
        assertTrue(section(R.id.user_collect).findViewById(R.id.linear_clooect_point).isShown());
        assertFalse(edit.isShown());
    }

    @Test
    public void myCollectionsLoggedOutOpenTheLoginOverlay() {
        String phone = newUser("123456", "浮层用户");
        page.findViewById(R.id.btn_collect).performClick();
        assertShows(R.id.user_collect);
        // Logged out, the collect section offers login and hides the list with its letter side
        // bar.
        assertTrue(section(R.id.user_collect).findViewById(R.id.btn_collect_login).isShown());
        assertFalse(section(R.id.user_collect).findViewById(R.id.frame_list_side).isShown());

        section(R.id.user_collect).findViewById(R.id.txt_collect_login).performClick();
        // This overlay belongs to the account page itself, not the one on the live page.
        View overlay = page.findViewById(R.id.linear_live_login_inaccount);
        assertTrue(overlay.isShown());
        ((TextView) overlay.findViewById(R.id.popup_login_phone)).setText(phone);
        // With the phone filled in but no password, the password error shows, not the all-fields
        // error.
        assertEquals(text(R.string.tips_input_info_err_pw), clickForToast(overlay.findViewById(R.id.popup_login_login)));
        ((TextView) overlay.findViewById(R.id.popup_login_password)).setText("000000");
        assertEquals("密码错误", clickForToast(overlay.findViewById(R.id.popup_login_login)));
        ((TextView) overlay.findViewById(R.id.popup_login_password)).setText("123456");
        assertEquals(text(R.string.tips_login_result_success), clickForToast(overlay.findViewById(R.id.popup_login_login)));
        Device.idle(500);
        assertFalse(overlay.isShown());
        // After the overlay login the page stays on the collect section and shows the empty hint,
        // since the new user has no collects.
        assertShows(R.id.user_collect);
        assertTrue(section(R.id.user_collect).findViewById(R.id.linear_clooect_point).isShown());
        assertEquals("浮层用户", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    // ---- helpers, shared with MyCollectionsTest ----

    /** A phone number no other test of this JVM uses (the stand-in keeps its users for the JVM). */
    static String newPhone() {
        return String.format("1597%07d", PHONES.incrementAndGet());
    }

    /**
     * Registers the user straight with the portal, bypassing the register UI, and returns the
     * phone to log in with.
     */
    static String newUser(String password, String name) {
        String phone = newPhone();
        Device.portal.addUser(phone, password, name);
        return phone;
    }

    /**
     * Reads strings through the activity, so they match the locale and resources the page itself
     * uses.
     */
    String text(int resId) {
        return activity.getString(resId);
    }

    View section(int sectionId) {
        return page.findViewById(sectionId);
    }

    /**
     * Sets the text directly without key events, so only what the page reads at click time
     * matters.
     */
    void type(int sectionId, int fieldId, String text) {
        ((TextView) section(sectionId).findViewById(fieldId)).setText(text);
    }

    String textOf(int sectionId, int viewId) {
        return ((TextView) section(sectionId).findViewById(viewId)).getText().toString();
    }

    /**
     * Waits 100 ms after the click so that section switches are applied before the caller checks
     * them.
     */
    void click(int sectionId, int viewId) {
        section(sectionId).findViewById(viewId).performClick();
        Device.idle(100);
    }

    String clickForToast(int sectionId, int viewId) {
        return clickForToast(section(sectionId).findViewById(viewId));
    }

    /** Clicks and waits for the toast the click leads to (at once or after the portal's answer). */
    static String clickForToast(View view) {
        // Counts toasts before the click, so that a toast left over from an earlier step is not
        // mistaken for this one.
        int before = ShadowToast.shownToastCount();
        view.performClick();
        // Fails the test if no new toast appears within 20000 ms.
        assertTrue(Device.idleUntil(() -> ShadowToast.shownToastCount() > before, 20000));
        // If the click led to several toasts, only the latest one is returned.
        return ShadowToast.getTextOfLatestToast();
    }

    void login(String phone, String password) {
        // Opens the login section first, so login can be called from any section while logged out.
        page.findViewById(R.id.btn_account).performClick();
        type(R.id.user_login, R.id.edt_phone, phone);
        type(R.id.user_login, R.id.edt_password, password);
        // Asserts the success toast, so wrong credentials fail the calling test right here.
        assertEquals(text(R.string.tips_login_result_success), clickForToast(R.id.user_login, R.id.btn_login));
        Device.idle(500);
    }

    /** Answers the AlterDialog on screen. */
    static void confirm(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be on screen, so an earlier dialog that was already answered is
        // not clicked again.
        assertTrue(dialog.isShowing());
        // Picks the OK or cancel button by its id inside the dialog's layout.
        dialog.findViewById(ok ? R.id.base_dailog_ok : R.id.base_dailog_cancel).performClick();
        Device.idle(100);
    }

    void assertShows(int sectionId) {
        ViewGroup container = (ViewGroup) page.findViewById(R.id.account_container);
        // Every child of the container must be visible exactly when it is the expected section;
        // for example, assertShows(user_login) fails if user_about is still showing too.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // The message is the child's resource name, so a failure names the view that is
            // wrongly shown or hidden.
            assertEquals(activity.getResources().getResourceEntryName(child.getId()),
                    child.getId() == sectionId, child.getVisibility() == View.VISIBLE);
        }
    }

    void assertLoggedOut() {
        assertShows(R.id.user_login);
        // Logged out, the title falls back to the account title and the logout button is hidden.
        assertEquals(text(R.string.title_account), ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertFalse(page.findViewById(R.id.btn_logout).isShown());
    }

    /** Collects a channel as the live page does, through the app's CollectManager and the portal. */
    void collect(String videoId, String name, String assetId, String categoryId, String phone) {
        // Counts the user's collects first, so the wait below knows when the insert has landed.
        int before = Device.portal.collects(phone, "collect").size();
        CollectManager.getInstance().insert(name, videoId, 1, 0, "", "", 0, assetId, categoryId,
                new OnGeneralRequestAdapter<N3AAAddVideo.Response>() {
                    @Override
                    public void onSuccess(N3AAAddVideo.Response response) {
                        // After the portal accepts the insert, CollectManager.sync is called, as
                        // it is on the live page.
                        CollectManager.getInstance().sync();
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
        // Waits until the portal holds one more collect than before.
        assertTrue(Device.idleUntil(() -> Device.portal.collects(phone, "collect").size() > before, 20000));
        // Extra idle time for the sync started in onSuccess to finish.
        Device.idle(500);
    }

    GridView collectGrid() {
        return (GridView) section(R.id.user_collect).findViewById(R.id.list);
    }

    /** The collects in the grid's cells, in order. */
    static List<String> videoIds(GridView grid) {
        List<String> ids = new ArrayList<>();
        // Walks the adapter rather than the child views, so cells scrolled out of view are counted
        // too.
        for (int cell = 0; cell < grid.getAdapter().getCount(); cell++) {
            Object item = grid.getAdapter().getItem(cell);
            // Null items are the header cells that headers() looks for, so they are left out.
            if (item != null) {
                ids.add(((N3ADGetMediaList.Response.Item) item).video_id);
            }
        }
        return ids;
    }

    /** The section letters the grid shows. */
    static List<String> headers(GridView grid) {
        // Idles first so that the grid has laid out its current items.
        Device.idle(200);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only laid-out children are read, each matched to its adapter position through the
            // first visible position. A null item whose view holds a child is a header, and its
            // first child's text is the letter.
            if (grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i) == null
                    && grid.getChildAt(i) instanceof ViewGroup && ((ViewGroup) grid.getChildAt(i)).getChildCount() > 0) {
                headers.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getText().toString());
            }
        }
        return headers;
    }

    static View cell(GridView grid, String videoId) {
        // Like headers(), this looks only at children on screen, so a cell scrolled out of view
        // throws an AssertionError naming the id.
        Device.idle(200);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
            if (item != null && videoId.equals(((N3ADGetMediaList.Response.Item) item).video_id)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(videoId + " not in the grid");
    }

    static void clickItem(GridView grid, String videoId) {
        View cell = cell(grid, videoId);
        // Converts the child index back to an adapter position, which performItemClick needs along
        // with the item id.
        int position = grid.getFirstVisiblePosition() + grid.indexOfChild(cell);
        // Goes through the grid's item click listener, as a tap on the cell would.
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
    }

    static View ancestor(View view, Class<?> type) {
        // The view must lie inside a view of the given type; the view itself counts if it already
        // is one.
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View findText(View view, String text) {
        // Matches the whole text exactly, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order: the first match is returned, and null means no view
            // under this one has the text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
