/*
 * Covers the live page's collect and share buttons, the radio tab and the collect tab by driving
 * MainActivity under Robolectric at 1280x800 landscape. Each test calls Device.prepare, may add
 * users or collects on the portal first, then starts the activity and finds the LivePage above the
 * live fragment. Helpers tap a channel by name once it shows in a grid, wait until the player in a
 * fragment's container plays, and log in through the popup. The share text is read back from the
 * log. Results are checked both on screen and in the portal's own collect lists.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.MainActivity;
import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;
import com.dalnorix.pad.gxtv.module.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The live tab's collect and share buttons, its radio tab and its collect tab (jobs L6-L9), from
 * MainActivity against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RadioAndCollectTest {

    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    @Test
    public void collectAsksForLoginThenAddsAndRemovesThePlayingChannel() {
        // The user is added before the app starts, so the popup login below can succeed.
        Device.portal.addUser("13911110001", "111111", "收藏者");
        MainActivity main = Device.startMain();
        LivePage page = livePage(main);
        View live = main.findViewById(R.id.fragment_live);
        final TextView collect = live.findViewById(R.id.btn_collect);
        play(page, "北京卫视");

        // While logged out, a collect tap opens the login popup, which popupLogin requires to be
        // showing.
        collect.performClick();
        popupLogin(main, "13911110001", "111111");
        // the portal failing: the failure is told and nothing is collected
        Device.portal.setDown(true);
        collect.performClick();
        assertTrue(Device.idleUntil(() -> main.getString(R.string.tips_add_collected_err).equals(ShadowToast.getTextOfLatestToast()), 30000));
        // After a failed add the label stays 收藏.
        assertEquals("收藏", collect.getText().toString());
        Device.portal.setDown(false);

        collect.performClick();
        assertTrue(Device.idleUntil(() -> "已收藏".equals(collect.getText().toString()), 30000));
        assertEquals(main.getString(R.string.tips_add_collected_success), ShadowToast.getTextOfLatestToast());
        // Checks the portal's own record as well as the label: one collect, for ch_bjws.
        List<Map<String, String>> collects = Device.portal.collects("13911110001", "collect");
        assertEquals(1, collects.size());
        assertEquals("ch_bjws", collects.get(0).get("video_id"));

        // A second tap on a collected channel removes it, both on the label and on the portal.
        collect.performClick();
        assertTrue(Device.idleUntil(() -> "收藏".equals(collect.getText().toString()), 30000));
        assertTrue(Device.portal.collects("13911110001", "collect").isEmpty());
    }

    @Test
    public void shareHandsTheChannelAndAPastSessionToTheShareHelper() {
        MainActivity main = Device.startMain();
        LivePage page = livePage(main);
        View live = main.findViewById(R.id.fragment_live);
        play(page, "湖南卫视");

        live.findViewById(R.id.btn_share).performClick();
        // The share text is read from the share helper's log line, not from a dialog.
        assertTrue(lastShareText().contains("观看 湖南卫视，马上下载"));

        // a past session: the share text names it after the channel
        AbsListView sessions = live.findViewById(R.id.list_time);
        // Session 0 of the playbill, 午夜剧场, is picked so the next share names it.
        sessions.performItemClick(sessions.getChildAt(0), 0, 0);
        Device.idle(500);
        live.findViewById(R.id.btn_share).performClick();
        assertTrue(lastShareText().contains("观看 湖南卫视(午夜剧场)，马上下载"));
    }

    @Test
    public void aRadioTapPlaysItWithItsNameAndPausesAndResumes() {
        MainActivity main = Device.startMain();
        LivePage page = livePage(main);
        View radio = main.findViewById(R.id.fragment_radio);
        // The radio tab is the second to last tab; the collect tab is the last.
        openTab(page, page.tabController.getTabCount() - 2);
        tapChannel(page.tabController.getTabPage(page.tabController.getTabCount() - 2), "新闻广播");

        final IMediaPlayer player = player(radio);
        assertTrue(Device.idleUntil(() -> player.isPlaying(), 30000));
        assertEquals(View.VISIBLE, radio.getVisibility());
        // Playing a radio channel shows the radio fragment and hides the live one.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_live).getVisibility());
        assertEquals("新闻广播", ((TextView) radio.findViewById(R.id.txt_name)).getText().toString());
        assertTrue(player.getCurrentURI().toString().contains("/rd_xwgb/"));
        View spinner = radio.findViewById(R.id.progress);
        assertEquals(View.GONE, spinner.getVisibility());

        CheckBox play = radio.findViewById(R.id.chk_player_radio_status);
        // The check box mirrors the playing state; each click toggles between pause and resume.
        assertTrue(play.isChecked());
        play.performClick();
        assertFalse(player.isPlaying());
        assertFalse(play.isChecked());
        play.performClick();
        assertTrue(player.isPlaying());

        // leaving the live tab pauses; coming back asks a fresh url under the spinner
        ViewGroup mainTabs = main.findViewById(R.id.menu_group_main);
        // Child 0 of the main menu is the home tab and child 1 the live tab.
        mainTabs.getChildAt(0).performClick();
        assertFalse(player.isPlaying());
        mainTabs.getChildAt(1).performClick();
        // On return the spinner shows at once while a new URL is asked for, and it hides once
        // playback starts.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(Device.idleUntil(() -> player.isPlaying() && spinner.getVisibility() == View.GONE, 30000));
    }

    @Test
    public void outOfNetworkAndLoggedOutTheRadioOffersLoginInsteadOfPlay() {
        Device.portal.addUser("13911110002", "222222", "听众");
        // The portal refuses the in-network check, so App.isInNet is false after startup.
        Device.portal.setInNetRefused(true);
        MainActivity main = Device.startMain();
        assertFalse(App.isInNet);
        LivePage page = livePage(main);
        View radio = main.findViewById(R.id.fragment_radio);
        openTab(page, page.tabController.getTabCount() - 2);
        tapChannel(page.tabController.getTabPage(page.tabController.getTabCount() - 2), "交通广播");

        final View login = radio.findViewById(R.id.chk_player_radio_login);
        assertTrue(Device.idleUntil(() -> login.getVisibility() == View.VISIBLE, 30000));
        // Out of network and logged out, the login box replaces the play/pause box and nothing
        // plays.
        assertEquals(View.GONE, radio.findViewById(R.id.chk_player_radio_status).getVisibility());
        final IMediaPlayer player = player(radio);
        assertFalse(player.isPlaying());

        login.performClick();
        popupLogin(main, "13911110002", "222222");
        // After login the same player starts, with no new tap.
        assertTrue(Device.idleUntil(() -> player.isPlaying(), 30000));
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.chk_player_radio_status).getVisibility());
    }

    @Test
    public void collectTabAsksForLoginThenListsTheCollectsAndEditModeDeletes() throws Exception {
        Device.portal.addUser("13911110003", "333333", "收藏页用户");
        // the user's collects made on another device
        addCollect("13911110003", "ch_jsws");
        addCollect("13911110003", "rd_yygb");
        MainActivity main = Device.startMain();
        LivePage page = livePage(main);
        play(page, "东方卫视");
        // The collect tab is the last tab.
        int tab = page.tabController.getTabCount() - 1;
        openTab(page, tab);
        final View collects = page.tabController.getTabPage(tab);
        final AbsListView grid = collects.findViewById(R.id.grid);

        View loginLink = AccountPageTest.findText(collects, main.getString(R.string.tips_collect_login_btn));
        assertTrue(loginLink.isShown());
        // While logged out the tab shows only the login link and hides the grid.
        assertFalse(grid.isShown());
        loginLink.performClick();
        popupLogin(main, "13911110003", "333333");
        assertTrue(Device.idleUntil(() -> names(grid).size() == 2, 30000));
        // Half a second for the tab to swap the link for the grid once the list has arrived.
        Device.idle(500);
        assertTrue(grid.isShown());
        assertFalse(loginLink.isShown());
        assertEquals("[江苏卫视, 音乐广播]", names(grid).toString());

        // a collected radio plays as radio
        tapChannel(collects, "音乐广播");
        // A collected radio channel goes to the radio fragment, not the live one.
        View radio = main.findViewById(R.id.fragment_radio);
        assertTrue(Device.idleUntil(() -> player(radio).isPlaying(), 30000));
        assertEquals("音乐广播", ((TextView) radio.findViewById(R.id.txt_name)).getText().toString());

        View edit = AccountPageTest.findText(collects, main.getString(R.string.txt_collect_edit));
        edit.performClick();
        Device.idle(500);
        // Position minus the first visible position gives the cell's child index.
        View cell = grid.getChildAt(cellOf(grid, "江苏卫视") - grid.getFirstVisiblePosition());
        View delete = cell.findViewById(R.id.btn_delete);
        assertTrue(delete.isShown());
        delete.performClick();
        assertTrue(Device.idleUntil(() -> names(grid).size() == 1, 30000));
        assertEquals("[音乐广播]", names(grid).toString());
        // The delete reaches the portal: only rd_yygb remains collected.
        assertEquals(1, Device.portal.collects("13911110003", "collect").size());
        assertEquals("rd_yygb", Device.portal.collects("13911110003", "collect").get(0).get("video_id"));
    }

    /** The live page of MainActivity's live tab. */
    static LivePage livePage(Activity activity) {
        View view = activity.findViewById(R.id.fragment_live);
        // Climbs the parents of the live fragment until it reaches a LivePage.
        while (!(view instanceof LivePage)) {
            view = (View) view.getParent();
        }
        return (LivePage) view;
    }

    private static void openTab(LivePage page, int tab) {
        ((ViewGroup) page.findViewById(R.id.menu_group)).getChildAt(tab).performClick();
        // Half a second for the tab's page to show after the click.
        Device.idle(500);
    }

    /** Taps a channel of the first category and waits until it plays. */
    private static void play(LivePage page, String name) {
        tapChannel(page.tabController.getTabPage(0), name);
        final View live = page.findViewById(R.id.fragment_live);
        // Waits for both the playbill title naming the channel and the player playing, so the
        // tap's whole chain has finished.
        assertTrue(Device.idleUntil(() -> ("时移回看:" + name).equals(
                ((TextView) live.findViewById(R.id.list_title)).getText().toString()) && player(live).isPlaying(), 30000));
    }

    private static void tapChannel(View channelPage, final String name) {
        final AbsListView grid = channelPage.findViewById(R.id.grid);
        // Polls first, because the grid's list may arrive after the tab is shown.
        assertTrue(Device.idleUntil(() -> cellOf(grid, name) >= 0, 30000));
        int cell = cellOf(grid, name);
        grid.performItemClick(grid.getChildAt(cell - grid.getFirstVisiblePosition()), cell, grid.getItemIdAtPosition(cell));
    }

    private static int cellOf(AbsListView grid, String name) {
        for (int cell = 0; cell < grid.getCount(); cell++) {
            Object item = grid.getItemAtPosition(cell);
            // Every non-null item is cast to a channel item, so these helpers expect grids that
            // hold only channel items.
            if (item != null && name.equals(((N3ADGetMediaList.Response.Item) item).name)) {
                return cell;
            }
        }
        return -1;
    }

    private static List<String> names(AbsListView grid) {
        List<String> names = new ArrayList<String>();
        for (int cell = 0; cell < grid.getCount(); cell++) {
            Object item = grid.getItemAtPosition(cell);
            if (item != null) {
                names.add(((N3ADGetMediaList.Response.Item) item).name);
            }
        }
        return names;
    }

    /**
     * Finds the first child of the fragment's player container that is an IMediaPlayer; it serves
     * both the live and the radio fragment.
     */
    static IMediaPlayer player(View fragment) {
        ViewGroup container = fragment.findViewById(R.id.container_player);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof IMediaPlayer) {
                return (IMediaPlayer) container.getChildAt(i);
            }
        }
        throw new AssertionError("no player in " + fragment);
    }

    /** Logs in through the live page's login popup, which must be showing. */
    private static void popupLogin(Activity activity, String phone, String password) {
        final View popup = activity.findViewById(R.id.linear_live_login);
        assertEquals(View.VISIBLE, popup.getVisibility());
        ((TextView) popup.findViewById(R.id.popup_login_phone)).setText(phone);
        ((TextView) popup.findViewById(R.id.popup_login_password)).setText(password);
        popup.findViewById(R.id.popup_login_login).performClick();
        // Waits for the account manager to report the login, then half a second for the popup to
        // close.
        assertTrue(Device.idleUntil(() -> AccountManager.getInstance().isUserLogined(), 30000));
        Device.idle(500);
        assertEquals(View.GONE, popup.getVisibility());
    }

    private static String lastShareText() {
        // The latest line under the share helper's tag must start with showShareDialog; with no
        // lines, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMShareHelper");
        String message = logs.get(logs.size() - 1).msg;
        assertTrue(message, message.startsWith("showShareDialog"));
        return message;
    }

    /** Collects a channel for the user straight on the stand-in, as the user's other device would. */
    private static void addCollect(String userId, String videoId) throws Exception {
        // Calls the portal's add_collect function over HTTP, without the app, for the given user
        // and video with type collect.
        URL url = new URL("http://portal-in.example:8098/cms/n3_a_a.php?nns_func=add_collect&nns_collect_type=collect"
                + "&nns_user_id=" + userId + "&nns_video_id=" + videoId);
        try (InputStream in = url.openStream()) {
            // Reads the whole body so the request completes before the test goes on; the content
            // is ignored.
            in.readAllBytes();
        }
    }
}
