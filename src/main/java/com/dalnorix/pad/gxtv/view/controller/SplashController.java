/*
 * Controls the startup splash view. The constructor fills the version label and makes the image
 * swallow touches. playSplash waits 4000 ms, then shows the cached boot ad image if
 * DownloadManager has one and dismisses after another 4000 ms; otherwise it dismisses at once, so
 * the splash lasts 4 or 8 seconds. dismiss detaches the view and drops the references.
 */
package com.dalnorix.pad.gxtv.view.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.module.DownloadManager;
import com.dalnorix.pad.gxtv.utils.ConstantUtils;

import java.io.File;

import org.obdezo.agility.util.BaseUtils;
import org.obdezo.agility.util.FileUtils;

/**
 * 启动时的加载View控制类
 */
public final class SplashController {

    private View contentView;
    private ImageView imageView;

    private Handler handler = null;

    public static final String TAG_FIRST_BOOT = "first_boot";

    public SplashController(View splashView) {
        this.contentView = splashView;

        this.imageView = (ImageView) this.contentView.findViewById(R.id.image);
        // Consuming touches keeps taps on the splash from reaching views below it.
        this.imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView version = (TextView) this.contentView.findViewById(R.id.version);
        String version_info = BaseUtils.getVersion(App.instance);
        // Appends " beta" to the version when URL_N1 contains this marker.
        if (ConstantUtils.URL_N1.contains("//42")) {
            version_info += " beta";
        }
        version.setText(String.format(App.instance.getString(R.string.txt_version), version_info));
    }

    public void playSplash() {
        delayCallback(new Runnable() {
            @Override
            public void run() {
                File image = DownloadManager.getInstance().contains(ConstantUtils.AD_ID_BOOT);
                if (image != null) {
                    SplashController.this.imageView.setImageBitmap(FileUtils.loadBitmap(image.getAbsolutePath()));

                    delayCallback(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                } else {
                    dismiss();
                }
            }
        });
    }

    private void delayCallback(Runnable runnable) {
        if (handler == null) {
            // Created lazily on the main looper, so the delayed runnables touch views on the UI
            // thread whichever thread called playSplash.
            handler = new Handler(Looper.getMainLooper());
        }

        handler.postDelayed(runnable, 4000);
    }

    public void dismiss() {
        this.contentView.setVisibility(View.GONE);
        ((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
        // The fields are nulled after removal, so dismiss must run at most once; a second call
        // would throw on the null contentView.
        this.contentView = null;
        this.imageView = null;
    }
}
