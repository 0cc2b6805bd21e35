/*
 * Logging helpers: d and e forward to Android Log when ConstantUtils.LOGOUT_SYS is on, turning
 * null content into an empty string. logoutToNative builds a timestamped line and appends it
 * through addToFile to a per-day debug file on external storage, and also to a fatal file when
 * level is 0. addToFile creates the folder, appends the bytes and turns any write failure into one
 * Exception.
 */
package com.dalnorix.pad.gxtv.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志输出策略
 */
public final class LogUtils {

    /** SD卡输出路径  */
    private static final String PATH = ConstantUtils.SPACE + "/logout/";

    /**
     * 输出调试级别日志
     * 空指针安全
     *
     * @param tag - 标识位
     * @param content - 日志信息
     */
    public static void d(String tag, Object content) {
        if(ConstantUtils.LOGOUT_SYS) {
            Log.d(tag, content == null ? "" : content.toString());
        }
    }

    /**
     * 输出异常级别日志<br/>
     * 空指针安全
     *
     * @param tag - 标识位
     * @param content - 日志信息
     */
    public static void e(String tag, Object content) {
        if(ConstantUtils.LOGOUT_SYS) {
            Log.e(tag, content == null ? "" : content.toString());
        }
    }

    private static void logoutToNative(int level, String tag, String msg) {
        // Nothing is written unless external storage is mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist) {
            Date now = new Date();
            // One file per day: entries of the same date share debug_yyyyMMdd, and each line reads
            // "[yyyy-MM-dd-HH:mm:ss] tag: msg".
            final String fileTag = new SimpleDateFormat("yyyyMMdd").format(now);
            final String time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(now);
            msg = "["+time+"] "+tag+": "+msg;
            // debug
            File debugLogFile = new File(Environment.getExternalStorageDirectory(), PATH + "debug_" + fileTag);
            // Failures from addToFile are caught and dropped, so file logging never throws to the
            // caller.
            try {
                LogUtils.addToFile(debugLogFile.getAbsolutePath(), msg.getBytes());
                // fatal
                if(level == 0) {
                    File exceptionLogFile = new File(Environment.getExternalStorageDirectory(), PATH + "fatal_" + fileTag);
                    LogUtils.addToFile(exceptionLogFile.getAbsolutePath(), msg.getBytes());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 写出字节到指定文件<br/>
     *
     * @param targetURI - 目标文件URI
     * @param buffer - 字节缓冲区
     * @throws Exception
     */
    private static void addToFile(String targetURI, byte[] buffer) throws Exception{
        // The folder is the text before the last separator; without a separator lastIndexOf gives
        // -1 and substring throws.
        File targetDirs = new File(targetURI.substring(0,targetURI.lastIndexOf(File.separator)));
        if(targetDirs.exists()){
        }else{
            targetDirs.mkdirs();
        }
        boolean failed = false;
        FileOutputStream fos = null;
        try{
            // The true flag opens in append mode, so each call adds to the file instead of
            // replacing it.
            fos = new FileOutputStream(targetURI,true);
            fos.write(buffer);
        }catch(Exception ex){
            failed = true;
        }finally{
            if(fos!=null){
                fos.flush();
                fos.close();
                fos=null;
            }
            // Thrown after the stream is flushed and closed, so the file handle is released before
            // the caller sees the failure.
            if(failed){
                throw new Exception("Add byte exception");
            }
        }
    }

}
