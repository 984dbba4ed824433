/*
 * Opens a web page described by a JSON string in "PARAM1" (url, title, noRefresh, isCanZoom),
 * shows the title in the top bar, and exposes a JavaScript object through which the page can close
 * the screen or start a QR scan after a camera permission request. Scan results return through
 * onActivityResult, told apart by three request codes. A member code opens a check-in detail page
 * as another instance of this activity, for a result. An activity code either loads a sign-up page
 * or opens an activity detail page. An OK result from the detail page starts member scanning
 * again. Bus events retitle the bar while the screen is in the foreground and can reload the page.
 */
package com.briravio.kjzApp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.king.zxing.CaptureActivity;
import com.briravio.common.base.BaseWebActivity;
import com.briravio.common.permissions.PermissionListener;
import com.briravio.common.permissions.PermissionsUtil;
import com.briravio.common.utils.ActivityUtils;
import com.briravio.common.utils.LiveDataBus;
import com.briravio.common.utils.StringUtils;
import com.briravio.common.utils.ToastUtils;
import com.briravio.common.widget.TopBar;
import com.briravio.kjzApp.util.AndroidInterface;
import com.umeng.socialize.UMShareAPI;

import java.net.URLEncoder;

public class NewsWebDetailActivity extends BaseWebActivity {

    /**
     * Request codes for member scans, activity scans and the check-in detail page;
     * onActivityResult branches on them.
     */
    private static final int quest_scan_member = 19;
    private static final int quest_scan_activity = 21;
    private static final int quest_detail_code = 20;

    private String loadUrl = "";
    private String title = ""; //标题

    private String refreshFlag = "";

    private AndroidInterface androidInterface;

    public static void actionStart(Context context, String pars) {
        Intent intent = new Intent(context, NewsWebDetailActivity.class);
        intent.putExtra("PARAM1", pars);
        ActivityUtils.startActivity(context, intent);
    }

    /**
     * The value passed as resultCode becomes the request code of the started activity.
     */
    public static void actionStartForResult(Context context, String pars, Integer resultCode) {
        Intent intent = new Intent(context, NewsWebDetailActivity.class);
        intent.putExtra("PARAM1", pars);
        ActivityUtils.startActivityForResult(context, intent, resultCode);
    }


    @Override
    protected void initView() {
        // Fields missing from the JSON come back as null from getString, and isCanZoom falls back
        // to false through getBooleanValue.
        JSONObject item = JSON.parseObject(getIntent().getStringExtra("PARAM1"));
        loadUrl = item.getString("url");
        title = item.getString("title");
        refreshFlag = item.getString("noRefresh");
        // Field initialisers ran when the object was built, so the declaration of isCanZoom
        // further down does not overwrite this value.
        isCanZoom = item.getBooleanValue("isCanZoom");

        super.initView();

        androidInterface = new AndroidInterface(mAgentWebX5, this);
        topBar.setTitle(title).hideSpace().setVisibility(View.VISIBLE);
        // The back arrow first steps back through the web history and finishes the screen only
        // when there is no earlier page.
        topBar.setLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                if (!mAgentWebX5.back()) {
                    finish();
                }
            }
        });

        // Pages opened with a noRefresh value never subscribe to reload events. The observers used
        // here are fields, set up at construction, so they already exist at this point.
        if(StringUtils.isEmpty(refreshFlag)){
            LiveDataBus.get()
                    .with("reload_flag", String.class)
                    .observe(this, toReload);
        }
        LiveDataBus.get()
                .with("change_title", String.class)
                .observe(this, changeTitle);


        mAgentWebX5.getJsInterfaceHolder().addJavaObject("javaInterface", androidInterface);

        if(isCanZoom){
            // 设置缩放
            mAgentWebX5.getWebSettings().getWebSettings().setSupportZoom(true);
            mAgentWebX5.getWebSettings().getWebSettings().setBuiltInZoomControls(true);
        }
    }

    /**
     * Set true in onResume and false in onStop.
     */
    private boolean isForeground = false;
    private boolean isCanZoom = false;
    protected Observer<String> changeTitle = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String newTitle) {
            // Empty titles are ignored, and so are titles that arrive while isForeground is false.
            if (!StringUtils.isEmpty(newTitle) && isForeground) {
                topBar.setTitle(newTitle);
            }
        }
    };
    protected Observer<String> toReload = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String reloadFlag) {
            // 执行刷新操作
            if ("whole".equals(reloadFlag)) {
                if (mAgentWebX5 != null) {
                    mAgentWebX5.getLoader().reload();
                }
            }
        }
    };

    @Override
    protected void initClick() {
        super.initClick();
        androidInterface.setClickCallback(new AndroidInterface.ClickCallback() {
            @Override
            public void htmlClickBack(int type, String json) {
                if (type == 1) { // 扫一扫
                    JSONObject item = JSON.parseObject(json);
                    // Stored before branching because the activity-scan result handler reads it
                    // later to choose between the sign-up page and the detail page.
                    isVolunteer = item.getIntValue("isVolunteer");
                    // When this screen was opened with quest_detail_code, this RESULT_OK makes the
                    // opener start another member scan.
                    if (item.getIntValue("scanType") == 3) { // 返回上一页
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // 调用扫描二维码
                        activityName = item.getString("activityName");
                        activityId = item.getString("activityId");
                        PermissionsUtil.requestPermission(NewsWebDetailActivity.this, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permissions) {
                                Intent intent = new Intent(mContext, CaptureActivity.class);
                                // scanType 2 selects the member request code; any other value that
                                // reaches here, such as 1, selects quest_scan_activity (21).
                                ActivityUtils.startActivityForResult(mContext, intent, item.getIntValue("scanType") == 2 ? quest_scan_member : quest_scan_activity);
                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permissions) {
                                ToastUtils.showToast("请打开应用的相机权限");
                            }
                        }, Manifest.permission.CAMERA);
                    }
                } else if (type == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    private String activityName = "";
    private String activityId = "";
    private int isVolunteer = 0;

    @Override
    public String getUrl() {
        return loadUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share SDK, whatever its request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other non-OK results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == quest_scan_member) {
                try {
                    // A null data intent or a result that is not a JSON object throws here and
                    // ends in the catch below, which shows the member-code toast.
                    JSONObject item = JSON.parseObject(data.getStringExtra("SCAN_RESULT"));
                    // Only qrType "1" counts as a member code; its id becomes the userId.
                    if ("1".equals(item.getString("qrType"))) {
                        JSONObject item2 = new JSONObject();
                        item2.put("isHideTitle", false);
                        item2.put("title", "打卡详情");
                        try {
                            // Only activityName is URL-encoded, as UTF-8 (for example "A B"
                            // becomes "A+B"). activityId and the id are appended as they are, and
                            // a missing id gives 0.
                            String strUrl = "https://h5.example/androidh5/#/ScanCodeDetail?activityName=" + URLEncoder.encode(activityName, "UTF-8")
                                    + "&activityId=" + activityId
                                    + "&userId=" + item.getIntValue("id");
                            item2.put("url", strUrl);
                            // The detail page opens as a new instance for a result. If it finishes
                            // with RESULT_OK, the quest_detail_code branch below reopens the
                            // member scanner.
                            actionStartForResult(mContext, item2.toJSONString(), quest_detail_code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast("请扫会员的二维码");
                        }
                    } else {
                        ToastUtils.showToast("请扫会员的二维码");
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("请扫会员的二维码");
                }
            } else if (requestCode == quest_scan_activity) {
                try {
                    JSONObject item = JSON.parseObject(data.getStringExtra("SCAN_RESULT"));
                    // Only qrType "2" counts as an activity code.
                    if ("2".equals(item.getString("qrType"))) {
                        // isVolunteer comes from the last scan request. A value of 0 loads the
                        // sign-up page in this same web view instead of opening a new screen.
                        if (isVolunteer == 0) { // 跳转到申请页面
                            ToastUtils.showToast("请先申请为志愿者");
                            mAgentWebX5.getLoader().loadUrl("https://h5.example/androidh5/#/signUser?activityId=" + item.getIntValue("id"));
                        } else {
                            try {
                                JSONObject item2 = new JSONObject();
                                item2.put("title", item.getString("title"));
                                String strUrl = "https://h5.example/androidh5/#/activeDetailTwo?id=" + item.getIntValue("id");
                                item2.put("url", strUrl);
                                // Opens a new instance without a result; its JSON has no
                                // noRefresh, so that instance listens for reload events.
                                actionStart(mContext, item2.toJSONString());
                            } catch (Exception e) {
                                ToastUtils.showToast("请扫活动的二维码");
                            }
                        }
                    } else {
                        ToastUtils.showToast("请扫活动的二维码");
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("请扫活动的二维码");
                }
            } else if (requestCode == quest_detail_code) {
                // Asks for camera access again and restarts member scanning, so check-ins can
                // follow one another without going back to the page.
                PermissionsUtil.requestPermission(NewsWebDetailActivity.this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        Intent intent = new Intent(mContext, CaptureActivity.class);
                        ActivityUtils.startActivityForResult(mContext, intent, quest_scan_member);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                        ToastUtils.showToast("请打开应用的相机权限");
                    }
                }, Manifest.permission.CAMERA);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The share SDK is released before the base teardown runs.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }
}
