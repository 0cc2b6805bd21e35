/*
 * Contract the controller uses to fetch a playable uri and video details asynchronously. Responses
 * arrive as untyped data through OnRequestListener, and analyzeVideoUri turns uri data into a
 * VideoUri for a given episode and media index.
 */
package com.dalnorix.pad.gxtv.player.basic;

import android.net.Uri;

public interface IPlayerAPIRequest {
	void getUriByParams(VideoParams params, OnRequestListener listener);

	VideoUri analyzeVideoUri(Object data, int episodeIndex, int mediaIndex);

	class VideoUri {
		public Uri uri;
		/**
		 * The controller passes this through to onVideoUriComplete unchanged.
		 */
		public int state;
		public String reason;

		public VideoUri(Uri uri, int state, String reason) {
			this.uri = uri;
			this.state = state;
			this.reason = reason;
		}
	}

	void getVideoInfoByParams(VideoParams params, OnRequestListener listener);

	void addPlayRecordByParams(VideoParams params, OnRequestListener listener);

	interface OnRequestListener {
		void onResponse(Object data);
	}
}
