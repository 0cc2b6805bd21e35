/*
 * Compile-time constants shared across the app: the storage folder name, log switches, service
 * endpoints, the protocol version and agent strings, package IDs and the boot ad ID.
 */
package com.dalnorix.pad.gxtv.utils;

/**
 * LogUtils reads SPACE and LOGOUT_SYS, and SplashController reads URL_N1 and AD_ID_BOOT; being
 * static final literals, these values are inlined where they are used.
 */
public final class ConstantUtils {
    /** SD卡跟目录  */
    public static final String SPACE = "/.HiTV";

    /** 系统日志输出开关  */
    public static final boolean LOGOUT_SYS = true;

    /** 日志文件写入开关  */
    public static final boolean LOGOUT_FILE = false;

    /**
     * N1地址集合
     */
    public static final String URL_N1 = "http://n1-out.example:8098/nn_cms_app_out/nn_cms_view/app20/n1_a.php";
    public static final String URL_N1_INNER = "http://n1-in.example:8098/nn_cms_app_in/nn_cms_view/app20/n1_a.php";

    /** HTTP服务协议版本  */
    public static final String NNS_VERSION = "3.1.0.PAD.GXCATV.SC02.RELEASE";

    /** 连接服务请求的Agent  */
    public static final String NNS_AGENT = "nn_pad/android_pad/1.0.0";

    /**
     * 包ID
     */
    public static final String PACKAGE_ID_RADIO = "radio_live";
    public static final String PACKAGE_ID_LIVE = "mobile_live_v2";

    /** 启动广告ID  */
    public static final String AD_ID_BOOT = "pad_app_start_ad";
}
