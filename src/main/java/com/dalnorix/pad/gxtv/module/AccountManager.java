/*
 * Keeps the logged-in user as a lazily created singleton, restores it from preferences on first
 * access and writes it back whenever it changes. Login and logout both go through setUser, which
 * stores the user, mirrors it to preferences, posts a user-changed notification and asks the
 * collect and record managers to resync. A null user means logged out. Logout also empties the
 * local collect and record lists.
 */
package com.dalnorix.pad.gxtv.module;

import android.content.Context;
import android.text.TextUtils;

import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.entity.UserInfo;
import com.dalnorix.pad.gxtv.persistent.IPersistent;
import com.dalnorix.pad.gxtv.persistent.PreferencesHelper;

import org.obdezo.agility.util.BaseUtils;

/**
 * 账户管理器类
 */
public final class AccountManager {

    /**
     * Preference keys for the four user fields; the constructor reads the same four keys that
     * syncUserInfo2Native writes or removes.
     */
    private static final String TAG_USER_ID = "user_id";
    private static final String TAG_USER_NAME = "user_name";
    private static final String TAG_USER_TOKEN = "user_token";
    private static final String TAG_USER_EXPIRES_IN = "user_expires_in";

    private static AccountManager instance = null;
    /**
     * Null means no user is logged in; isUserLogined checks only this field.
     */
    private UserInfo mUserInfo;

    /**
     * 获取实例
     *
     * @return 账户管理器对象
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager(App.instance);
        }
        return instance;
    }

    /**
     * 释放对象
     */
    public static void release() {
        if (instance != null) {
            // Preferences are not touched here, so the next getInstance builds a new object that
            // restores the same user again.
            instance.mUserInfo = null;
            instance = null;
        }
    }

    /**
     * 私有构造函数
     * 使用单例模式
     *
     * @param context
     */
    private AccountManager(Context context) {
        // A user is restored only when a non-empty id is stored; name, token and expiry are read
        // only in that case.
        String user_id = PreferencesHelper.getInstance().getString(TAG_USER_ID);
        if (!TextUtils.isEmpty(user_id)) {
            mUserInfo = new UserInfo(user_id);
            mUserInfo.user_name = PreferencesHelper.getInstance().getString(TAG_USER_NAME);
            mUserInfo.token = PreferencesHelper.getInstance().getString(TAG_USER_TOKEN);
            mUserInfo.expires_in = PreferencesHelper.getInstance().getString(TAG_USER_EXPIRES_IN);
        }
    }

    /**
     * 设置用户登录信息
     * 当用户信息对象为空的时候，表示用户注销
     *
     * @param userInfo 当前要设置的用户信息对象
     */
    public void userLogin(UserInfo userInfo) {
        if (userInfo == null) {
            userLogout();
            return;
        }
        setUser(userInfo);
    }

    public void userLogout() {
        setUser(null);
        // These clears run after setUser(null) has already started the sync requests.
        CollectManager.getInstance().clearAll();
        RecordManager.getInstance().clearAll();
    }

    /**
     * 用户是否已登录
     *
     * @return true表示已经登录；否则未登录
     */
    public boolean isUserLogined() {
        return mUserInfo != null;
    }

    /**
     * 获取当前用户对象
     *
     * @return 当前已登录的用户对象；如无，则返回一个空的用户对象
     */
    public UserInfo getCurrentUserInfo() {
        // When logged out, returns a new placeholder with an empty id on each call, so callers
        // need no null check; changes to the placeholder are not kept.
        return mUserInfo == null ? new UserInfo("") : mUserInfo;
    }

    private void setUser(UserInfo userInfo) {
        // The field is set first so that the persisted copy, the listeners and both syncs all see
        // the new user.
        mUserInfo = userInfo;
        syncUserInfo2Native();
        Notification.deliverUserChanged();
        CollectManager.getInstance().sync();
        RecordManager.getInstance().sync();
    }

    public void syncUserInfo2Native() {
        IPersistent persistent = PreferencesHelper.getInstance();
        // With no user, all four keys are removed, so the next construction restores nobody.
        if (mUserInfo == null) {
            persistent.remove(TAG_USER_ID);
            persistent.remove(TAG_USER_NAME);
            persistent.remove(TAG_USER_TOKEN);
            persistent.remove(TAG_USER_EXPIRES_IN);
        } else {
            persistent.setValue(TAG_USER_ID, mUserInfo.user_id);
            persistent.setValue(TAG_USER_NAME, mUserInfo.user_name);
            persistent.setValue(TAG_USER_TOKEN, mUserInfo.token);
            persistent.setValue(TAG_USER_EXPIRES_IN, mUserInfo.expires_in);
        }
    }

    private String createDefaultUserId() {
        // For example, a MAC of "aa:bb:cc:dd:ee:ff" gives "ANDAABBCCDDEEFF".
        return "AND" + BaseUtils.getMacAddress(App.instance).replace(":", "").toUpperCase();
    }
}
