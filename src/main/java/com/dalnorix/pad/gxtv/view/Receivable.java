/*
 * Contract for objects that take app-wide events and forwarded activity results. onReceive gets
 * one of the TYPE codes, grouped by hundreds: 1xx for base URL state, 2xx for network kind, 3xx
 * for user data changes, with TYPE_UNKNOWN as -1.
 */
package com.dalnorix.pad.gxtv.view;

import android.content.Intent;

public interface Receivable {
    public static final int TYPE_UNKNOWN = -1;

    public static final int TYPE_BASE_URL_SUCCESS = 100;
    public static final int TYPE_BASE_URL_ERROR = 101;
    public static final int TYPE_BASE_URL_LOADING = 102;

    public static final int TYPE_NETWORK_NONE = 200;
    public static final int TYPE_NETWORK_3G = 201;
    public static final int TYPE_NETWORK_WIFI = 203;

    public static final int TYPE_USER_CHANGED = 300;
    public static final int TYPE_USER_INFO_CHANGED = 301;
    public static final int TYPE_COLLECTS_CHANGED = 302;
    public static final int TYPE_RECORDS_CHANGED = 303;

    void onReceive(int type);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
