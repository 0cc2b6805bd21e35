/*
 * Builds a share message for the video being watched and opens the share dialog with the launcher
 * icon through UMShareHelper. The same helper also receives activity results and dismiss calls.
 * The helper is created from the activity in the constructor, so an instance belongs to that one
 * activity.
 */
package com.dalnorix.pad.gxtv.view.controller;

import android.app.Activity;
import android.content.Intent;

import com.dalnorix.library.um.UMShareHelper;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.player.basic.N3AA_PlayBill;
import com.dalnorix.pad.gxtv.player.basic.VideoParams;

public class VideoShareController {
	
	private UMShareHelper umShareHelper;
	
	public VideoShareController(Activity activity) {
		umShareHelper = new UMShareHelper(activity);
	}
	
	/**
	 * omitUrl is always false here, so the shared text always ends with the download-address
	 * sentence.
	 */
	public void doShare(VideoParams params) {
		umShareHelper.showShareDialog(
				R.mipmap.ic_launcher, 
				getShareText(params, false));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		umShareHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void dismiss() {
		umShareHelper.dismiss();
	}

	/**
	 * Joins a fixed opening, the video name, an optional bracketed programme title and a closing
	 * sentence, then the address sentence unless omitUrl is true.
	 */
	private String getShareText(VideoParams params, boolean omitUrl) {
		String filmName = params.video_name;
		StringBuffer builder = new StringBuffer();
		
		String play_name = "";
		// A programme title is added only for playback videos whose schedule has a day at
		// current_live_bill_date_index. In every other case play_name stays empty and nothing goes
		// between the name and the closing.
		if (params.video_type == VideoParams.TYPE_PLAYBACK
				&& params.live_bill != null 
				&& (params.current_live_bill_date_index < params.live_bill.day.size())) {
			final N3AA_PlayBill.Day currentDay = params.live_bill.day.get(params.current_live_bill_date_index);
			play_name = "(" + currentDay.item.get(params.current_live_bill_time_index).text + ")";
		}
		final String shareHead = "我正在使用HiTV Pad客户端观看 ";
		final String shareBody = "，马上下载HiTV Pad客户端，把电视装进口袋！一起分享好看的节目";
		final String shareUrl = "，下载地址：http://www.tv-download.example/pad/";
		if (omitUrl) {
			builder.append(shareHead).append(filmName).append(play_name).append(shareBody);
		} else {
			builder.append(shareHead).append(filmName).append(play_name).append(shareBody).append(shareUrl);
		}
		return builder.toString();
	}
}
