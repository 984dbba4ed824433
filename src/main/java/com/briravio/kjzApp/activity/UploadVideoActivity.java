/*
 * Records a short video, plays it back on a loop, and publishes it with a description, a two-level
 * category and an optional place. On opening, the screen loads the category list into a picker
 * and, once permissions are granted, launches the recorder. The recorder's result supplies the
 * video path. Publishing checks the form, then starts two uploads at once: the video file, and a
 * thumbnail frame taken from it. Each success stores its server path, sets its flag and posts a
 * handler message. The handler sends the final post only when both flags are set, and a successful
 * post closes the screen.
 */
package com.briravio.kjzApp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.briravio.common.base.BaseActivity;
import com.briravio.common.net.RetrofitApi;
import com.briravio.common.net.RmBaseCallBack;
import com.briravio.common.permissions.PermissionListener;
import com.briravio.common.permissions.PermissionsUtil;
import com.briravio.common.utils.BitmapUtil;
import com.briravio.common.utils.FileUtils;
import com.briravio.common.utils.SoftKeyboardUtil;
import com.briravio.common.utils.SpUtils;
import com.briravio.common.utils.StatusBarUtil;
import com.briravio.common.utils.StringUtils;
import com.briravio.common.utils.ToastUtils;
import com.briravio.common.widget.SingleSelectorView;
import com.briravio.common.widget.TopBar;
import com.briravio.kjzApp.R;
import com.briravio.kjzApp.bean.UGCCateBean;
import com.briravio.kjzApp.bean.VIPInfo;
import com.briravio.kjzApp.util.NewMediaApi;

import in.xiandan.mmrc.MediaMetadataRetrieverCompat;
import in.xiandan.mmrc.datasource.FileSource;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class UploadVideoActivity extends BaseActivity {

    /**
     * Request codes: CAMERA_RQ for the recorder and LOCATION for the place picker. QUEST_MSG_CODE
     * is the handler message sent when either upload succeeds.
     */
    private static final int CAMERA_RQ = 6;
    private static final int LOCATION = 1;
    private static final int QUEST_MSG_CODE = 9;
    @BindView(R.id.top_bar)
    TopBar topBar;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.videoview)
    VideoView videoView;
    @BindView(R.id.ll_location)
    LinearLayout location;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.ll_ht)
    LinearLayout llHt;
    @BindView(R.id.tv_ht)
    TextView tvHt;


    private SingleSelectorView singleSelectorView;
    private int topicItemClickPosition = -1;
    /**
     * Both uri and videourlpath come from the recorder's "videouri" extra. getVedioFile and
     * getVedioThumb use videourlpath first and resolve uri only when videourlpath is null.
     */
    private Uri uri;
    /**
     * Sent as "position" in the post. It stays empty until the place picker returns a result.
     */
    private String locationAddress = "";
    private String videourlpath;
    /**
     * Created in initView and released in onDestroy. getVedioThumb uses it to pull the thumbnail
     * frame out of the recorded video.
     */
    private MediaMetadataRetrieverCompat mmrc;
    private List<UGCCateBean> ugcCateBeanList = new ArrayList<>();
    private List<String> htTitles = new ArrayList<>();
    /**
     * Stays null until the category list has loaded. While it is null, showPickerView shows a
     * toast instead of opening.
     */
    private OptionsPickerView pvOptions;
    /**
     * The post is sent only while both flags are true, and each server path is filled by its own
     * upload's success callback. Sending the post clears both flags.
     */
    private boolean isUploadVideoSuccess = false;
    private boolean isUploadThumbSuccess = false;
    private String videoSeverPath = "";
    private String thumbSeverPath = "";

    private List<UGCCateBean> options1Items = new ArrayList<>();//一级选项
    private ArrayList<ArrayList<UGCCateBean.ChildrenBean>> options2Items = new ArrayList<>();//二级选项
    /**
     * -1 means no category has been picked yet, and isAllFull refuses to publish while it is -1.
     */
    private int selectedUgcId = -1;//上传的ugc类型id
    private String selectedUgcName = "";//上传的ugc类型名称

    /**
     * Starts the screen with no extras, because the video itself arrives later from the recorder's
     * result.
     */
    public static void actionStar(Context context) {
        Intent intent = new Intent(context, UploadVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_video;
    }

    @Override
    protected void initView() {
        super.initView();
        // The retriever exists before the recorder is launched below, so it is ready when a
        // thumbnail is needed.
        mmrc = new MediaMetadataRetrieverCompat();
        topBar.addStatusBarHeight()
                .setTitle("短视频")
                .setLeftImage(R.mipmap.cm_ic_arrow_back)
                .setTitleTxtColor(R.color.text_color)
                .addRightText("发布", R.color.text_color, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The publish button starts the two uploads only after the description and
                        // category checks pass.
                        if (isAllFull())
                            toImgVideo();
                    }
                });


        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);
        singleSelectorView = new SingleSelectorView(this, htTitles);
        getTopicList();

        // Recording begins as soon as the screen opens. If any permission is denied, the screen
        // closes.
        startRecordVideo();
    }

    /**
     * Posts an empty parameter map to the category-list endpoint. On success it parses the "data"
     * array and builds the picker. On failure it only calls the base handler, so pvOptions stays
     * null.
     */
    private void getTopicList() {
        Map<String, String> map = new HashMap<>();
        RetrofitApi.getService(NewMediaApi.class)
                .baseQuestPost("http://api.app.example/api/contribution/ugc/app/type_list", map)
                .enqueue(new RmBaseCallBack<JSONObject>() {
                    @Override
                    public void onSuccessful(Call<JSONObject> call, JSONObject data) {
                        ugcCateBeanList.clear();
                        // The parsed list replaces the cleared one and may be null.
                        // parseUgcTypeData returns early when the list is null or empty.
                        ugcCateBeanList = JSON.parseArray(data.getString("data"), UGCCateBean.class);
                        parseUgcTypeData();
                    }

                    @Override
                    protected void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * Builds two parallel lists: row j of options1Items matches entry j of options2Items, which
     * holds that category's children. A category with no children gets one placeholder child with
     * an empty name, so every first-level row has at least one second-level entry. For example,
     * category A with no children and category B with children x and y give [[""], [x, y]].
     */
    private void parseUgcTypeData() {
        if (ugcCateBeanList == null || ugcCateBeanList.isEmpty()) {
            return;
        }
        options1Items = ugcCateBeanList;
        for (int j = 0; j < ugcCateBeanList.size(); j++) {
            /**
             * 添加二级选项的数据
             */
            ArrayList<UGCCateBean.ChildrenBean> childList = new ArrayList<>();//该一级选项持有的二级选项集合
            if (ugcCateBeanList.get(j).getChildren() == null || ugcCateBeanList.get(j).getChildren().isEmpty()) {
                UGCCateBean.ChildrenBean noChildrenBean = new UGCCateBean.ChildrenBean();
                noChildrenBean.setUgcTypeName("");
                childList.add(noChildrenBean);
            } else {
                childList.addAll(ugcCateBeanList.get(j).getChildren());
            }

            // Appending in the same loop order as options1Items keeps index j in both lists
            // pointing at the same category.
            options2Items.add(childList);
        }
        initPickview();
    }

    /**
     * The selection listener shows "parent·child", or only the parent when the child's name is
     * empty. It then records the id and name that the post will send.
     */
    private void initPickview() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = "";
                String txSub = "";
                if (options1Items.size() > 0) {
                    // options1 indexes both lists, and options2 indexes the child list for that
                    // row.
                    tx = options1Items.get(options1).getPickerViewText();
                }
                if (options2Items.size() > 0
                        && options2Items.get(options1).size() > 0) {
                    txSub = options2Items.get(options1).get(options2).getUgcTypeName();
                }
                // Picking B then y shows "B·y". Picking A shows "A", because its placeholder child
                // has an empty name.
                String title = tx + (StringUtils.isEmpty(txSub) ? "" : ("·" + txSub));
                tvHt.setText(title);

                // An empty child name marks the placeholder row, so the id and name come from the
                // first-level category. Otherwise they come from the chosen child.
                if (!StringUtils.isEmpty(txSub)) {
                    selectedUgcId = options2Items.get(options1).get(options2).getId();
                    selectedUgcName = options2Items.get(options1).get(options2).getPickerViewText();
                } else {
                    selectedUgcId = options1Items.get(options1).getId();
                    selectedUgcName = options1Items.get(options1).getPickerViewText();
                }
            }
        })
                .setTitleText("")
                .setContentTextSize(getResources().getDimensionPixelOffset(R.dimen.text_tab_size))
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.WHITE)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(mContext.getResources().getColor(R.color.themeRed))
                .setSubmitColor(mContext.getResources().getColor(R.color.themeRed))
                .setTextColorCenter(mContext.getResources().getColor(R.color.black))
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")
                .setBackgroundId(0x66000000)
                .build();
        // The data is attached after build. Passing two lists gives a two-column picker whose
        // second column follows the first column's index.
        pvOptions.setPicker(options1Items, options2Items);//添加数据源
    }

    /**
     * 选择
     */
    private void showPickerView() {// 弹出选择器

        if (pvOptions != null) {
            pvOptions.show();
        } else
            ToastUtils.showToast("获取话题分类失败");
    }

    @Override
    protected void initClick() {
        super.initClick();
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NearbyLocationActivity.class);
                // The picked place comes back through onActivityResult under the LOCATION request
                // code.
                startActivityForResult(intent, LOCATION);
            }
        });
        singleSelectorView.setSelectCallBack(new SingleSelectorView.selectorCallBack() {
            @Override
            public void selectCondition(String content, int position) {
                topicItemClickPosition = position;
                tvHt.setText(content);
            }
        });
        llHt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.hideSoft(UploadVideoActivity.this);
                showPickerView();
            }
        });
    }

    public void startRecordVideo() {
        // The grant callback launches VideoRecordActivity for CAMERA_RQ. Its result is handled in
        // onActivityResult.
        PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        Intent intent = new Intent(mContext, VideoRecordActivity.class);
                        startActivityForResult(intent, CAMERA_RQ);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                        ToastUtils.showToast("请打开相应权限");
                        finish();
                    }
                },
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        );
    }

    //判断选择是否完整
    private boolean isAllFull() {
        // The text is trimmed, so a description of only spaces counts as empty. The checks run in
        // order, so only the first missing item is toasted.
        if (StringUtils.isEmpty(etContent.getText().toString().trim())) {
            ToastUtils.showToast("请输入视频描述");
            return false;
        } else if (selectedUgcId == -1) {
            ToastUtils.showToast("请选择话题");
            return false;
        }
        return true;
    }

    /**
     * Returns null when neither source is set, or when FileUtils cannot resolve the uri to a path.
     */
    private File getVedioFile() {
        File videoFile = null;
        if (uri != null || videourlpath != null) {
            String path = "";
            if (videourlpath != null) {
                Log.d("视频地址：", videourlpath);
                videoFile = new File(videourlpath);
            } else {
                path = FileUtils.getRealPathFromURI(mContext, uri);
                if (path != null) {
                    videoFile = new File(path);
                }
            }
        }
        return videoFile;
    }

    /**
     * Both requests are queued one after the other and run at the same time. The order in which
     * they finish does not matter, because the handler waits for both flags.
     */
    private void toImgVideo() {
//          上传视频
        uploadVedio();
//        上传缩略图
        uploadThumb();
    }

    /**
     * Does nothing if there is no video file. Otherwise it sends a multipart request with a "file"
     * part plus "num" and "ext" form fields, where ext is the extension FileUtils reads from the
     * file name.
     */
    private void uploadVedio() {
        File videoFile = getVedioFile();
        if (videoFile != null) {
            showLoadingDialog("正在上传...");
            Map<String, String> map = new HashMap<>();
            map.put("num", "3");
            map.put("ext", FileUtils.getFormatName(videoFile.getName()));
            RequestBody photoRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), videoFile);
            MultipartBody.Part photo = null;
            try {
                // The file name is URL-encoded as UTF-8. Every Java platform must support that
                // charset, so the catch is not reached in practice.
                photo = MultipartBody.Part.createFormData("file", URLEncoder.encode(videoFile.getName(), "UTF-8"), photoRequestBody);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RetrofitApi.getService(NewMediaApi.class)
                    .uploadImg("http://api.app.example/api/media/upload/picupload", map, photo)
                    .enqueue(new RmBaseCallBack<JSONObject>() {
                        @Override
                        public void onSuccessful(Call<JSONObject> call, JSONObject data) {
                            isUploadVideoSuccess = true;
                            videoSeverPath = data.getString("data");
                            // Both upload callbacks send the same message, so the both-done check
                            // runs in one place, in handleMessage.
                            mHandler.sendEmptyMessage(QUEST_MSG_CODE);
                        }

                        @Override
                        protected void onFail(String msg) {
                            super.onFail(msg);
                            // A failure clears only this flag. If the other upload succeeds later,
                            // its message finds this flag false and sends no post.
                            isUploadVideoSuccess = false;
                            dismissLoadingDialog();

                        }
                    });
        }

    }

    /**
     * Builds the same request as uploadVedio and sends it to the same upload endpoint, but with
     * the thumbnail file.
     */
    private void uploadThumb() {
        File thumbFile = getVedioThumb();
        if (thumbFile != null) {
            showLoadingDialog("正在上传...");
            Map<String, String> map = new HashMap<>();
            map.put("num", "3");
            map.put("ext", FileUtils.getFormatName(thumbFile.getName()));
            RequestBody photoRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), thumbFile);
            MultipartBody.Part photo = null;
            try {
                photo = MultipartBody.Part.createFormData("file", URLEncoder.encode(thumbFile.getName(), "UTF-8"), photoRequestBody);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RetrofitApi.getService(NewMediaApi.class)
                    .uploadImg("http://api.app.example/api/media/upload/picupload", map, photo)
                    .enqueue(new RmBaseCallBack<JSONObject>() {
                        @Override
                        public void onSuccessful(Call<JSONObject> call, JSONObject data) {

                            isUploadThumbSuccess = true;
                            thumbSeverPath = data.getString("data");
                            mHandler.sendEmptyMessage(QUEST_MSG_CODE);
                        }

                        @Override
                        protected void onFail(String msg) {
                            super.onFail(msg);
                            isUploadThumbSuccess = false;
                            dismissLoadingDialog();
                        }
                    });
        }
    }

    /**
     * 获取缩略图
     */
    private File getVedioThumb() {
        File thumbFile = null;
        File videoFile = getVedioFile();
        if (videoFile != null) {
            FileSource source = null;
            // The source path follows the same rule as getVedioFile: videourlpath first, the
            // resolved uri otherwise.
            if (videourlpath != null) {
                source = new FileSource(videourlpath);
            } else
                source = new FileSource(FileUtils.getRealPathFromURI(mContext, uri));
            mmrc.setDataSource(source);
            mmrc.extractMetadataLong("duration", 0L);
            // Takes the sync frame closest to time 0, centre-cropped to a 600 by 300 target, and
            // saves it under the app's external "videoThumb" directory.
            String filePath = BitmapUtil.saveImageToSD(mmrc.getCenterCropFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 600, 300)
                    , getExternalFilesDir("videoThumb").getAbsolutePath());
            if (!StringUtils.isEmpty(filePath)) {
                thumbFile = new File(filePath);
            }
        }
        return thumbFile;
    }

    /**
     * Builds the JSON body from the saved user info, the form fields and the two server paths.
     * memberId is an empty string when no "user_info" bean is stored.
     */
    private void upload(String video, String thumb) {

        showLoadingDialog();
        VIPInfo bean = SpUtils.getBean("user_info", VIPInfo.class);
//        memberId, textContent, position, videoUrl, status, thumb
        JSONObject map = new JSONObject();
        String memberId = bean != null ? bean.getMemberId() : "";
        map.put("memberId", memberId);
        map.put("textContent", etContent.getText().toString().trim());
        map.put("position", locationAddress);
        map.put("videoUrl", video);
        map.put("status", 1);
        map.put("thumb", thumb);
        map.put("ugcTypeId", selectedUgcId);
        map.put("ugcTypeName", selectedUgcName);
        RetrofitApi.getService(NewMediaApi.class)
                .uploadSmallVedio("http://api.app.example/api/contribution/ugc/app/add", map)
                .enqueue(new RmBaseCallBack<JSONObject>() {
                    @Override
                    public void onSuccessful(Call<JSONObject> call, JSONObject data) {
                        // On success, shows the server's "message" text and closes the screen.
                        dismissLoadingDialog();
                        ToastUtils.showToast(data.getString("message"));
                        finish();
                    }

                    @Override
                    protected void onFail(String msg) {
                        super.onFail(msg);
                        // On failure, the flags were already cleared in the handler. Tapping
                        // publish again uploads both files again before another post is tried.
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The place picker returns its text in the "adree" extra. An empty string restores the
        // placeholder label.
        if (requestCode == LOCATION) {
            if (data != null) {
                locationAddress = data.getStringExtra("adree");

                if (locationAddress.length() > 0) {
                    tvLocation.setText(locationAddress);
                } else {
                    tvLocation.setText("所在位置");
                }
            }
        } else if (requestCode == CAMERA_RQ && resultCode == 102 && data != null) {
            try {
                uri = Uri.parse(data.getStringExtra("videouri"));
                videourlpath = data.getStringExtra("videouri");
                if (uri != null) {
                    starVideo(uri);

                }

            } catch (Exception e) {
                // Any exception while reading the result is only logged, and the preview does not
                // start.
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_RQ && resultCode == 103) {
            finish();
        } else if (requestCode == CAMERA_RQ && resultCode == 104) {
            finish();
        }
    }

    //开始播放视频
    private void starVideo(Uri uri) {
        videoView.setVideoURI(uri);
        videoView.start();
        // Once the player is prepared, looping is turned on. The completion listener below also
        // restarts playback by setting the URI again.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);// 视频循环播放
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //循环播放
                videoView.setVideoURI(uri);
                videoView.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // stopPlayback releases the player while the screen is paused.
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Frees the retriever that was created in initView.
        mmrc.release();
        if (mHandler != null) {
            // Removes any queued upload message so that a post is not sent after the screen is
            // destroyed.
            mHandler.removeMessages(QUEST_MSG_CODE);
        }
    }


    /**
     * A Handler created with no arguments uses the looper of the thread that creates it. Fields
     * are set up during construction, and here that is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUEST_MSG_CODE:
//上传小视频
                    if (isUploadThumbSuccess && isUploadVideoSuccess) {
                        // Both flags are cleared before posting, so a later message from the same
                        // pair of uploads cannot send the post twice.
                        isUploadThumbSuccess = false;
                        isUploadVideoSuccess = false;
                        upload(videoSeverPath, thumbSeverPath);
                    }
                    break;
            }
        }
    };

}
