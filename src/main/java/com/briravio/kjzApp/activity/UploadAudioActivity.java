/*
 * Provides the screen for publishing an audio post with a text, an optional location, a topic and
 * one piece of audio, given either as a typed URL or as a local file. On start, initView creates
 * the player and requests the topic list. When that list arrives, parseUgcTypeData and
 * initPickview build a two-level picker that sets selectedUgcId and selectedUgcName. The
 * NearbyLocationActivity result fills locationAddress, and the PictureSelector result fills uri,
 * audioPath and etAudio. The publish button runs isAllFull and then toUpdateAudio, which either
 * publishes the typed URL directly or uploads the file first and publishes the address the server
 * returns. A single MediaPlayer plays previews; it is reset before each play, stopped in onPause
 * and released in onDestroy.
 */
package com.briravio.kjzApp.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.briravio.common.base.BaseActivity;
import com.briravio.common.net.RetrofitApi;
import com.briravio.common.net.RmBaseCallBack;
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
import com.briravio.kjzApp.bean.UGCCateBean;
import com.briravio.kjzApp.bean.VIPInfo;
import com.briravio.kjzApp.util.NewMediaApi;
import com.briravio.kjzApp.util.PopupWindowUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import in.xiandan.mmrc.MediaMetadataRetrieverCompat;

import java.io.File;
import java.io.IOException;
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

public class UploadAudioActivity extends BaseActivity {
    @BindView(R.id.top_bar)
    TopBar topBar;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.ll_location)
    LinearLayout location;
    @BindView(R.id.tv_location)
    TextView tvLocation;//选择的位置
    @BindView(R.id.ll_ht)
    LinearLayout llHt; //话题
    @BindView(R.id.tv_ht)
    TextView tvHt;
    /**
     * The text of this field decides the upload path: if it equals audioPath it is a picked file,
     * otherwise it is a URL. Emptying it clears the picked audio.
     */
    @BindView(R.id.et_put_audio)
    EditText etAudio; //音频
    @BindView(R.id.iv_to_add)
    ImageView ivToAdd; //选择音频
    @BindView(R.id.img_audio)
    ImageView ivAudio; //音频图片
    /**
     * The picked path parsed as a Uri; getAudioFile reads it only when audioPath is null.
     */
    private Uri uri;
    /**
     * Request code for NearbyLocationActivity, matched in onActivityResult.
     */
    private static final int LOCATION = 1;
    private MediaMetadataRetrieverCompat mmrc;
    private int topicItemClickPosition = -1; //话题选择的下标
    /**
     * Sent as "position" when publishing; it stays empty until a location result arrives.
     */
    private String locationAddress = ""; //定位位置


    /**
     * One player is shared by the preview icon, the picker result, onPause and onDestroy.
     */
    private MediaPlayer audioPlayer;//预览播放
    private List<UGCCateBean> ugcCateBeanList = new ArrayList<>();
    private List<String> htTitles = new ArrayList<>();
    /**
     * Starts the screen with no extras, so every selection begins empty.
     */
    public static void actionStar(Context context){
        Intent intent = new Intent(context,UploadAudioActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_audio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        super.initView();
        audioPlayer = new MediaPlayer();
        mmrc = new MediaMetadataRetrieverCompat();
        topBar.addStatusBarHeight().setTitle("我要说").setLeftImage(R.mipmap.cm_ic_arrow_back)
                .setTitleTxtColor(R.color.text_color)
                .addRightText("发布", R.color.text_color, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isAllFull shows a toast naming the first missing item, and nothing is
                        // sent until it passes.
                        if (isAllFull()){
                            toUpdateAudio();
                        }
                    }
                });
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);
        singleSelectorView = new SingleSelectorView(this,htTitles);
        // The request is asynchronous, and pvOptions exists only after a successful response; a
        // topic tap before that only shows a toast.
        getTopicList();
    }

    /**
     * 获取话题分类
     */
    private void getTopicList(){
        Map<String, String> paramsMap = new HashMap<>();
        RetrofitApi.getService(NewMediaApi.class).baseQuestPost("http://api.media.example/api/contribution/ugc/app/type_list", paramsMap)
                .enqueue(new RmBaseCallBack<JSONObject>() {
                    @Override
                    public void onSuccessful(Call<JSONObject> call, JSONObject data) {
                        ugcCateBeanList.clear();
                        // The parsed list replaces the cleared one; parseUgcTypeData checks it for
                        // null and empty before using it.
                        ugcCateBeanList = JSON.parseArray(data.getString("data"),UGCCateBean.class);
                        parseUgcTypeData();
                    }
                    @Override
                    protected void onFail(String errorMsg) {
                        super.onFail(errorMsg);
                    }
                });
    }
    /**
     * Top-level picker column; index i here lines up with index i in options2Items.
     */
    private List<UGCCateBean> options1Items = new ArrayList<>();
    /**
     * Second-level column, one inner list per top-level entry, and each inner list holds at least
     * one item.
     */
    private ArrayList<ArrayList<UGCCateBean.ChildrenBean>> options2Items = new ArrayList<>();
    /**
     * 解析分类数据
     */
    private void parseUgcTypeData(){
        if(ugcCateBeanList!=null && !ugcCateBeanList.isEmpty()){
            options1Items=ugcCateBeanList;
            for (int i = 0; i < ugcCateBeanList.size(); i++) {
                ArrayList<UGCCateBean.ChildrenBean> sTypes = new ArrayList<>();
                if(ugcCateBeanList.get(i).getChildren()!=null && !ugcCateBeanList.get(i).getChildren().isEmpty()){
                    sTypes.addAll(ugcCateBeanList.get(i).getChildren());
                }else {
                    UGCCateBean.ChildrenBean childrenBean = new UGCCateBean.ChildrenBean();
                    // An empty name marks the placeholder, and the select listener reads it as "no
                    // child chosen".
                    childrenBean.setUgcTypeName("");//放入空的
                    sTypes.add(childrenBean);
                }
                options2Items.add(sTypes);
            }
            initPickview();
        }
    }
    private OptionsPickerView pvOptions;
    /**
     * Runs only after the topic data has been parsed; the listener reads options1Items and
     * options2Items by the positions selected.
     */
    private void initPickview(){
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String fTypeName = options1Items.size()>0 ? options1Items.get(options1).getPickerViewText() : "";
                // Comes out empty when the selected child is the placeholder or the inner list is
                // empty.
                String sTypeName = options2Items.size()>0 && options2Items.get(options1).size()>0 ? options2Items.get(options1).get(options2).getUgcTypeName() : "";
                // Example: top-level "Music" with child "Folk" shows "Music·Folk", while a
                // category with only the placeholder shows "Music".
                String ugcTypeText = fTypeName+(StringUtils.isEmpty(sTypeName)?"":"·"+sTypeName);
                //赋值
                tvHt.setText(ugcTypeText);
                // A real child supplies the id and name; otherwise the top-level entry does.
                // Either way selectedUgcId leaves -1, which lets isAllFull pass.
                if(!StringUtils.isEmpty(sTypeName)){
                    selectedUgcId = options2Items.get(options1).get(options2).getId();
                    selectedUgcName = options2Items.get(options1).get(options2).getPickerViewText();
                }else {
                    selectedUgcId = options1Items.get(options1).getId();
                    selectedUgcName = options1Items.get(options1).getPickerViewText();
                }
            }
        }).setTitleText("").setContentTextSize(getResources().getDimensionPixelOffset(R.dimen.text_tab_size)).setDividerColor(Color.LTGRAY)
                .setBgColor(Color.WHITE).setTitleColor(Color.LTGRAY).setCancelColor(mContext.getResources().getColor(R.color.themeRed))
                .setSubmitColor(mContext.getResources().getColor(R.color.themeRed)).setTextColorCenter(mContext.getResources().getColor(R.color.black)).isRestoreItem(true)
                .isCenterLabel(false).setLabels("","","").setBackgroundId(0x66000000).build();
        //二级联动效果
        pvOptions.setPicker(options1Items, options2Items);
    }


    private SingleSelectorView singleSelectorView;
    /**
     * -1 means no topic is chosen yet, and isAllFull blocks publishing while it stays -1.
     */
    private int selectedUgcId = -1;
    private String selectedUgcName = "";
    /**
     * pvOptions is still null when the topic request failed or has not returned.
     */
    private void showPickerView(){
        if(pvOptions!=null){
            pvOptions.show();
        }else{
            ToastUtils.showToast("获取话题分类失败");
        }
    }
    @Override
    protected void initClick() {
        super.initClick();
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NearbyLocationActivity.class);
                // The chosen address comes back in onActivityResult under LOCATION.
                startActivityForResult(intent, LOCATION);
            }
        });
        // This callback sets only the label and the position; selectedUgcId is set by the picker
        // alone, so isAllFull still needs a picker choice.
        singleSelectorView.setSelectCallBack(new SingleSelectorView.selectorCallBack() {
            @Override
            public void selectCondition(String label, int position) {
                topicItemClickPosition = position;
                tvHt.setText(label);
            }
        });
        llHt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard so the bottom picker is not covered.
                SoftKeyboardUtil.hideSoft(UploadAudioActivity.this);
                showPickerView();
            }
        });

        ivToAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocalAudio();
            }
        });
        /**
         * 音频播放
         */
        ivAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping toggles playback: it stops a playing preview, or else plays whatever
                // etAudio holds, whether a file path or a URL.
                if(audioPlayer.isPlaying()){
                    audioPlayer.stop();
                    ivAudio.setImageResource(R.mipmap.icon_audio);
                }else {
                    try {
                        // playAudio handles IOException itself; this catch takes other exceptions,
                        // such as IllegalArgumentException from setDataSource.
                        playAudio(etAudio.getText().toString().trim());
                    }catch (Exception e){
                        ToastUtils.showToast("播放失败");
                    }
                }
            }
        });
        etAudio.addTextChangedListener(new TextWatcher() {
            // Holds the latest text from onTextChanged so that afterTextChanged can test its
            // length.
            CharSequence inputString;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputString = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field drops the picked file and stops the preview. audioPath becomes ""
                // instead of null, so getAudioFile would take the audioPath branch.
                if (inputString.length() == 0) {
                    uri = null;//清空音频地址
                    audioPath = "";
                    ivAudio.setImageResource(R.mipmap.icon_audio);
                    audioPlayer.stop();
                }
            }
        });
    }



    /**
     * 所有项全部填写完毕
     * @return
     */
    private boolean isAllFull() {
        if (StringUtils.isEmpty(etAudio.getText().toString())){
            ToastUtils.showToast("请输入音频地址或者添加音频文件");
            return false;
        }else if(selectedUgcId==-1){
            ToastUtils.showToast("请选择话题");
            return false;
        }
        return true;


    }

    /**
     * Null until a file is picked, set to the chosen path by onActivityResult, and reset to ""
     * when the field is cleared.
     */
    private String audioPath;

    /**
     * 选择本地音频
     */
    private void selectLocalAudio() {
        // Opens the audio gallery for exactly one file with no camera entry; the choice returns in
        // onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAudio())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewVideo(true)
                .isCamera(false)
                .compress(true)
                .videoMinSecond(1)
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    private File getAudioFile() {
        File file = null;
        // audioPath takes priority over uri. Returns null when neither is set or the uri cannot
        // be resolved to a path, and uploadAudio then does nothing.
        if (uri == null && audioPath == null) {
        } else {
            if (audioPath != null) {
                Log.d("音频地址：", audioPath);
                file = new File(audioPath);
            } else {
                String path = FileUtils.getRealPathFromURI(mContext, uri);
                if (path != null) {
                    file = new File(path);
                }
            }
        }
        return file;
    }

    /**
     * 音频文件or地址处理
     */
    private void toUpdateAudio(){
        // onActivityResult puts the picked file path into etAudio. Text that still equals that
        // path means a local file; any other text is taken as a URL typed by the user.
        // audioPath is null until a file is picked, so typed text always takes the URL branch.
        if(!TextUtils.equals(etAudio.getText().toString(),audioPath)){  //用户输入的条件下
            // Typed text is published only after confirmation, and cancelling leaves the form as
            // it is.
            PopupWindowUtil.showAgainSureDialog(this, "确定使用输入的音频地址？", new PopupWindowUtil.SureBtnClick() {
                @Override
                public void sureClick() {
                    // The text is read again at confirm time and sent untrimmed as videoUrl.
                    upload(etAudio.getText().toString());
                }
                @Override
                public void cancelClick() {

                }
            });
        }else { //否则上传的是音频文件
            uploadAudio();
        }
    }
    private boolean isUploadVideoSuccess = false;
    private boolean isUploadThumbSuccess = false;
    /**
     * The "data" string from the file upload response, passed to upload() as videoUrl.
     */
    private String audioServerPath = "";
    private String thumbSeverPath = "";
    /**
     * Two steps: the file is uploaded first, and the "data" string of that response is then
     * published as videoUrl by upload(). If getAudioFile returns null, nothing is sent.
     */
    private void uploadAudio() {
        File file = getAudioFile();
        if (file != null) {
            showLoadingDialog("正在上传...");
            final Map<String, String> para = new HashMap<>();
            para.put("num", "3");
            // The extension is taken from the file name by FileUtils.
            para.put("ext", FileUtils.getFormatName(file.getName()));
            // 表单类型转换
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            MultipartBody.Part body = null;
            try {
                // The file name is URL-encoded in the part header, so non-ASCII characters travel
                // as percent escapes. Java always supports UTF-8, so the catch does not fire in
                // practice.
                body = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName(), "UTF-8"), requestBody);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 网络请求
            Call<JSONObject> request = RetrofitApi.getService(NewMediaApi.class).uploadImg("http://api.media.example/api/media/upload/picupload", para, body);
            request.enqueue(new RmBaseCallBack<JSONObject>() {
                @Override
                public void onSuccessful(Call<JSONObject> call, JSONObject data) {
                    // The dialog is closed here because upload() opens its own.
                    dismissLoadingDialog();
                    audioServerPath = data.getString("data");
                    upload(audioServerPath);
                }

                @Override
                protected void onFail(String errorMsg) {
                    super.onFail(errorMsg);
                    // On failure nothing is published, and the form stays so the user can tap
                    // publish again.
                    dismissLoadingDialog();

                }
            });
        }

    }

    /**
     * 发布
     */
    private void upload(String url){
        showLoadingDialog();
        // The saved user is read from SpUtils, and memberId is sent as "" when none is stored.
        VIPInfo user = SpUtils.getBean("user_info", VIPInfo.class);
        JSONObject params=new JSONObject();
        params.put("memberId",user!=null?user.getMemberId():"");// 用户id
        params.put("textContent",etContent.getText().toString().trim());
        params.put("position",locationAddress);//位置
        params.put("videoUrl",url);
        params.put("status",1);
        // The child id when a real child was picked, otherwise the top-level id; see initPickview.
        params.put("ugcTypeId",selectedUgcId);//UGC内容类型ID
        params.put("ugcTypeName",selectedUgcName);

        RetrofitApi.getService(NewMediaApi.class).uploadSmallVedio("http://api.media.example/api/contribution/ugc/app/add",params).enqueue(new RmBaseCallBack<JSONObject>() {
            @Override
            public void onSuccessful(Call<JSONObject> call, JSONObject data) {
                dismissLoadingDialog();
                ToastUtils.showToast(data.getString("message"));
                // The screen closes only after the server accepts the post.
                finish();
            }
            @Override
            protected void onFail(String errorMsg) {
                super.onFail(errorMsg);
                dismissLoadingDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only data is checked here, not resultCode. The "adree" extra replaces locationAddress,
        // and an empty value brings back the placeholder label.
        if (requestCode == LOCATION && data != null) {
            locationAddress = data.getStringExtra("adree");
            if (locationAddress.length() > 0) {
                tvLocation.setText(locationAddress);
            } else {
                tvLocation.setText("所在位置");
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            try {
                // Only the first picked item is used, which matches maxSelectNum(1).
                List<LocalMedia> audio = PictureSelector.obtainMultipleResult(data);
                if (audio != null && !audio.isEmpty()) {
                    LocalMedia media = audio.get(0);
                    // The path is taken from the compressed path first, then the real path, then
                    // the original path. The same choice is used for uri and audioPath.
                    uri = Uri.parse(!StringUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath() : !StringUtils.isEmpty(media.getRealPath()) ? media.getRealPath() : media.getPath());
                    audioPath = !StringUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath() : !StringUtils.isEmpty(media.getRealPath()) ? media.getRealPath() : media.getPath();
                    // Setting this text makes etAudio equal audioPath, which toUpdateAudio uses
                    // to choose the file upload. The text is non-empty, so the TextWatcher does
                    // not clear the selection.
                    etAudio.setText(audioPath);
                    // Uri.parse of a non-null path gives a non-null uri, so a picked file starts
                    // previewing at once.
                    if (uri != null) {
                        playAudio(audioPath);
                    }
                }
            } catch (Exception e) {
                // Exceptions are only logged, which can leave uri and audioPath set while etAudio
                // is not yet updated.
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_RQ && resultCode == 103) {
            finish();
        } else if (requestCode == CAMERA_RQ && resultCode == 104) {
            finish();
        }
    }
    private static final int CAMERA_RQ = 6;
    private static final int QUEST_MSG_CODE = 9;

    /**
     * reset() puts the player back to the idle state, so setDataSource is legal whatever state it
     * was in. prepareAsync prepares without blocking the UI thread, and playback begins in
     * onPrepared.
     */
    private void playAudio(String url) {
        try {
            audioPlayer.reset();
            audioPlayer.setDataSource(url);
            audioPlayer.prepareAsync();
            audioPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
            // MediaPlayer keeps only one prepared listener, so this one replaces the lambda above;
            // it starts playback and shows the stop icon.
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    ivAudio.setImageResource(R.mipmap.icon_audio_stop);
                }
            });
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards.
            audioPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                ToastUtils.showToast("播放失败");
                return true;
            });
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public void onCompletion(MediaPlayer mp) { //播放完成后回调
                    // After stop() the next tap goes through playAudio, which resets the player
                    // before playing again.
                    audioPlayer.seekTo(-1);
                    // Once stopped, the next tap goes through playAudio again; the icon goes back
                    // to the play image.
                    audioPlayer.stop();
                    ivAudio.setImageResource(R.mipmap.icon_audio);

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast("播放失败");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here ends the preview when the screen leaves the foreground and resets the icon
        // to match.
        if (audioPlayer != null) {
            ivAudio.setImageResource(R.mipmap.icon_audio); //图片
            audioPlayer.stop();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            // After release the player cannot be used, so this has to stay the last call on it.
            audioPlayer.release();
        }
    }
}
