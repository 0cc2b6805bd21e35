/*
 * Puts images fetched by URL into views or callbacks. It checks the CacheManager bitmap cache
 * first and, on a miss, downloads through DownloadManager. A finished download is decoded from its
 * file, the file is deleted, and the bitmap is cached under its URL, so later requests for that
 * URL are answered from the cache. Failures are only printed, so the caller's listener or view
 * never learns that a load failed. A view is held by a weak reference while its download runs, and
 * the bitmap is dropped if the view has been collected by then.
 */
package com.dalnorix.pad.gxtv.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dalnorix.pad.gxtv.App;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

import org.obdezo.agility.net.Request;
import org.obdezo.agility.net.RequestManager;
import org.obdezo.agility.net.parser.BitmapParser;
import org.obdezo.agility.util.FileUtils;

/**
 * 位图加载类（基于缓存机制）
 */
@Deprecated
public final class BitmapLoader {

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static BitmapLoader loader = null;

    /**
     * 获取实例
     *
     * @return 网络位图加载类实例
     */
    public static synchronized BitmapLoader getInstance() {
        if (loader == null) {
            loader = new BitmapLoader(App.instance);
        }
        return loader;
    }

    /**
     * 私有的构造函数
     * 此类使用单例模式
     *
     * @param context
     */
    private BitmapLoader(Context context) {

    }

    /**
     * 设置默认资源（当前不做任何处理）
     *
     * @param loading_resid 加载中的资源
     * @param error_resid   加载出错的资源
     */
    public void setDefaultResId(int loading_resid, int error_resid) {
    }

    /**
     * 获取网络图片
     *
     * @param url 网络地址
     * @param l   获取位图后的回调对象
     *            此处获取位图，会先读缓存再取网络图片
     */
    public void getBitmap(String url, OnBitmapLoadListener l) {
        getBitmap(false, url, l);
    }

    /**
     * 获取网络图片
     *
     * @param url 网络地址
     * @param l   获取位图后的回调对象
     *            此处获取位图，会先读缓存再取网络图片
     */
    public void getBitmap(boolean isRepeat, String url, final OnBitmapLoadListener l) {
        // An empty URL does nothing, and the listener is never called.
        if (!TextUtils.isEmpty(url)) {
            Bitmap bitmap = CacheManager.getInstance().getBitmap(url);
            if (bitmap == null) {
                // On a cache miss the listener is called later from the download callback; on a
                // hit it is called at once, on the caller's thread.
                loadNetworkBitmap(isRepeat, url, new OnNetworkBitmapLoadListener() {

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // A null bitmap or an error reaches the listener as silence, so the caller
                        // cannot tell failure from delay.
                        if (bitmap != null && l != null) {
                            l.onComplete(bitmap);
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                    }
                });
            } else {
                if (l != null) {
                    l.onComplete(bitmap);
                }
            }
        }
    }

    /**
     * 设置网络图片
     *
     * @param view
     * @param url  网络地址
     */
    public void setBitmap(View view, String url) {
        setBitmap(false, view, url);
    }

    /**
     * 设置网络图片
     *
     * @param view
     * @param url  网络地址
     */
    public void setBitmap(boolean isRepeat, View view, String url) {
        // A null view or empty URL does nothing.
        if (view != null && !TextUtils.isEmpty(url)) {
            Bitmap bitmap = CacheManager.getInstance().getBitmap(url);
            if (bitmap == null) {
                // The weak reference stops a pending download from keeping the view alive. If the
                // view is gone, the bitmap is still cached by loadNetworkBitmap but is not shown.
                final WeakReference<View> target_view = new WeakReference<View>(view);
                loadNetworkBitmap(isRepeat, url, new BitmapLoader.OnNetworkBitmapLoadListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            View view = target_view.get();
                            if (view != null) {
                                setBitmap2View(view, bitmap);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                    }
                });
            } else {
                setBitmap2View(view, bitmap);
            }
        }
    }

    /**
     * 直接设置位图到View
     *
     * @param view   View视图
     * @param bitmap 位图（最终设置的）
     */
    private void setBitmap2View(View view, Bitmap bitmap) {
        if (view != null && bitmap != null) {
            // An ImageView gets the bitmap as its image; any other view gets it as a background,
            // replacing the current one.
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(bitmap);
            } else {
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    /**
     * 设置图片，回调机制
     *
     * @param url
     * @param l
     */
    private void loadNetworkBitmap(boolean isRepeat, final String url, final OnNetworkBitmapLoadListener l) {
        if (TextUtils.isEmpty(url)) {
            if (l != null) {
                l.onError(new Exception("url is null"));
            }
        } else {
            // A random UUID with dashes removed gives a 32-character hex key, so each call is
            // posted as its own task, even for the same URL.
            String task_key = UUID.randomUUID().toString().replace("-", "");
            DownloadManager.getInstance().postTask(isRepeat, DownloadManager.TYPE_IMAGE, task_key, url, new DownloadManager.OnDownloadListener() {
                @Override
                public void onSuccess(File response) {
                    if (response == null) {
                        // A null file goes through the same onError path as a download failure.
                        onError(response, new Exception("file is null"));
                    } else {
                        // The file is deleted whether or not decoding worked; the bitmap is kept
                        // only in the memory cache.
                        Bitmap bitmap = FileUtils.loadBitmap(response.getAbsolutePath());
                        FileUtils.delete(response);
                        if (bitmap == null) {
                            onError(response, new Exception("bitmap is null"));
                        } else {
                            // The bitmap is cached before the listener runs, so requests made from
                            // inside the listener find it in the cache.
                            CacheManager.getInstance().setBitmap(url, bitmap);
                            if (l != null) {
                                l.onSuccess(bitmap);
                            }
                        }
                    }
                }

                @Override
                public void onProgress(long max, long progress) {
                }

                @Override
                public void onError(File response, Exception error) {
                    if (l != null) {
                        l.onError(error);
                    }
                }
            });
        }
    }

    /**
     * 设置图片，回调机制
     *
     * @param url
     * @param listener
     */
    @Deprecated
    private void setNetworkBitmap(boolean isRepeat, final String url, final OnNetworkBitmapLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError(new Exception("url is null"));
            }
        } else {
            String file_key = UUID.randomUUID().toString().replace("-", "");
            // The download goes to a randomly named file under external storage. It is deleted
            // only after a non-null bitmap arrives.
            final File target_file = new File(Environment.getExternalStorageDirectory(),
                    "/.HiTV/download/" + file_key);
            Request request = new Request(url).setKeepSingle(true);
            BitmapParser bitmapParser = new BitmapParser(target_file.getAbsolutePath(), Bitmap.CompressFormat.PNG);
            RequestManager.doGet(request, bitmapParser, new RequestManager.OnRequestListener<Bitmap>() {
                @Override
                public void onError(Exception error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    // A null bitmap calls neither listener method.
                    if (bitmap != null) {
                        FileUtils.delete(target_file);
                        CacheManager.getInstance().setBitmap(url, bitmap);
                        if (listener != null) {
                            listener.onSuccess(bitmap);
                        }
                    }
                }

            });
        }
    }

    /**
     * Public callback that receives successful loads only.
     */
    public interface OnBitmapLoadListener {
        void onComplete(Bitmap bitmap);
    }

    /**
     * 网络位图加载监听器
     */
    private interface OnNetworkBitmapLoadListener {
        void onSuccess(Bitmap bitmap);

        void onError(Exception exception);
    }
}
