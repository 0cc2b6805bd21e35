/*
 * Base activity that turns app-wide broadcasts into integer update codes and hands them to the
 * subclass through onPageUpdate. A single receiver is registered for six actions in onCreate and
 * unregistered in onDestroy. A page-update broadcast carries its own code in an extra, and every
 * other action maps to a fixed Receivable constant. Subclasses that override onCreate or onDestroy
 * must call super so that registration and unregistration stay paired.
 */
package com.dalnorix.pad.gxtv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalnorix.pad.gxtv.module.Notification;
import com.dalnorix.pad.gxtv.view.Receivable;

public abstract class AbsReceiverActivity extends Activity {
    /**
     * Called from the receiver's onReceive, which runs on the main thread for a receiver
     * registered this way, with one Receivable type code per broadcast.
     */
    protected abstract void onPageUpdate(int what);
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action carries its code in the VALUE_UPDATE_TYPE extra; if the extra is
            // missing the subclass gets TYPE_UNKNOWN.
            if (action.equals(Notification.ACTION_PAGE_UPDATE)) {
                onPageUpdate(intent.getIntExtra(Notification.VALUE_UPDATE_TYPE, Receivable.TYPE_UNKNOWN));
                return;
            }
            // other broadcasts are mapped to fixed update types
            if (action.equals(Notification.ACTION_USER_CHANGED)){
                onPageUpdate(Receivable.TYPE_USER_CHANGED);
            } else if (action.equals(Notification.ACTION_USER_INFO_CHANGED)) {
                onPageUpdate(Receivable.TYPE_USER_INFO_CHANGED);
            } else if (action.equals(Notification.ACTION_COLLECTS_CHANGED)){
                onPageUpdate(Receivable.TYPE_COLLECTS_CHANGED);
            } else if (action.equals(Notification.ACTION_RECORDS_CHANGED)){
                onPageUpdate(Receivable.TYPE_RECORDS_CHANGED);
            } else if (action.equals(Notification.ACTION_BASE_URL_LOADING)) {
                onPageUpdate(Receivable.TYPE_BASE_URL_LOADING);
            } else {
                // Every action in the filter has a branch above, so this is reached only if an
                // action is added to the filter without a matching branch.
                onPageUpdate(Receivable.TYPE_UNKNOWN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Notification.ACTION_PAGE_UPDATE);
        intentFilter.addAction(Notification.ACTION_USER_CHANGED);
        intentFilter.addAction(Notification.ACTION_COLLECTS_CHANGED);
        intentFilter.addAction(Notification.ACTION_RECORDS_CHANGED);
        intentFilter.addAction(Notification.ACTION_BASE_URL_LOADING);
        intentFilter.addAction(Notification.ACTION_USER_INFO_CHANGED);
        // Registered once per instance; onDestroy unregisters the same object, so a subclass that
        // skips either super call leaks the receiver or fails to unregister it.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
