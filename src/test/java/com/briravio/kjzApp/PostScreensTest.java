/*
 * End-to-end Robolectric tests of the photo, text, video and audio post screens against the base
 * class's test server, whose recorded uploads and posts are inspected after each publish. Each
 * test fills the form, picks a topic, adds a place or media, publishes, waits for the screen to
 * finish, then reads the new uploads and the server's last post. Server counts are taken first as
 * baselines, so the asserts look only at what the act added. The static helpers here are also used
 * by PostPartsTest. result consumes the next for-result launch, so calls must follow the order in
 * which the screen starts activities.
 */
package com.briravio.kjzApp;

import static android.Manifest.permission.*;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briravio.kjzApp.activity.*;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PostScreensTest extends AppTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The action must call startActivity on the application. The popped intent is the one the
     * activity is built from, so extras set by actionStar reach onCreate.
     */
    static <T extends Activity> T start(Class<T> c, Runnable action) {
        action.run();
        return Robolectric.buildActivity(c, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    /**
     * Asserts that the next launch-for-result targets the given class with the given request code.
     * It then delivers the code and data as that launch's result.
     */
    static void result(Activity a, Class<?> started, int request, int code, Intent data) {
        var f = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(started.getName(), f.intent.getComponent().getClassName());
        assertEquals(request, f.requestCode);
        shadowOf(a).receiveResult(f.intent, code, data);
    }

    /**
     * Clicks the first top-bar view whose text contains the publish label. It throws if the top
     * bar holds no such view.
     */
    static void publish(Activity a) {
        ArrayList<View> v = new ArrayList<>();
        a.findViewById(R.id.top_bar).findViewsWithText(v, "发布", View.FIND_VIEWS_WITH_TEXT);
        v.get(0).performClick();
    }

    static void topic(Activity a, int first) {
        // The topic options arrive asynchronously. The picker only opens once the activity's
        // pvOptions field is set.
        waitFor(() -> ReflectionHelpers.getField(a, "pvOptions") != null);
        a.findViewById(R.id.ll_ht).performClick();
        // The option picker is the latest dialog. Its first column and submit button are found by
        // view tag, so the test depends on those tags.
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) d.findViewWithTag("options1")).setValue(first);
        d.findViewWithTag("submit").performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes an 8x8 PNG into a temp file with the given suffix. The bytes are always PNG, even for
     * ".mp4" or ".mp3", which is enough for upload and byte comparison.
     */
    static String file(String ext) throws Exception {
        File f = File.createTempFile("post", ext);
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getPath();
    }

    static void pick(Activity a, View add, String... paths) {
        // Resetting DoubleUtils.lastClickTime to 0 keeps the picker library's double-click guard
        // from ignoring taps that come close together.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // In a grid, the add cell is the last one, so the click goes to position count minus 1.
        // Otherwise the given view itself is the add button.
        if (add instanceof GridView) {
            GridView g = (GridView) add;
            g.performItemClick(null, g.getCount() - 1, 0);
        } else {
            add.performClick();
        }
        List<LocalMedia> l = new ArrayList<>();
        for (String p : paths) {
            LocalMedia m = new LocalMedia();
            m.setPath(p);
            l.add(m);
        }
        // Answers the picker launch (request 188) with one LocalMedia per path, packed by
        // PictureSelector.putIntentResult.
        result(a, PictureSelectorActivity.class, 188, RESULT_OK, PictureSelector.putIntentResult(l));
    }

    static JSONObject last() {
        // The latest post the server received. It throws if the server has none.
        List<JSONObject> p = server.posts();
        return p.get(p.size() - 1);
    }

    static String url(File f) {
        // Uploaded files are served under "/uploads/" plus the stored file name. Posted URLs are
        // compared against this form.
        return server.url() + "/uploads/" + f.getName();
    }

    static int icon(ImageView v) {
        // The resource id the ImageView's drawable was created from, used to tell the play and
        // stop icons apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Photo post: checks in order, picked images in the grid (add cell below nine), preview, topic and place, every image uploaded then posted once. */
    @Test
    public void photoPost() throws Exception {
        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        UploadPaiKeActivity a = start(UploadPaiKeActivity.class, () -> UploadPaiKeActivity.actionStar(app(), true));
        GridView g = a.findViewById(R.id.gv_selected_img);
        // Baselines, so later counts measure only this test's publish.
        int posts = server.posts().size();
        int ups = server.uploads().size();
        publish(a);
        assertEquals("请输入发布内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_paike)).setText(" 路口 ");
        publish(a);
        assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());
        String[] img = new String[9];
        for (int i = 0; i < 9; i++) {
            img[i] = file(".png");
        }
        pick(a, g, img[0], img[1]);
        // Two images plus a null add cell at the end give 3 cells.
        assertEquals(3, g.getCount());
        assertNull(g.getItemAtPosition(2));
        // Tapping image 1 opens the preview with both paths and position 1.
        g.performItemClick(null, 1, 1);
        Intent big = shadowOf(a).getNextStartedActivity();
        assertEquals(List.of(img[0], img[1]), big.getStringArrayListExtra("paths"));
        assertEquals(1, big.getIntExtra("position", -1));
        // The second pick clicks the add cell at index 2 and returns all nine paths. Nine cells,
        // with img[8] at 8, show that the pick replaces the selection rather than appending (2 + 9
        // would be 11). At nine there is no add cell.
        pick(a, g, img);
        assertEquals(9, g.getCount());
        assertEquals(img[8], g.getItemAtPosition(8));
        publish(a);
        assertEquals("请选择话题", ShadowToast.getTextOfLatestToast());
        // A missing topic stops publishing before anything is posted.
        assertEquals(posts, server.posts().size());
        topic(a, 0);
        assertEquals("民生·交通", text(a, R.id.tv_ht));
        a.findViewById(R.id.ll_location).performClick();
        // The place picker uses request code 1, and its "adree" extra becomes the post's position.
        result(a, NearbyLocationActivity.class, 1, RESULT_OK, new Intent().putExtra("adree", "人民路1号"));
        publish(a);
        // Upload and post run asynchronously, and the screen finishes once they are done.
        waitFor(a::isFinishing);
        assertEquals("发布成功，等待审核", ShadowToast.getTextOfLatestToast());
        List<File> up = server.uploads();
        assertEquals(ups + 9, up.size());
        assertEquals(posts + 1, server.posts().size());
        JSONObject p = last();
        assertEquals("路口", p.getString("textContent"));
        assertEquals("人民路1号", p.getString("position"));
        assertEquals(11, (int) p.getInteger("ugcTypeId"));
        assertEquals("交通", p.getString("ugcTypeName"));
        Set<String> urls = new HashSet<>();
        // Upload order is not fixed, so the nine URLs are compared with picUrl as sets.
        up.subList(ups, ups + 9).forEach(f -> urls.add(url(f)));
        assertEquals(urls, new HashSet<>(JSON.parseArray(p.getString("picUrl"), String.class)));
    }

    /** Text post: grid hidden, no image needed, a topic without children stores its own id, no picUrl. */
    @Test
    public void textPost() {
        UploadPaiKeActivity a = start(UploadPaiKeActivity.class, () -> UploadPaiKeActivity.actionStar(app(), false));
        // With false, the image grid is gone and no image is required.
        assertEquals(View.GONE, a.findViewById(R.id.gv_selected_img).getVisibility());
        int ups = server.uploads().size();
        ((EditText) a.findViewById(R.id.et_paike)).setText("说两句");
        topic(a, 2);
        // Topic index 2 has no sub-options, so its own id 3 and name are posted.
        assertEquals("随手拍", text(a, R.id.tv_ht));
        a.findViewById(R.id.ll_location).performClick();
        result(a, NearbyLocationActivity.class, 1, RESULT_OK, new Intent().putExtra("adree", "江边"));
        publish(a);
        waitFor(a::isFinishing);
        JSONObject p = last();
        assertEquals("说两句", p.getString("textContent"));
        assertEquals("江边", p.getString("position"));
        assertEquals(3, (int) p.getInteger("ugcTypeId"));
        assertEquals("随手拍", p.getString("ugcTypeName"));
        // No picUrl key is sent and no file is uploaded.
        assertFalse(p.containsKey("picUrl"));
        assertEquals(ups, server.uploads().size());
    }

    /** Video post: the recorder opens at start, its clip plays, clip and its thumbnail are uploaded then posted (after a failed post, publish again posts once, with the new paths); no clip closes the screen. */
    @Test
    public void videoPost() throws Exception {
        shadowOf(app()).grantPermissions(RECORD_AUDIO, CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // Opening the screen starts VideoRecordActivity for result with request 6.
        UploadVideoActivity a = start(UploadVideoActivity.class, () -> UploadVideoActivity.actionStar(app()));
        String clip = file(".mp4");
        // A frame at time 0 is registered for the clip so that thumbnail extraction yields a 60x40
        // bitmap.
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        result(a, VideoRecordActivity.class, 6, 102, new Intent().putExtra("videouri", clip));
        // The returned path is loaded into the VideoView.
        assertEquals(clip, shadowOf((VideoView) a.findViewById(R.id.videoview)).getVideoURIString());
        int ups = server.uploads().size();
        publish(a);
        assertEquals("请输入视频描述", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_content)).setText("街景");
        topic(a, 1);
        publish(a);
        // The first publish uploads the clip and the thumbnail, so the test waits for two uploads
        // before breaking the connection.
        while (server.uploads().size() < ups + 2) {
            Thread.sleep(10);
        }
        int closedPort;
        // Opening and closing a server socket yields a local port with nothing listening. Pointing
        // "api.host" there makes the post request after the uploads fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty("api.host", "http://localhost:" + closedPort);
        // The progress dialog closes when the failed post ends, and the real host is then
        // restored.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.setProperty("api.host", server.url());
        int posts = server.posts().size();
        ups = server.uploads().size();
        // Publishing again uploads both files anew, giving two new paths, and posts exactly once.
        publish(a);
        waitFor(a::isFinishing);
        List<File> up = server.uploads().subList(ups, server.uploads().size());
        assertEquals(2, up.size());
        // The .mp4 name marks the clip; the other upload is the thumbnail.
        File video = up.get(0).getName().endsWith(".mp4") ? up.get(0) : up.get(1);
        File thumb = up.get(0) == video ? up.get(1) : up.get(0);
        // The uploaded clip must hold the same bytes as the recorded file.
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(video.toPath()));
        assertEquals(posts + 1, server.posts().size());
        JSONObject p = server.posts().get(posts);
        assertEquals(url(video), p.getString("videoUrl"));
        assertEquals(url(thumb), p.getString("thumb"));
        // Topic index 1 yields type id 21.
        assertEquals(21, (int) p.getInteger("ugcTypeId"));

        UploadVideoActivity b = start(UploadVideoActivity.class, () -> UploadVideoActivity.actionStar(app()));
        // Code 103 with no data means no clip, and the upload screen closes.
        result(b, VideoRecordActivity.class, 6, 103, null);
        assertTrue(b.isFinishing());
    }

    /**
     * Opens the audio screen with text and topic 0, then picks the file through iv_to_add. The
     * path is shown in et_put_audio, and the helper waits until the preview icon shows the stop
     * image.
     */
    private UploadAudioActivity audio(String f) {
        UploadAudioActivity a = start(UploadAudioActivity.class, () -> UploadAudioActivity.actionStar(app()));
        ((EditText) a.findViewById(R.id.et_content)).setText("听");
        topic(a, 0);
        pick(a, a.findViewById(R.id.iv_to_add), f);
        assertEquals(f, text(a, R.id.et_put_audio));
        waitFor(() -> icon(a.findViewById(R.id.img_audio)) == R.mipmap.icon_audio_stop);
        return a;
    }

    /** Audio post: a picked file previews (play/stop), is uploaded and its url posted; clearing drops it, so text goes through the confirm dialog as a typed url. */
    @Test
    public void audioPost() throws Exception {
        String f = file(".mp3");
        // Registering a 60000 ms duration for this data source lets the shadow player prepare the
        // picked file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f), new ShadowMediaPlayer.MediaInfo(60000, 0));
        UploadAudioActivity a = audio(f);
        ImageView play = a.findViewById(R.id.img_audio);
        // Each tap toggles the icon: the first shows icon_audio, the second returns to
        // icon_audio_stop.
        play.performClick();
        assertEquals(R.mipmap.icon_audio, icon(play));
        play.performClick();
        waitFor(() -> icon(play) == R.mipmap.icon_audio_stop);
        int ups = server.uploads().size();
        publish(a);
        waitFor(a::isFinishing);
        assertEquals(ups + 1, server.uploads().size());
        // A picked file is uploaded once, and its served URL is posted as videoUrl.
        assertEquals(url(server.uploads().get(ups)), last().getString("videoUrl"));

        UploadAudioActivity b = audio(f);
        EditText et = b.findViewById(R.id.et_put_audio);
        // Clearing the field drops the picked file and resets the icon, so a publish with nothing
        // entered shows the warning toast.
        et.setText("");
        assertEquals(R.mipmap.icon_audio, icon(b.findViewById(R.id.img_audio)));
        publish(b);
        assertEquals("请输入音频地址或者添加音频文件", ShadowToast.getTextOfLatestToast());
        // Typed text, even a local path, counts as an entered URL. Publishing then asks for
        // confirmation, posts the text verbatim as videoUrl, and uploads nothing, so the count
        // stays at ups + 1.
        et.setText(f);
        publish(b);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定使用输入的音频地址？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(b::isFinishing);
        assertEquals(f, last().getString("videoUrl"));
        assertEquals(ups + 1, server.uploads().size());
    }
}
