/*
 * Tests the web-page screens through the JavaScript bridge object each WebView registers as
 * "javaInterface". Bridge methods are called directly on that object, then the main looper is
 * idled so the UI work they post runs. The cases cover home-page clicks that open app screens, a
 * signed-in member reaching the next statistics request, the detail page's zoom, reload and title,
 * back and close, the QR scan flows, and the search page. WebViews are found by walking the
 * window's view tree.
 */
package com.briravio.kjzApp;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briravio.kjzApp.activity.*;
import com.briravio.kjzApp.util.AndroidInterface;
import com.king.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

public class WebPagesTest extends AppTestBase {

    /**
     * An unclosed JSON object. Each use appends "}", or more fields and then "}".
     */
    private static final String PAGE = "{\"url\":\"http://h.example/p\",\"title\":\"T\"";

    /** Home page bridge clicks 2..8 open the app's screens with the page's parameters. */
    @Test
    public void homePageOpensScreens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String json = PAGE + "}";
        // Each case is bridge type, argument, expected screen, and expected PARAM1 extra. Type 2
        // passes its JSON and type 3 its URL through. Types 4 and 5 open the post screen with true
        // or false, and types 6 to 8 send no extras.
        Object[][] cases = {{2, json, NewsWebDetailActivity.class, json}, {3, "http://h.example/s", NewsSearchActivity.class,
                "http://h.example/s"}, {4, "", UploadPaiKeActivity.class, true}, {5, "", UploadPaiKeActivity.class, false},
                {6, "", UploadVideoActivity.class, null}, {7, "", UploadAudioActivity.class, null}, {8, "", MineActivity.class, null}};
        Intent i = null;
        for (Object[] c : cases) {
            bridge(a).htmlClick((int) c[0], (String) c[1]);
            idle();
            i = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) c[2]).getName(), i.getComponent().getClassName());
            // A launch without extras compares as null.
            assertEquals(c[3], i.getExtras() == null ? null : i.getExtras().get("PARAM1"));
        }
        // After the loop, i holds the last launch, MineActivity. Built from it, the screen loads
        // the mine page.
        Activity mine = Robolectric.buildActivity(MineActivity.class, i).setup().get();
        assertEquals("http://app.newsapp.example/distApp/#/mine", shadowOf(web(mine)).getLastLoadedUrl());
    }

    /** The member a page signs in goes with the next statistics request. */
    @Test
    public void signedInMemberGoesWithNextRequest() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page signs a member in. The statistics requests recorded before this point form the
        // baseline n, so only a later MainActivity's request can match "m-42".
        bridge(a).setUserInfo("{\"memberId\":\"m-42\"}");
        idle();
        int n = server.loginInfos().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.loginInfos().stream().skip(n).anyMatch(j -> "m-42".equals(j.getString("memberId"))));
    }

    /** Detail page shows url, title and zoom; reloads on "whole" unless noRefresh; retitles only while in front. */
    @Test
    @Config(shadows = ZoomOffWebView.class)
    public void detailPageFollowsSettingsAndBus() {
        // The ZoomOffWebView shadow starts with zoom off, so supportZoom on a can come only from
        // isCanZoom.
        ActivityController<NewsWebDetailActivity> c = detail(PAGE + ",\"isCanZoom\":true}");
        NewsWebDetailActivity a = c.get();
        NewsWebDetailActivity b = detail(PAGE + ",\"noRefresh\":\"1\"}").get();
        assertEquals("http://h.example/p", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals("T", title(a).getText().toString());
        assertTrue(web(a).getSettings().supportZoom());
        assertFalse(web(b).getSettings().supportZoom());
        int n = shadowOf(web(a)).getReloadInvocations();
        // The reload goes through a's bridge and reloads a once. b's zero count shows that a page
        // with noRefresh does not reload.
        bridge(a).reload("whole");
        assertEquals(n + 1, shadowOf(web(a)).getReloadInvocations());
        assertEquals(0, shadowOf(web(b)).getReloadInvocations());
        bridge(a).changeTitle("T2");
        idle();
        assertEquals("T2", title(a).getText().toString());
        // After pause and stop, a is no longer in front, and a new title leaves "T2" in place.
        c.pause().stop();
        bridge(a).changeTitle("T3");
        assertEquals("T2", title(a).getText().toString());
    }

    /** Top-bar back goes back one page per tap, closes on the first page; bridge type 0 closes. */
    @Test
    public void detailPageBackAndClose() {
        NewsWebDetailActivity a = detail(PAGE + "}").get();
        for (String u : new String[] {"u1", "u2", "u3"}) {
            // Three history entries leave the WebView on u3.
            shadowOf(web(a)).pushEntryToHistory(u);
        }
        View back = ((ViewGroup) title(a).getParent()).getChildAt(0);
        // The first and second taps go back to u2 and u1. The third tap finds no page to go back
        // to and finishes the screen.
        back.performClick();
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        back.performClick();
        back.performClick();
        assertTrue(a.isFinishing());
        NewsWebDetailActivity b = detail(PAGE + "}").get();
        // Bridge type 0 closes the screen.
        bridge(b).htmlClick(0, "");
        idle();
        assertTrue(b.isFinishing());
    }

    /** Member scan opens the check-in page, scans again on its return, and rejects other QRs. */
    @Test
    public void memberScanOpensCheckIn() {
        // With scanType 2, the scanner opens. A member QR (qrType "1", id 7) shows no toast and
        // opens the check-in page for result. The URL query encodes "a b&c" as "a+b%26c" and
        // appends userId 7.
        NewsWebDetailActivity a = scanner("{\"scanType\":2,\"activityName\":\"a b&c\",\"activityId\":\"5\"}");
        Intent cap = capture(a);
        assertNull(scan(a, cap, "{\"qrType\":\"1\",\"id\":7}"));
        Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(url(check).endsWith("#/ScanCodeDetail?activityName=a+b%26c&activityId=5&userId=7"));
        // A RESULT_OK from the check-in page opens the scanner again for the next member.
        shadowOf(a).receiveResult(check, RESULT_OK, null);
        idle();
        cap = capture(a);
        assertEquals("请扫会员的二维码", scan(a, cap, "{\"qrType\":\"2\",\"id\":7}"));
        assertEquals("请扫会员的二维码", scan(a, cap, "not json"));
    }

    /** Activity scan opens its detail for volunteers, else the sign-up page; scanType 3 returns OK. */
    @Test
    public void activityScanOpensDetailOrSignUp() {
        NewsWebDetailActivity a = scanner("{\"scanType\":1,\"isVolunteer\":1}");
        Intent cap = capture(a);
        // An activity scan rejects member QRs and non-JSON text with a toast. qrType "2" with id 9
        // opens activeDetailTwo for a volunteer.
        assertEquals("请扫活动的二维码", scan(a, cap, "{\"qrType\":\"1\",\"id\":9}"));
        assertEquals("请扫活动的二维码", scan(a, cap, "not json"));
        assertNull(scan(a, cap, "{\"qrType\":\"2\",\"id\":9}"));
        assertTrue(url(shadowOf(a).getNextStartedActivity()).endsWith("#/activeDetailTwo?id=9"));
        bridge(a).htmlClick(1, "{\"scanType\":1,\"isVolunteer\":0}");
        idle();
        // With isVolunteer 0, the same QR shows a toast and loads the sign-up page in this WebView
        // instead of starting a screen.
        assertEquals("请先申请为志愿者", scan(a, capture(a), "{\"qrType\":\"2\",\"id\":9}"));
        assertTrue(shadowOf(web(a)).getLastLoadedUrl().endsWith("#/signUser?activityId=9"));
        // scanType 3 finishes the page with RESULT_OK.
        bridge(a).htmlClick(1, "{\"scanType\":3}");
        idle();
        assertTrue(a.isFinishing());
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
    }

    /** Search page loads its url without a top bar; bridge type 0 and closeActiviy() close it. */
    @Test
    public void searchPageLoadsAndCloses() {
        NewsSearchActivity.actionStart(app(), "http://h.example/s");
        NewsSearchActivity a = Robolectric.buildActivity(NewsSearchActivity.class, next()).setup().get();
        assertEquals("http://h.example/s", shadowOf(web(a)).getLastLoadedUrl());
        // The search screen hides its top bar.
        assertEquals(View.GONE, a.findViewById(R.id.top_bar).getVisibility());
        bridge(a).htmlClick(0, "");
        idle();
        assertTrue(a.isFinishing());
        NewsSearchActivity.actionStart(app(), "http://h.example/s");
        NewsSearchActivity b = Robolectric.buildActivity(NewsSearchActivity.class, next()).setup().get();
        // The static closeActiviy call finishes the open search screen without a bridge call.
        NewsSearchActivity.closeActiviy();
        assertTrue(b.isFinishing());
    }

    /** A WebView whose zoom is off until turned on, as on devices. */
    @Implements(WebView.class)
    public static class ZoomOffWebView extends ShadowWebView {
        /**
         * A single settings object per shadow, so values set by the activity are read back by the
         * asserts.
         */
        private final RoboWebSettings settings = new RoboWebSettings();

        {
            settings.setSupportZoom(false);
        }

        @Implementation
        @Override
        protected WebSettings getSettings() {
            return settings;
        }
    }

    /**
     * Grants the camera permission, opens a detail page, and sends bridge type 1 with the scan
     * JSON. The scanner launch is left queued for capture.
     */
    private NewsWebDetailActivity scanner(String json) {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        NewsWebDetailActivity a = detail(PAGE + "}").get();
        bridge(a).htmlClick(1, json);
        idle();
        return a;
    }

    private static Intent capture(Activity a) {
        // Consumes the next launch-for-result and checks that it is the QR capture screen.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String scan(Activity a, Intent cap, String text) {
        // Toast counts are compared because getTextOfLatestToast alone would also return an older
        // toast. The method returns null when the scan showed no new toast.
        int n = ShadowToast.shownToastCount();
        shadowOf(a).receiveResult(cap, RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        idle();
        return ShadowToast.shownToastCount() > n ? ShadowToast.getTextOfLatestToast() : null;
    }

    private static String url(Intent i) {
        // PARAM1 of a started web screen is JSON, and its "url" field holds the page address.
        return JSON.parseObject(i.getStringExtra("PARAM1")).getString("url");
    }

    private static ActivityController<NewsWebDetailActivity> detail(String json) {
        // Starts through the screen's own actionStart and builds from the popped intent. The
        // controller is returned so tests can drive the lifecycle.
        NewsWebDetailActivity.actionStart(app(), json);
        return Robolectric.buildActivity(NewsWebDetailActivity.class, next()).setup();
    }

    private static TextView title(Activity a) {
        // The title is the second child of the top bar's second child, so a change to the top-bar
        // layout breaks this lookup.
        return (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.top_bar)).getChildAt(1)).getChildAt(1);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AndroidInterface bridge(Activity a) {
        return (AndroidInterface) shadowOf(web(a)).getJavascriptInterface("javaInterface");
    }

    private static WebView web(Activity a) {
        return web(a.getWindow().getDecorView());
    }

    private static WebView web(View v) {
        // A depth-first search that returns the first WebView found, or null. The loop condition
        // also stops at views that are not groups.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
