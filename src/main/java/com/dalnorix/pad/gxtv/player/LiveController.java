/*
 * Runs the live-TV player screen. It adds channel, playback, cast and quality buttons to the
 * player's navigation bar and opens a drop-down popup for each. A pick from a popup is written
 * into the shared mParams; the player is then released and replayed through doPlayByCurrentParams.
 * When video info is missing, doPlayByCurrentParams fetches it first and resumes from
 * onVideoInfoComplete. When a playback program ends, onCompletion moves to the next playable
 * program or falls back to live. The Live page supplies the playbill data provider, and touch
 * handling maps vertical swipes to volume and horizontal swipes to seeking outside live mode.
 */
package com.dalnorix.pad.gxtv.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.IEventDispatcher;
import com.dalnorix.library.dlna.MultiscreenManager;
import com.dalnorix.library.dlna.event.PushEvent;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.OnReleaseListener;
import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N3AAGetPlaybill;
import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.CollectManager;
import com.dalnorix.pad.gxtv.multiscreen.MultiscreenActivity;
import com.dalnorix.pad.gxtv.player.basic.AbsPlayerController;
import com.dalnorix.pad.gxtv.player.basic.N3AA_PlayBill;
import com.dalnorix.pad.gxtv.player.basic.N3AA_VideoInfo;
import com.dalnorix.pad.gxtv.player.basic.VideoParams;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.view.controller.PlaybillController;
import com.dalnorix.pad.gxtv.view.page.Live;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.obdezo.agility.util.BaseUtils;
import org.obdezo.agility.util.UIUtils;

public class LiveController extends AbsPlayerController {
	/**
	 * Page that owns the playbill data provider, the saved play state and the login dialog; most
	 * handlers below call into it.
	 */
	private Live live = null;
	private PopUpPlayBack mPlayBackPop;
	private PopUpChannel mChannelPop;
	private PopUpDeviceList mDevicePop;
	private PopUpQuality mQualityPop;
	private CheckBox mLockChk;
	private TextView mQualityBtn;
	/**
	 * Container layout params saved on entering full screen and restored on leaving; while still
	 * null, leaving full screen leaves the container as it is.
	 */
	private LinearLayout.LayoutParams portraitParams = null;

	public interface FullScreen {
		public void fullScreenChk(boolean isChecked);
	}

	private FullScreen fullScreen = null;

	/**
	 * The four anonymous listener fields are set before this body runs, so each popup gets a
	 * non-null listener; every popup shares mDismissListener so the bar comes back when it closes.
	 */
	public LiveController(Live live, Context context, IMediaPlayer mMediaPlayer, VideoParams params) {
		super(context, mMediaPlayer, params, new PlayerAPIHelper());
		this.live = live;
		mPlayBackPop = new PopUpPlayBack(live, context, mOnPlaybillClickListener);
		mPlayBackPop.setOnDismissListener(mDismissListener);

		mChannelPop = new PopUpChannel(context, params, mOnLiveChannelItemClickListener);
		mChannelPop.setOnDismissListener(mDismissListener);

		mDevicePop = new PopUpDeviceList(context, mDeviceItemClickListener);
		mDevicePop.setOnDismissListener(mDismissListener);

		mQualityPop = new PopUpQuality(context, params, mOnQualityItemClickListener);
		mQualityPop.setOnDismissListener(mDismissListener);
		mQualityPop.setQualityTxt(mQualityBtn);
		mQualityPop.updateQualityCurrentParams();
	}
	/**
	 * Replaces the params object and passes it to the quality and channel popups, so their later
	 * reads match what this controller writes.
	 */
	public void setmParams(VideoParams mParams) {
		this.mParams = mParams;
		mQualityPop.setMParam(mParams);
		mChannelPop.setmParams(mParams);
	}
	@Override
	protected View getCustomViewsInNavi() {
		// The full-screen checkbox lives in the base layout, but its clicks are routed through
		// this class's onClick too.
		findViewById(R.id.player_chk_fullscreen).setOnClickListener(this);
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_player_custom_btns, null);
		v.findViewById(R.id.player_btn_channel).setOnClickListener(this);
		v.findViewById(R.id.player_btn_playback).setOnClickListener(this);
		v.findViewById(R.id.player_btn_mulit).setOnClickListener(this);
		// Kept in a field; the constructor hands it to the quality popup.
		mQualityBtn = (TextView)v.findViewById(R.id.player_btn_quality);
		mQualityBtn.setOnClickListener(this);
		mLockChk = (CheckBox)v.findViewById(R.id.player_chk_lock);
		mLockChk.setOnClickListener(this);
		return v;
	}

	/**
	 * Entering full screen saves the container's params and stretches it to fill its parent with
	 * zero margins; leaving restores the saved params. The container's params must be
	 * LinearLayout.LayoutParams, and the callback is only notified when the context is an
	 * Activity.
	 */
	@Override
	public void fullScreenChk(boolean isChecked) {
		super.fullScreenChk(isChecked);
		if (getContext() instanceof Activity) {
			FrameLayout mcontainer = (FrameLayout) ((Activity)getContext()).findViewById(R.id.container_player);
			if (isChecked) {
				portraitParams = (LinearLayout.LayoutParams) mcontainer.getLayoutParams();
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				ll.bottomMargin = 0;
				ll.leftMargin = 0;
				ll.rightMargin = 0;
				ll.topMargin = 0;
				mcontainer.setLayoutParams(ll);
			} else {
				if (portraitParams != null)
					mcontainer.setLayoutParams(portraitParams);
			}

			if (fullScreen != null)
				fullScreen.fullScreenChk(isChecked);

		}
	}

	public void setFullScreen(FullScreen fullScreen) {
		this.fullScreen = fullScreen;
	}

	public  interface OnPlaybillChangedListener {
		void onPlaybillChanged();
	}

	private OnPlaybillChangedListener listener;
	/**
	 * After release finishes, picks what plays next. Example: date index 6, time index 3, with 5
	 * items that day: new time index 4 is below 5; if item 4 has can_play == 1 it plays as
	 * playback, otherwise live starts. After the last item of the last day, live starts. The
	 * listener is notified in every case.
	 */
	@Override
	public void onCompletion(Object player) {
		super.onCompletion(player);
		closeAllPop();
		release(new OnReleaseListener() {
			@Override
			public void onReleaseComplete(boolean isSuccess, Object reason) {
				mParams.current_played_time = 0;
				// Needs a loaded live_bill and a valid date index; neither is checked here.
				int all_day_size = mParams.live_bill.day.size();
				N3AA_PlayBill.Day dayItem = mParams.live_bill.day.get(mParams.current_live_bill_date_index);
				int time_size_in_current_day = dayItem.item.size();
				int new_day_index = mParams.current_live_bill_date_index;
				int new_time_index = mParams.current_live_bill_time_index + 1;

				if (new_time_index < time_size_in_current_day) {
					dayItem = mParams.live_bill.day.get(new_day_index);
					if (dayItem.item.get(new_time_index).can_play == 1) {
						mParams.current_live_bill_time_index++;
						live.getPlaybillDataProvider().setCurrentTime(mParams.current_live_bill_date_index, mParams.current_live_bill_time_index);
						doPlayByCurrentParams(null, null);
					} else {
						mParams.video_type = VideoParams.TYPE_LIVE;
						playLive();
					}
				} else {
					// Past the last item of the day, look at the first item of the next day.
					new_day_index++;
					new_time_index = 0;
					if (new_day_index < all_day_size) {
						dayItem = mParams.live_bill.day.get(new_day_index);
						if (dayItem.item.get(new_time_index).can_play == 1) {
							mParams.current_live_bill_date_index++;
							mParams.current_live_bill_time_index = 0;
							live.getPlaybillDataProvider().setCurrentTime(mParams.current_live_bill_date_index, mParams.current_live_bill_time_index);
							doPlayByCurrentParams(null, null);
						} else {
							mParams.video_type = VideoParams.TYPE_LIVE;
							playLive();
						}
					} else {
						mParams.video_type = VideoParams.TYPE_LIVE;
						playLive();
					}
				}
				if (listener != null) {
					listener.onPlaybillChanged();
				}
			}
		}, "player_complete");
	}

	/**
	 * Indices are reset only when already in live mode; callers set TYPE_LIVE first. The pair 6,
	 * -1 goes to both the params and the provider, as in the channel change. The playbill refresh
	 * is asynchronous, so playback starts without waiting for it.
	 */
	public void playLive() {
		if (mParams.video_type == VideoParams.TYPE_LIVE) {
			mParams.video_type = VideoParams.TYPE_LIVE;
			mParams.current_played_time = 0;
			mParams.current_live_bill_date_index = 6;
			mParams.current_live_bill_time_index = -1;
			live.getPlaybillDataProvider().setCurrentTime(6, -1);
		}
		refreshPlaybillByCurrent();
		doPlayByCurrentParams(null, "from playback to live");
	}
	/**
	 * Popups are closed first so none stays over the error view.
	 */
	@Override
	public boolean onError(Object player, int what, int extra) {
		closeAllPop();
		return super.onError(player, what, extra);
	}

	public void setOnPlaybillChangedListener(OnPlaybillChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * During playback this is the program text from the bill; otherwise, or when that text is
	 * empty, the video name is used.
	 */
	@Override
	protected String getPlayerTitle() {
		return ((""
				.equals(getSessionNameByCurrentParams())) ? mParams.video_name
				: getSessionNameByCurrentParams());
	}

	/**
	 * Returns an empty string unless in playback with a bill loaded and the date index below the
	 * day count; the time index is not range-checked.
	 */
	private String getSessionNameByCurrentParams() {
		String sessionName = "";
		if (mParams.video_type == VideoParams.TYPE_PLAYBACK && mParams.live_bill != null
				&& mParams.current_live_bill_date_index < mParams.live_bill.day.size()) {
			N3AA_PlayBill.Day dayItem = mParams.live_bill.day.get(mParams.current_live_bill_date_index);
			sessionName = dayItem.item.get(mParams.current_live_bill_time_index).text;
		}
		return sessionName;
	}

	@Override
	protected String getUpcomingTips() {
		return String.format(getContext().getString(R.string.player_coming_soon), (""
				.equals(getSessionNameByCurrentParams())) ? mParams.video_name
				: getSessionNameByCurrentParams());
	}

	/**
	 * Forward and rewind buttons stay disabled for this player.
	 */
	@Override
	protected boolean isForwardBtnEnable() {
		return false;
	}

	@Override
	protected boolean isRewindBtnEnable() {
		return false;
	}
	@Override
	public void doPlayByCurrentParams(Uri overrideUri, Object reason) {
		// Without video info, fetch it first; playback continues once it arrives
		if(mParams.episode_bill == null){
			getVideoInfoByCurrentParams();
		}else{
			super.doPlayByCurrentParams(overrideUri, reason);
		}
	}

	/**
	 * Plays only on the local network or when logged in. The first ".ts" anywhere in the URI
	 * becomes ".m3u8", so "a.ts?k=1" gives "a.m3u8?k=1". A null URI goes to onError with code
	 * 1057, which also closes the popups. Otherwise the play state is saved and a login prompt is
	 * shown.
	 */
	@Override
	protected void onVideoUriComplete(final Uri uri, int state,
									  Object reason) {
		if ( App.isInNet || AccountManager.getInstance().isUserLogined()) {
			if (uri != null) {
				setVideoURI(Uri.parse(uri.toString().replaceFirst("\\.ts", ".m3u8")));
			} else {
				onError(null, 1057, 1057);
			}
			//同步收藏
			CollectManager.getInstance().sync();
		} else {
			live.savePlayState();
			showLogin(getResources().getString(R.string.play_please_login), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					live.showLoginDialog(true);
				}
			});

		}
	}

	/**
	 * Once episode_bill is set, doPlayByCurrentParams reaches the base playback instead of
	 * fetching again; the quality popup is refreshed first so its list matches the new media. A
	 * null result only shows the network error tip, with no retry.
	 */
	@Override
	protected void onVideoInfoComplete(N3AA_VideoInfo recentVideoInfo,
									   Object reason) {
		if (recentVideoInfo != null) {
			mParams.episode_bill = recentVideoInfo;
			mQualityPop.updateQualityCurrentParams();
			doPlayByCurrentParams(null, null);
		} else {
			showPlayErrorTips(getContext().getString(R.string.player_network_error));
		}
	}

	/**
	 * The base class handles shared controls first. Each popup drops down under
	 * container_all_linear; negating dip2px of -160 gives a +160dp x offset. The bar's auto-hide
	 * delay is turned off while a popup is open. The quality case does not hide the bar, unlike
	 * the other three.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.player_btn_quality:
				mQualityPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mQualityPop.updateQualityCurrentParams();

				mQualityPop.showAsDropDown(
						((Activity)getContext()).findViewById(R.id.container_all_linear),
						-UIUtils.dip2px(getContext(), -160) ,
						UIUtils.dip2px(getContext(), 10));

				enableNaviBarDismissDelay(false);
				break;
			case R.id.player_btn_playback:
				showNaviBar(false, mPanelBottom, mVoiceController);
				mPlayBackPop.syncUI();
				mPlayBackPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mPlayBackPop.showAsDropDown(
						((Activity)getContext()).findViewById(R.id.container_all_linear),
						-UIUtils.dip2px(getContext(), -160) ,
						UIUtils.dip2px(getContext(), 10));

				enableNaviBarDismissDelay(false);
				break;
			case R.id.player_btn_channel:
				showNaviBar(false, mPanelBottom, mVoiceController);
				mChannelPop.updateChannelCurrentParams();
				mChannelPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mChannelPop.showAsDropDown(
						((Activity)getContext()).findViewById(R.id.container_all_linear),
						-UIUtils.dip2px(getContext(), -160) ,
						UIUtils.dip2px(getContext(), 10));

				enableNaviBarDismissDelay(false);
				break;
			case R.id.player_btn_mulit:
				showNaviBar(false, mPanelBottom, mVoiceController);
				mDevicePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mDevicePop.showAsDropDown(
						((Activity)getContext()).findViewById(R.id.container_all_linear),
						-UIUtils.dip2px(getContext(), -160) ,
						UIUtils.dip2px(getContext(), 10));
				// The device list is synced after the popup is shown.
				mDevicePop.sync();
				enableNaviBarDismissDelay(false);
				break;
		}
	}

	/**
	 * In full screen, closing any popup shows the top and bottom panels and the volume control
	 * again.
	 */
	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (mFullScreenChk.isChecked())
				showNaviBar(true, mPanelTop, mPanelBottom, mVoiceController);
		}
	};

	/**
	 * Dismisses only popups that are showing; each dismissal fires mDismissListener.
	 */
	private void closeAllPop() {
		if (mPlayBackPop != null && mPlayBackPop.isShowing())
			mPlayBackPop.dismiss();

		if (mChannelPop != null && mChannelPop.isShowing())
			mChannelPop.dismiss();

		if (mDevicePop != null && mDevicePop.isShowing())
			mDevicePop.dismiss();

		if (mQualityPop != null && mQualityPop.isShowing())
			mQualityPop.dismiss();
	}
	/**
	 * Switches to playback of the chosen program. Params, provider position and popup UI are
	 * updated and the listener is told before release, so the UI changes while the old stream is
	 * still stopping. Replay starts at time 0 once release finishes. Any remembered cast device is
	 * cleared.
	 */
	private PlaybillController.OnPlaybillClickListener mOnPlaybillClickListener = new PlaybillController.OnPlaybillClickListener() {
		@Override
		public void onPlaybillClick(int dayIndex, int timeIndex, boolean canPlay) {
			mParams.video_type = VideoParams.TYPE_PLAYBACK;
			mParams.current_live_bill_date_index = dayIndex;
			mParams.current_live_bill_time_index = timeIndex;
			mParams.current_played_time = 0;
			live.getPlaybillDataProvider().setCurrentTime(dayIndex, timeIndex);
			mPlayBackPop.syncUI();
			if (listener != null) {
				listener.onPlaybillChanged();
			}

			closeAllPop();
			showLoadingTips();
			release(new OnReleaseListener() {
				@Override
				public void onReleaseComplete(boolean isSuccess, Object reason) {
					mParams.current_played_time = 0;
					doPlayByCurrentParams(null, null);
				}
			}, "change_play_bill");
			mDevicePop.currentDevice=null;
		}
	};

	/**
	 * Asynchronous fetch of the bill for the current video_id. On success the provider, playback
	 * popup and mParams.live_bill all get the same response. On error only the provider is
	 * cleared; mParams.live_bill keeps its old value.
	 */
	private void refreshPlaybillByCurrent() {
		N3AAGetPlaybill request = new N3AAGetPlaybill(mParams.video_id);
		request.setOnRequestListener(new OnGeneralRequestAdapter<N3AA_PlayBill>() {
			@Override
			public void onSuccess(N3AA_PlayBill response) {
				live.getPlaybillDataProvider().setData(response);
				mPlayBackPop.syncUI();
				mParams.live_bill = response;
				if (listener != null) {
					listener.onPlaybillChanged();
				}
			}

			@Override
			public void onError(Exception cause) {
				live.getPlaybillDataProvider().clear();
			}
		});
		APIManager.getInstance().doRequest(request);
	}


	/**
	 * Rebuilds the params as live for the new channel. The provider is set to the live position
	 * before the new bill arrives, and replay waits for release to finish. The cast device is
	 * cleared and the page's channel name updated.
	 */
	private PopUpChannel.OnLiveChannelItemClickListener mOnLiveChannelItemClickListener = new PopUpChannel.OnLiveChannelItemClickListener() {
		@Override
		public void OnLiveChannelItemClick(N3ADGetMediaList.Response.Item item) {
			mParams.reBuild(item.video_id, VideoParams.TYPE_LIVE, item.name, item.media_assets_id, item.category_id);
			mChannelPop.updateChannelCurrentParams();
			closeAllPop();

			live.getPlaybillDataProvider().setCurrentTime(6, -1);
			refreshPlaybillByCurrent();

			showLoadingTips();

			release(new OnReleaseListener() {
				@Override
				public void onReleaseComplete(boolean isSuccess, Object reason) {
					mParams.current_played_time = 0;
					doPlayByCurrentParams(null, null);
				}
			}, "change_live_channel");
			mDevicePop.currentDevice=null;
			live.setChannelName();
		}
	};

	/**
	 * The list position becomes the media index; the stream restarts from time 0 after release.
	 */
	private PopUpQuality.OnQualityItemClickListener mOnQualityItemClickListener = new PopUpQuality.OnQualityItemClickListener() {
		@Override
		public void OnItemClick(N3AA_VideoInfo.Media media,int position) {
			mParams.current_media_index=position;
			mQualityPop.updateQualityCurrentParams();
			closeAllPop();

			showLoadingTips();
			release(new OnReleaseListener() {
				@Override
				public void onReleaseComplete(boolean isSuccess, Object reason) {
					mParams.current_played_time = 0;
					doPlayByCurrentParams(null, null);
				}
			}, "change_live_quality");
		}
	};

	/**
	 * Created on the thread that builds the controller; used to post the toast from the device
	 * callback.
	 */
	private Handler handler = new Handler();
	/**
	 * Refuses to push when the selected bill day is three or more whole days before today; a
	 * ParseException is only printed, and the push goes on. Today's date is trimmed to midnight by
	 * formatting and parsing it again. Before the null check, the chosen device, even null, is set
	 * as current. The push payload gives positions and lengths in seconds.
	 */
	private PopUpDeviceList.OnDeviceItemClickListener mDeviceItemClickListener = new PopUpDeviceList.OnDeviceItemClickListener() {

		@Override
		public void OnItemClick(DeviceInfo device) {
			try{
				String day=live.getPlaybillDataProvider().getDay(mParams.current_live_bill_date_index).day;
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				Date startDay=format.parse(day);
				Date today=format.parse(format.format(new Date()));
				if (getIntervalDays(startDay, today)>=3) {
					handler.post(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(getContext(), "只能推送三天以内的片源哟！", Toast.LENGTH_SHORT).show();
						}});

					return ;
				}
			}catch (ParseException e) {
				e.printStackTrace();
			}
			MultiscreenManager.getInstance(App.instance).setCurrentDevice(device);

			if (device == null) {
				Toast.makeText(getContext(), R.string.txt_multi_err_target
						, Toast.LENGTH_SHORT).show();
			} else {
				IEventDispatcher disp = MultiscreenManager.getInstance(
						App.instance).getEventDispatcher();
				Map<String, String> data = new HashMap<String, String>();
				if (mParams.video_type == VideoParams.TYPE_LIVE) {
					data.put("type", "live");
				} else if (mParams.video_type == VideoParams.TYPE_VOD) {
					data.put("type", "vod");
				} else if (mParams.video_type == VideoParams.TYPE_PLAYBACK) {
					// Playback is sent as the type "voda"; any type not matched above becomes
					// "tstv".
					data.put("type", "voda");
				} else {
					data.put("type", "tstv");
				}
				data.put("video_id", "" + mParams.video_id);
				// episode_bill is set once video info has loaded; until then the service id is empty.
				data.put("service_id", mParams.episode_bill == null ? "" : ""
						+ mParams.episode_bill.service_id);
				data.put("video_index", "0");
				if (mParams.video_type == VideoParams.TYPE_PLAYBACK) {
					data.put("init_play_pos",
							"" + (mParams.current_played_time / 1000));
				} else {
					data.put("init_play_pos", "");
				}
				data.put("day", ""
						+ live.getPlaybillDataProvider().getDay(mParams.current_live_bill_date_index).day);
				// The provider's current time can be missing in live mode, so any exception falls
				// back to an empty begin.
				try {
					data.put("begin", ""
							+ live.getPlaybillDataProvider().getCurrentTime().begin);
				} catch (Exception e) {
					data.put("begin", "");
				}
				data.put("time_len", (mParams.video_time_length / 1000) + "");

				disp.dispatchEvent(device, new PushEvent(data),
						null);
				mDevicePop.currentDevice = device;
				MultiscreenManager.getInstance(getContext()).setCurrentDevice(device);
				// Request code 1 marks this launch in the activity result.
				MultiscreenActivity.forwardForResult((Activity) getContext(), 1);
			}
		}
	};

	/**
	 * Whole days by integer division that truncates toward zero: 2.9 days gives 2, and a later
	 * fromDate gives a negative count. A null date gives -1, which passes the three-day check
	 * above.
	 */
	public int getIntervalDays(Date fromDate, Date toDate) {
		if(fromDate == null || toDate == null)
			return -1;
		return (int)((toDate.getTime() - fromDate.getTime()) / 86400000);
	}

	/**
	 * True from the first horizontal seek move until up or cancel, so start and stop tracking each
	 * run once per gesture.
	 */
	private boolean isTrackingTouch;
	/**
	 * Pixel distances a move must exceed before it counts as a horizontal seek or a vertical
	 * volume swipe.
	 */
	private static final int THRESHOLD_X = 50;
	private static final int THRESHOLD_Y = 30;
	private PointF lastPoint = new PointF();
	/**
	 * Reset to false on down and on up; while false, each handled move also sends the base handler
	 * a cancel event.
	 */
	private boolean isSeedCancel = false;
	/**
	 * The hundred-pixel band of vertical offset where volume last changed; it is reset to 0 on
	 * each down.
	 */
	private int volumeBand = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastPoint.set(event.getX(), event.getY());
				isTrackingTouch = false;
				isSeedCancel = false;
				volumeBand = 0;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isTrackingTouch) {
					mTouchSeekTipsChk.setVisibility(View.GONE);
					onStopTrackingTouch(mSeekerBar);
				}
				isSeedCancel = false;
				isTrackingTouch = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int xAxis = (int) (event.getX() - lastPoint.x);
				int yAxis = (int) (event.getY() - lastPoint.y);
				int xAxisAbs = Math.abs(xAxis);
				int yAxisAbs = Math.abs(yAxis);
				// Live always takes this branch, so live never seeks. Other types seek only when
				// the horizontal offset is larger and over 50 px.
				if (mParams.video_type == VideoParams.TYPE_LIVE || yAxisAbs >= xAxisAbs ||
						xAxisAbs <= THRESHOLD_X) {
					// Vertical swipe adjusts the volume
					if (yAxisAbs > xAxisAbs && yAxisAbs > THRESHOLD_Y) {
						int progress = this.mVoiceController.getProgress();
						// lastPoint does not move during a vertical swipe, so yAxis is the total
						// offset since down. Example: moving up 100 px reaches band 1, and the
						// volume becomes progress - (-100/100), one step higher. Each new band
						// changes it by one step only.
						if (Math.abs(yAxis/100) != this.volumeBand) {
							this.mOnVoiceChangedListener.onVoiceChanged(progress - yAxis / yAxisAbs);
							this.volumeBand = Math.abs(yAxis / 100);
						}
						if (isSeedCancel == false) {
							long now = SystemClock.uptimeMillis();
							// The event is replaced, so the final super call also receives the
							// cancel instead of the move.
							event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 0);
							super.onTouchEvent(event);
						}
					}
					break;
				}
				// Horizontal swipe seeks by one second per move step
				if (!isTrackingTouch) {
					this.onStartTrackingTouch(this.mSeekerBar);
				}
				isTrackingTouch = true;
				mTouchSeekTipsChk.setVisibility(View.VISIBLE);
				mTouchSeekTipsChk.setChecked(xAxis>0);
				// xAxis / xAxisAbs is ±1, so each step moves 1000 ms whatever the distance.
				// Example: at 60000 a 70 px right swipe gives 61000. Because lastPoint is reset
				// just below, the next step needs another 50 px. An out-of-range value is still
				// set, but the label keeps its last text.
				int progress = mSeekerBar.getProgress() + xAxis / xAxisAbs * 1000;
				if (progress >= 0 && progress <= getDuration()) {
					mTouchSeekTipsChk.setText(BaseUtils.generateTime(progress) + "/" + BaseUtils.generateTime(getDuration()));
				}
				mSeekerBar.setProgress(progress);
				this.onProgressChanged(mSeekerBar, progress, true);
				lastPoint.set(event.getX(), event.getY());
				if (isSeedCancel == false) {
					long now = SystemClock.uptimeMillis();
					event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 0);
					super.onTouchEvent(event);
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
