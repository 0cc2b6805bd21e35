/*
 * Abstract video controller overlay that wraps an IMediaPlayer and drives the control bars, seek
 * bar, tips panel and volume slider on top of it. Playback begins in doPlayByCurrentParams, which
 * resets the panel and either asks IPlayerAPIRequest for a uri or passes a given one to the
 * subclass's onVideoUriComplete. Every player callback is first forwarded to an optional
 * OnControllerEventAdapter, then handled here: onPrepared starts playback and restores the saved
 * position, and onProgressInSecond refreshes the bar and writes position and duration back into
 * the shared VideoParams. The bars hide themselves 5 seconds after being shown, through one posted
 * Runnable that touches and volume changes reschedule.
 */
package com.dalnorix.pad.gxtv.player.basic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.IMediaPlayerCallBack;
import com.dalnorix.library.player.core.OnReleaseListener;
import com.dalnorix.pad.gxtv.R;

import org.obdezo.agility.util.BaseUtils;

public abstract class AbsPlayerController extends FrameLayout implements IMediaPlayerCallBack, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Shared playback state: read for the resume position, video type and episode/media indexes,
	 * and written back with position and duration by updatePlayerProgress.
	 */
	protected VideoParams mParams;
	private IMediaPlayer mPlayer;
	protected VoiceControllerView mVoiceController;
	private PlayerControllerTipsPanel mTipsPanel;
	protected View mPanelTop, mPanelBottom;
	private View mProgress;
	protected SeekBar mSeekerBar;
	protected CheckBox mFullScreenChk, mTouchSeekTipsChk;
	private View mForwardBtn, mRewindBtn;
	private CheckBox mVoiceChk, mPlayStateChk;
	private TextView mTitleTxt, mTimeCurrentTxt, mTimeAllTxt, mBufferSpeed;
	/**
	 * May be null, in which case uri and info requests report failure at once instead of calling
	 * out.
	 */
	protected IPlayerAPIRequest mPlayerAPIRequest;

	protected AbsPlayerController(Context context, IMediaPlayer player, VideoParams params, IPlayerAPIRequest playerAPIRequest) {
		super(context);
		mPlayer = player;
		mParams = params;
		mPlayerAPIRequest = playerAPIRequest;
		// Inflates into this view, so every findViewById below depends on ids in that layout.
		LayoutInflater.from(context).inflate(R.layout.player_view_controller_basic, this);
		mVoiceController = (VoiceControllerView) findViewById(R.id.player_voice_controller);
		mTipsPanel = (PlayerControllerTipsPanel) findViewById(R.id.player_controller_tips_panel);
		mTipsPanel.setFullScreenPListener(this);
		mPanelTop = findViewById(R.id.player_bar_top);
		mPanelBottom = findViewById(R.id.player_bar_bottom);
		mProgress = findViewById(R.id.player_progress);
		mSeekerBar = (SeekBar) findViewById(R.id.player_seekbar_progress);
		mForwardBtn = findViewById(R.id.player_btn_forward);
		mRewindBtn = findViewById(R.id.player_btn_rewind);
		mVoiceChk = (CheckBox) findViewById(R.id.player_chk_voice);
		mFullScreenChk = (CheckBox) findViewById(R.id.player_chk_fullscreen);
		mPlayStateChk = (CheckBox) findViewById(R.id.player_chk_state);
		mTouchSeekTipsChk = (CheckBox) findViewById(R.id.player_img_touch_seek);
		mTitleTxt = (TextView) findViewById(R.id.player_title_name);
		mTimeCurrentTxt = (TextView) findViewById(R.id.player_txt_current_time);
		mTimeAllTxt = (TextView) findViewById(R.id.player_txt_all_time);
		mBufferSpeed = (TextView) findViewById(R.id.player_buffer_speed);

		ViewGroup container = (ViewGroup) findViewById(R.id.player_custom_container);
		// Called from the superclass constructor, before the subclass constructor body runs, so an
		// override cannot use fields the subclass sets itself.
		View customView = getCustomViewsInNavi();
		if (customView != null) {
			container.addView(customView);
		}

		// Registers this controller so all player events reach the overrides below.
		mPlayer.setPlayerEventCallBack(this);
		setOnClickListener(this);
		findViewById(R.id.player_btn_back).setOnClickListener(this);
		mSeekerBar.setOnSeekBarChangeListener(this);
		mPlayStateChk.setOnClickListener(this);
		mForwardBtn.setOnClickListener(this);
		mRewindBtn.setOnClickListener(this);
		mVoiceChk.setOnClickListener(this);
		mFullScreenChk.setOnClickListener(this);
		mVoiceController.setOnVoiceChangedListener(this.mOnVoiceChangedListener);
		// Starts with every bar hidden; showNaviBar(false, ...) also cancels any pending
		// auto-dismiss.
		showNaviBar(false, mPanelTop, mPanelBottom, mVoiceController);
	}

	/**
	 * A null uri asks mPlayerAPIRequest for one. A given uri goes straight to onVideoUriComplete
	 * with state 0. Without params, resetPlayerPanel reports the error and nothing is played.
	 */
	public void doPlayByCurrentParams(final Uri uri, Object reason) {
		// Shown before the reset; if mParams is null, resetPlayerPanel's error path replaces these
		// tips with the error tips.
		mTipsPanel.setTipsAndProgress(getUpcomingTips());
		resetPlayerPanel();
		if (mParams == null) {
			return;
		}

		if (uri == null) {
			getVideoUriByCurrentParams();
		} else {
			onVideoUriComplete(uri, 0, "set from outside");
		}
	}

	protected final void setVideoURI(Uri uri) {
		mPlayer.setVideoURI(uri);
	}

	public final Uri getCurrentURI() {
		return mPlayer.getCurrentURI();
	}

	public final void release(OnReleaseListener listener, Object reason) {
		mPlayer.release(listener, reason);
	}

	/**
	 * The play-state checkbox mirrors what the player reports after the call, not what was
	 * requested.
	 */
	public void start() {
		mPlayer.start();
		mPlayStateChk.setChecked(isPlaying());
	}

	public void pause() {
		mPlayer.pause();
		mPlayStateChk.setChecked(isPlaying());
	}

	public void seekTo(long msec) {
		mPlayer.seekTo(msec);
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}
	
	public boolean isBuffering() {
		return mPlayer.isBuffering();
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public int getBufferPercentage() {
		return mPlayer.getBufferPercentage();
	}

	public void reSize(int width, int height) {
		mPlayer.reSize(width, height);
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		mPlayer.setVideoLayout(layout, aspectRatio);
	}
    public Bitmap getCurrentFrame(){
        return mPlayer.getCurrentFrame();
    }

	/**
	 * 以上 API 功能由 Engine 提供，以下函数由界面(UI)和防错程序提供
	 */
	/*
	 * MediaPlayer
	 */

	private long last_position = -1;

	@Override
	public void onPrepared(Object player) {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onPrepared(player);
		}
		// Resets the panel for the new media before hiding the tips that covered it during
		// loading.
		resetPlayerPanel();
		mTipsPanel.setVisibility(View.GONE);
		// Resetting to -1 makes the first tick count as loading while the position is under 649
		// ms, e.g. position 300 gives |−1−300| = 301 < 650.
		last_position = -1;
		// 保证自动开始播放
		start();
		// Runs after start() so the seek applies to a running player.
		syncPlayedPosition();
	}

	/**
	 * Expects mParams to be non-null. Example: a position of 0 against a saved 60000 differs by
	 * 60000 > 5000, so it seeks to 60000; a saved 3000 is left alone. For a live video, seekTo(0)
	 * comes after any resume seek, so playback ends up at 0.
	 */
	private void syncPlayedPosition() {
		// 与记录的播放位置相差超过 5 秒时跳转
		if (Math.abs(getCurrentPosition() - mParams.current_played_time) > 5000) {
			seekTo(mParams.current_played_time);
		}
		// 直播从头开始播放
		if (mParams.video_type == VideoParams.TYPE_LIVE) {
			seekTo(0);
		}
	}

	@Override
	public boolean onInfo(Object player, int what, int extra) {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onInfo(player, what, extra);
		}
		// The Android MediaPlayer path re-syncs the position once the first frame renders.
		if (player instanceof android.media.MediaPlayer) {
			switch (what) {
				case android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
					syncPlayedPosition();
					break;
				default:
					break;
			}
		} else {
			// Other player implementations report codes 513 and 514, which show and hide the
			// loading indicator.
			switch (what) {
				case 513:
					showLoadingProgress(true);
					break;
				case 514:
					showLoadingProgress(false);
					break;
				default:
					break;
			}
		}
		// Returns true for every code.
		return true;
	}

	@Override
	public void onCompletion(Object player) {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onCompletion(player);
		}
	}

	@Override
	public boolean onError(Object player, int what, int extras) {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onError(player, what, extras);
		}

		// The player is released first, and the error tips appear only once the release completes;
		// the message's format placeholder is filled with an empty string.
		release(new OnReleaseListener() {
			@Override
			public void onReleaseComplete(boolean is, Object reason) {
				showPlayErrorTips(String.format(getContext().getString(R.string.player_tips_error), ""));
			}
		}, "player_error");

		return true;
	}

	/*
	 * 自定义回调
	 */
	@Override
	public void onProgressInSecond() {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onProgressInSecond();
		}

		// The label comes from BufferSpeedHelper, which compares this app's received bytes with
		// its previous call.
		mBufferSpeed.setText(BufferSpeedHelper.getBufferSpeed(getContext()));
		updatePlayerProgress();
	}

	@Override
	public void onBufferingUpdate(Object player, int percent) {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onBufferingUpdate(player, percent);
		}
	}

	@Override
	public void onSeekComplete(Object player) {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onSeekComplete(player);
		}
	}

	@Override
	public void onTimedText(Object player, TimedText text) {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onTimedText(player, text);
		}
	}

	@Override
	public void onSurfaceCreated() {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onSurfaceCreated();
		}
	}

	@Override
	public void onSurfaceChanged(int format, int width, int height) {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onSurfaceChanged(format, width, height);
		}
	}

	@Override
	public void onSurfaceDestroyed() {
		if (mOnControllerEventAdapter != null) {
			mOnControllerEventAdapter.onSurfaceDestroyed();
		}
	}

	/*
	 * 外部接口
	 */
	protected final void showPlayCompleteTips() {
		// Tapping replay reruns doPlayByCurrentParams with a null uri, so a fresh uri is
		// requested.
		mTipsPanel.setTipsAndReplay(getContext().getString(R.string.player_replay), mOnClickToReplayListener);
	}

	public final void showLogin(String tips, OnClickListener clickListener) {
		mTipsPanel.showLogin(tips, clickListener);
	}

	public final void hideLogin() {
		mTipsPanel.hideLogin();
	}

	public final void showPlayErrorTips(String tips) {
		mTipsPanel.setTipsAndReplay(tips, mOnClickToReplayListener);
	}

	protected final void showLoadingTips() {
		mTipsPanel.setTipsAndProgress(getUpcomingTips());
	}

	/**
	 * With null params it reports error 1057 through onError, which releases the player and shows
	 * the error tips. Otherwise the bar is cleared to max 0 until the first progress tick sets the
	 * real duration, and the top bar is shown only in full screen.
	 */
	protected void resetPlayerPanel() {
		// mParams 为空则直接认定为播放失败
		if (mParams == null) {
			onError(mPlayer, 1057, -1);
			return;
		}

		mTitleTxt.setText(getPlayerTitle());
		// Marks the state as playing before playback has begun; start() later corrects it from the
		// player.
		mPlayStateChk.setChecked(true);
		mSeekerBar.setProgress(0);
		mSeekerBar.setMax(0);
		mTimeAllTxt.setText(R.string.player_default_time);
		mTimeCurrentTxt.setText(R.string.player_default_time);

		mForwardBtn.setEnabled(isForwardBtnEnable());
		mRewindBtn.setEnabled(isRewindBtnEnable());

		if (mFullScreenChk.isChecked() == true) {
			showNaviBar(true, mPanelTop, mPanelBottom, mVoiceController);
		} else {
			showNaviBar(true, mPanelBottom, mVoiceController);
		}
	}

	/**
	 * The seek bar is disabled while the position is 0, the duration is 0 or the position is past
	 * the duration. Example: position 65000 and duration 3600000 enable it with max 3600000 and
	 * progress 65000, unless the user is dragging, and both values are saved into mParams.
	 */
	private void updatePlayerProgress() {
		long position = getCurrentPosition();
		long duration = getDuration();
		if (position > duration || position == 0 || duration == 0) {
			mSeekerBar.setEnabled(false);
		} else {
			mSeekerBar.setEnabled(true);
			mSeekerBar.setMax((int) duration);
			if (isTrackingTouch == false) {
				mSeekerBar.setProgress((int) position);
			}
			mTimeAllTxt.setText(BaseUtils.generateTime(duration));
			mTimeCurrentTxt.setText(BaseUtils.generateTime(position));
			if (position > 0) {
				mParams.current_played_time = position;
			}

			if (duration > 0) {
				mParams.video_time_length = duration;
			}
		}
		// 位置几乎没有前进时视为正在加载
		if (Math.abs(last_position - position) < 650) {
			showLoadingProgress(true);
		} else {
			showLoadingProgress(false);
		}

		// last_position skips 0 and the duration, so at the end it stays one tick behind: with a
		// last value of 119000 and a position stuck at 120000, the gap of 1000 ≥ 650 keeps the
		// spinner hidden.
		if (position != 0 && position != duration) {
			last_position = position;
		}
	}

	/**
	 * Title shown in the top bar on every panel reset.
	 */
	protected abstract String getPlayerTitle();

	/**
	 * Text shown with a progress indicator while the uri loads.
	 */
	protected abstract String getUpcomingTips();

	/**
	 * Read on each reset to enable the forward and rewind buttons.
	 */
	@Deprecated
	protected abstract boolean isForwardBtnEnable();

	@Deprecated
	protected abstract boolean isRewindBtnEnable();

	private void getVideoUriByCurrentParams() {
		if (mPlayerAPIRequest == null) {
			onVideoUriComplete(null, -1, "");
			return;
		}

		// The indexes are captured before the asynchronous request, so the response is analyzed
		// against the episode and media chosen at request time even if mParams changes meanwhile.
		final int played_episode_index = mParams.current_episode_index;
		final int played_media_index = mParams.current_media_index;

		mPlayerAPIRequest.getUriByParams(mParams, new IPlayerAPIRequest.OnRequestListener() {
			@Override
			public void onResponse(Object data) {
				if (data == null) {
					onVideoUriComplete(null, -1, "get uri request error");
				} else {
					IPlayerAPIRequest.VideoUri videoUri = mPlayerAPIRequest.analyzeVideoUri(data, played_episode_index, played_media_index);
					if (videoUri == null) {
						onVideoUriComplete(null, -1, "");
					} else {
						onVideoUriComplete(videoUri.uri, videoUri.state, videoUri.reason);
					}
				}
			}
		});
	}

	/**
	 * This class calls it with a null uri and state -1 on each failure path, and with state 0 for
	 * a uri set from outside.
	 */
	protected abstract void onVideoUriComplete(Uri uri, int state, Object reason);

	/**
	 * A non-null response is cast to N3AA_VideoInfo, so implementations must deliver that type or
	 * null; the reason is "success", "error" or "apirequest is null".
	 */
	protected final void getVideoInfoByCurrentParams() {
		if (mPlayerAPIRequest == null) {
			onVideoInfoComplete(null, "apirequest is null");
			return;
		}
		mPlayerAPIRequest.getVideoInfoByParams(mParams, new IPlayerAPIRequest.OnRequestListener() {
			@Override
			public void onResponse(Object data) {
				if (data == null) {
					onVideoInfoComplete(null, "error");
				} else {
					onVideoInfoComplete((N3AA_VideoInfo) data, "success");
				}
			}
		});
	}

	protected abstract void onVideoInfoComplete(N3AA_VideoInfo video_info, Object reason);

	public final void syncVoiceValue() {
		mVoiceController.syncVoiceValue();
	}

	/**
	 * A tap on the controller itself toggles the bars: if the bottom bar is visible everything
	 * hides, otherwise the top bar returns only in full screen. Taps on any other view go to the
	 * adapter first, then are handled by id.
	 */
	@Override
	public void onClick(View view) {

		if (view == this) {
			if (mPanelBottom.getVisibility() == View.VISIBLE) {
				showNaviBar(false, mPanelTop, mPanelBottom, mVoiceController);
			} else if (mFullScreenChk.isChecked() == true) {
				showNaviBar(true, mPanelTop, mPanelBottom, mVoiceController);
			} else {
				showNaviBar(true, mPanelBottom, mVoiceController);
			}
		} else {
			if (mOnControllerEventAdapter != null) {
				mOnControllerEventAdapter.onUIClick(view);
			}

			int view_id = view.getId();
			if (view_id == R.id.player_chk_state) {
				if (isPlaying() == false) {
					start();
				} else {
					pause();
					// Pausing also hides the spinner, so it does not stay up while playback is
					// stopped.
					showLoadingProgress(false);
				}
			} else if (view_id == R.id.player_chk_voice) {
				// The volume slider opens only while the bottom bar is visible, and the voice
				// checkbox is then set to match the slider.
				if (mVoiceController.getVisibility() == View.VISIBLE) {
					mVoiceController.setVisibility(View.GONE);
				} else if (mPanelBottom.getVisibility() == View.VISIBLE) {
					mVoiceController.setVisibility(View.VISIBLE);
				}
				mVoiceChk.setChecked(mVoiceController.getVisibility() == View.VISIBLE);
			} else if (view_id == R.id.player_chk_fullscreen) {
				// The bar checkbox and the tips-panel checkbox are kept in the same state, and
				// only when the context is an Activity.
				if (getContext() instanceof Activity) {
					CheckBox chk = (CheckBox) view;
					CheckBox panelChk = (CheckBox) findViewById(R.id.player_chk_fullscreen_p);
					if (chk.isChecked()) {
						chk.setChecked(true);
						panelChk.setChecked(true);
						fullScreenChk(true);
					} else {
						chk.setChecked(false);
						panelChk.setChecked(false);
						fullScreenChk(false);
					}
				}
			} else if (view_id == R.id.player_chk_fullscreen_p) {
				if (getContext() instanceof Activity) {
					CheckBox chk = (CheckBox) findViewById(R.id.player_chk_fullscreen);
					CheckBox panelChk = (CheckBox) view;
					if (panelChk.isChecked()) {
						chk.setChecked(true);
						panelChk.setChecked(true);
						fullScreenChk(true);
					} else {
						chk.setChecked(false);
						panelChk.setChecked(false);
						fullScreenChk(false);
					}
				}
			}
		}
	}

	/**
	 * Leaving full screen hides all three views and then reshows the bottom bar and slider, which
	 * leaves the top bar hidden.
	 */
	public void fullScreenChk(boolean is_fullscreen) {
		if (is_fullscreen) {
			showNaviBar(true, mPanelTop, mPanelBottom, mVoiceController);
		} else {
			showNaviBar(false, mPanelTop, mPanelBottom, mVoiceController);
			showNaviBar(true, mPanelBottom, mVoiceController);
		}
	}

	protected final void showLoadingProgress(boolean show) {
		if (show) {
			mProgress.setVisibility(View.VISIBLE);
			mBufferSpeed.setVisibility(View.VISIBLE);
		} else {
			mProgress.setVisibility(View.GONE);
			mBufferSpeed.setVisibility(View.GONE);
		}
	}

	/**
	 * Also sets the voice checkbox to the new state and restarts the 5-second dismiss when showing
	 * or cancels it when hiding.
	 */
	protected void showNaviBar(boolean show, View... naviBar) {
		for (View view : naviBar) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		mVoiceChk.setChecked(show);
		enableNaviBarDismissDelay(show);
	}

	private Runnable naviBarDismissCallBack = new Runnable() {
		@Override
		public void run() {
			showNaviBar(false, mPanelTop, mPanelBottom, mVoiceController);

		}
	};
	/**
	 * While true, updatePlayerProgress leaves the bar's progress alone so a drag is not
	 * overwritten.
	 */
	private boolean isTrackingTouch = false;

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags within 0..duration update the time label; the seek waits for the
		// release.
		if (fromUser && progress >= 0 && progress <= getDuration()) {
			mTimeCurrentTxt.setText(BaseUtils.generateTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		isTrackingTouch = true;
		enableNaviBarDismissDelay(false);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		isTrackingTouch = false;
		enableNaviBarDismissDelay(true);
		// The progress is in milliseconds because the bar's max was set to the duration; a paused
		// player (play-state unchecked) is then restarted.
		seekTo(mSeekerBar.getProgress());
		if (mPlayStateChk.isChecked() == false) {
			start();
		}
	}

	/**
	 * Removing first keeps at most one dismiss pending, so each call restarts the 5000 ms
	 * countdown.
	 */
	protected final void enableNaviBarDismissDelay(boolean enable) {
		removeCallbacks(naviBarDismissCallBack);
		if (enable) {
			postDelayed(naviBarDismissCallBack, 5000);
		}
	}

	/**
	 * Optional; every callback checks it for null, so it can be set or replaced at any time.
	 */
	private OnControllerEventAdapter mOnControllerEventAdapter;

	public final void setOnControllerEventAdapter(OnControllerEventAdapter onControllerEventAdapter) {
		mOnControllerEventAdapter = onControllerEventAdapter;
	}

	/*
	 * interface
	 */
	protected abstract View getCustomViewsInNavi();

	/**
	 * The AudioManager is fetched once, on the first change. The slider value is applied directly
	 * as the music stream volume with FLAG_REMOVE_SOUND_AND_VIBRATE, and the dismiss countdown
	 * restarts.
	 */
	protected VoiceControllerView.OnVoiceChangedListener mOnVoiceChangedListener = new VoiceControllerView.OnVoiceChangedListener() {
		private AudioManager audioManager = null;

		@Override
		public void onVoiceChanged(int current_voice_value) {
			if (audioManager == null) {
				audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current_voice_value, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			enableNaviBarDismissDelay(true);
		}
	};

	/**
	 * Shared by the completion and error tips.
	 */
	private View.OnClickListener mOnClickToReplayListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			doPlayByCurrentParams(null, "replay");
		}
	};
}
