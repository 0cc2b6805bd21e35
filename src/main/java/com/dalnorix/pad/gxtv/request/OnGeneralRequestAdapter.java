/*
 * Provides a default request listener. It logs the raw response, parses it with Gson into the type
 * argument given where the subclass extends this class, and returns the parsed value unchanged.
 */
package com.dalnorix.pad.gxtv.request;

import com.google.gson.Gson;
import com.dalnorix.pad.gxtv.utils.LogUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class OnGeneralRequestAdapter<T> implements OnRequestListener<T> {

    @Override
    public String onResponse(String result) {
        LogUtils.d("RequestManager", result);
        return result;
    }

    @Override
    public T onParse(String response) throws Exception {
        return (T)new Gson().fromJson(response, getGenericClass());
    }

    @Override
    public T onParseEnd(T response) {
        return response;
    }

    /**
     * 只有采用封装的RequestListener接口的回调方法才有效， 在此方法参数里才能正确的获取泛型的实际类型
     */
    protected final Class getGenericClass() {
        // Needs the subclass to extend this class directly with a concrete type. For example, new
        // OnGeneralRequestAdapter<N1AMain.Response>() {} resolves to N1AMain.Response.
        // OnEPGRequestAdapter overrides onParse, so its subclasses never call this.
        Type genType = this.getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        return (Class<T>) params[0];
    }
}
