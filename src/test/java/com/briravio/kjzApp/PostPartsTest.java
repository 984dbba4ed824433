/*
 * Robolectric tests of the single screens that feed a post: the nearby-place picker with a
 * shadowed Geocoder, the image preview pager, the video recorder's result codes, and the news
 * detail screen's bound views. The helpers app, start and text come from PostScreensTest, and
 * waitFor comes from the base class.
 */
package com.briravio.kjzApp;

import static android.app.Activity.RESULT_OK;
import static com.briravio.kjzApp.PostScreensTest.app;
import static com.briravio.kjzApp.PostScreensTest.start;
import static com.briravio.kjzApp.PostScreensTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.briravio.kjzApp.activity.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

public class PostPartsTest extends AppTestBase {

    /**
     * Replaces Geocoder.getFromLocation so the place lookup needs no network and gives fixed rows.
     * It returns two addresses: the first carries the queried coordinates as its address line, and
     * the second carries only a feature name.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            // Double-to-string concatenation turns the simulated 30.5 and 114.25 into
            // "30.5,114.25", the text the post screen is later expected to show.
            a.setAddressLine(0, lat + "," + lng);
            Address b = new Address(Locale.CHINA);
            b.setFeatureName("江滩");
            return List.of(a, b);
        }
    }

    /** Place: rows are the addresses near the last known location; a row returns its address, "不显示位置" returns "" and the post shows "所在位置". */
    @Test
    @Config(shadows = Geo.class)
    public void place() {
        // The permission is granted before the location is simulated, so the picker is allowed to
        // read the last known GPS fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.5);
        l.setLongitude(114.25);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Passing false opens the text variant of the post screen. Only the place row matters
        // here.
        UploadPaiKeActivity post = start(UploadPaiKeActivity.class, () -> UploadPaiKeActivity.actionStar(app(), false));
        post.findViewById(R.id.ll_location).performClick();
        // The tap started the picker for a result. The same intent is used to build the picker and
        // to route its answers back to the post screen.
        var f = shadowOf(post).getNextStartedActivityForResult();
        NearbyLocationActivity n = Robolectric.buildActivity(NearbyLocationActivity.class, f.intent).setup().get();
        ListView lv = n.findViewById(R.id.lv_location);
        // Rows load asynchronously. Three rows means the no-location row at 0 plus the two Geo
        // addresses at 1 and 2.
        waitFor(() -> lv.getCount() == 3);
        assertEquals("江滩", lv.getItemAtPosition(2));
        // Position 1 is the first Geo address, so the result carries "30.5,114.25".
        lv.performItemClick(null, 1, 1);
        assertEquals(RESULT_OK, shadowOf(n).getResultCode());
        assertTrue(n.isFinishing());
        // The picker's result intent is delivered to the post screen as its activity result.
        shadowOf(post).receiveResult(f.intent, RESULT_OK, shadowOf(n).getResultIntent());
        assertEquals("30.5,114.25", text(post, R.id.tv_location));
        // The same picker instance is reused. Row 0 overwrites its result with an empty "adree"
        // extra, and the post then falls back to the placeholder text.
        lv.performItemClick(null, 0, 0);
        assertEquals("", shadowOf(n).getResultIntent().getStringExtra("adree"));
        shadowOf(post).receiveResult(f.intent, RESULT_OK, shadowOf(n).getResultIntent());
        assertEquals("所在位置", text(post, R.id.tv_location));
    }

    /** Preview: the pager holds every image, opens at the given one and counts the page. */
    @Test
    public void preview() {
        // Three paths are opened at index 1. The counter is one-based, so it shows "2/3", and
        // moving to page 2 shows "3/3".
        ArrayList<String> paths = new ArrayList<>(List.of("/a.png", "/b.png", "/c.png"));
        ShowBigImgActivity a = start(ShowBigImgActivity.class, () -> ShowBigImgActivity.actionStar(app(), paths, 1, false));
        ViewPager vp = a.findViewById(R.id.view_pager);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2/3", text(a, R.id.tv_num));
        vp.setCurrentItem(2);
        assertEquals("3/3", text(a, R.id.tv_num));
    }

    /** Recorder: the button records into an app file and the second tap returns 102 with its path; back without a clip returns 103. */
    @Test
    public void recorder() {
        VideoRecordActivity a = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        a.findViewById(R.id.tv_record).performClick();
        // The activity's private "recorder" field is read by reflection. Its shadow exposes the
        // recorder state and output path, and a rename of the field breaks this line.
        ShadowMediaRecorder r = shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
        String out = r.getOutputPath();
        // The clip must land under the app's external "video" files directory.
        assertTrue(out.startsWith(a.getExternalFilesDir("video").getPath()));
        a.findViewById(R.id.tv_record).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
        // 102 is the success code that UploadVideoActivity expects, with the path in "videouri";
        // videoPost feeds the same pair back.
        assertEquals(102, shadowOf(a).getResultCode());
        assertEquals(out, shadowOf(a).getResultIntent().getStringExtra("videouri"));
        assertTrue(a.isFinishing());

        // This is a fresh recorder that is never tapped. Going back without a clip answers 103,
        // which makes the upload screen close in videoPost.
        VideoRecordActivity b = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        b.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(103, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
    }

    /** News detail: its layout holds the six bound views. */
    @Test
    public void newsDetail() {
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class).setup().get();
        // ReflectionHelpers.getField throws if a name is absent. assertNotNull, with the field
        // name as its message, catches a field that exists but was never bound.
        for (String f : new String[] {"topBar", "llContent", "llEditComment", "llToViewAll", "tvCommentNum", "frameLayout"}) {
            assertNotNull(f, ReflectionHelpers.getField(a, f));
        }
    }
}
