/*
 * Runs a time-shift viewing page inside a host view: initView builds the playbill lists and a
 * LiveController over an empty player, and play() requests video info, then from its success
 * requests the playbill, whose callback picks the day and slot given to setArgs and starts
 * playback. Screen broadcasts, surface callbacks and the login popup pair savePlayState, which
 * keeps the current URI and releases the player, with restorePlayState, which replays from it.
 * Collect and share act on the same videoParams. Calls go constructor, initView, setArgs, play,
 * then onDestroy; pause, resume and setFullScreenListener hit a null playerController before
 * initView.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.TimedText;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.MediaPlayerFactory;
import com.dalnorix.library.player.core.OnReleaseListener;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.MainActivity;
import com.dalnorix.pad.gxtv.entity.N3AAAddVideo;
import com.dalnorix.pad.gxtv.entity.N3AAGetPlaybill;
import com.dalnorix.pad.gxtv.entity.N3AAGetVideoInfo;
import com.dalnorix.pad.gxtv.entity.N3AARemoveVideo;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.CollectManager;
import com.dalnorix.pad.gxtv.module.PlaybillDataProvider;
import com.dalnorix.pad.gxtv.player.LiveController;
import com.dalnorix.pad.gxtv.player.basic.N3AA_PlayBill;
import com.dalnorix.pad.gxtv.player.basic.N3AA_VideoInfo;
import com.dalnorix.pad.gxtv.player.basic.OnControllerEventAdapter;
import com.dalnorix.pad.gxtv.player.basic.VideoParams;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.usercontroller.LoginPopupWindow;
import com.dalnorix.pad.gxtv.view.controller.PlaybillController;
import com.dalnorix.pad.gxtv.view.controller.VideoShareController;

import java.util.HashSet;
import java.util.Set;

import org.obdezo.agility.dialog.SimpleProgressDialog;
import org.obdezo.agility.dialog.SweetDialog;

public class Live implements View.OnClickListener {
    private View view = null;
    private Activity context = null;

    // 播放列表
    private PlaybillDataProvider playbillDataProvider = new PlaybillDataProvider();

    /**
     * Created in fillPageUI during initView and null until then; every caller here dereferences it
     * without a check except restorePlayState, savePlayState and the volume branch of the
     * receiver.
     */
    private LiveController playerController;

    // 右侧的时间点控制器
    private PlaybillController playbillController;

    // 竖屏状态下的布局参数
    private LinearLayout.LayoutParams portraitParams;

    // 保存当前播放的地址
    private Uri currentPlayedUri;

    /**
     * Starts as an empty VideoParams from fillPageUI, is replaced when video info arrives, and is
     * then filled in by the playbill callback before being handed to the controller.
     */
    private VideoParams videoParams;
    /**
     * These three are written only by setArgs and read in the playbill callback, where the day
     * string is matched against each day's day field and the time string against each item's begin
     * field.
     */
    private String video_id;
    private String playback_dayStr;
    private String playback_timeStr;
    private VideoShareController shareController;

    public Live(View view) {
        // The view's context must be an Activity, otherwise this cast throws ClassCastException.
        this.context = (Activity) view.getContext();
        this.view = view;
    }

    public PlaybillDataProvider getPlaybillDataProvider() {
        return playbillDataProvider;
    }

    public void setFullScreenListener(LiveController.FullScreen fullScreenListener) {
        playerController.setFullScreen(fullScreenListener);
    }

    /**
     * Stops playback through the controller; the listener compares args with the tag passed here
     * and takes no action either way.
     */
    public void release() {
        playerController.release(new OnReleaseListener() {
            @Override
            public void onReleaseComplete(boolean is, Object args) {
                if ("activity_isfinish".equals(args)) {
                }
            }
        }, "activity_isfinish");
    }

    /**
     * PlaybillController is built before fillPageUI so the lists exist before any playbill
     * arrives, and the receiver registered here stays registered until onDestroy unregisters it.
     */
    public void initView() {
        playbillController = new PlaybillController(this, (RecyclerView) view.findViewById(R.id.list_day),
                (GridView) view.findViewById(R.id.list_time),
                2);
        playbillController.setOnPlaybillClickListener(onPlaybillClickListener);
        shareController = new VideoShareController(context);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        view.findViewById(R.id.btn_collect).setOnClickListener(this);
        view.findViewById(R.id.img_not_network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netWorkResume(v);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(mReceiver, filter);
        fillPageUI();
    }

    public void pause() {
        playerController.pause();
    }

    public void resume() {
        playerController.start();
    }

    /**
     * Must run before play, since the values are only read once the playbill response comes back;
     * null day or time strings leave the defaults of day 6 and no slot.
     */
    public void setArgs(String video_id, String dateStr, String playback_timeStr, long playback_startTime) {
        this.video_id = video_id;
        this.playback_dayStr = dateStr;
        this.playback_startTime = playback_startTime;
        this.playback_timeStr = playback_timeStr;
    }

    public void play() {
        requestPageInfo();
    }

    /**
     * Chains two requests behind one progress dialog: video info first, and the playbill only from
     * its success, so the playbill callback sees the VideoParams built from that info. A failure
     * in either dismisses the dialog, stops playback and switches the page to the no-network
     * state.
     */
    private void requestPageInfo() {
        progressDialog = SimpleProgressDialog.create(context, R.string.tips_loading);
        progressDialog.show();
        final N3AAGetPlaybill n3AAGetPlaybill = new N3AAGetPlaybill(video_id);
        n3AAGetPlaybill.setOnRequestListener(new OnGeneralRequestAdapter<N3AA_PlayBill>() {
            @Override
            public void onSuccess(final N3AA_PlayBill playbill) {
                //只要回调成功就说明网络没问题了
                netWork(true);
                playbillDataProvider.setData(playbill);
                // Day 6 is kept when playback_dayStr is null or matches no entry, and timeIndex
                // stays -1, meaning no slot is selected and the params stay in live mode.
                int dayIndex = 6;
                int timeIndex = -1;
                if (playback_dayStr != null) {
                    int day_size = playbill.day.size();
                    for (int i = 0; i < day_size; i++) {
                        if (playback_dayStr.equals(playbill.day.get(i).day)) {
                            dayIndex = i;
                            break;
                        }
                    }
                }
                // The slot is searched only inside the chosen day; on a match the params switch to
                // playback mode. For example, a day string equal to entry 2's day and a time
                // string equal to item 4's begin give dayIndex 2, timeIndex 4 and
                // current_played_time set to playback_startTime.
                if (playback_timeStr != null) {
                    N3AA_PlayBill.Day selectDay = playbill.day.get(dayIndex);
                    int time_size = selectDay.item.size();
                    for (int i = 0; i < time_size; i++) {
                        if (playback_timeStr.equals(selectDay.item.get(i).begin)) {
                            timeIndex = i;
                            videoParams.video_type = VideoParams.TYPE_PLAYBACK;
                            videoParams.current_live_bill_date_index = dayIndex;
                            videoParams.current_live_bill_time_index = timeIndex;
                            videoParams.current_played_time = playback_startTime;
                            break;
                        }
                    }
                }

                // The shared provider gets the indices before the lists are refreshed, so the
                // refresh shows this selection.
                playbillDataProvider.setCurrentTime(dayIndex, timeIndex);
                syncStatusInInnerPlayer();

                // Until live_bill is set, savePlayState and restorePlayState return without doing
                // anything.
                videoParams.live_bill = playbill;
                setChannelName();
                // The controller still holds the VideoParams it was constructed with until this
                // call hands it the one built from the video info.
                playerController.setmParams(videoParams);
                playerController.playLive();
                progressDialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                // 获取节目单失败则停止播放
                release();
                netWork(false);
            }
        });

        final N3AAGetVideoInfo n3AAGetVideoInfo = new N3AAGetVideoInfo(video_id, VideoParams.TYPE_LIVE);
        n3AAGetVideoInfo.setOnRequestListener(new OnGeneralRequestAdapter<N3AA_VideoInfo>() {
            @Override
            public void onSuccess(N3AA_VideoInfo videoInfo) {
                // 只要回调成功就说明网络没问题了
                netWork(true);

                // Issued before videoParams is reassigned below; the playbill callback writes into
                // the VideoParams created on the next line.
                APIManager.getInstance().doRequest(n3AAGetPlaybill);

                videoParams = new VideoParams(videoInfo.id, videoInfo.video_type, videoInfo.name, videoInfo.media_assets_id, videoInfo.category_id);
                videoParams.episode_bill = videoInfo;
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                // 获取视频信息失败则停止播放
                release();
                netWork(false);
            }
        });
        APIManager.getInstance().doRequest(n3AAGetVideoInfo);
    }

    /**
     * Titles longer than 8 characters are cut to their first 8 plus "...", so a 10-character name
     * shows 8 characters and the ellipsis; a null title leaves only the fixed prefix.
     */
    public void setChannelName() {
        String title = videoParams.video_name;
        //设置频道名
        TextView view = (TextView) this.view.findViewById(R.id.list_title);
        view.setText("时移回看:" + (title == null ? "" : title.length() > 8 ? title.substring(0, 8) + "..." : title));
    }

    /**
     * Called once from initView; videoParams is always non-null here, so the collect button ends
     * up clickable. The player view is added before the controller so the controller sits on top
     * in the FrameLayout.
     */
    private void fillPageUI() {
        FrameLayout container = (FrameLayout) this.view.findViewById(R.id.container_player);
        // 只是拿个空的播放器
        IMediaPlayer mediaPlayer = MediaPlayerFactory.newInstance(context);
        if (videoParams == null) {
            videoParams = new VideoParams();
        }
        playerController = new LiveController(this, context, mediaPlayer, videoParams);

        playerController.showPlayErrorTips("请选择频道…");

        playerController.setOnPlaybillChangedListener(onPlaybillChangedListener);
        playerController.setOnControllerEventAdapter(onControllerEventAdapter);

        container.addView((View) mediaPlayer);
        container.addView(playerController);

        syncCollectedStatus();
    }

    /**
     * Does nothing before a playbill has loaded or while already playing; otherwise replays from
     * the URI saved by savePlayState, which is null if nothing was saved yet.
     */
    public void restorePlayState() {
        if (videoParams == null || videoParams.live_bill == null || playerController == null) {
            return;
        }
        if (playerController.isPlaying()) {
            return;
        }
        playerController.doPlayByCurrentParams(currentPlayedUri, null);
    }

    /**
     * True hides the no-network image and re-enables the day/time panel and buttons; false does
     * the reverse and shows the player error text formatted with an empty argument.
     */
    private void netWork(boolean connected) {
        if (connected) {
            this.view.findViewById(R.id.img_not_network).setVisibility(View.GONE);
            this.view.findViewById(R.id.rela_time_day).setVisibility(View.VISIBLE);
            this.view.findViewById(R.id.btn_collect).setClickable(true);
            this.view.findViewById(R.id.btn_share).setClickable(true);


        } else {
            this.view.findViewById(R.id.img_not_network).setVisibility(View.VISIBLE);
            this.view.findViewById(R.id.rela_time_day).setVisibility(View.GONE);
            this.view.findViewById(R.id.btn_collect).setClickable(false);
            this.view.findViewById(R.id.btn_share).setClickable(false);
            playerController.showPlayErrorTips(String.format(context.getString(R.string.player_tips_error), ""));

        }
    }

    /**
     * Retrying reruns the whole video-info then playbill chain, including the progress dialog.
     */
    private void netWorkResume(View v) {
        requestPageInfo();
    }

    /**
     * The URI is read before release, so restorePlayState can replay the same stream later; the
     * guard matches restorePlayState.
     */
    public void savePlayState() {
        if (videoParams == null || videoParams.live_bill == null || playerController == null) {
            return;
        }
        currentPlayedUri = playerController.getCurrentURI();
        release();
    }

    /**
     * Unplayable slots are ignored. Otherwise the selection is stored and the lists refreshed, the
     * running stream is stopped before the params change, and playback restarts from position 0 of
     * the chosen slot in playback mode.
     */
    PlaybillController.OnPlaybillClickListener onPlaybillClickListener =
            new PlaybillController.OnPlaybillClickListener() {
                @Override
                public void onPlaybillClick(int dayIndex, int timeIndex, boolean canPlay) {
                    if (!canPlay) {
                        return;
                    }
                    // 调用回放
                    // 标记当前选中，给adapter用
                    playbillDataProvider.setCurrentTime(dayIndex, timeIndex);
                    playbillController.syncUI();

                    // 切换节目单前先停掉播放
                    release();
                    videoParams.video_type = VideoParams.TYPE_PLAYBACK;
                    videoParams.current_live_bill_date_index = dayIndex;
                    videoParams.current_live_bill_time_index = timeIndex;
                    videoParams.current_played_time = 0;
                    playerController.doPlayByCurrentParams(null, "change_to_playback");
                }
            };

    /**
     * Surface creation and destruction drive restorePlayState and savePlayState; onSurfaceCreated
     * skips the super call.
     */
    OnControllerEventAdapter onControllerEventAdapter = new OnControllerEventAdapter() {

        @Override
        public void onPrepared(Object player) {
            super.onPrepared(player);
            // A stream that finishes preparing after the activity started finishing is stopped at
            // once.
            if (context.isFinishing()) {
                release();
            }
        }

        @Override
        public boolean onInfo(Object player, int what, int extra) {
            boolean on_info = super.onInfo(player, what, extra);
            // Pauses only when the host is MainActivity and its current tab is not 1; any other
            // host never pauses here.
            if (!(context instanceof MainActivity) || 1 == ((MainActivity) context).getCurrentShowTab()) {
                return on_info;
            }
            pause();
            Log.i("Test", "没有在播放的选项卡，开始暂停了");
            return on_info;
        }

        @Override
        public boolean onError(Object player, int what, int extra) {
            // Only when videoParams is null does a playback error trigger a fresh page request.
            if (videoParams == null) {
                requestPageInfo();
            }
            return super.onError(player, what, extra);
        }

        @Override
        public void onBufferingUpdate(Object player, int percent) {
            super.onBufferingUpdate(player, percent);
        }

        @Override
        public void onCompletion(Object player) {
            super.onCompletion(player);
        }

        @Override
        public void onSeekComplete(Object player) {
            super.onSeekComplete(player);
        }

        @Override
        public void onTimedText(Object player, TimedText timedText) {
            super.onTimedText(player, timedText);
        }

        @Override
        public void onProgressInSecond() {
            super.onProgressInSecond();
        }

        @Override
        public void onSurfaceCreated() {
            restorePlayState();
        }

        @Override
        public void onSurfaceChanged(int format, int width, int height) {
            super.onSurfaceChanged(format, width, height);
        }

        @Override
        public void onSurfaceDestroyed() {
            super.onSurfaceDestroyed();
            savePlayState();
        }

        @Override
        public void onUIClick(View v) {
            super.onUIClick(v);
        }

    };

    /**
     * Refreshes the day and time lists from the shared playbill provider.
     */
    public void syncStatusInInnerPlayer() {
        playbillController.syncUI();
        if (videoParams == null)
            return;
    }

    /**
     * Must run once after initView, since unregistering a receiver that is not registered throws
     * IllegalArgumentException. Pending requests are cancelled by the tags of freshly built
     * requests of the same two types.
     */
    public void onDestroy() {
        context.unregisterReceiver(mReceiver);
        playbillDataProvider.clear();
        APIManager.getInstance().cancel(new N3AAGetVideoInfo("", 0).getTag());
        APIManager.getInstance().cancel(new N3AAGetPlaybill("").getTag());
        context = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareController.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * One dialog field shared by every requestPageInfo call; each call replaces it with a new
     * dialog.
     */
    private SweetDialog progressDialog = null;
    /**
     * Copied into current_played_time only when the playbill contains a slot matching
     * playback_timeStr.
     */
    private long playback_startTime = 0;

    /**
     * Collect needs a logged-in user and a non-empty video id. A non-empty collect id from
     * CollectManager means the video is already collected, so it is removed; otherwise it is
     * added.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                shareController.doShare(videoParams);
                break;
            case R.id.btn_collect:
                // do collect
                //判断是否登录状态
                if (AccountManager.getInstance().isUserLogined()) {
                    if (videoParams == null) {
                        return;
                    }

                    if (videoParams.video_id == null || "".equals(videoParams.video_id)) {
                        return;
                    }

                    String collectId = CollectManager.getInstance().isCollected(videoParams.video_id);
                    if (TextUtils.isEmpty(collectId)) {
                        final SweetDialog progressDialog = SimpleProgressDialog.create(context, R.string.tips_add_collected);
                        progressDialog.show();

                        // 未收藏
                        CollectManager.getInstance().insert(
                                videoParams.video_name, videoParams.video_id,
                                videoParams.video_type == VideoParams.TYPE_PLAYBACK ? VideoParams.TYPE_LIVE : videoParams.video_type,
                                videoParams.current_episode_index,
                                "", "", 0,
                                videoParams.media_assets_id,
                                videoParams.category_id,
                                new OnGeneralRequestAdapter<N3AAAddVideo.Response>() {
                                    @Override
                                    public void onSuccess(N3AAAddVideo.Response response) {
                                        CollectManager.getInstance().sync();
                                        // Any state other than 0 is sent to onError, which
                                        // dismisses the dialog and shows the failure toast.
                                        if (response.state == 0) {
                                            Toast.makeText(context, R.string.tips_add_collected_success,
                                                    Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                        } else {
                                            onError(new Exception("status error"));
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        progressDialog.dismiss();
                                        Toast.makeText(context, R.string.tips_add_collected_err,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        // 取消收藏
                        final SweetDialog progressDialog = SimpleProgressDialog.create(context, R.string.tips_cancel_collected);
                        progressDialog.show();

                        // The remove call takes a set, so the single collect id is wrapped in a
                        // one-element set.
                        Set<String> collectIdSet = new HashSet<>(1);
                        collectIdSet.add(collectId);
                        CollectManager.getInstance().remove(collectIdSet, new OnGeneralRequestAdapter<N3AARemoveVideo.Response>() {
                            @Override
                            public void onSuccess(N3AARemoveVideo.Response response) {
                                CollectManager.getInstance().sync();
                                progressDialog.dismiss();
                                Toast.makeText(context, R.string.tips_cancel_collected_success,
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(context, R.string.tips_cancel_collected_err,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // Passing true stops and saves playback while the login popup is open.
                    showLoginDialog(true);
                }
                break;
            default:
                break;
        }
    }

    //判断是否收藏
    public void syncCollectedStatus() {
        TextView collectedChk = (TextView) view.findViewById(R.id.btn_collect);
        if (videoParams == null) {
            collectedChk.setTextColor(context.getResources().getColor(android.R.color.black));
            collectedChk.setText("收藏");
            collectedChk.setClickable(false);
            return;
        } else {
            collectedChk.setClickable(true);
        }
        if (CollectManager.getInstance().isCollected(videoParams.video_id) != null) {
            collectedChk.setTextColor(context.getResources().getColor(R.color.favorite_color));
            collectedChk.setText("已收藏");
        } else {
            collectedChk.setTextColor(context.getResources().getColor(android.R.color.black));
            collectedChk.setText("收藏");
        }
    }

    /**
     * When isPlay is true the stream is saved and stopped first and resumed only on login success;
     * on failure it stays stopped.
     */
    public void showLoginDialog(boolean isPlay) {
        LoginPopupWindow loginPopupWindow = new LoginPopupWindow();
        if (isPlay) {
            savePlayState();
            loginPopupWindow.setLoginListener(new LoginPopupWindow.LoginListener() {
                @Override
                public void loginSuccess() {
                    restorePlayState();
                }

                @Override
                public void loginFailure() {
                }
            });
        }
        loginPopupWindow.showLogin(context);
    }

    /**
     * Screen off saves and stops playback. Screen on resumes at once unless the keyguard is up;
     * then resuming waits for USER_PRESENT. For example: lock saves, power on with keyguard sets
     * the flag, unlock resumes. Volume changes resync the controller's volume display.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        private boolean isNeedRestoreAfterLock = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                savePlayState();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Reset on every screen-on so an earlier locked wake-up cannot trigger a later
                // resume.
                isNeedRestoreAfterLock = false;
                KeyguardManager mKeyguardManager =
                        (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
                    isNeedRestoreAfterLock = true;
                } else {
                    restorePlayState();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

                if (isNeedRestoreAfterLock) {
                    restorePlayState();
                }
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                if (playerController != null) {
                    playerController.syncVoiceValue();
                }
            }
        }
    };

    /**
     * The controller calls this when the playbill changes, so the day and time lists stay in step
     * with it.
     */
    LiveController.OnPlaybillChangedListener onPlaybillChangedListener =
            new LiveController.OnPlaybillChangedListener() {
                @Override
                public void onPlaybillChanged() {
                    // 节目单变化时同步状态
                    syncStatusInInnerPlayer();
                }
            };
}
