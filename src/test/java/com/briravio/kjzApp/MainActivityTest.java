/*
 * Drives MainActivity under Robolectric against the test ApiServer, covering the privacy dialog,
 * the five bottom tabs, the back key, the version check and usage reporting. TABS, LABELS, ICONS,
 * SELECTED and URLS are parallel arrays indexed by tab position, so entry i of each describes the
 * same tab. Helpers find the visible web page's WebView, wait for the shared OkHttp dispatcher to
 * empty and pick out the shown AlertDialog. Storage and location permissions are granted before
 * each test.
 */
package com.briravio.kjzApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import apiserver.ApiServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briravio.common.net.RetrofitApi;
import com.briravio.common.utils.AppUtils;
import com.briravio.common.utils.LiveDataBus;
import com.briravio.common.utils.SpUtils;
import com.briravio.common.utils.staticUtil.OnLineStatics;
import com.briravio.kjzApp.activity.MainActivity;
import com.briravio.kjzApp.activity.NewsWebDetailActivity;
import com.briravio.kjzApp.fragment.WebBaseFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    private static final int[] TABS = {R.id.ll_tab1, R.id.ll_tab2, R.id.ll_tab3, R.id.ll_tab4, R.id.ll_tab5};
    private static final int[] LABELS = {R.id.tv_news, R.id.tv_rm, R.id.tv_jz, R.id.tv_bm, R.id.tv_hd};
    private static final int[] ICONS = {R.id.iv_news, R.id.iv_rm, R.id.iv_jz, R.id.iv_bm, R.id.iv_hd};
    private static final int[] SELECTED = {R.mipmap.icon_tab_news_selected, R.mipmap.icon_tab_rm_selected,
            R.mipmap.icon_tab_jz_selected, R.mipmap.icon_tab_fw_selected, R.mipmap.icon_tab_zb_selected};
    /**
     * assertTab expects each tab's loaded address to start with the common page base followed by
     * the entry at the tab's index.
     */
    private static final String[] URLS = {"?key=", "mediaConvergence", "matrix", "convenientPeople", "Interaction"};

    @Before
    public void grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static ActivityController<MainActivity> start() {
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // when it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment privacy(MainActivity a) {
        // The privacy dialog is a DialogFragment added under the tag NiceDialog; null means it was
        // never shown or has been removed.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NiceDialog");
    }

    /** First start shows the privacy dialog; agreeing is stored, so the next start shows none. */
    @Test
    public void privacyAgreed() {
        MainActivity a = start().get();
        DialogFragment d = privacy(a);
        assertTrue(d.getDialog().isShowing());
        // Agreeing must be stored, which the second start() below checks; idle lets the dismissal
        // complete.
        d.requireView().findViewById(R.id.tv_sure).performClick();
        idle();
        assertNull(privacy(a));
        assertFalse(a.isFinishing());
        assertNull(privacy(start().get()));
    }

    /** The dialog's two links open the agreement pages; refusing closes the app. */
    @Test
    public void privacyLinksAndRefusal() {
        MainActivity a = start().get();
        View v = privacy(a).requireView();
        TextView t = v.findViewById(R.id.tv_click);
        Spanned s = (Spanned) t.getText();
        // Expects exactly two clickable spans; each click must start NewsWebDetailActivity with
        // JSON in PARAM1 whose url field names the page.
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        String[] pages = {"yonghu", "xieyi"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(t);
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(NewsWebDetailActivity.class.getName(), in.getComponent().getClassName());
            assertEquals("http://app.newsapp.example/" + pages[i] + ".html",
                    JSON.parseObject(in.getStringExtra("PARAM1")).getString("url"));
        }
        v.findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    private static WebView web(MainActivity a) {
        // Exactly one web fragment may be visible, and it must sit in R.id.framelayout; its
        // WebView is the first child of the web container.
        List<Fragment> shown = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WebBaseFragment && f.isVisible()).collect(Collectors.toList());
        assertEquals(1, shown.size());
        assertEquals(R.id.framelayout, shown.get(0).getId());
        return (WebView) ((ViewGroup) shown.get(0).requireView().findViewById(R.id.fl_web_container)).getChildAt(0);
    }

    private static void assertTab(MainActivity a, int i) {
        // Tab i must have a theme-red label and its selected icon; every other tab must have a
        // gray label and its unselected icon.
        for (int j = 0; j < 5; j++) {
            assertEquals(a.getColor(j == i ? R.color.themeRed : R.color.txt_default_gray),
                    ((TextView) a.findViewById(LABELS[j])).getCurrentTextColor());
            ImageView icon = a.findViewById(ICONS[j]);
            // getCreatedFromResId tells which mipmap the drawable was made from, so the check
            // holds when the selected icon shows exactly on tab i.
            assertEquals(j == i, shadowOf(icon.getDrawable()).getCreatedFromResId() == SELECTED[j]);
        }
        assertTrue(shadowOf(web(a)).getLastLoadedUrl().startsWith("http://app.newsapp.example/distApp/#/" + URLS[i]));
    }

    /** Each tab shows its own page alone and highlights its icon and label; the bus value switches the tab. */
    @Test
    public void tabs() {
        MainActivity a = start().get();
        // The order starts at tab 1 and ends back on 0, so each tab, including the one shown at
        // start, is selected by a click.
        for (int i : new int[] {1, 2, 3, 4, 0}) {
            a.findViewById(TABS[i]).performClick();
            idle();
            assertTab(a, i);
        }
        // Publishes on the same bus channel that AndroidInterface.changeFragment uses, here
        // directly from the test's main thread.
        LiveDataBus.get().with("change_fragment_flag", Integer.class).setValue(3);
        idle();
        assertTab(a, 3);
    }

    /** Back goes back in the shown page first, then asks for a second press, which closes the app. */
    @Test
    public void backKey() {
        MainActivity a = start().get();
        WebView w = web(a);
        // Two history entries make the page able to go back once, so the first back press goes to
        // the page and shows no toast.
        shadowOf(w).pushEntryToHistory(w.getUrl());
        shadowOf(w).pushEntryToHistory("http://app.newsapp.example/a");
        KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, e));
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The page's history is now used up, so the activity asks for a second press; the third
        // press closes it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, e);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, e);
        assertTrue(a.isFinishing());
    }

    private static void drain() throws Exception {
        // Reads RetrofitApi's private static retrofit field by reflection to reach the OkHttp
        // dispatcher that all requests share.
        Field f = RetrofitApi.class.getDeclaredField("retrofit");
        f.setAccessible(true);
        Dispatcher d = ((OkHttpClient) ((Retrofit) f.get(null)).callFactory()).dispatcher();
        waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        // A last idle handles replies that were posted to the main looper as the final call
        // finished.
        idle();
    }

    private static Dialog update() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst().orElse(null);
    }

    /** An equal server version shows no update dialog; a newer one shows its name and description. */
    @Test
    public void updateCheck() throws Exception {
        start();
        drain();
        assertNull(update());
        // A second server with its own folder serves a version.json whose version_no 2 is expected
        // to be newer than the app's, so the next start must show the update dialog.
        File dir = Files.createTempDirectory("version").toFile();
        Files.writeString(new File(dir, "version.json").toPath(), "{\"content\":[{\"version_no\":\"2\","
                + "\"version_name\":\"2.0\",\"version_desc\":\"新功能\",\"version_url\":\"http://127.0.0.1/a.apk\"}]}");
        ApiServer s = ApiServer.start(0, dir, dir);
        // Changing api.host between the two starts points only the second MainActivity at the new
        // server; AppTestBase sets it back before the next test.
        System.setProperty("api.host", s.url());
        start();
        waitFor(() -> update() != null);
        // Stopped once the dialog exists, since its text is already filled in.
        s.stop();
        Dialog d = update();
        assertTrue(((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString().contains("2.0"));
        assertEquals("新功能", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    private static JSONObject last(List<JSONObject> l) {
        return l.get(l.size() - 1);
    }

    /** Opening posts load_login_info with the member id; going to the back posts the seconds in front. */
    @Test
    public void usageStatistics() throws Exception {
        // Sets OnLineStatics' private started counter to zero, so this test counts from no started
        // activities whatever earlier tests left.
        Field count = OnLineStatics.class.getDeclaredField("startedCount");
        count.setAccessible(true);
        count.setInt(OnLineStatics.getInstance(), 0);
        int n = server.loginInfos().size();
        int r = server.readDurations().size();
        ActivityController<MainActivity> first = start();
        waitFor(() -> server.loginInfos().size() > n);
        JSONObject info = last(server.loginInfos());
        assertEquals(AppUtils.getUniqueId(first.get()), info.getString("equipmentId"));
        // Without stored user_info, the first post carries an empty memberId.
        assertEquals("", info.getString("memberId"));
        // The same key that AndroidInterface.setUserInfo writes; the next start reads memberId
        // from it.
        SpUtils.put("user_info", "{\"memberId\":\"m7\"}");
        ActivityController<MainActivity> second = start();
        waitFor(() -> server.loginInfos().size() > n + 1);
        assertEquals("m7", last(server.loginInfos()).getString("memberId"));
        // Moves the main looper clock forward five seconds while both activities are started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        first.pause().stop();
        drain();
        // Stopping one of two started activities posts nothing, because the app still counts as in
        // front.
        assertEquals(r, server.readDurations().size());
        second.pause().stop();
        waitFor(() -> server.readDurations().size() > r);
        // Only when the last activity stops does the app count as in the background; the posted
        // readDuration is the five seconds advanced above.
        assertEquals(5, last(server.readDurations()).get("readDuration"));
    }
}
