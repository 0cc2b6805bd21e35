/*
 * Static lookups on the device's TelephonyManager: line number, a carrier name chosen from the
 * subscriber ID prefix, and device ID. Each method first checks hasIccCard and returns an empty
 * string when no card is present. The line number and device ID are then returned as the platform
 * gives them.
 */
package org.obdezo.agility.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SIMCardHelper {

    private SIMCardHelper() {
        // ignore
    }

    /**
     * 获得手机号码
     */
    public static String getNativePhoneNumber(Context context) {
        String nativePhoneNumber = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!telephonyManager.hasIccCard()) {
            return nativePhoneNumber;
        }
        nativePhoneNumber = telephonyManager.getLine1Number();
        return nativePhoneNumber;
    }

    /**
     * 获得运营商的名字（中国移动、中国联通、中国电信），未知运营商返回null
     */
    public static String getProvidersName(Context context) {
        String providersName = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!telephonyManager.hasIccCard()) {
            return providersName;
        }
        // Past this point an unreadable IMSI or an unmatched prefix yields null, unlike the empty
        // string returned when there is no card.
        providersName = null;
        String IMSI = telephonyManager.getSubscriberId();
        // A SIM that is not ready yet has no IMSI: its carrier is unknown.
        if (IMSI == null) {
            return providersName;
        }

        // Four prefixes map to three carrier strings; the first two share one name.
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            providersName = "中国移动";
        } else if (IMSI.startsWith("46001")) {
            providersName = "中国联通";
        } else if (IMSI.startsWith("46003")) {
            providersName = "中国电信";
        }
        return providersName;
    }

    /**
     * 获得手机的IMEI码，终端唯一号
     */
    public static String getIMEI(Context context) {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!tm.hasIccCard()) {
            return imei;
        }
        imei = tm.getDeviceId();
        return imei;
    }
}
