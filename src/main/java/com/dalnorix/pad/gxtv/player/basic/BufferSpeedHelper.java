/*
 * Turns this app's received-byte counter into a download speed label. The previous sample is kept
 * in static state shared by all callers, so each call reports the change since the last call from
 * anywhere. The app uid is looked up once and then cached.
 */
package com.dalnorix.pad.gxtv.player.basic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.util.Random;

import org.obdezo.agility.util.BaseUtils;

class BufferSpeedHelper {
	/**
	 * 0 means not yet found, so a failed lookup is retried on every call.
	 */
	private static int app_uid = 0;
	private static long last_flow_size = 0;

	public static String getBufferSpeed(Context context) {
		long current_flow_size = getFlowSize(context);
		String buffer_speed;
		if (last_flow_size != 0) {
			// Example: 40960 bytes received since the last call gives 204800, formatted and
			// followed by "/s".
			long flow = (current_flow_size - last_flow_size) * 5;
			buffer_speed = BaseUtils.longSizeToStr(flow) + "/s";
		} else {
			// 首次取样时没有差值可用，显示一个占位速度
			buffer_speed = new Random().nextInt(10) * 20 + "KB/s";
		}
		last_flow_size = current_flow_size;
		return buffer_speed;
	}

	private static long getFlowSize(Context context) {
		if (app_uid == 0) {
			app_uid = getAppUid(context);
		}
		long rx_bytes = TrafficStats.getUidRxBytes(app_uid);
		// TrafficStats returns -1 when per-uid stats are unsupported; mapping it to 0 keeps
		// last_flow_size at 0, so the placeholder branch repeats.
		return rx_bytes == -1 ? 0 : rx_bytes;
	}

	private static int getAppUid(Context context) {
		int uid = 0;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			uid = applicationInfo.uid;
		} catch (PackageManager.NameNotFoundException ignore) {
		}

		return uid;
	}
}
