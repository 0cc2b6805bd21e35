/*
 * Downloads URLs one at a time from a bounded queue into a directory under external storage and
 * reports each result through a listener. postTask builds a task with a name that createFileName
 * makes unique, enqueues it and calls startDownload, which hands the head of the queue to download
 * only while the isDownloading flag is clear. download sets that flag, fetches the URL on a pooled
 * thread, and in its finally block clears the flag and calls startDownload again, so each finished
 * task pulls in the next one. A failed task is offered back to the same queue until its retry
 * count runs out.
 */
package com.dalnorix.pad.gxtv.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.dalnorix.pad.gxtv.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.obdezo.agility.util.FileUtils;

public final class DownloadManager {
    /**
     * Relative to the external storage root: task.path holds only PATH plus the name, and the root
     * is prefixed wherever a File is built.
     */
    public static final String PATH = "/.HiTV/download/";
    public static final int TYPE_FILE = 1;
    /**
     * Any type other than TYPE_IMAGE is copied byte for byte with progress reports, while
     * TYPE_IMAGE is decoded and re-encoded as PNG with no progress callbacks.
     */
    public static final int TYPE_IMAGE = 2;

    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Created lazily, and getInstance is synchronized so two first callers cannot each build one.
     */
    private static DownloadManager manager = null;

    public synchronized static DownloadManager getInstance() {
        if (manager == null) {
            manager = new DownloadManager();
        }
        return manager;
    }

    private BlockingQueue<DownloadTask> taskQueue = null;
    private ExecutorService executorService = null;
    /**
     * Volatile because the worker thread clears it in finally while startDownload reads it on
     * whichever thread calls it.
     */
    private volatile boolean isDownloading = false;

    private DownloadManager() {
        // The queue holds at most 10 waiting tasks. offer() returns false when it is full: a new
        // task is then dropped without any callback, and a failed one to retry reports onError.
        taskQueue = new ArrayBlockingQueue<DownloadTask>(10);
        // The pool starts threads on demand; the isDownloading check in startDownload is what
        // limits how many downloads are started.
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * Plain file download with no duplicate check.
     */
    public void postTask(String file_name, String url, OnDownloadListener listener) {
        postTask(false, TYPE_FILE, file_name, url, listener);
    }

    /**
     * With checkRepeat true, a task is skipped if one with the same URL is still waiting, since
     * DownloadTask.equals compares url only; a task already running has been polled out of the
     * queue and is not matched. startDownload runs whether or not the task was added.
     */
    public void postTask(boolean checkRepeat, int type, String file_name, String url, OnDownloadListener listener) {
        if (TextUtils.isEmpty(file_name) || TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "postTask(): download info error!");
            return;
        }

        DownloadTask task = new DownloadTask();
        // Example: if "show.mp4" already exists or is queued, the task path becomes PATH + "show_"
        // + 32 hex chars + ".mp4".
        task.path = PATH + createFileName(file_name);
        task.url = url;
        task.type = type;
        task.listener = listener;

        if (!checkRepeat || !taskQueue.contains(task)) {
            taskQueue.offer(task);
        }

        startDownload();
    }

    /**
     * Matches the exact file name in the download directory, so a file saved under a UUID-suffixed
     * name is not found by its plain name; returns null when the directory is absent or nothing
     * matches.
     */
    public File contains(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File spacePath = new File(Environment.getExternalStorageDirectory(), PATH);
        if (spacePath.exists()) {
            File[] list = spacePath.listFiles();
            for (File file : list) {
                if (file.getName().equals(fileName)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * The directory is recreated by mkdirs in the next download.
     */
    public void clearAllDownloadFiles() {
        FileUtils.delete(new File(Environment.getExternalStorageDirectory(), PATH));
        LogUtils.d(TAG, "clearAllDownloadFiles(): clear all download file complete !");
    }

    /**
     * Used for retries; a false result, when the queue is full, sends the failure to onError
     * instead.
     */
    private boolean postTask(DownloadTask task) {
        return taskQueue.offer(task);
    }

    /**
     * Synchronized so that postTask on one thread and the worker's call in finally cannot both see
     * the flag clear and start two tasks; download sets the flag while this lock is still held.
     */
    private synchronized void startDownload() {
        if (!isDownloading && !taskQueue.isEmpty()) {
            // poll removes the head, so from here on contains and hasSameFileName no longer see
            // this task.
            download(taskQueue.poll());
        }
    }

    private void download(final DownloadTask task) {
        if (task != null) {
            // Set before execute so any later startDownload call already sees a download running.
            isDownloading = true;

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    task.status = DownloadTask.TYPE_DOWNLOADING;
                    // Joins the relative task path onto the storage root and creates any missing
                    // parent directories.
                    File file = new File(Environment.getExternalStorageDirectory(), task.path);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    LogUtils.d(TAG, "download() target file name: " + file.getAbsolutePath());

                    HttpEntity entity = null;
                    InputStream is = null;
                    FileOutputStream fs = null;

                    LogUtils.d(TAG, "download() start: " + task.url);

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpParams params = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, 60000);
                    HttpConnectionParams.setSoTimeout(params, 60000);
                    ConnManagerParams.setTimeout(params, 60000);

                    try {
                        // Removes a file left at this path by an earlier run before writing anew.
                        if (file.exists()) {
                            FileUtils.delete(file);
                        }

                        HttpGet get = new HttpGet(task.url);
                        HttpResponse response = httpClient.execute(get);

                        entity = response.getEntity();
                        is = entity.getContent();
                        fs = new FileOutputStream(file);

                        if (task.type != TYPE_IMAGE) {
                            byte[] block = new byte[1024];
                            // HttpEntity reports a negative length when the server sends none, and
                            // that value is passed to onProgress unchanged.
                            long contentLength = entity.getContentLength();
                            long totalSize = 0;
                            int size;

                            // Starting at 0 means the first block always triggers a report,
                            // because the current time is far more than 2000 ms past 0.
                            long last_time = 0;
                            long current_time;

                            while (-1 != (size = is.read(block))) {
                                fs.write(block, 0, size);
                                totalSize += size;

                                // report progress at most every 2 seconds
                                current_time = System.currentTimeMillis();
                                if ((current_time - last_time) > 2000) {
                                    if (task.listener != null) {
                                        task.listener.onProgress(contentLength, totalSize);
                                    }
                                    last_time = current_time;
                                }
                            }
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
                        }

                        // Reached only after the whole stream is written; onSuccess runs on the
                        // worker thread, not the UI thread.
                        task.status = DownloadTask.TYPE_SUCCESS;
                        LogUtils.d(TAG, "download() complete");

                        if (task.listener != null) {
                            task.listener.onSuccess(file);
                        }
                    } catch (Exception e) {
                        task.status = DownloadTask.TYPE_ERROR;

                        // This is a post-increment against MAX_RETRY 2, so there are at most 3
                        // attempts. A retried task goes to the back of the queue, behind anything
                        // posted meanwhile. onError fires after the third failure, or at once when
                        // the queue is full.
                        if (task.retryCount++ < DownloadTask.MAX_RETRY && DownloadManager.this.postTask(task)) {
                            LogUtils.e(TAG, "download() error: post task to the end of queue, retry count: " + task.retryCount);
                        } else {
                            LogUtils.e(TAG, "download() error: " + e.getMessage());
                            if (task.listener != null) {
                                task.listener.onError(file, e);
                            }
                        }
                    } finally {
                        // Runs after success and failure alike; each task builds its own
                        // DefaultHttpClient, so its connection manager is shut down here.
                        if (fs != null) {
                            try {
                                fs.flush();
                                fs.close();
                            } catch (IOException e) {
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                        httpClient.getConnectionManager().shutdown();

                        // Clearing the flag before startDownload lets the next queued task start,
                        // including one just re-queued for retry.
                        isDownloading = false;
                        startDownload();
                    }
                }
            });
        }
    }

    /**
     * Renames only when a file of that name exists in the directory or a waiting task targets it.
     * "_" plus a dashless UUID goes before the last dot, e.g. "a.b.txt" becomes "a.b_<uuid>.txt",
     * or at the end when there is no dot.
     */
    private String createFileName(String file_name) {
        if (new File(Environment.getExternalStorageDirectory(), PATH + file_name).exists()
            || hasSameFileName(file_name)) {

            String insertStr = "_" + UUID.randomUUID().toString().replace("-", "");
            int index = file_name.lastIndexOf(".");
            if (index != -1) {
                StringBuilder name = new StringBuilder(file_name);
                name.insert(index, insertStr);
                file_name = name.toString();
            } else {
                file_name = file_name + insertStr;
            }
        }

        return file_name;
    }

    /**
     * Checks only tasks still waiting in the queue, not the one being downloaded.
     */
    private boolean hasSameFileName(String file_name) {
        for (DownloadTask task : taskQueue) {
            if (task.path.equals(PATH + file_name)) {
                return true;
            }
        }

        return false;
    }

    private static class DownloadTask {
        public static final int TYPE_SUCCESS = 1;
        public static final int TYPE_DOWNLOADING = 0;
        public static final int TYPE_WAIT = 2;
        public static final int TYPE_ERROR = -1;

        public static final int MAX_RETRY = 2;

        public OnDownloadListener listener;
        public int retryCount = 0;
        public String path;
        public String url;
        public int status = TYPE_WAIT;
        public int type = TYPE_FILE;

        /**
         * Equality is by URL alone, so two tasks for one URL with different file names count as
         * repeats in taskQueue.contains.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof DownloadTask) {
                return ((DownloadTask) obj).url.equals(this.url);
            }
            return false;
        }
    }

    /**
     * Every callback is invoked on the download worker thread; onProgress receives the content
     * length first and the bytes written so far second.
     */
    public interface OnDownloadListener {
        public void onSuccess(File file);

        public void onProgress(long total, long current);

        public void onError(File file, Exception e);
    }
}
