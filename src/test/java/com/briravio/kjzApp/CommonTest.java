/*
 * Tests the video upload screen's permission flow and two network paths. answer starts
 * UploadVideoActivity, expects it to launch PermissionActivity first, and then feeds that screen a
 * permission result. assertRecorder checks that the recorder was started for a result and that the
 * upload screen stayed open. The network tests go through RetrofitApi to the ApiServer that
 * AppTestBase starts. One checks how RmBaseCallBack sorts failures, and the other checks that the
 * app's own host is redirected.
 */
package com.briravio.kjzApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.briravio.common.net.RetrofitApi;
import com.briravio.common.net.RmBaseCallBack;
import com.briravio.common.permissions.PermissionActivity;
import com.briravio.kjzApp.activity.UploadVideoActivity;
import com.briravio.kjzApp.activity.VideoRecordActivity;
import com.briravio.kjzApp.util.NewMediaApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommonTest extends AppTestBase {

    /**
     * The order matches the results passed to onRequestPermissionsResult, so in answer(0, -1, 0,
     * 0) the second value refuses CAMERA.
     */
    private static final String[] PERMS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The app's own API base; once api.host is set, requests to it are expected to reach the test
     * server.
     */
    private static final String HOST = "http://api.newsapp.example/api/";

    private static UploadVideoActivity video() {
        return Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
    }

    private static void assertRecorder(UploadVideoActivity a) {
        // getNextStartedActivityForResult consumes the recorded start, so each activity can be
        // checked this way only once.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VideoRecordActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(a.isFinishing());
    }

    private static UploadVideoActivity answer(int... results) {
        UploadVideoActivity a = video();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), i.getComponent().getClassName());
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, i).setup().get();
        // 0 and -1 are the platform's PERMISSION_GRANTED and PERMISSION_DENIED values.
        p.onRequestPermissionsResult(64, PERMS, results);
        // The permission screen must finish after any answer, whether granted or refused.
        assertTrue(p.isFinishing());
        return a;
    }

    /** Asked permissions: any refusal closes the video screen with a toast, all granted opens the recorder. */
    @Test
    public void askedPermissions() {
        // Three grants and one refusal: the upload screen finishes and shows the permission toast
        // instead of opening the recorder.
        UploadVideoActivity a = answer(0, -1, 0, 0);
        assertTrue(a.isFinishing());
        assertEquals("请打开相应权限", ShadowToast.getTextOfLatestToast());
        // A fresh upload screen with all four permissions granted must start the recorder and stay
        // open.
        assertRecorder(answer(0, 0, 0, 0));
    }

    /** Held permissions go straight to the granted branch: the recorder opens with no permission screen. */
    @Test
    public void heldPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        assertRecorder(video());
    }

    /** A media reply whose code is not 200, or an HTTP error, reaches onFail with its message, not onSuccessful. */
    @Test
    public void failedReplies() {
        List<String> got = new ArrayList<>();
        RmBaseCallBack<JSONObject> cb = new RmBaseCallBack<JSONObject>() {
            @Override
            public void onSuccessful(Call<JSONObject> call, JSONObject response) {
                got.add("ok");
            }

            @Override
            protected void onFail(String error) {
                got.add(error);
            }
        };
        NewMediaApi api = RetrofitApi.getService(NewMediaApi.class);
        JSONObject body = new JSONObject();
        body.put("ugcTypeId", 1);
        // A body holding only ugcTypeId gets a non-200 reply code; its message, 内容不能为空, must reach
        // onFail.
        api.uploadSmallVedio(HOST + "contribution/ugc/app/add", body).enqueue(cb);
        // waitFor idles the main looper, where the enqueued callback is delivered, so got fills
        // up.
        waitFor(() -> got.size() == 1);
        // An unknown path gets HTTP 404, which the callback reports as the message 请求失败：404.
        api.uploadSmallVedio(HOST + "none", body).enqueue(cb);
        waitFor(() -> got.size() == 2);
        assertEquals(List.of("内容不能为空", "请求失败：404"), got);
    }

    /** With api.host set, a request for the app's own host lands in the stand-in. */
    @Test
    public void apiHostRedirect() throws Exception {
        // The count is taken first because the server is shared and static, so earlier tests may
        // already have posted.
        int n = server.loginInfos().size();
        JSONObject reply = RetrofitApi.getService(NewMediaApi.class)
                .baseQuest(HOST + "usercenter/member/app/load_login_info", new JSONObject()).execute().body();
        assertEquals(200, reply.getIntValue("code"));
        assertEquals(n + 1, server.loginInfos().size());
    }
}
