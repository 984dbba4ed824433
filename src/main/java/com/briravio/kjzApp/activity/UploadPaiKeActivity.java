/*
 * Lets a user compose and publish a post, either with up to nine photos or as text only, depending
 * on the PARAM1 extra. initView sets up the toolbar and the photo grid, then fetches the topic
 * list. parseUgcTypeData turns that list into a two-column picker whose choice sets selectedUgcId
 * and selectedUgcName. Pressing the right toolbar text runs isAllFull, then uploadImg sends each
 * photo separately and collects the returned server paths. The handler waits until every photo has
 * come back before upload posts the text, location, topic and paths. Location and photo results
 * return through onActivityResult.
 */
package com.briravio.kjzApp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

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
import com.briravio.common.utils.ActivityUtils;
import com.briravio.common.utils.FileUtils;
import com.briravio.common.utils.GlideEngine;
import com.briravio.common.utils.SoftKeyboardUtil;
import com.briravio.common.utils.SpUtils;
import com.briravio.common.utils.StatusBarUtil;
import com.briravio.common.utils.StringUtils;
import com.briravio.common.utils.ToastUtils;
import com.briravio.common.widget.SingleSelectorView;
import com.briravio.common.widget.TopBar;
import com.briravio.kjzApp.R;
import com.briravio.kjzApp.adapter.GridImgAdapter;
import com.briravio.kjzApp.bean.UGCCateBean;
import com.briravio.kjzApp.bean.VIPInfo;
import com.briravio.kjzApp.util.NewMediaApi;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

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

public class UploadPaiKeActivity extends BaseActivity {
    private static final int LOCATION = 1;

    private static final int PICK_PHOTO = 2;
    private static final int DELETE_PHOTO = 3;
    private static final int CHOOSE_VIDEO = 4;
    private static final int WATCHVIDEO = 5;
    private static final int CAMERA_RQ = 6;

    @BindView(R.id.top_bar)
    TopBar toolBar;
    @BindView(R.id.et_paike)
    EditText etPaiKe;
    @BindView(R.id.gv_selected_img)
    GridView gvSelectedImg;
    @BindView(R.id.ll_location)
    LinearLayout llLocation;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.ll_ht)
    LinearLayout llHt;
    @BindView(R.id.tv_ht)
    TextView tvHt;
    /**
     * Grid data: the local paths of the picked images, followed by one null entry that the adapter
     * shows as the add cell. The null is left out once nine images are held. The list starts with
     * only the null, which initView adds.
     */
    private List<String> mResults = new ArrayList<>();

    /**
     * Holds the picker's last result, which is used both to preselect images in the gallery and
     * for upload. Its size is what the handler compares the count of returned server paths
     * against.
     */
    private List<LocalMedia> selectedImgs = new ArrayList<>();
    private GridImgAdapter adapter;

    private SingleSelectorView singleSelectorView;
    /**
     * Set by singleSelectorView's callback. Submission does not read it; it reads selectedUgcId
     * from the options picker.
     */
    private int topicItemClickPosition = -1;

    private String locationAddress = "";

    /**
     * true means photo mode; false hides the grid and publishes text only.
     */
    private boolean isAddImg = true;

    /**
     * Starts this screen in photo mode when isAddImg is true, otherwise in text-only mode.
     */
    public static void actionStar(Context mContext, boolean isAddImg) {
        Intent intent = new Intent(mContext, UploadPaiKeActivity.class);
        intent.putExtra("PARAM1", isAddImg);
        ActivityUtils.startActivity(mContext, intent);
    }

    private String title = "";

    private List<String> htTitles = new ArrayList<>();
    private List<UGCCateBean> ugcCateBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_pai_ke;
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing extra defaults to photo mode.
        isAddImg = getIntent().getBooleanExtra("PARAM1", true);
        title = isAddImg ? "我要拍" : "我要说";
        toolBar.setLeftText("取消")
                .setLeftTextColor(R.color.text_color)
                .addStatusBarHeight()
                .setTitleTxtColor(R.color.text_color)
                .setTitle(title)
                .addRightText("发布", R.color.text_color, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Images are uploaded first; the post runs once all of them return, or
                        // directly when there are none.
                        if (isAllFull()) {
                            uploadImg();
                        }
                    }
                })
                .setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));


        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);
        gvSelectedImg.setVisibility(isAddImg ? View.VISIBLE : View.GONE);

        // Placeholder that makes the grid show a single add cell before anything is picked.
        mResults.add(null);

        adapter = new GridImgAdapter(mContext, mResults);
        gvSelectedImg.setAdapter(adapter);
        singleSelectorView = new SingleSelectorView(this, htTitles);

        // This call is asynchronous; until it succeeds pvOptions stays null and tapping the topic
        // row only shows a toast.
        getTopicList();
    }


    private void getTopicList() {

        NewMediaApi api = RetrofitApi.getService(NewMediaApi.class);
        String url = "http://api.app.example/api/contribution/ugc/app/type_list";
        Call<JSONObject> call = api.baseQuestPost(url, new HashMap<>());
        call.enqueue(new RmBaseCallBack<JSONObject>() {
            @Override
            public void onSuccessful(Call<JSONObject> call, JSONObject response) {

                ugcCateBeanList.clear();
                String data = response.getString("data");
                // The parsed list replaces the field, so the clear above only empties the old
                // list. parseUgcTypeData then returns early on null or empty data.
                ugcCateBeanList = JSON.parseArray(data, UGCCateBean.class);
                parseUgcTypeData();
            }

            @Override
            protected void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void parseUgcTypeData() {
        // Returning here leaves pvOptions null, so the topic picker reports a failure when it is
        // opened.
        if (ugcCateBeanList == null || ugcCateBeanList.isEmpty()) {
            return;
        }
        // options1Items and options2Items are index-aligned: entry i of options2Items holds the
        // children of parent i.
        options1Items = ugcCateBeanList;
        for (int i = 0; i < ugcCateBeanList.size(); i++) {
            ArrayList<UGCCateBean.ChildrenBean> childList = new ArrayList<>();
            if (ugcCateBeanList.get(i).getChildren() != null && !ugcCateBeanList.get(i).getChildren().isEmpty()) {
                childList.addAll(ugcCateBeanList.get(i).getChildren());
            } else {
                // A parent with no children gets one child with an empty name, so the second
                // column still has an entry. The select handler sees that empty name and falls
                // back to the parent's id.
                UGCCateBean.ChildrenBean childrenBean = new UGCCateBean.ChildrenBean();
                childrenBean.setUgcTypeName("");
                childList.add(childrenBean);
            }
            options2Items.add(childList);
        }
        initPickview();
    }

    private void showPickerView() {// 弹出选择器
        if (pvOptions != null) {
            pvOptions.show();
        } else {
            ToastUtils.showToast("获取话题分类失败");
        }
    }

    private boolean isAllFull() {

        String text = etPaiKe.getText().toString().trim();
        // The checks run in this order and stop at the first failure, each with its own toast:
        // text first, then at least one image (photo mode only), then a chosen topic.
        if (StringUtils.isEmpty(text)) {
            ToastUtils.showToast("请输入发布内容");
            return false;
        }

        if (isAddImg && selectedImgs.isEmpty()) {
            ToastUtils.showToast("至少上传一张图片");
            return false;
        }


        // -1 means the options picker has not confirmed a choice yet.
        if (selectedUgcId == -1) {
            ToastUtils.showToast("请选择话题");
            return false;
        }

        return true;

    }

    @Override
    protected void initClick() {
        super.initClick();
        singleSelectorView.setSelectCallBack(new SingleSelectorView.selectorCallBack() {
            @Override
            public void selectCondition(String type, int position) {
                topicItemClickPosition = position;
                tvHt.setText(type);
            }
        });

        gvSelectedImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null add cell opens the gallery once storage and camera permissions are
                // granted; any real image opens the full-screen viewer.
                if (StringUtils.isEmpty(mResults.get(position))) {
                    PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                                @Override
                                public void permissionGranted(@NonNull String[] permissions) {
                                    selectLocalImg();
                                }

                                @Override
                                public void permissionDenied(@NonNull String[] permissions) {
                                    ToastUtils.showToast("请打开手机相应权限");
                                }
                            },
                            Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.CAMERA);
                } else {
                    showBigImg(position);
                }
            }
        });


        //定位数据
        llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, NearbyLocationActivity.class);
                // LOCATION is matched in onActivityResult to fill tvLocation.
                startActivityForResult(intent, LOCATION);
            }
        });


        //话题分类
        llHt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard so it does not cover the picker.
                SoftKeyboardUtil.hideSoft(UploadPaiKeActivity.this);
                showPickerView();
            }
        });


    }

    private void showBigImg(int position) {
        // Drops the null add cell. Because that cell is always last, position still points to the
        // same image in the filtered list.
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < mResults.size(); i++) {
            if (mResults.get(i) != null) {
                arrayList.add(mResults.get(i));
            }
        }
        ShowBigImgActivity.actionStar(mContext, arrayList, position, false);
    }

    private void selectLocalImg() {


        // The limit of 9 matches the cap in addResult. Passing selectedImgs preselects the current
        // choice, so the result replaces the selection rather than adding to it. The request code
        // is matched in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMedia(selectedImgs)
                .selectionMode(PictureConfig.MULTIPLE)
                .compress(true)
                .minimumCompressSize(100)
                .previewVideo(true)
                .isCamera(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    //添加图片路径
    private void addResult(List<LocalMedia> media) {

        // Rebuilds the list from scratch because the picker returns the full selection, not just
        // the additions.
        mResults.clear();

        for (int i = 0; i < media.size(); i++) {
            // Prefers the compressed file, then the real path, then the raw path, the same order
            // uploadImg uses.
            String path = "";
            if (!StringUtils.isEmpty(media.get(i).getCompressPath())) {
                path = media.get(i).getCompressPath();
            } else if (!StringUtils.isEmpty(media.get(i).getRealPath())) {
                path = media.get(i).getRealPath();
            } else {
                path = media.get(i).getPath();
            }
            mResults.add(path);
        }
        // Below nine images the add cell comes back. With exactly nine paths, no null is appended
        // and the grid has no add cell.
        if (mResults.size() < 9) {
            mResults.add(null);
        }

        for (int i = 0; i < mResults.size() - 1; i++) {
            Log.d("选择图片地址：", mResults.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The location branch does not check resultCode, only that data is present.
        if (requestCode == LOCATION && data != null) {//获取内容
            locationAddress = data.getStringExtra("adree");
            // An empty address restores the default label.
            if (locationAddress.length() > 0) {
                tvLocation.setText(locationAddress);
            } else {
                tvLocation.setText("所在位置");
            }
        } else if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {//图片选择结果
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            // The picker returns the whole selection, so the old list is replaced rather than
            // extended.
            selectedImgs.clear();
            selectedImgs.addAll(list);
            addResult(selectedImgs);
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            Toast.makeText(mContext, "请检查录音权限", Toast.LENGTH_SHORT).show();
        }


    }


    private OptionsPickerView pvOptions;
    /**
     * Top-level topic categories; the second column's lists live in options2Items at the same
     * index.
     */
    private List<UGCCateBean> options1Items = new ArrayList<>();

    private ArrayList<ArrayList<UGCCateBean.ChildrenBean>> options2Items = new ArrayList<>();

    private void initPickview() {

        pvOptions = new OptionsPickerBuilder(UploadPaiKeActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx;
                // Example: parent A with children [B] gives the label "A·B" and the child's id.
                // Parent A with only the blank child gives "A" and A's id.
                if (options1Items.size() > 0) {
                    tx = options1Items.get(options1).getPickerViewText();
                } else {
                    tx = "";
                }

                String tx_two = "";
                if (options2Items.size() > 0
                        && options2Items.get(options1).size() > 0) {
                    tx_two = options2Items.get(options1).get(option2).getUgcTypeName();
                }

                String text = tx + (!StringUtils.isEmpty(tx_two) ? ("·" + tx_two) : "");

                tvHt.setText(text);
                if (!StringUtils.isEmpty(tx_two)) {//取二级目录作为话题
                    selectedUgcId = options2Items.get(options1).get(option2).getId();
                    selectedUgcName = options2Items.get(options1).get(option2).getPickerViewText();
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
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setLabels("", "", "")
                .setBackgroundId(0x66000000)
                .build();

        // Two-level linkage: for first-column index i, the second column shows
        // options2Items.get(i).
        pvOptions.setPicker(options1Items, options2Items);
    }


    /**
     * 上传服务器---start
     */
    private ArrayList<String> imgPathSever = new ArrayList<>();
    /**
     * Stays -1 until a topic is picked in the options picker; isAllFull blocks publishing while it
     * is -1.
     */
    private int selectedUgcId = -1;
    private String selectedUgcName = "";

    /**
     * Each successful image upload posts message 0. The post is sent only once the count of server
     * paths equals the number of selected images; for example, with 3 images only the third
     * success submits. If any image fails, the count never matches and nothing is submitted.
     * upload() has read the paths before they are cleared, so the messages still queued find no
     * match and the post goes out once.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (imgPathSever.size() == selectedImgs.size()) {
                    dismissLoadingDialog();
                    upload(imgPathSever);
                    imgPathSever.clear();
                }
            }
        }
    };

    private void uploadImg() {
        // With no images, as in text-only mode, the post is sent straight away without picUrl.
        if (selectedImgs != null && !selectedImgs.isEmpty()) {
            // Discards paths from an earlier attempt so the handler's count starts at zero.
            imgPathSever.clear();
            for (int i = 0; i < selectedImgs.size(); i++) {

                String path = "";
                if (!StringUtils.isEmpty(selectedImgs.get(i).getCompressPath())) {
                    path = selectedImgs.get(i).getCompressPath();
                } else if (!StringUtils.isEmpty(selectedImgs.get(i).getRealPath())) {
                    path = selectedImgs.get(i).getRealPath();
                } else {
                    path = selectedImgs.get(i).getPath();
                }
                File file = new File(path);

                // Shown once per image inside the loop; the handler or a failure callback
                // dismisses it.
                showLoadingDialog("正在上传...");

                Map<String, String> map = new HashMap<>();
                map.put("num", "3");
                // ext is taken from the file's name, and num is sent as the fixed value "3".
                map.put("ext", FileUtils.getFormatName(file.getName()));
                RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // 表单字段名为 file
                MultipartBody.Part multipartBody = null;
                try {
                    // The file name is URL-encoded as UTF-8 before it goes into the part header.
                    multipartBody = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName(), "UTF-8"), requestFile);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String bootpath = "http://api.app.example/api/media/upload/picupload";
                NewMediaApi releaseApi = RetrofitApi.getService(NewMediaApi.class);
                Call<JSONObject> call = releaseApi.uploadImg(bootpath, map, multipartBody);
                call.enqueue(new RmBaseCallBack<JSONObject>() {
                    @Override
                    public void onSuccessful(Call<JSONObject> call, JSONObject response) {

                        // Paths are added in the order responses arrive, which may differ from the
                        // selection order. The handler then checks whether all of them have come
                        // back.
                        imgPathSever.add(response.getString("data"));
                        mHandler.sendEmptyMessage(0);

                    }

                    @Override
                    protected void onFail(String msg) {
                        super.onFail(msg);
                        // Only closes the dialog. Tapping publish again restarts every image
                        // upload, because uploadImg clears the collected paths.
                        dismissLoadingDialog();

                    }
                });

            }
        } else {
            upload(null);
        }


    }

    private void upload(ArrayList<String> imgPathSever) {
        showLoadingDialog();
        // memberId comes from the saved user_info bean, or is empty when none is stored.
        VIPInfo info = SpUtils.getBean("user_info", VIPInfo.class);
        JSONObject map = new JSONObject();
        map.put("memberId", info != null ? info.getMemberId() : "");
        map.put("textContent", etPaiKe.getText().toString().trim());
        map.put("position", locationAddress);
        if (imgPathSever != null) {
            // picUrl is the array serialised as one JSON string, for example ["p1","p2"], not a
            // nested JSON array.
            String[] stringArray = new String[imgPathSever.size()];
            imgPathSever.toArray(stringArray);
            map.put("picUrl", JSON.toJSONString(stringArray));
        }


        map.put("ugcTypeId", selectedUgcId);
        map.put("ugcTypeName", selectedUgcName);
        map.put("status", 1);

        String url = "http://api.app.example/api/contribution/ugc/app/add";
        NewMediaApi api = RetrofitApi.getService(NewMediaApi.class);
        Call<JSONObject> call = api.uploadSmallVedio(url, map);
        call.enqueue(new RmBaseCallBack<JSONObject>() {
            @Override
            public void onSuccessful(Call<JSONObject> call, JSONObject response) {
                dismissLoadingDialog();
                ToastUtils.showToast(response.getString("message"));
                // Closes the screen only after the server accepts the post.
                finish();


            }

            @Override
            protected void onFail(String msg) {
                super.onFail(msg);
                // Clears the field, not the parameter of the same name, so a retry collects fresh
                // server paths.
                UploadPaiKeActivity.this.imgPathSever.clear();
                dismissLoadingDialog();

            }
        });

    }

    /**
     * 上传服务器---end
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void refreshViews(Object whichView) {
        super.refreshViews(whichView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued message 0 so upload cannot start after the activity is destroyed.
        mHandler.removeMessages(0);
    }
}
