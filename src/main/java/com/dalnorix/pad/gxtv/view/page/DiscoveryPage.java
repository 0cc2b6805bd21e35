/*
 * Hosts a web page inside a WebView. The starting address is found in EPG metadata and has the
 * current user's id and token appended. Base-URL broadcasts control when the EPG is requested, and
 * errors show a retry overlay. nowURL tracks the latest main-frame address, so a retry or refill
 * reloads where the user was rather than the start page. The action-bar back button walks the
 * WebView history. File uploads open a chooser activity, and the picked file is returned to the
 * stored callback in onActivityResult.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.MetaData;
import com.dalnorix.pad.gxtv.entity.N3A3EPG;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.BaseRequestController;
import com.dalnorix.pad.gxtv.request.OnEPGRequestAdapter;

/**
 *
 * 发现页
 */
public class DiscoveryPage extends ActionBarPage implements View.OnClickListener {

    // 声明WebView对象
    private WebView web;
    // 声明接收回调消息的代理对象
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Request code that lets onActivityResult recognise results coming from the chooser.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1;

    /**
     * Empty until the first EPG fill. After that it follows navigation, written both from WebView
     * callbacks and from fillPageUI.
     */
    private volatile String nowURL = "";

    public DiscoveryPage(Context context) {
        super(context, R.layout.page_discover);
    }

    @Override
    protected void onCreateContentView(Context context) {
        actionBarController.setTitle(R.string.title_discover);
        actionBarController.showBtn();
        actionBarController.hideLogo();

        web = (WebView) findViewById(R.id.web);
        // Wide viewport together with overview mode makes the page load zoomed out to fit the
        // view's width.
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.setWebViewClient(new CustomWebViewClient());
        web.setWebChromeClient(new CustomWebChromeClient());

        // Downloads are not handled inside the WebView. The URL is passed to whichever app handles
        // ACTION_VIEW for it.
        web.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void requestPageInfo() {
        statusController.showLoading();

        N3A3EPG epg = new N3A3EPG();
        epg.setOnRequestListener(new OnEPGRequestAdapter() {
            @Override
            public void onSuccess(N3A3EPG.Response data) {
                fillPageUI(data);
            }

            @Override
            public void onError(Exception e) {
                // The retry shows the loading overlay again and repeats the same EPG request.
                statusController.showError(-1, R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusController.showLoading();
                        requestPageInfo();
                    }
                });
            }
        });
        APIManager.getInstance().doRequest(epg);
    }

    @Override
    public void onReceive(int type) {
        switch (type) {
            case TYPE_BASE_URL_SUCCESS:
                // The EPG request is only sent once the base URL is known, which is signalled by
                // this event.
                requestPageInfo();
                break;
            case TYPE_BASE_URL_ERROR:
                statusController.showError(-1, R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If base parameters are ready, only the EPG is fetched again. Otherwise
                        // the base request is restarted, and its outcome comes back as one of
                        // these three events.
                        if (BaseParamsProvider.getInstance().isReady()) {
                            requestPageInfo();
                        } else {
                            new BaseRequestController().start();
                        }
                    }
                });
                break;
            case TYPE_BASE_URL_LOADING:
                statusController.showLoading();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Pressing back with no history does nothing. onPageFinished also hides the button
                // in that case.
                if(web.canGoBack()) {
                    web.goBack();
                }
                break;
            default:
                break;
        }
    }

    private void fillPageUI(N3A3EPG.Response data) {
        // The content is shown before the data is checked, so the loading overlay is cleared even
        // when no URL is found.
        statusController.showContent();
        if (data == null || data.metadata == null || data.metadata.data == null) {
            return;
        }
        // Only the first item with action "go_std_web" in the "pad_index_menu" group is used, and
        // the method returns right after loading it.
        for (MetaData.PageGroup pageGroup : data.metadata.data.group) {
            if ("pad_index_menu".equals(pageGroup.id)) {
                for (MetaData.Item item : pageGroup.getPage().item) {
                    if ("go_std_web".equals(item.action)) {
                        // The start address is built only once. On the first fill, item.url plus
                        // the suffix becomes nowURL. If the user later moves to another page and a
                        // retry refills, that later page is loaded instead.
                        if("".equals(nowURL)) {
                            nowURL = item.url + getSuffix();
                        }

                        web.loadUrl(nowURL);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Builds the whole query string, starting with "?", from the current account's user id and
     * token, followed by fixed client identifiers.
     */
    private String getSuffix() {
        return "?nns_user_id="+ AccountManager.getInstance().getCurrentUserInfo().user_id
                +"&nns_webtoken="+ AccountManager.getInstance().getCurrentUserInfo().token+
                "&nns_user_agent=nn_pad/android_pad/1.0.0" +
                "&nns_version=3.1.0.PAD.GXCATV.SC02.RELEASE";
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each page load, so the back button reflects whether the WebView history
            // can go back.
            if (web.canGoBack()) {
                actionBarController.setVisibility(R.id.btn_back, true);
            } else {
                actionBarController.setVisibility(R.id.btn_back, false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Records the clicked address but returns the base result, so the WebView still loads
            // the link itself.
            boolean ret = super.shouldOverrideUrlLoading(view, url);
            nowURL = url;
            return ret;
        }



        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    // On API 21 and above this runs for every resource request on a background
                    // thread; only main-frame documents are kept, so nowURL holds the last page.
                    nowURL = request.getUrl().toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // No response is substituted; the request is only observed.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error replaces the page with the retry overlay. A retry that reaches
            // fillPageUI reloads nowURL, which is the failing page if it was recorded before the
            // error.
            statusController.showError(-1, R.string.tips_network_err, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseParamsProvider.getInstance().isReady()) {
                        requestPageInfo();
                    } else {
                        new BaseRequestController().start();
                    }
                }
            });
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Takes a single-Uri callback and stores it in mUploadMessage. The chooser is launched
         * only when the context is an Activity.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // This form and the three-argument form limit the picker to images. The two-argument
            // form accepts any type.
            i.setType("image/*");
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
            }
        }

        /**
         * This is the overload that onShowFileChooser calls. Its acceptType argument is ignored,
         * and the picker always allows any type.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).startActivityForResult(
                        Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILE_CHOOSER_RESULT_CODE );
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Android 5.0 and later ask here; the picked file comes back through onActivityResult.
            openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    // Adapts the single-Uri result into the array form the newer callback expects.
                    // A null result, meaning cancelled, stays null instead of becoming an array
                    // holding null.
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                }
            }, "");
            // Reports whether a chooser was actually launched, which only happens when the context
            // is an Activity.
            return getContext() instanceof Activity;
        }

        /**
         * Opens the same any-type chooser as the two-argument overload.
         */
        public void showPicker(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).startActivityForResult(
                        Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Results with no pending callback are ignored.
            if (null == mUploadMessage) return;
            // A cancelled pick or a missing intent gives null, which the callback receives as
            // "nothing chosen".
            Uri uploadResult = data == null || resultCode != Activity.RESULT_OK ? null
                    : data.getData();
            mUploadMessage.onReceiveValue(uploadResult);
            // Cleared so each stored callback receives at most one result.
            mUploadMessage = null;
        }
    }
}
