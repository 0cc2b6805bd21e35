/*
 * Sends app-wide broadcasts announcing changes, each action string prefixed with the package name
 * from App.instance. The constants are computed when the class loads, so App.instance must already
 * be set when this class is first used. Two senders attach an int extra under the VALUE_ keys,
 * which receivers read back with the same keys.
 */
package com.dalnorix.pad.gxtv.module;

import android.content.Intent;

import com.dalnorix.pad.gxtv.App;

public final class Notification {
    /**
     * The package prefix keeps these actions distinct from those of other apps.
     */
    public static final String ACTION_USER_CHANGED = App.instance.getPackageName() + ".ACTION_USER_CHANGED";
    public static final String ACTION_COLLECTS_CHANGED = App.instance.getPackageName() + ".ACTION_COLLECTS_CHANGED";
    public static final String ACTION_RECORDS_CHANGED = App.instance.getPackageName() + ".ACTION_RECORDS_CHANGED";
    public static final String ACTION_EPISODE_CHANGED = App.instance.getPackageName() + ".ACTION_EPISODE_CHANGED";
    public static final String ACTION_BASE_URL_LOADING = App.instance.getPackageName() + ".ACTION_BASE_URL_LOADING";
    public static final String ACTION_USER_INFO_CHANGED = App.instance.getPackageName() + ".ACTION_USER_INFO_CHANGED";
    public static final String ACTION_PAGE_UPDATE = App.instance.getPackageName() + ".ACTION_PAGE_UPDATE";

    public static final String VALUE_UPDATE_TYPE = "value_type";
    public static final String VALUE_EPISODE_INDEX = "value_episode_index";

    /**
     * Each deliver method builds a new intent and sends it through the application context to
     * every receiver registered for that action.
     */
    public static void deliverUserChanged() {
        Intent intent = new Intent(ACTION_USER_CHANGED);
        App.instance.sendBroadcast(intent);
    }

    public static void deliverCollectsChanged() {
        Intent intent = new Intent(ACTION_COLLECTS_CHANGED);
        App.instance.sendBroadcast(intent);
    }

    public static void deliverRecordsChanged() {
        Intent intent = new Intent(ACTION_RECORDS_CHANGED);
        App.instance.sendBroadcast(intent);
    }

    /**
     * Sends ACTION_PAGE_UPDATE, not a separate completion action, with the type under
     * VALUE_UPDATE_TYPE.
     */
    public static void deliverBaseRequestComplete(int type) {
        Intent intent = new Intent(ACTION_PAGE_UPDATE);
        intent.putExtra(VALUE_UPDATE_TYPE, type);
        App.instance.sendBroadcast(intent);
    }

    public static void deliverBaseUrlLoading() {
        Intent intent = new Intent(ACTION_BASE_URL_LOADING);
        App.instance.sendBroadcast(intent);
    }

    public static void deliverUserInfoChanged() {
        Intent intent = new Intent(ACTION_USER_INFO_CHANGED);
        App.instance.sendBroadcast(intent);
    }

    /**
     * The episode index travels under VALUE_EPISODE_INDEX.
     */
    public static void deliverEpisodeChanged(int episode_index) {
        Intent intent = new Intent(ACTION_EPISODE_CHANGED);
        intent.putExtra(VALUE_EPISODE_INDEX, episode_index);
        App.instance.sendBroadcast(intent);
    }
}
