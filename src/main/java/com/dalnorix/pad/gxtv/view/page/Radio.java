/*
 * Controls the radio player area: it fetches video info for a media id, then a stream URL, and
 * plays that URL in a player view placed in the layout, with share, collect, play/pause and login
 * controls. play starts requestPageInfo, whose success builds videoParams and chains into
 * getVideoUrlByCurrentParams. setVideoURI allows playback only when App.isInNet is true or an
 * account is logged in, and otherwise swaps the play checkbox for a login button. Screen-off and
 * surface-destroyed events save the current URI and release the player, and screen-on, unlock and
 * surface-created events restart it. initView must run before any other method, and onDestroy
 * undoes its receiver registration.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.IMediaPlayerCallBack;
import com.dalnorix.library.player.core.MediaPlayerFactory;
import com.dalnorix.library.player.core.OnReleaseListener;
import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.MainActivity;
import com.dalnorix.pad.gxtv.entity.N3AAAddVideo;
import com.dalnorix.pad.gxtv.entity.N3AAGetVideoInfo;
import com.dalnorix.pad.gxtv.entity.N3AAGetVideoUrl;
import com.dalnorix.pad.gxtv.entity.N3AARemoveVideo;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.CollectManager;
import com.dalnorix.pad.gxtv.player.basic.N3AA_VideoInfo;
import com.dalnorix.pad.gxtv.player.basic.VideoParams;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.usercontroller.LoginPopupWindow;
import com.dalnorix.pad.gxtv.view.controller.VideoShareController;

import java.util.HashSet;
import java.util.Set;

import org.obdezo.agility.dialog.SimpleProgressDialog;
import org.obdezo.agility.dialog.SweetDialog;

/**
 * Handles clicks for its own buttons; context is the activity that owns the view and is set to
 * null by onDestroy.
 */
public class Radio implements View.OnClickListener {
    private View view = null;
    private Activity context = null;
    /**
     * Null until a video info request succeeds; syncCollectedStatus, savePlayState,
     * restorePlayState and setVideoURI treat null as nothing loaded yet.
     */
    private VideoParams videoParams;
    /**
     * Created in initView and also cast to View and inserted into the player container, so the
     * factory's instance must be a View.
     */
    private IMediaPlayer mediaPlayer;
    private VideoShareController shareController;
    private View progress;
    private CheckBox playBtn;
    private TextView nameTxt;
    /**
     * Set by setArgs before play; requestPageInfo sends it as the id of the info request.
     */
    private String video_id;
    /**
     * Written by savePlayState just before the player is released and read by restorePlayState to
     * restart the same stream.
     */
    private Uri currentPlayedUri;

    private Button mLogin;
    /**
     * Player events keep the play checkbox in step with the player and save or restore the stream
     * as the surface comes and goes.
     */
    private IMediaPlayerCallBack playerCallBack = new IMediaPlayerCallBack() {

        @Override
        public void onBufferingUpdate(Object attachment, int percent) {

        }

        @Override
        public void onCompletion(Object attachment) {
            syncPlayerStatus();
        }

        @Override
        public boolean onError(Object attachment, int what, int extra) {
            syncPlayerStatus();
            return false;
        }

        @Override
        public boolean onInfo(Object attachment, int what, int extra) {
            switch (what) {
                // Info code 513 shows the progress view and 514 hides it; other codes leave it
                // unchanged.
                case 513:
                    progress.setVisibility(View.VISIBLE);
                    break;
                case 514:
                    progress.setVisibility(View.GONE);
                    break;
            }
            // In MainActivity every info event pauses the radio unless tab index 1 is the one
            // shown, so playback that continues while another tab is visible stops at its next
            // info event.
            if (context instanceof MainActivity){
                if (1!=((MainActivity)context).getCurrentShowTab()){
                    pause();
                    Log.i("Test","没有在播放的选项卡，开始暂停了");
                }
            }
            return false;
        }

        @Override
        public void onPrepared(Object attachment) {
            // If the activity is finishing, the player is released and not started.
            if (context.isFinishing()) {
                release();
                return;
            }
            // The player is started only when prepared, and the checkbox is then synced to its new
            // playing state.
            if (mediaPlayer != null) {
                mediaPlayer.start();
                syncPlayerStatus();
            }
        }

        @Override
        public void onSeekComplete(Object attachment) {

        }

        @Override
        public void onSurfaceCreated() {
            // A recreated surface restarts the saved URI under the same conditions as after an
            // unlock.
            restorePlayState();
        }

        @Override
        public void onSurfaceChanged(int format, int w, int h) {

        }

        @Override
        public void onSurfaceDestroyed() {
            // Saving here releases the player, so it holds no stream while the surface is gone.
            savePlayState();
        }

        @Override
        public void onTimedText(Object attachment, TimedText text) {

        }

        @Override
        public void onProgressInSecond() {

        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Set on screen-on when the keyguard is still showing, so the restore waits for
        // ACTION_USER_PRESENT; every screen-on clears it first so an old value cannot cause a
        // restore.
        private boolean isNeedRestoreAfterLock;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen off saves the URI and releases the player.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                savePlayState();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isNeedRestoreAfterLock = false;
                // If the keyguard is up the restore is deferred until unlock; otherwise it happens
                // at once.
                KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
                    isNeedRestoreAfterLock = true;
                } else {
                    restorePlayState();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action) && isNeedRestoreAfterLock) {
                restorePlayState();
            }
        }
    };

    public Radio(View view) {
        // The view's context must be an Activity or this cast throws ClassCastException; the
        // activity is later used for isFinishing, dialogs and receiver registration.
        this.context = (Activity) view.getContext();
        this.view = view;
    }




    /**
     * 暂停.
     */
    public void pause() {
        // Pauses the player created in initView, then syncs the checkbox to isPlaying.
        mediaPlayer.pause();
        syncPlayerStatus();
    }


    /**
     * 释放，用来在停止状态的时候回收内存.
     */
    public void release() {
        // Releases with the tag also used when onPrepared finds the activity finishing; the
        // listener does nothing once release completes.
        mediaPlayer.release(new OnReleaseListener() {
            @Override
            public void onReleaseComplete(boolean isNeedSyncAfterPause, Object attachment) {
                if ("activity_isfinish".equals(attachment)){

                }
            }
        }, "activity_isfinish");
    }

    /**
     * 创建播放器并初始化界面控件，注册锁屏相关广播.
     */
    public void initView() {
        // The player gets the event callback before it is placed in the layout, so its events
        // reach playerCallBack.
        mediaPlayer = MediaPlayerFactory.newInstance(context);
        mediaPlayer.setPlayerEventCallBack(playerCallBack);

        shareController = new VideoShareController(context);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        view.findViewById(R.id.btn_collect).setOnClickListener(this);
        view.findViewById(R.id.img_not_network).setOnClickListener(this);

        progress = view.findViewById(R.id.progress);
        nameTxt = (TextView) view.findViewById(R.id.txt_name);

        playBtn = (CheckBox) view.findViewById(R.id.chk_player_radio_status);
        playBtn.setOnClickListener(this);

        mLogin = (Button) view.findViewById(R.id.chk_player_radio_login);
        mLogin.setOnClickListener(this);
        ((ViewGroup) view.findViewById(R.id.container_player)).addView((View) mediaPlayer, 0);

        // Screen on, screen off and user-present broadcasts stop playback on lock and restart it
        // after unlock; the receiver stays registered until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(mReceiver, filter);
        // No video info exists yet, so this shows the plain collect label and makes it
        // unclickable.
        syncCollectedStatus();
    }

    public void setArgs(String video_id) {
        this.video_id = video_id;
    }


    /**
     * 获得一个播放的视频信息.
     */
    public void play() {
        requestPageInfo();
    }

    private void requestPageInfo() {
        // A progress dialog covers the info request and is dismissed on both success and error.
        final SweetDialog progressDialog = SimpleProgressDialog.create(context, R.string.tips_loading);
        progressDialog.show();
        // The id is always requested with TYPE_LIVE.
        N3AAGetVideoInfo n3AAGetVideoInfo = new N3AAGetVideoInfo(video_id, VideoParams.TYPE_LIVE);
        n3AAGetVideoInfo.setOnRequestListener(new OnGeneralRequestAdapter<N3AA_VideoInfo>() {
            @Override
            public void onSuccess(N3AA_VideoInfo result) {
                // The response replaces videoParams, so the collect state is resynced for the new
                // id before the URL request starts.
                videoParams = new VideoParams(result.id, result.video_type, result.name, result.media_assets_id, result.category_id);
                nameTxt.setText(videoParams.video_name);
                progressDialog.dismiss();

                syncCollectedStatus();
                getVideoUrlByCurrentParams();
                showContent(false);
            }

            @Override
            public void onError(Exception e) {
                // A failed info request swaps the player area for the no-network image, whose tap
                // runs this request again.
                progressDialog.dismiss();
                showContent(true);
            }
        });
        APIManager.getInstance().doRequest(n3AAGetVideoInfo);

    }

    /**
     * 显示界面.
     *
     * @param error true 显示无网络提示，false 显示播放区域
     */
    private void showContent(boolean error) {
        if (error) {
            view.findViewById(R.id.container_player2).setVisibility(View.GONE);
            view.findViewById(R.id.img_not_network).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.container_player2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.img_not_network).setVisibility(View.GONE);
        }
    }


    private void getVideoUrlByCurrentParams() {
        // The progress view stays up during the URL request; on success it is hidden right away,
        // without waiting for the release callback that sets the new URI.
        progress.setVisibility(View.VISIBLE);

        N3AAGetVideoUrl n3AAGetVideoUrl = new N3AAGetVideoUrl();
        n3AAGetVideoUrl.nns_video_id = videoParams.video_id;
        n3AAGetVideoUrl.nns_video_type = VideoParams.TYPE_LIVE;
        n3AAGetVideoUrl.nns_media_assets_id = videoParams.media_assets_id;
        n3AAGetVideoUrl.nns_category_id = videoParams.category_id;
        // The same fixed package id LivePage uses for its category request.
        n3AAGetVideoUrl.package_id = "mobile_live_v2";
        n3AAGetVideoUrl.setOnRequestListener(new OnGeneralRequestAdapter<N3AAGetVideoUrl.Response>() {
            @Override
            public void onSuccess(N3AAGetVideoUrl.Response result) {
                final String url = result.url;
                // The new URI is set from the release callback, after the previous stream's
                // release has completed.
                mediaPlayer.release(new OnReleaseListener() {
                    @Override
                    public void onReleaseComplete(boolean isOtherThreadComplete, Object attachment) {
                        // Only the first ".ts" in the URL becomes ".m3u8", so a URL ending in
                        // live.ts plays as live.m3u8 and a URL without ".ts" is used unchanged;
                        // setVideoURI still checks the login rule before playing it.
                        setVideoURI(Uri.parse(url.replaceFirst("\\.ts", ".m3u8")), false);
                    }
                }, "changed url");
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progress.setVisibility(View.GONE);
                mediaPlayer.release(null, "get url error");
                // A null URI with isRequest false only shows the play-error toast.
                setVideoURI(null, false);
            }
        });
        APIManager.getInstance().doRequest(n3AAGetVideoUrl);
    }

    public void onDestroy() {
        // After this the activity reference is null, so no method that uses context may run, and
        // the receiver must not be unregistered a second time.
        context.unregisterReceiver(mReceiver);
        context = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the share controller uses activity results here.
        shareController.onActivityResult(requestCode, resultCode, data);
    }

    private void syncPlayerStatus() {
        // The checkbox shows the player's real state rather than the user's last tap.
        playBtn.setChecked(mediaPlayer.isPlaying());
    }

    /**
     * 用来对是否被收藏过的状态进行刷新，允许在外部手动调用
     */
    public void syncCollectedStatus() {
        TextView collectedChk = (TextView) view.findViewById(R.id.btn_collect);
        // Before video info loads the button shows the plain label and ignores taps; afterwards a
        // non-null collect id from CollectManager marks it as collected.
        if (videoParams == null) {
            collectedChk.setTextColor(context.getResources().getColor(android.R.color.black));
            collectedChk.setText("收藏");
            collectedChk.setClickable(false);
        } else {
            collectedChk.setClickable(true);
            if (CollectManager.getInstance().isCollected(videoParams.video_id) != null) {
                collectedChk.setTextColor(context.getResources().getColor(R.color.favorite_color));
                collectedChk.setText("已收藏");
            } else {
                collectedChk.setTextColor(context.getResources().getColor(android.R.color.black));
                collectedChk.setText("收藏");
            }
        }
    }

    public void resume() {
        // A null URI with the request flag fetches the info or URL again rather than continuing
        // the paused stream.
        setVideoURI(null, true);
        syncPlayerStatus();
    }

    private void restorePlayState() {
        // Restores only when info has loaded, the player is idle and a URI has been saved; the
        // saved URI is not cleared, so later restores reuse it.
        if (videoParams != null && mediaPlayer != null && !mediaPlayer.isPlaying() && currentPlayedUri != null) {
            setVideoURI(currentPlayedUri, false);
        }
    }

    private void savePlayState() {
        if (videoParams != null && mediaPlayer != null) {
            // The URI is saved even if nothing is playing, and the player is then released.
            currentPlayedUri = mediaPlayer.getCurrentURI();
            mediaPlayer.release(null, null);
        }
    }

    private void setVideoURI(Uri uri, boolean isRequest) {
        // Playback needs an in-network connection or a logged-in account; otherwise the login
        // button replaces the play checkbox and nothing is played or requested.
        if (App.isInNet || AccountManager.getInstance().isUserLogined()) {
            playBtn.setVisibility(View.VISIBLE);
            mLogin.setVisibility(View.GONE);

            // A null uri with isRequest true fetches again. A null uri with isRequest false only
            // shows the error toast.
            if (uri == null) {
                if (isRequest) {
                    // With no video info the whole chain starts again from the info request; with
                    // it only the stream URL is fetched again.
                    if (videoParams == null) {
                        requestPageInfo();
                    } else {
                        getVideoUrlByCurrentParams();
                    }
                } else {
                    Toast.makeText(context, "播放错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A non-null URI goes straight to the player; playback starts in onPrepared.
                mediaPlayer.setVideoURI(uri);
            }
        } else {
            playBtn.setVisibility(View.GONE);
            mLogin.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // Shares whatever videoParams currently holds.
                shareController.doShare(videoParams);
                break;
            case R.id.img_not_network:
                requestPageInfo();
                break;
            case R.id.btn_collect:
                if (AccountManager.getInstance().isUserLogined()) {
                    // Collecting needs a logged-in account and a non-empty video id; an empty
                    // collect id from CollectManager means not collected, so the video is added,
                    // and otherwise it is removed by that collect id.
                    if (videoParams != null && videoParams.video_id != null && !"".equals(videoParams.video_id)) {
                        String collectId = CollectManager.getInstance().isCollected(videoParams.video_id);
                        if (TextUtils.isEmpty(collectId)) {
                            final SweetDialog progressDialog = SimpleProgressDialog.create(context, R.string.tips_add_collected);
                            progressDialog.show();
                            // Playback entries are stored as TYPE_LIVE and other types keep their
                            // own; the remaining arguments are passed as empty strings and 0.
                            CollectManager.getInstance().insert(videoParams.video_name, videoParams.video_id, videoParams.video_type == VideoParams.TYPE_PLAYBACK ? VideoParams.TYPE_LIVE : videoParams.video_type, videoParams.current_episode_index, "", "", 0, videoParams.media_assets_id, videoParams.category_id, new OnGeneralRequestAdapter<N3AAAddVideo.Response>() {
                                @Override
                                public void onSuccess(N3AAAddVideo.Response result) {
                                    // The collection is synced after any reply, before the state
                                    // check; a non-zero state goes to onError, which dismisses the
                                    // dialog and shows the failure toast.
                                    CollectManager.getInstance().sync();
                                    if (result.state == 0) {
                                        Toast.makeText(context, R.string.tips_add_collected_success, Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    } else {
                                        onError(new Exception("status error"));
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, R.string.tips_add_collected_err, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            final SweetDialog progressDialog = SimpleProgressDialog.create(context, R.string.tips_cancel_collected);
                            progressDialog.show();
                            // The remove call takes a set, here holding only this collect id.
                            Set<String> collectIdSet = new HashSet<String>(1);
                            collectIdSet.add(collectId);
                            CollectManager.getInstance().remove(collectIdSet, new OnGeneralRequestAdapter<N3AARemoveVideo.Response>() {
                                @Override
                                public void onSuccess(N3AARemoveVideo.Response result) {
                                    // The collection is synced after removal, before the success
                                    // toast.
                                    CollectManager.getInstance().sync();
                                    progressDialog.dismiss();
                                    Toast.makeText(context, R.string.tips_cancel_collected_success, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, R.string.tips_cancel_collected_err, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } else {
                    // In-network the radio plays without login, so it keeps playing behind the
                    // popup.
                    showLoginDialog(!App.isInNet);
                }
                break;
            case R.id.chk_player_radio_status:
                // The checkbox flips itself on tap, and player callbacks such as onPrepared,
                // onCompletion and onError later set it back to the player's real state.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
                break;
            case R.id.chk_player_radio_login:
                // The login button appears only when playback is not allowed, so a successful
                // login starts the stream.
                showLoginDialog(true);
                break;
        }

    }

    /**
     * With isPlay true the current stream is saved and released before the popup, and a successful
     * login fetches the stream again; with false no listener is set and playback is left as it is.
     */
    public void showLoginDialog(boolean isPlay) {
        LoginPopupWindow loginPopupWindow = new LoginPopupWindow();
        if (isPlay) {
            savePlayState();
            loginPopupWindow.setLoginListener(new LoginPopupWindow.LoginListener() {
                @Override
                public void loginSuccess() {
                    setVideoURI(null, true);
                }

                @Override
                public void loginFailure() {

                }
            });
        }
        loginPopupWindow.showLogin(context);
    }
}
