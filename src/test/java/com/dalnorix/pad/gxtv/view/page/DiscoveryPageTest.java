/*
 * Drives the Discover page's WebView through Robolectric's ShadowWebView, which loads nothing.
 * Tests start MainActivity, find the DiscoveryPage with MainActivityTest.page, and then call the
 * page's WebViewClient and WebChromeClient directly with the callbacks a real engine would make.
 * Each test feeds in the history entries, requests, errors or picked files it needs. It then
 * checks the page's visible state and the URL the page asked the engine to load.
 * MainActivityTest.prepare runs before every test and runs again before the second launch in the
 * first test.
 */
package com.dalnorix.pad.gxtv.view.page;

import static com.dalnorix.pad.gxtv.activity.MainActivityTest.exit;
import static com.dalnorix.pad.gxtv.activity.MainActivityTest.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.MainActivity;
import com.dalnorix.pad.gxtv.activity.MainActivityTest;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.BaseRequestController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import standin.Device;

/**
 * Discover (D1): the WebView shows the EPG's first go_std_web page with the user's params, goes
 * back in its history, reloads the last page, opens a file picker for the page, and keeps the page
 * on a page error.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryPageTest {

    @Before
    public void setUp() throws Exception {
        MainActivityTest.prepare();
    }

    @Test
    public void webShowsTheMenuPageWithTheUsersParamsAndGoesBack() throws Exception {
        // a user who logged in on an earlier run
        ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
        // Base params must be ready before the account page can log in.
        assertTrue(Device.idleUntil(() -> BaseParamsProvider.getInstance().isReady(), 20000));
        Device.idle(1000);
        // The login section of the first launch's account page, filled in by hand as a user would.
        View login = page(earlier.get(), AccountPage.class).findViewById(R.id.user_login);
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes asynchronously; the test waits for AccountManager to report it.
        assertTrue(Device.idleUntil(() -> AccountManager.getInstance().isUserLogined(), 20000));
        // Closes the first launch; the second launch's URL must still carry this user, which shows
        // the login outlives the activity.
        exit(earlier);

        MainActivityTest.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoveryPage discover = page(activity, DiscoveryPage.class);
        WebView web = (WebView) discover.findViewById(R.id.web);
        ShadowWebView engine = shadowOf(web);
        // Fires the page-load callbacks for the URL already loaded, so the page leaves its loading
        // state.
        engine.performSuccessfulPageLoadClientCallbacks();
        assertTrue(Device.idleUntil(() -> engine.getLastLoadedUrl() != null, 20000));
        Device.idle(1000);

        String first = engine.getLastLoadedUrl();
        // The host may be any dotted numeric address on port 8098. The query must carry the phone
        // as user id, the current user's token, the pad user agent and the app version, in that
        // order.
        assertTrue(first, first.matches("http://[0-9.]+:8098/web/discover\\.html\\?nns_user_id=13800000000&nns_webtoken="
                + AccountManager.getInstance().getCurrentUserInfo().token
                + "&nns_user_agent=nn_pad/android_pad/1\\.0\\.0&nns_version=3\\.1\\.0\\.PAD\\.GXCATV\\.SC02\\.RELEASE"));
        // A non-empty token keeps the token part of the pattern from passing trivially.
        assertFalse(AccountManager.getInstance().getCurrentUserInfo().token.isEmpty());
        View back = discover.findViewById(R.id.btn_back);
        // On the first page there is nothing to go back to, so the back button stays hidden.
        assertEquals(View.GONE, back.getVisibility());

        // the user follows the page's link: the engine records both pages
        WebViewClient client = engine.getWebViewClient();
        // Keeps everything before discover.html and drops the query, giving a sibling page on the
        // same server.
        String more = first.substring(0, first.indexOf("discover.html")) + "discover-more.html";
        // Together with the push after the link, this builds a two-entry history, as a real engine
        // would record it.
        engine.pushEntryToHistory(first);
        // Returning false lets the WebView follow the link itself instead of the page taking over.
        assertFalse(client.shouldOverrideUrlLoading(web, more));
        engine.pushEntryToHistory(more);
        // Once a finished page has an earlier entry in its history, the back button appears.
        client.onPageFinished(web, more);
        assertEquals(View.VISIBLE, back.getVisibility());

        back.performClick();
        assertEquals(1, engine.getGoBackInvocations());
        // One goBack from a two-entry history leaves nothing further to go back to.
        assertFalse(web.canGoBack());
    }

    @Test
    public void reloadReturnsToThePageAndNotToItsLastResource() {
        MainActivity activity = Device.startMain();
        DiscoveryPage discover = page(activity, DiscoveryPage.class);
        WebView web = (WebView) discover.findViewById(R.id.web);
        ShadowWebView engine = shadowOf(web);
        // startMain has already loaded the first page, so the last loaded URL is the Discover
        // page.
        String first = engine.getLastLoadedUrl();
        String more = first.substring(0, first.indexOf("discover.html")) + "discover-more.html";
        // the engine asks for the linked page, then for its style sheet
        engine.getWebViewClient().shouldInterceptRequest(web, request(more, true));
        engine.getWebViewClient().shouldInterceptRequest(web, request(more.replace(".html", ".css"), false));

        // a retry elsewhere restarts the base request and the page shows its loading state; the
        // style sheet then fails, and the page's own retry loads the page again
        new BaseRequestController().start();
        View progress = discover.findViewById(R.id.progress);
        assertTrue(Device.idleUntil(() -> progress.getVisibility() == View.VISIBLE, 20000));
        // An error that arrives while the page is loading brings up the error view, even though
        // the failed URL is only the style sheet.
        engine.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", more.replace(".html", ".css"));
        View error = discover.findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        // Clicking the error view retries, and the test waits until the content view is back.
        assertTrue(Device.idleUntil(() -> discover.findViewById(R.id.content).getVisibility() == View.VISIBLE, 20000));
        // The retry reloads the linked page, neither the style sheet nor the first Discover page.
        assertEquals(more, engine.getLastLoadedUrl());
    }

    @Test
    public void fileInputOpensAPickerAndHandsThePickedFileToThePage() {
        MainActivity activity = Device.startMain();
        WebView web = (WebView) page(activity, DiscoveryPage.class).findViewById(R.id.web);
        // A one-slot array, because the lambda cannot assign a local variable directly.
        Uri[][] picked = new Uri[1][];
        // Returning true means the page takes over the chooser; the chooser params are null here.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null));

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The page starts a system chooser for a result rather than a picker of its own.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/media/7");
        // Delivers the picked file as the activity result; the page must pass it on to the
        // callback from the chooser call.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    /**
     * A minimal request in which only the URL and the main-frame flag vary, which is all the
     * interception code is given here.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void pageErrorKeepsThePageOnScreen() {
        MainActivity activity = Device.startMain();
        DiscoveryPage discover = page(activity, DiscoveryPage.class);
        WebView web = (WebView) discover.findViewById(R.id.web);

        // The error names the page's own URL and comes while no reload is under way, unlike the
        // error in the reload test.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused",
                shadowOf(web).getLastLoadedUrl());
        // The error view stays hidden and the content stays up, so a failed load after the page
        // has shown does not blank it.
        assertEquals(View.GONE, discover.findViewById(R.id.error).getVisibility());
        assertEquals(View.VISIBLE, discover.findViewById(R.id.content).getVisibility());
    }
}
