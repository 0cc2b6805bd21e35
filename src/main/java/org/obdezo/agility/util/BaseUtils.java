package org.obdezo.agility.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.util.SparseArray;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Locale;

public final class BaseUtils {

    private BaseUtils() {
    }

    /** The app's versionName, "" when it cannot be read. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Finds a child of a list row once and keeps it in a SparseArray in the row's tag. When the tag
     * already holds something else, the child is looked up each time and the tag stays.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewByHolder(View row, int id) {
        Object tag = row.getTag();
        if (tag != null && !(tag instanceof SparseArray)) {
            return (T) row.findViewById(id);
        }
        SparseArray<View> holder = (SparseArray<View>) tag;
        if (holder == null) {
            holder = new SparseArray<View>();
            row.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = row.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }

    /** Reads whole numbers also when written as decimals ("120.0"); def for anything else. */
    public static int string2Int(String value, int def) {
        try {
            return new BigDecimal(value).intValue();
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A copy made by serializing; null when the object cannot be serialized. */
    @SuppressWarnings("unchecked")
    public static <T> T deepClone(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** The Wi-Fi MAC address, "" when there is none. */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** mm:ss, or HH:mm:ss from one hour on. */
    public static String generateTime(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** e.g. 512B, 195KB, 1.2MB, 2.0GB. */
    public static String longSizeToStr(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return bytes / 1024 + "KB";
        }
        if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fGB", bytes / (1024f * 1024 * 1024));
    }
}
