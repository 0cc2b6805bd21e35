/*
 * Sends APIParams requests as HTTP GETs through a lazily created singleton. The first getInstance
 * call initialises RequestManager with the application context. For each request, a response runs
 * through the params' onResponse, onParse, onParseEnd and then onSuccess hooks. Network failures
 * and parse exceptions both go to onError. Each request carries its params' tag, so cancel(tag)
 * can drop it.
 */
package com.dalnorix.pad.gxtv.request;

import android.content.Context;

import com.dalnorix.pad.gxtv.App;

import org.obdezo.agility.net.Request;
import org.obdezo.agility.net.RequestManager;

public final class APIManager {

    private static APIManager manager = null;

    /**
     * Synchronized so that concurrent first calls still build only one instance and initialise
     * RequestManager only once.
     */
    public static synchronized APIManager getInstance() {
        if (manager == null) {
            manager = new APIManager(App.instance);
        }
        return manager;
    }

    private APIManager(Context context) {
        RequestManager.init(context);
        RequestManager.debug = true;
    }

    public void cancel(String tag) {
        RequestManager.cancel(tag);
    }

    public void doRequest(APIParams... api) {
        // A null array is ignored. An empty array falls through to the loop, which sends nothing.
        if (api == null)
            return;
        if (api.length == 1) {
            execute(api[0]);
        } else {
            // Several params are issued one by one in array order, each with its own callbacks.
            // Nothing combines their results.
            execute(api);
        }
    }

    private void execute(final APIParams api) {
        Request request = new Request(api.getBaseUrl());
        request.setTag(api.getTag());
        request.addParam(api.getParamsMap());
        RequestManager.doGet(request, new RequestManager.OnRequestListener<String>() {

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                api.onError(e);
            }

            @Override
            public void onSuccess(String s) {
                String rawData = api.onResponse(s);
                Object data = null;
                try {
                    data = api.onParse(rawData);
                    data = api.onParseEnd(data);
                } catch (Exception e) {
                    // A parse failure is routed to the same onError as a network error, then
                    // returns, so the listener gets either onSuccess or onError, never both.
                    onError(e);
                    return;
                }
                api.onSuccess(data);
            }
        });
    }

    private void execute(APIParams... apis) {
        for (APIParams api : apis) {
            execute(api);
        }
    }
}
