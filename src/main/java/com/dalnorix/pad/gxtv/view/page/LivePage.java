/*
 * Builds the live tab page: an action bar with search and multiscreen buttons, a live player area
 * and a radio player area that share one slot, and a tab strip of channel lists filled from a
 * category request. Channel list pages created in fillPageUI hold this page and call play or
 * radio, which show one player area, release the other and record the choice in playOrRadio.
 * Lifecycle calls such as pause, resume, onActivityResult and onDestroy are passed to both
 * controllers. onReceive relays each broadcast type to every tab page before acting on base-URL
 * and collection changes. Everything here depends on the controllers and tab controller created in
 * onCreateContentView.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.Live2Activity;
import com.dalnorix.pad.gxtv.activity.MainActivity;
import com.dalnorix.pad.gxtv.activity.SearchActivity;
import com.dalnorix.pad.gxtv.entity.N3ADGetMediaInfo;
import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.multiscreen.MultiscreenActivity;
import com.dalnorix.pad.gxtv.player.LiveController;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.BaseRequestController;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.view.Receivable;

import java.util.ArrayList;

import org.obdezo.agility.view.controller.TabController;

/**
 * 直播页
 */
public class LivePage extends ActionBarPage {
    /**
     * 1代表正在播放直播,2代表正在播放电台,0代表什么都没有播放
     */
    public int playOrRadio=0;
    /**
     * Created in onCreateContentView and used by almost every other method without a null check,
     * so nothing may call them before the content view is built.
     */
    private Live live;
    private Radio radio;
    /**
     * Built over the menu group and pager in onCreateContentView; fillPageUI adds tabs to it and
     * onReceive walks its pages.
     */
    public TabController tabController;


    public LivePage(Context context) {
        super(context, R.layout.page_live);

    }

    @Override
    protected void onCreateContentView(final Context context) {
        actionBarController.showBtn(R.id.btn_multi, R.id.btn_search);
        actionBarController.setVisibility(R.id.logo, false);

        // The back button shows only inside Live2Activity, where a tap finishes that activity;
        // MainActivity hides it, and any other host leaves its visibility unchanged.
        if (context instanceof Live2Activity) {
            actionBarController.setVisibility(R.id.btn_back, true);
            findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof Activity)
                        ((Activity) context).finish();
                }
            });
        } else if (context instanceof MainActivity) {
            actionBarController.setVisibility(R.id.btn_back, false);

        }

        // Both controllers bind to their own fragment view and create their players in initView,
        // so both exist for the page's lifetime even though only one area is visible at a time.
        live = new Live(findViewById(R.id.fragment_live));
        live.initView();

        radio = new Radio(findViewById(R.id.fragment_radio));
        radio.initView();

        // The tab controller starts empty; tabs arrive only when fillPageUI runs after a
        // successful category request.
        tabController = new TabController((ViewGroup) findViewById(R.id.menu_group), (ViewPager) findViewById(R.id.pager), null);
        findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.forward(getContext());
            }
        });
        findViewById(R.id.btn_multi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiscreenActivity.forward(getContext());
            }
        });
    }

    /**
     * 同步播放状态
     */
    public void syncPlayStatus() {
        live.syncStatusInInnerPlayer();
    }

    /**
     * 播放.
     *
     * @param video_id           video ID.
     * @param playback_dayStr    回看日期.
     * @param playback_timeStr   回看时间.
     * @param playback_startTime 回看开始时间.
     */
    public void play(String video_id, String playback_dayStr, String playback_timeStr, long playback_startTime) {
        // The radio area is hidden and its player released before live playback starts, so at most
        // one stream is left playing.
        findViewById(R.id.fragment_radio).setVisibility(View.GONE);
        findViewById(R.id.fragment_live).setVisibility(View.VISIBLE);
        radio.release();

        // The arguments are stored before play because play reads them from the live controller.
        live.setArgs(video_id, playback_dayStr, playback_timeStr, playback_startTime);
        live.play();
        playOrRadio=1;
    }

    /**
     * 播放电台.
     *
     * @param video_id mediaId.
     */
    public void radio(String video_id) {
        // Mirrors play: the live area is hidden and its player released before the radio info and
        // URL requests begin.
        findViewById(R.id.fragment_radio).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_live).setVisibility(View.GONE);

        live.release();

        radio.setArgs(video_id);
        radio.play();

        playOrRadio=2;
    }

    /**
     * 暂停.
     */
    public void pause() {
        // Both controllers are paused whichever one is active; Radio.pause calls into its player
        // without a null check.
        live.pause();
        radio.pause();
    }

    /**
     * 继续播放.
     */
    public void resume() {
        // For the radio, resume goes through setVideoURI(null, true), which fetches the info or
        // stream URL again when playback is allowed instead of continuing the paused stream.
        live.resume();
        radio.resume();
    }

    public void setFullScreenListener(LiveController.FullScreen fullScreenListener) {
        live.setFullScreenListener(fullScreenListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to both so each controller's share handler sees the result.
        live.onActivityResult(requestCode, resultCode, data);
        radio.onActivityResult(requestCode, resultCode, data);
    }

    public void requestPageInfo() {
        // The loading state covers the page until the category request answers; success shows the
        // content and failure shows an error whose tap runs this method again.
        statusController.showLoading();

        N3ADGetMediaInfo n3ADGetMediaInfo = new N3ADGetMediaInfo();
        // A fixed asset id selects the live category list; Radio uses the same string as its
        // package id when requesting stream URLs.
        n3ADGetMediaInfo.nns_media_assets_id = "mobile_live_v2";
        n3ADGetMediaInfo.setOnRequestListener(new OnGeneralRequestAdapter<N3ADGetMediaInfo.Response>() {
            @Override
            public void onSuccess(N3ADGetMediaInfo.Response result) {
                fillPageUI(result.category);
            }

            @Override
            public void onError(Exception e) {
                statusController.showError(-1, R.string.tips_network_err, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusController.showLoading();
                        requestPageInfo();
                    }
                });
            }
        });
        APIManager.getInstance().doRequest(n3ADGetMediaInfo);
    }

    public void onDestroy() {
        live.onDestroy();
        radio.onDestroy();
    }

    private void fillPageUI(ArrayList<N3ADGetMediaInfo.Response.Category> categoryList) {
        statusController.showContent();
        // A null category list still shows the content, but no tabs are added.
        if (categoryList != null) {
            ArrayList<TabController.TabInfo> tabs = new ArrayList<TabController.TabInfo>();
            // Each category becomes one live channel tab, in the order received, and a radio tab
            // and a collected tab are then appended; for example three categories give five tabs.
            for (N3ADGetMediaInfo.Response.Category category : categoryList) {
                TabController.TabInfo tabInfo = new TabController.TabInfo(R.layout.item_tab_channel, new LiveChannelListPage(getContext(), category.id, this));
                tabInfo.setItemText(category.name);
                tabs.add(tabInfo);
            }

            TabController.TabInfo radioTab = new TabController.TabInfo(R.layout.item_tab_channel, new RadioChannelListPage(getContext(), this));
            radioTab.setItemText(getResources().getString(R.string.title_radio));
            tabs.add(radioTab);
            TabController.TabInfo collectedTab = new TabController.TabInfo(R.layout.item_tab_channel, new CollectChannelListPage(getContext(),this));
            collectedTab.setItemText(getResources().getString(R.string.title_collect));
            tabs.add(collectedTab);
            tabController.addTabs(tabs);
            // Called after all tabs are added so the tab items share the strip width equally.
            tabController.setHorizontalEqually();
        }
    }

    /**
     * 拿直播控制器.
     *
     * @return 直播控制器.
     */
    public Live getLive() {
        return live;
    }

    /**
     * 拿电台控制器.
     *
     * @return 电台控制器.
     */
    public Radio getRadio() {
        return radio;
    }

    @Override
    public void onReceive(int type) {
        // Every tab page that implements Receivable gets the type first, whatever it is, before
        // this page handles it itself.
        int size_page = tabController.getTabCount();
        for (int i = 0; i < size_page; i++) {
            View page = tabController.getTabPage(i);
            if (page instanceof Receivable) {
                ((Receivable) page).onReceive(type);
            }
        }

        switch (type) {
            // A base-URL success starts the category request that fills the tabs.
            case TYPE_BASE_URL_SUCCESS:
                requestPageInfo();
                break;
            case TYPE_BASE_URL_ERROR:
                statusController.showError(-1, R.string.tips_network_err, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry goes straight to the category request if base parameters are
                        // ready; otherwise it starts a new base request.
                        if (BaseParamsProvider.getInstance().isReady()) {
                            requestPageInfo();
                        } else {
                            new BaseRequestController().start();
                        }
                    }
                });
                break;
            case TYPE_BASE_URL_LOADING:
                statusController.showLoading();
                break;
            case TYPE_COLLECTS_CHANGED:
                //收藏状态改变刷新
                live.syncCollectedStatus();
                radio.syncCollectedStatus();
                break;
            default:
                break;

        }
    }
}
