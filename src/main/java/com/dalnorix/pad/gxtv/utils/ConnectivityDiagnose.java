/*
 * Probes an HTTP URL on its own thread until it answers or the retries run out, then reports once
 * to an OnConnectivityListener. whileDiagnose stores the listener and starts a thread on run,
 * which repeats httpConnect with interval pauses between tries. retryNum is shared by run, which
 * decrements it, and by stop, which overwrites it. Its final value picks onSuccess or onError, and
 * the callback runs on that worker thread.
 */
package com.dalnorix.pad.gxtv.utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 连通性诊断
 */
public final class ConnectivityDiagnose implements Runnable {

    private static final String TAG = ConnectivityDiagnose.class.getSimpleName();

    private long interval = 5000;
    private String targetUrl = null;
    private volatile int retryNum = 1;
    private int timeOut = 5000;
    private OnConnectivityListener listener = null;

    public ConnectivityDiagnose(String target_http){
        this(target_http, 1, 5000);
    }

    public ConnectivityDiagnose(String target_http, int retryNum, int timeOut){
        this.targetUrl = target_http;
        this.retryNum = retryNum;
        this.interval = 5000;
        this.timeOut = timeOut;
    }

    public void run() {
        // With retryNum 3 every probe failing goes 2, sleep, 1, sleep, 0, break, onError: three
        // requests at most and two pauses, while any success ends the loop with retryNum still
        // above zero.
        while(!httpConnect()) {
            synchronized (this) {
                -- this.retryNum;
            }
            LogUtils.d(TAG, "diagnose("+getTag()+") retryNum = "+retryNum);
            if(this.retryNum <= 0) {
                break;
            }

            try {
                Thread.sleep(this.interval);
            } catch (InterruptedException e) {
            }
        }

        if(this.listener != null) {
            // After stop, retryNum is at most -1 even if the next probe succeeds, so onError is
            // reported; a retryNum of 0 at construction also always ends in onError.
            if(this.retryNum > 0) {
                this.listener.onSuccess();
            } else {
                this.listener.onError();
            }
        }
    }

    public void whileDiagnose(OnConnectivityListener l) {
        this.listener = l;
        Thread t = new Thread(this);
        t.start();
    }

    public synchronized void stop() {
        // run sees this only at its next check, so a thread that is sleeping finishes the pause
        // and makes one more probe.
        this.retryNum = -1;
    }

    /**
     * 网络连接诊断
     */
    private boolean httpConnect(){
        HttpURLConnection connection = null;
        boolean reachable = false;
        try {
            LogUtils.d(TAG, "diagnose("+getTag()+") http = " + this.targetUrl);

            URL url = new URL(this.targetUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(this.timeOut);
            connection.setReadTimeout(this.timeOut);
            connection.connect();
            int status_code = connection.getResponseCode();
            // A 401 still means the server answered, so it counts as reachable.
            if(status_code == 200 || status_code == 401) {
                reachable = true;
            } else {
                reachable = false;
            }
        } catch (Exception e) {
            reachable = false;
            LogUtils.e(TAG, "diagnose("+getTag()+") error = "+e.getMessage());
        } finally {
            if(connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
        LogUtils.d(TAG, "diagnose("+getTag()+") http = " + reachable);
        return reachable;
    }

    private String getTag() {
        String tag = this.toString();
        // The default Object.toString gives the class name, '@' and a hex hash; removing the name
        // leaves '@' plus the hash, which tells instances apart in the logs.
        return tag.replace(this.getClass().getName(), "");
    }

    public interface OnConnectivityListener {
        public void onSuccess();

        public void onError();
    }
}
