/*
 * Runs HTTP GET requests on one shared volley queue, which init must create before any doGet or
 * cancel call, since both use the queue without a null check. Both doGet forms go to add. add can
 * first cancel pending requests for the same URL, then wraps the request in a GetRequest with the
 * caller's tag and queues it without caching. GetRequest.parseNetworkResponse turns the bytes into
 * a String or the parser's result on volley's worker thread. deliverResponse or the error listener
 * then hands the outcome to the OnRequestListener.
 */
package org.obdezo.agility.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import org.obdezo.agility.net.parser.IResponseParser;

/**
 * Runs GET requests on volley's queue. Callbacks always come on the main thread; after cancel(tag)
 * the requests of that tag call back no more.
 */
public final class RequestManager {

    private static final String TAG = "RequestManager";

    /** Logs each URL and answer. */
    public static boolean debug = false;

    /**
     * Shared by every call; null until init runs.
     */
    private static RequestQueue queue;

    private RequestManager() {
    }

    /**
     * synchronized so two first callers still build only one queue; the application context keeps
     * the long-lived queue from referring to an activity.
     */
    public static synchronized void init(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * Cancels the requests added with this tag, as set from Request.getTag in add.
     */
    public static void cancel(String tag) {
        queue.cancelAll(tag);
    }

    /** The body comes as a String, decoded as UTF-8 when the answer names no charset. */
    public static void doGet(Request request, OnRequestListener<String> listener) {
        add(request, null, listener);
    }

    /** The body goes to the parser as bytes; its result comes to the listener. */
    public static <T> void doGet(Request request, IResponseParser<T> parser, OnRequestListener<T> listener) {
        add(request, parser, listener);
    }

    private static <T> void add(Request request, final IResponseParser<T> parser,
            final OnRequestListener<T> listener) {
        final String url = request.getUrl();
        // Keep-single drops any queued request with exactly the same URL string, so only the
        // newest one for that URL calls back.
        if (request.isKeepSingle()) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> other) {
                    return url.equals(other.getUrl());
                }
            });
        }
        if (debug) {
            Log.d(TAG, "GET " + url);
        }
        // A null parser makes the response a String decoded from the body.
        GetRequest<T> get = new GetRequest<T>(url, parser, listener);
        get.setTag(request.getTag());
        // With caching off each call goes to the network; the cache headers parsed later are only
        // attached to the Response.
        get.setShouldCache(false);
        queue.add(get);
    }

    public interface OnRequestListener<T> {
        void onSuccess(T result);

        void onError(Exception exception);
    }

    /**
     * Parses on volley's worker thread; deliverResponse and the error listener run where volley
     * delivers, which the class comment gives as the main thread.
     */
    private static final class GetRequest<T> extends com.android.volley.Request<T> {
        private final IResponseParser<T> parser;
        private final OnRequestListener<T> listener;

        GetRequest(String url, IResponseParser<T> parser, final OnRequestListener<T> listener) {
            super(Method.GET, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (debug) {
                        Log.d(TAG, "error " + error);
                    }
                    // Any VolleyError, including a ParseError built in parseNetworkResponse,
                    // reaches the listener as its Exception.
                    listener.onError(error);
                }
            });
            this.parser = parser;
            this.listener = listener;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                T result;
                // Only the String doGet passes a null parser, so T is String here and the
                // unchecked cast holds.
                if (parser == null) {
                    // A Content-Type of "text/plain; charset=ISO-8859-1" decodes with ISO-8859-1;
                    // with no charset named, UTF-8 is used.
                    String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
                    result = (T) new String(response.data, charset);
                    if (debug) {
                        Log.d(TAG, getUrl() + " -> " + result);
                    }
                } else {
                    // parse keeps its result inside the parser and getResult reads it back, so the
                    // parser holds per-request state.
                    parser.parse(response.data);
                    result = parser.getResult();
                    if (debug) {
                        Log.d(TAG, getUrl() + " -> " + response.data.length + " bytes");
                    }
                }
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any failure in decoding or parsing becomes a ParseError, so the listener gets
                // onError instead of onSuccess.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            listener.onSuccess(response);
        }
    }
}
