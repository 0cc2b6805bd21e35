/*
 * Player activity that hosts a single LivePage, started through the static forward methods rather
 * than a hand-built intent. forward packs the video id, name, playback day, playback time, start
 * time and radio flag into the launch intent, and onCreate reads them back to configure and start
 * the page. The static isRadio field carries the radio flag from the three-argument forward into
 * the six-argument one. Of all the broadcast updates, only collection changes reach the page.
 * Full-screen callbacks from the page hide or show its action bar and right column.
 */
package com.dalnorix.pad.gxtv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.player.LiveController;
import com.dalnorix.pad.gxtv.view.Receivable;
import com.dalnorix.pad.gxtv.view.page.LivePage;

public class Live2Activity extends AbsReceiverActivity {

    private LivePage livePage = null;

    /**
     * Set by the three-argument forward for the launch it makes; the six-argument forward hands it
     * to that launch and resets it, so later programme launches play as video.
     */
    private static boolean isRadio = false;

    private static final String VIDEO_NAME = "video_name";
    private static final String FLAG_VIDEO_ID = "video_id";
    private static final String FLAG_PLAYBACK_DAY = "playback_day";
    private static final String FLAG_PLAYBACK_TIME = "playback_time";
    private static final String FLAG_START_TIME = "start_time";
    private static final String FLAG_IS_RADIO = "is_radio";

    /**
     * Passes an empty name, no playback day or time, and start 0, so the launch uses only the id
     * and the radio flag set just before delegating.
     */
    public static void forward(Context context, String videoId, boolean isRadio) {
        Live2Activity.isRadio = isRadio;
        forward(context, "", videoId, null, null, 0);
    }

    public static void forward(Context context, String videoName, String videoId, String playbackDay, String playbackTime, long start_time) {
        // A null or empty id stops the launch with a toast, and isRadio is reset so that a failed
        // radio request does not mark the next launch as radio.
        if (TextUtils.isEmpty(videoId)) {
            Toast.makeText(context, "Data error! can't play this video.", Toast.LENGTH_SHORT).show();
            isRadio = false;
            return;
        }
        Intent intent = new Intent(context, Live2Activity.class);
        intent.putExtra(VIDEO_NAME, videoName);
        intent.putExtra(FLAG_VIDEO_ID, videoId);
        intent.putExtra(FLAG_PLAYBACK_DAY, playbackDay);
        intent.putExtra(FLAG_PLAYBACK_TIME, playbackTime);
        intent.putExtra(FLAG_START_TIME, start_time);
        // The static flag is copied into the intent and then cleared, so only this launch sees it;
        // for example, forward(ctx, "42", true) puts is_radio=true in the intent and leaves
        // isRadio false for the next call.
        intent.putExtra(FLAG_IS_RADIO, isRadio);
        isRadio = false;
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the page, which is the only content of this activity.
        livePage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        livePage = new LivePage(this);
        setContentView(livePage);
        livePage.requestPageInfo();
        String video_id = getIntent().getStringExtra(FLAG_VIDEO_ID);
        String name = getIntent().getStringExtra(VIDEO_NAME);
        String playback_dayStr = getIntent().getStringExtra(FLAG_PLAYBACK_DAY);
        String playback_timeStr = getIntent().getStringExtra(FLAG_PLAYBACK_TIME);
        // Missing extras come back as null strings and a start time of 0.
        long playback_startTime = getIntent().getLongExtra(FLAG_START_TIME, 0);

        livePage.actionBarController.setTitle(name);
        livePage.actionBarController.setVisibility(R.id.btn_search, false);

        livePage.setFullScreenListener(new LiveController.FullScreen() {
            @Override
            public void fullScreenChk(boolean isFullScreen) {
                fullScreen(isFullScreen);
            }
        });
        // Radio mode passes only the id; the playback day, time and start time are used only on
        // the play path.
        if (getIntent().getBooleanExtra(FLAG_IS_RADIO, false)) {
            livePage.radio(video_id);
        } else {
            livePage.play(video_id, playback_dayStr, playback_timeStr, playback_startTime);
        }
        // Keeps the display awake while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (livePage != null) {
            // Playback is paused whenever the activity is no longer visible.
            livePage.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        livePage.onDestroy();
    }

    @Override
    protected void onPageUpdate(int what) {
        // Only collection changes are forwarded to the page; user, record and base-URL updates are
        // ignored here.
        switch (what) {
            case Receivable.TYPE_COLLECTS_CHANGED:
                livePage.onReceive(Receivable.TYPE_COLLECTS_CHANGED);
                break;
            default:
                break;
        }
    }

    /**
     * Full screen hides the action bar and the right column, and syncPlayStatus runs after each change.
     */
    private void fullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            livePage.actionBarController.showActionBar(false);
            livePage.findViewById(R.id.linear_live_right).setVisibility(View.GONE);
        } else {
            livePage.actionBarController.showActionBar(true);
            livePage.findViewById(R.id.linear_live_right).setVisibility(View.VISIBLE);
        }
        livePage.syncPlayStatus();
    }
}
