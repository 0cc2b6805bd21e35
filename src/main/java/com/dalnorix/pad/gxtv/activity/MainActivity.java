/*
 * Main tabbed screen, with home, live, discovery and account pages in a TabController and the live
 * tab selected first. onCreate also starts multiscreen multicast, a base request, an auto-update
 * check, and the push and channel-analytics helpers, and the lifecycle methods keep those helpers
 * and the live page in step. The receivables list, with the live page at index 1, receives every
 * broadcast update code and every activity result. Switching tabs pauses or resumes the live page,
 * and full-screen toggles hide the bottom menu together with the live page's chrome. A base-URL
 * success broadcast triggers a download of the start-up ad image.
 */
package com.dalnorix.pad.gxtv.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalnorix.library.dlna.MultiscreenManager;
import com.dalnorix.library.td.ChannelAnalyzeHelper;
import com.dalnorix.library.um.AutoUpdateHelper;
import com.dalnorix.library.um.MessagePushHelper;
import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.MetaData;
import com.dalnorix.pad.gxtv.entity.N3A3EPG;
import com.dalnorix.pad.gxtv.entity.N7AGetAdById;
import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.module.DownloadManager;
import com.dalnorix.pad.gxtv.player.LiveController;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.BaseRequestController;
import com.dalnorix.pad.gxtv.request.OnEPGRequestAdapter;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.view.Receivable;
import com.dalnorix.pad.gxtv.view.controller.SplashController;
import com.dalnorix.pad.gxtv.view.page.AccountPage;
import com.dalnorix.pad.gxtv.view.page.ActionBarPage;
import com.dalnorix.pad.gxtv.view.page.DiscoveryPage;
import com.dalnorix.pad.gxtv.view.page.HomePage;
import com.dalnorix.pad.gxtv.view.page.LiveChannelListPage;
import com.dalnorix.pad.gxtv.view.page.LivePage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.obdezo.agility.util.BaseUtils;
import org.obdezo.agility.util.FileUtils;
import org.obdezo.agility.view.controller.TabController;

public class MainActivity extends AbsReceiverActivity {

    private TabController tabController = null;
    /**
     * Assigned at the end of init in the order home, live, discovery, account; code elsewhere
     * relies on index 1 being the LivePage. It is null until init finishes.
     */
    private List<? extends Receivable> receivables;
    private MessagePushHelper messagePushHelper;
    private ChannelAnalyzeHelper channelAnalyzeHelper;
    private LivePage livePage = null;
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show the hint.
     */
    private long lastTime;
    /**
     * Pending exit hint; setting it to null is how a queued show is cancelled.
     */
    private Toast toast = null;

    /**
     * Created on the main thread when the activity is constructed, so runnables posted from
     * getBitmapByURL's worker thread run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Slot 0 is filled from the show_live_list menu item and slot 1 from go_std_web, by the
     * background thread in getBitmapByURL.
     */
    Drawable[] drawable = new Drawable[2];
    String[] title = new String[2];
    /**
     * Set by requestPageInfo's success callback and read by getBitmapByURL.
     */
    private N3A3EPG.Response resData = null;
    private ProgressDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        messagePushHelper = new MessagePushHelper(this);
        channelAnalyzeHelper = new ChannelAnalyzeHelper(this);
        MultiscreenManager.getInstance(this).startMulticastService();
        // Must follow setContentView because init looks up the splash, menu and pager views.
        init();
        new BaseRequestController().start();
        // Compares the running app version against the auto-update service.
        AutoUpdateHelper.checkAutoUpdate(this, BaseUtils.getVersion(App.instance));
        messagePushHelper.onCreate();
        channelAnalyzeHelper.onCreate();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public int getCurrentShowTab() {
        // Returns the TabController index; index 1 is the live tab.
        return tabController.getCurrentTab();
    }

    @Override
    protected void onStart() {
        super.onStart();
        messagePushHelper.onStart();
        if (livePage != null) {
            // Brings the live page's play state up to date when the activity becomes visible
            // again.
            livePage.syncPlayStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        messagePushHelper.onPause();
        channelAnalyzeHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        messagePushHelper.onResume();
        channelAnalyzeHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (livePage != null) {
            livePage.pause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page gets every result; receivables is set during onCreate, before any result can
        // arrive.
        for (Receivable receivable : receivables) {
            receivable.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // exit only on a second back press within one second
        if ((System.currentTimeMillis() - lastTime) > 1000) {
            // Any earlier hint is cancelled so that only one is ever pending.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            toast = Toast.makeText(this, R.string.tips_app_exit, Toast.LENGTH_SHORT);
            // The hint is posted at once, within the one-second window. A second press before it
            // runs cancels the toast and sets it to null, so this runnable shows nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.show();
                    }
                }
            }, 0);
            lastTime = System.currentTimeMillis();
        } else {
            // The hint is cancelled so it does not stay on screen after the activity finishes.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the multicast service that onCreate started.
        MultiscreenManager.getInstance(this).stopMulticastService();
        messagePushHelper.onDestory();
        livePage.onDestroy();
        BaseParamsProvider.release();
        // The static field outlives this activity in the process, so it is reset here to "0".
        LiveChannelListPage.ONCE_PLAY = "0";
    }

    private void init() {
        // The splash plays over the tabs while they are being built.
        new SplashController(findViewById(R.id.splash)).playSplash();

        tabController = new TabController((ViewGroup) findViewById(R.id.menu_group_main),
                (ViewPager) findViewById(R.id.pager), null);
        HomePage homePage = new HomePage(this);
        homePage.actionBarController.setTitle(getResources().getString(R.string.title_home));
        TabController.TabInfo homeTab = new TabController.TabInfo(R.layout.item_tab_main, homePage);
        homeTab.setItemText(R.string.title_home);
        homeTab.setItemCompoundDrawable(R.mipmap.ic_home, "top");

        livePage = new LivePage(this);
        livePage.actionBarController.setTitle(getResources().getString(R.string.title_live));
        livePage.setFullScreenListener(new LiveController.FullScreen() {
            @Override
            public void fullScreenChk(boolean isFullScreen) {
                fullScreen(isFullScreen);
            }
        });
        TabController.TabInfo liveTab = new TabController.TabInfo(R.layout.item_tab_main, livePage);
        liveTab.setItemText(R.string.title_live);
        liveTab.setItemCompoundDrawable(R.mipmap.ic_live, "top");

        DiscoveryPage discoveryPage = new DiscoveryPage(this);
        discoveryPage.actionBarController.setTitle(getResources().getString(R.string.title_discover));
        TabController.TabInfo discoveryTab = new TabController.TabInfo(R.layout.item_tab_main, discoveryPage);
        discoveryTab.setItemText(R.string.title_discover);
        discoveryTab.setItemCompoundDrawable(R.mipmap.ic_sort, "top");

        AccountPage accountPage = new AccountPage(this);
        accountPage.actionBarController.setTitle(getResources().getString(R.string.title_account));
        TabController.TabInfo accountTab = new TabController.TabInfo(R.layout.item_tab_main, accountPage);
        accountTab.setItemText(R.string.title_account);
        accountTab.setItemCompoundDrawable(R.mipmap.ic_account, "top");

        tabController
                .addTabs(homeTab, liveTab, discoveryTab, accountTab);
        tabController.setHorizontalEqually();
        // Opens on the live tab; this happens before the change listener below is registered.
        tabController.setCurrentTab(1);

       tabController.setOnTabChangeListener(new TabController.OnTabChangeListener() {
           @Override
           public void onTabChanged(TabController who) {
               // Leaving index 1 pauses the live page and returning to it resumes it; the
               // instanceof check protects the cast if the list order changes.
               if (receivables.get(1) instanceof LivePage) {
                   if (1 != who.getCurrentTab()) {
                       ((LivePage) receivables.get(1)).pause();
                   } else {
                       ((LivePage) receivables.get(1)).resume();
                   }
               }
           }
       });
        // The order of this array defines the indices used throughout the class, with livePage at
        // 1.
        receivables = Arrays.asList(new ActionBarPage[]{homePage, livePage, discoveryPage, accountPage});
    }

    /**
     * On a new thread, scans the pad_index_menu group of the EPG response, taking each matching
     * item's name and downloading its default_img into the slot for its action; a later item with
     * the same action overwrites the earlier one. An IOException ends the scan early, and in every
     * case init is then posted back to the main thread. resData must be set before this runs;
     * requestPageInfo calls it only after storing the response.
     */
    public void getBitmapByURL() {
        new Thread() {
            @Override
            public void run() {
                try {
                    for (MetaData.PageGroup pageGroup : getResData().metadata.data.group) {
                        if ("pad_index_menu".equals(pageGroup.id)) {
                            for (MetaData.Item item : pageGroup.getPage().item) {
                                if ("show_live_list".equals(item.action)) {
                                    title[0] = item.name;
                                    // try-with-resources closes the network stream after decoding;
                                    // the second argument is only the source name for the
                                    // drawable.
                                    try (InputStream in = new URL(item.default_img).openStream()) {
                                        drawable[0] = Drawable.createFromStream(in, "0");
                                    }
                                } else if ("go_std_web".equals(item.action)) {
                                    title[1] = item.name;
                                    try (InputStream in = new URL(item.default_img).openStream()) {
                                        drawable[1] = Drawable.createFromStream(in, "1");
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                });
            }
        }.start();
    }

    /**
     * Toggles the bottom menu group together with the live page's action bar and right column;
     * syncPlayStatus runs after either change.
     */
    private void fullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            findViewById(R.id.menu_group_main1).setVisibility(View.GONE);
            if (receivables.get(1) instanceof LivePage) {
                ((LivePage) receivables.get(1)).actionBarController.showActionBar(false);
                ((LivePage) receivables.get(1)).findViewById(R.id.linear_live_right).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.menu_group_main1).setVisibility(View.VISIBLE);
            if (receivables.get(1) instanceof LivePage) {
                ((LivePage) receivables.get(1)).actionBarController.showActionBar(true);
                ((LivePage) receivables.get(1)).findViewById(R.id.linear_live_right).setVisibility(View.VISIBLE);
            }
        }
        // livePage is the same object that sits at receivables index 1.
        livePage.syncPlayStatus();
    }

    @Override
    protected void onPageUpdate(int what) {
        // Every page gets every code first; the switch below then adds activity-level handling for
        // specific codes.
        if (receivables != null) {
            for (Receivable receivable : receivables) {
                receivable.onReceive(what);
            }
        }
        switch (what) {
            case Receivable.TYPE_BASE_URL_SUCCESS:
                // The start-up ad is fetched only after the base URL has loaded successfully.
                getBootImageAd();
                break;
            case Receivable.TYPE_COLLECTS_CHANGED:
                ((LivePage) receivables.get(1)).onReceive(Receivable.TYPE_COLLECTS_CHANGED);
                break;
            default:
                break;

        }
    }

    public N3A3EPG.Response getResData() {
        return resData;
    }

    /**
     * Reuses a single progress dialog across calls. On success the response is stored, the dialog
     * is dismissed and image loading starts; onError does nothing, so the dialog is not dismissed
     * on that path.
     */
    private void requestPageInfo() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show();

        N3A3EPG epg = new N3A3EPG();
        epg.setOnRequestListener(new OnEPGRequestAdapter() {
            @Override
            public void onSuccess(N3A3EPG.Response data) {
                resData = data;
                loadingDialog.dismiss();
                getBitmapByURL();
            }

            @Override
            public void onError(Exception e) {

            }
        });
        APIManager.getInstance().doRequest(epg);
    }

    private void getBootImageAd() {
        // Requests the ad with id pad_app_start_ad, and uses the same key to cache the downloaded
        // file.
        N7AGetAdById n7AGetAdById = new N7AGetAdById("pad_app_start_ad");
        n7AGetAdById.setOnRequestListener(new OnGeneralRequestAdapter<N7AGetAdById.Response>() {
            @Override
            public void onSuccess(N7AGetAdById.Response response) {
                // Any cached file under the key is deleted first, so the new download takes its
                // place.
                File imageFile = DownloadManager.getInstance().contains("pad_app_start_ad");
                if (imageFile != null) {
                    FileUtils.delete(imageFile);
                }
                String imgUrl = "";
                try {
                    // A null anywhere in this chain, or an empty image list, is caught, and imgUrl
                    // keeps its initial "" value, which is still passed to postTask.
                    imgUrl = response.ad_info.image_list.images.get(0).url;
                } catch (Exception e) {
                }
                DownloadManager.getInstance().postTask("pad_app_start_ad", imgUrl, null);
            }

            @Override
            public void onError(Exception e) {

            }
        });
        APIManager.getInstance().doRequest(n7AGetAdById);
    }
}
