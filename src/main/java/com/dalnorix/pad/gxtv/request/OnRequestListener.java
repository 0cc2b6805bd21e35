/*
 * Lists the callbacks for one request in the order APIManager drives them: filter the raw text,
 * parse it, post-process it, then either success or error.
 */
package com.dalnorix.pad.gxtv.request;

public interface OnRequestListener<T> {

    public String onResponse(String result);

    public T onParse(String response) throws Exception;

    public T onParseEnd(T response);

    public void onSuccess(T response);

    public void onError(Exception exception);
}
