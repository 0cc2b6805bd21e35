package com.dalnorix.pad.gxtv.entity;

import android.util.Log;

import com.dalnorix.pad.gxtv.persistent.PreferencesHelper;
import com.dalnorix.pad.gxtv.utils.ConnectivityDiagnose;

public class N32Parent {
    public static final String CTRL_IP_PRE = "ctrl_ip";
    /**
     * Stays "" until a probe succeeds. It is static and so shared by all instances, which means
     * getCtrlIp returns the latest success from any of them.
     */
    private static String CTRL_IP = "";
    private static String ctrls = "";
    String ctrl[];
    int ctrlIndex = 0;

    private IpResultListener ipResultListener = null;


    public static String getCtrlIp() {
        Log.e("Test", "CTRL_IP is \"\" ");
        return CTRL_IP;
    }

    public N32Parent(String ctrls) {
        // ctrls is static, so this overwrites the list for every instance.
        this.ctrls = ctrls;
    }

    public void check() {
        ctrl = ctrls.split(",");
        if (ctrl == null || ctrl.length == 0) {
            Log.e("Test", "ctrl is null");
        }
        ctrlIndex = 0;
        new ConnectivityDiagnose("http://" + ctrl[ctrlIndex] + "/api/n32_b/get_play_state").whileDiagnose(new ConnectivityDiagnose.OnConnectivityListener() {
            @Override
            public void onSuccess() {
                Log.i("Test", "访问成功:" + ctrl[ctrlIndex]);
                CTRL_IP = ctrl[ctrlIndex];
                //保存到本地配置
                PreferencesHelper.getInstance().setValue(CTRL_IP_PRE, CTRL_IP);
                if (ipResultListener != null) {
                    ipResultListener.ipResult(CTRL_IP);
                }
            }

            @Override
            public void onError() {
                // With "a,b", a failure on a moves the probe to b with this same callback. A
                // second failure makes the index 2, equal to the length, which ends the search
                // without calling the listener.
                ctrlIndex++;
                Log.i("Test", "访问失败:" + ctrl[ctrlIndex - 1]);
                if (ctrlIndex >= ctrl.length) {
                    Log.i("Test", "没有可以访问的ip");
                } else {
                    Log.i("Test", "访问下一个ip" + ctrl[ctrlIndex]);
                    new ConnectivityDiagnose("http://" + ctrl[ctrlIndex] + "/api/n32_b/get_play_state").whileDiagnose(this);
                }
            }
        });

    }


    public N32Parent setIpResultListener(IpResultListener ipResultListener) {
        this.ipResultListener = ipResultListener;
        return this;
    }

    public interface IpResultListener {
        void ipResult(String ip);
    }
}
