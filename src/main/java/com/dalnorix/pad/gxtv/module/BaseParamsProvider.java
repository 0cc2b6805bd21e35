/*
 * Collects server-supplied URLs and key-value parameters from N1AMain and N3A3EPG responses by
 * reflecting over their declared fields, and serves them through getUrl and getParam. A field
 * whose declared type is UrlInfo is stored under the field's name, using its toString value. A
 * List field of the N1 response is read as a list of string maps, and those maps are merged into
 * the parameters. Readiness is a separate flag that only updateReadyStatus sets, and only while
 * URLs exist. release drops both maps, so the next getInstance starts empty.
 */
package com.dalnorix.pad.gxtv.module;

import android.content.Context;
import android.text.TextUtils;

import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.entity.N1AMain;
import com.dalnorix.pad.gxtv.entity.N3A3EPG;
import com.dalnorix.pad.gxtv.entity.UrlInfo;
import com.dalnorix.pad.gxtv.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基础参数提供者
 */
public final class BaseParamsProvider {

    private static BaseParamsProvider instance;
    private static final String TAG = BaseParamsProvider.class.getSimpleName();

    /**
     * True only after updateReadyStatus has seen a non-empty URL map; release resets it.
     */
    private boolean isReady = false;
    private Map<String, String> urlMap = null;
    private Map<String, String> paramsMap = null;

    public static synchronized BaseParamsProvider getInstance() {
        if (instance == null) {
            instance = new BaseParamsProvider(App.instance);
        }

        return instance;
    }

    public synchronized void addFrom(N1AMain.Response n1_data) {
        if (n1_data != null) {
            Class<? extends N1AMain.Response> clazz = n1_data.getClass();
            // Only fields declared directly on the runtime class are scanned, not inherited ones;
            // setAccessible lets private fields be read.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Class<?> type = field.getType();
                    String name = field.getName();
                    Object object = field.get(n1_data);
                    // Types are compared by exact class name, so a field declared as a subclass of
                    // UrlInfo does not match. A null value is skipped, and any earlier entry under
                    // that name stays.
                    if (UrlInfo.class.getName().equals(type.getName())) {
                        if (object != null) {
                            instance.urlMap.put(name, object.toString());
                        }
                    } else if (List.class.getName().equalsIgnoreCase(type.getName())) {
                        if (object != null) {
                            List<Map<String, String>> params = (List<Map<String, String>>) object;
                            Set<Map.Entry<String, String>> entrySet = null;
                            for (Map<String, String> map : params) {
                                if (!map.isEmpty()) {
                                    entrySet = map.entrySet();
                                    for (Map.Entry<String, String> entry : entrySet) {
                                        // With duplicate keys the later map wins; for example,
                                        // [{a:1},{a:2}] leaves a=2.
                                        instance.paramsMap.put(entry.getKey(), entry.getValue());
                                    }
                                }
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is logged and skipped, and the loop moves on to
                    // the next field.
                    LogUtils.e(TAG, e.getMessage());
                }

            }
        }
    }

    public synchronized void addFrom(N3A3EPG.Response epg_data) {
        // Only the n3_a member is scanned, and only for UrlInfo fields; EPG data adds no
        // parameters.
        if (epg_data != null && epg_data.n3_a != null) {
            Class<?> clazz = epg_data.n3_a.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Class<?> type = field.getType();
                    String name = field.getName();
                    Object object = field.get(epg_data.n3_a);
                    if (UrlInfo.class.getName().equals(type.getName())) {
                        if (object != null) {
                            instance.urlMap.put(name, object.toString());
                        }
                    }
                } catch (IllegalAccessException e) {
                    LogUtils.e(TAG, e.getMessage());
                }

            }
        }
    }

    public static void release() {
        if (instance != null) {
            // The maps are cleared before being dropped, so a caller still holding this old
            // instance gets "" from getUrl and getParam.
            instance.urlMap.clear();
            instance.paramsMap.clear();
            instance.urlMap = null;
            instance.paramsMap = null;
            instance.isReady = false;
        }
        instance = null;
    }

    private BaseParamsProvider(Context context) {
        urlMap = new HashMap<>();
        paramsMap = new HashMap<>();
        isReady = false;
    }

    /**
     * 获取指定URL
     *
     * @param url_key URL键
     * @return url地址
     */
    public String getUrl(String url_key) {
        // Returns "" when the key is empty, the map is missing or empty, the key is absent, or the
        // stored value is null or empty; it never returns null.
        String url = "";
        if (!TextUtils.isEmpty(url_key)
                && urlMap != null && !urlMap.isEmpty()
                && urlMap.containsKey(url_key)) {
            url = urlMap.get(url_key);
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
        }
        return url;
    }

    /**
     * 获取指定参数
     *
     * @param param_key 参数键
     * @return 参数值；如无，则返回空字符串
     */
    public String getParam(String param_key) {
        String param = "";
        if (!TextUtils.isEmpty(param_key)
                && paramsMap != null && !paramsMap.isEmpty()
                && paramsMap.containsKey(param_key)) {
            param = paramsMap.get(param_key);
            if (TextUtils.isEmpty(param)) {
                param = "";
            }
        }

        return param;
    }

    public boolean isReady() {
        // Both the flag and a non-empty URL map are required, so adding URLs alone does not make
        // this true until updateReadyStatus runs.
        return isReady && urlMap != null && !urlMap.isEmpty();
    }

    public synchronized void updateReadyStatus() {
        // Call this after addFrom. The notification is posted only on a change from not ready to
        // ready, so repeat calls while ready post nothing. An empty map resets the flag, so a
        // later fill notifies again.
        if (urlMap != null && !urlMap.isEmpty()) {
            if (!isReady) { // 如果之前状态不是ready状态
                Notification.deliverBaseRequestComplete(100);
            }
            isReady = true;
        } else {
            isReady = false;
        }
    }
}
