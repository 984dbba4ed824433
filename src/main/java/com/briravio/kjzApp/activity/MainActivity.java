/*
 * Hosts the app's five bottom tabs, each backed by a web fragment, and runs the start-up work when
 * the screen is built. initView clears two local webview databases, checks the server for a newer
 * version, requests storage and location permissions, posts usage statistics, opens the first tab
 * and may show a one-time agreement dialog. Tab taps and Integer indexes posted on the LiveDataBus
 * channel "change_fragment_flag" both go through changeFragment. changeFragment creates each
 * fragment once and afterwards only hides and shows it. showPosition records the visible tab, and
 * onActivityResult and onKeyDown use it to send results and back presses to that tab's fragment.
 */
package com.briravio.kjzApp.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import butterknife.BindView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briravio.common.base.BaseActivity;
import com.briravio.common.callback.FragmentKeyDown;
import com.briravio.common.net.BaseCallBack;
import com.briravio.common.net.RetrofitApi;
import com.briravio.common.net.RmBaseCallBack;
import com.briravio.common.permissions.PermissionListener;
import com.briravio.common.permissions.PermissionsUtil;
import com.briravio.common.utils.AppUpdateUtil;
import com.briravio.common.utils.AppUtils;
import com.briravio.common.utils.LiveDataBus;
import com.briravio.common.utils.SpUtils;
import com.briravio.common.utils.StringUtils;
import com.briravio.common.utils.ToastUtils;
import com.briravio.common.utils.staticUtil.OnLineImpl;
import com.briravio.common.utils.staticUtil.OnLineStatics;
import com.briravio.kjzApp.R;
import com.briravio.kjzApp.bean.VIPInfo;
import com.briravio.kjzApp.fragment.NewsWebFragment;
import com.briravio.kjzApp.fragment.WebBaseFragment;
import com.briravio.kjzApp.util.Clickable;
import com.briravio.kjzApp.util.NewMediaApi;
import com.shehuan.nicedialog.BaseNiceDialog;
import com.shehuan.nicedialog.NiceDialog;
import com.shehuan.nicedialog.ViewConvertListener;
import com.shehuan.nicedialog.ViewHolder;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import update.UpdateAppUtils;

public class MainActivity extends BaseActivity {

    @BindView(R.id.ll_tab1)
    LinearLayout llTab1;
    @BindView(R.id.ll_tab2)
    LinearLayout llTab2;
    @BindView(R.id.ll_tab3)
    LinearLayout llTab3;
    @BindView(R.id.ll_tab4)
    LinearLayout llTab4;
    @BindView(R.id.ll_tab5)
    LinearLayout llTab5;

    @BindView(R.id.tv_news)
    TextView tvNews;
    @BindView(R.id.iv_news)
    ImageView ivNews;
    @BindView(R.id.tv_rm)
    TextView tvRm;
    @BindView(R.id.iv_rm)
    ImageView ivRm;
    @BindView(R.id.tv_jz)
    TextView tvJz;
    @BindView(R.id.iv_jz)
    ImageView ivJz;
    @BindView(R.id.tv_bm)
    TextView tvBm;
    @BindView(R.id.iv_bm)
    ImageView ivBm;
    @BindView(R.id.tv_hd)
    TextView tvHd;
    @BindView(R.id.iv_hd)
    ImageView ivHd;

    /**
     * Each tab fragment stays null until its tab is first shown; after that the same instance is
     * kept for the life of the activity and is only hidden or shown.
     */
    private WebBaseFragment rmWebFragment;
    private WebBaseFragment bmFragment;
    private WebBaseFragment jzWebFragment;
    private WebBaseFragment mainNewsFragment;
    private WebBaseFragment blFragment;

    /**
     * Index of the visible tab, normally 0 to 4 in bottom-bar order; changeFragment sets it before
     * building the transaction, and the result and back-key routing read it.
     */
    private int showPosition = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast rather than finishing.
     */
    private long mExitTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        super.initView();

        // 清空本地缓存
        mContext.deleteDatabase("webview.db");
        // Both databases are deleted on every creation of this activity, so nothing stored in them
        // survives into a new launch of the main screen.
        mContext.deleteDatabase("webviewCache.db");
        UpdateAppUtils.getInstance().deleteInstalledApk();

        // The update check and the statistics requests are enqueued asynchronously, so building
        // the first tab below does not wait for any network reply.
        getAppUpdateInfo();

        askPermission();
        statistic();
        changeFragment(0);

        // Other components switch tabs by posting an Integer index on this channel; the observer
        // is registered with this activity as its owner and hands each value to changeFragment.
        LiveDataBus.get().with("change_fragment_flag", Integer.class).observe(this, toChangeShowFragment);

        // The dialog appears while the "show_ysxy" preference is empty; accepting stores a
        // non-empty value, so from then on any stored value suppresses it, while declining stores
        // nothing and it appears again next launch.
        if (StringUtils.isEmpty(SpUtils.getString("show_ysxy"))) {
            showYSXYDialog();
        }
    }


    /**
     * Builds the agreement dialog from pop_ysxy_layout: declining dismisses it and finishes this
     * activity, accepting dismisses it and saves the preference flag; setOutCancel(false) is set
     * so a touch outside the dialog does not count as a choice.
     */
    private void showYSXYDialog() {
        NiceDialog.init()
                .setLayoutId(R.layout.pop_ysxy_layout)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        final TextView tvCancel = holder.getView(R.id.tv_cancel);
                        final TextView tvOk = holder.getView(R.id.tv_sure);
                        final TextView tvClickable = holder.getView(R.id.tv_click);
                        // Span offsets count characters in this text: three spaces plus the
                        // four-character lead-in put the first bracketed title, eight characters
                        // with its brackets, at 7 to 15, and one connector character puts the
                        // six-character second title at 16 to 22; changing the wording means
                        // recomputing both ranges.
                        SpannableString spannableString = new SpannableString("   " +
                                "如您同意" + "《用户服务协议》" +
                                "与" + "《隐私协议》" + "，可点击“同意”开始使用我们的产品和相关服务。");
                        spannableString.setSpan(new Clickable(new Clickable.ClickView() {
                            @Override
                            public void toClick() {
                                // Each link opens NewsWebDetailActivity with a JSON string
                                // carrying the page url and the title to show for it.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", "http://app.newsapp.example/yonghu.html");
                                jsonObject.put("title", "用户服务协议");
                                NewsWebDetailActivity.actionStart(mContext, jsonObject.toJSONString());
                            }
                        }, true), 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new Clickable(new Clickable.ClickView() {
                            @Override
                            public void toClick() {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", "http://app.newsapp.example/xieyi.html");
                                jsonObject.put("title", "隐私协议");
                                NewsWebDetailActivity.actionStart(mContext, jsonObject.toJSONString());
                            }
                        }, true), 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvClickable.setText(spannableString);
                        // LinkMovementMethod is needed for the TextView to deliver taps to the
                        // Clickable spans; without it the titles render but do nothing.
                        tvClickable.setMovementMethod(LinkMovementMethod.getInstance());

                        tvCancel.setOnClickListener(v -> {
                            dialog.dismiss();
                            finish();
                        });

                        tvOk.setOnClickListener(v -> {
                            dialog.dismiss();
                            // 一次性弹框
                            SpUtils.put("show_ysxy", "false");
                        });
                    }
                })
                .setOutCancel(false)
                .setAnimStyle(R.style.dialog_animation_share)
                .show(getSupportFragmentManager());
    }

    /**
     * Registers the online-duration listener, whose duration callback parses the reported string
     * as an integer and sends it to appLiveTime, then reports this app open once; the alive
     * callback does nothing.
     */
    private void statistic() {
        OnLineStatics.getInstance().setOnLineListener(new OnLineImpl() {
            @Override
            public void onReportAlive() {

            }

            @Override
            public void onReportDuration(String duration) {
                appLiveTime(Integer.parseInt(duration));
            }
        });

        appOpen();
    }

    /**
     * 记录app 在线时长
     */
    private void appLiveTime(int readDuration) {
        // Payload pairs this device's id with the cached member id; when no user_info bean is
        // stored the member id is sent as an empty string, and type is fixed at 0.
        VIPInfo userInfo = SpUtils.getBean("user_info", VIPInfo.class);
        JSONObject object = new JSONObject();
        object.put("equipmentId", AppUtils.getUniqueId(mContext));
        object.put("memberId", userInfo != null ? userInfo.getMemberId() : "");
        object.put("readDuration", readDuration);
        object.put("type", 0);
        // Fire-and-forget request: success only logs the server's message field and the failure
        // callback is empty, so a failed report is simply dropped.
        RetrofitApi.getService(NewMediaApi.class).baseQuest("http://api.newsapp.example/api/usercenter/member/app/load_read_duration", object)
                .enqueue(new RmBaseCallBack<JSONObject>() {
                    @Override
                    public void onSuccessful(Call<JSONObject> call, JSONObject response) {
                        Log.i("appStatic", "appLiveTime:>>> " + response.getString("message"));
                    }

                    @Override
                    protected void onFail(String error) {

                    }
                });
    }

    /**
     * 记录app 打开记录
     */
    private void appOpen() {
        // Same payload as appLiveTime without readDuration, sent to the login-info endpoint once
        // each time initView runs; the outcome is only logged.
        VIPInfo userInfo = SpUtils.getBean("user_info", VIPInfo.class);
        JSONObject object = new JSONObject();
        object.put("equipmentId", AppUtils.getUniqueId(mContext));
        object.put("memberId", userInfo != null ? userInfo.getMemberId() : "");
        object.put("type", 0);
        RetrofitApi.getService(NewMediaApi.class).baseQuest("http://api.newsapp.example/api/usercenter/member/app/load_login_info", object)
                .enqueue(new RmBaseCallBack<JSONObject>() {
                    @Override
                    public void onSuccessful(Call<JSONObject> call, JSONObject response) {
                        Log.i("appStatic", "appOpen:>>> " + response.getString("message"));
                    }

                    @Override
                    protected void onFail(String error) {

                    }
                });
    }

    @Override
    protected void initClick() {
        super.initClick();
        initEvent();
    }

    /**
     * Binds each bottom tab to a fixed index, tab1 to 0 through tab5 to 4; these indexes must stay
     * in step with the cases in changeFragment, onActivityResult and onKeyDown.
     */
    private void initEvent() {
        // 新闻
        llTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(0);
            }
        });
        // 融媒
        llTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(1);
            }
        });
        // 矩阵
        llTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(2);
            }
        });
        // 便民
        llTab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(3);
            }
        });
        // 互动
        llTab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(4);
            }
        });
    }

    /**
     * An index outside 0 to 4 still hides every fragment and greys every tab, leaving nothing
     * shown, and stores that index so later back presses go straight to the exit check.
     */
    protected Observer<Integer> toChangeShowFragment = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer integer) {
            changeFragment(integer);
        }
    };

    /**
     * 改变fragment
     */
    private void changeFragment(int position) {
        // All hide, add and show steps are collected in one transaction that is committed once at
        // the end.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding and greying everything first lets the chosen tab's colour and icon, set in the
        // switch below, override the defaults.
        hideFragment(ft);
        showPosition = position;
        switch (position) {
            case 0:
                if (mainNewsFragment == null) {
                    // The current time in milliseconds is appended to the news address when the
                    // fragment is created, so each new creation requests a distinct URL; later
                    // visits reuse this fragment and its address.
                    mainNewsFragment = NewsWebFragment.getInstance("http://app.newsapp.example/distApp/#/?key=" + System.currentTimeMillis());
                    // The fragment is added to the container only when it is first created;
                    // afterwards show reveals the existing instance, so switching tabs does not
                    // rebuild it.
                    ft.add(R.id.framelayout, mainNewsFragment);
                }
                // The selected tab's label turns themeRed and its icon switches to the selected
                // variant; the other cases follow the same pattern.
                tvNews.setTextColor(getResources().getColor(R.color.themeRed));
                ivNews.setImageResource(R.mipmap.icon_tab_news_selected);
                ft.show(mainNewsFragment);
                break;
            case 1:
                if (rmWebFragment == null) {
                    // The other four tabs pass a label, a page address and a third string under
                    // PARAM1 to PARAM3 to WebBaseFragment.getInstance.
                    Bundle rmBundle = new Bundle();
                    rmBundle.putString("PARAM1", "融媒");
                    rmBundle.putString("PARAM2", "http://app.newsapp.example/distApp/#/mediaConvergence");
                    rmBundle.putString("PARAM3", "rm_fragment");
                    rmWebFragment = WebBaseFragment.getInstance(rmBundle);
                    ft.add(R.id.framelayout, rmWebFragment);
                }
                tvRm.setTextColor(getResources().getColor(R.color.themeRed));
                ivRm.setImageResource(R.mipmap.icon_tab_rm_selected);
                ft.show(rmWebFragment);

                break;
            case 2:
                if (jzWebFragment == null) {
                    Bundle jzBundle = new Bundle();
                    jzBundle.putString("PARAM1", "矩阵");
                    jzBundle.putString("PARAM2", "http://app.newsapp.example/distApp/#/matrix");
                    jzBundle.putString("PARAM3", "jz_fragment");
                    jzWebFragment = WebBaseFragment.getInstance(jzBundle);
                    ft.add(R.id.framelayout, jzWebFragment);
                }
                tvJz.setTextColor(getResources().getColor(R.color.themeRed));
                ivJz.setImageResource(R.mipmap.icon_tab_jz_selected);
                ft.show(jzWebFragment);
                break;
            case 3:
                if (bmFragment == null) {
                    Bundle bmBundle = new Bundle();
                    bmBundle.putString("PARAM1", "便民");
                    bmBundle.putString("PARAM2", "http://app.newsapp.example/distApp/#/convenientPeople");
                    bmBundle.putString("PARAM3", "bm_fragment");
                    bmFragment = WebBaseFragment.getInstance(bmBundle);
                    ft.add(R.id.framelayout, bmFragment);
                }

                tvBm.setTextColor(getResources().getColor(R.color.themeRed));
                ivBm.setImageResource(R.mipmap.icon_tab_fw_selected);
                ft.show(bmFragment);
                break;
            case 4:
                if (blFragment == null) {
                    Bundle blBundle = new Bundle();
                    blBundle.putString("PARAM1", "互动");
                    blBundle.putString("PARAM2", "http://app.newsapp.example/distApp/#/Interaction");
                    blBundle.putString("PARAM3", "bl_fragment");
                    blFragment = WebBaseFragment.getInstance(blBundle);
                    ft.add(R.id.framelayout, blFragment);
                }
                tvHd.setTextColor(getResources().getColor(R.color.themeRed));
                ivHd.setImageResource(R.mipmap.icon_tab_zb_selected);
                ft.show(blFragment);
                break;
        }
        ft.commit();
    }

    /**
     * Hides every fragment created so far, skipping those still null, then resets all tab labels
     * and icons; it leaves showPosition untouched.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (mainNewsFragment != null) {
            ft.hide(mainNewsFragment);
        }
        if (rmWebFragment != null) {
            ft.hide(rmWebFragment);
        }
        if (jzWebFragment != null) {
            ft.hide(jzWebFragment);
        }
        if (bmFragment != null) {
            ft.hide(bmFragment);
        }

        if (blFragment != null) {
            ft.hide(blFragment);
        }
        setAllUnselected();
    }

    /**
     * 底部切换恢复默认颜色
     */
    private void setAllUnselected() {
        // The fourth and fifth tabs use icon resources named fw and zb while their views are named
        // bm and hd; changeFragment uses the same pairing for the selected icons.
        ivNews.setImageResource(R.mipmap.icon_tab_news_no_selected);
        ivRm.setImageResource(R.mipmap.icon_tab_rm_no_selected);
        ivJz.setImageResource(R.mipmap.icon_tab_jz_no_selected);
        ivBm.setImageResource(R.mipmap.icon_tab_fw_no_selected);
        ivHd.setImageResource(R.mipmap.icon_tab_zb_no_selected);
        tvNews.setTextColor(getResources().getColor(R.color.txt_default_gray));
        tvRm.setTextColor(getResources().getColor(R.color.txt_default_gray));
        tvJz.setTextColor(getResources().getColor(R.color.txt_default_gray));
        tvBm.setTextColor(getResources().getColor(R.color.txt_default_gray));
        tvHd.setTextColor(getResources().getColor(R.color.txt_default_gray));
    }

    /**
     * Sends f=version through the base request and reads only the first element of the content
     * array; a missing or empty array does nothing, and failures are ignored.
     */
    private void getAppUpdateInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("f", "version");
        RetrofitApi.getService(NewMediaApi.class).baseQuest(map).enqueue(new BaseCallBack<JSONObject>() {
            @Override
            public void onSuccessful(Call<JSONObject> call, JSONObject response) {
                JSONArray jsonArray = response.getJSONArray("content");
                if (jsonArray != null && !jsonArray.isEmpty()) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    int version_no = Integer.parseInt(jsonObject.getString("version_no"));
                    String version_url = jsonObject.getString("version_url");
                    String version_desc = jsonObject.getString("version_desc");
                    String versionName = jsonObject.getString("version_name");
                    int versionNo = AppUtils.getAppVersionNo(mContext);
                    // An update is offered only for a strictly higher number: a server value of 12
                    // against an installed 11 shows the dialog, while 11 against 11 does not.
                    if (version_no > versionNo) {
                        //版本更新
                        AppUpdateUtil.showUpdateDialog(version_url, versionName, version_desc);
                    }
                }
            }

            @Override
            protected void onFail(String error) {

            }

        });
    }

    /**
     * Requests storage read and write and fine location together; both callbacks are empty, so the
     * outcome changes nothing in this activity.
     */
    private void askPermission() {
        PermissionsUtil.requestPermission(mContext, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {

            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // super runs first, then the same request code, result code and data go only to the
        // fragment of the visible tab.
        super.onActivityResult(requestCode, resultCode, data);

        switch (showPosition) {
            case 0:
                mainNewsFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                rmWebFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 2:
                jzWebFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 3:
                bmFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 4:
                blFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed here: the visible fragment gets the first chance, and if it
        // returns false or no fragment matches, keyBack chooses between the exit toast and
        // finishing; the default back handling is never reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentKeyDown kd = null;
            switch (showPosition) {
                case 0:
                    // These assignments compile only because the tab fragments are FragmentKeyDown
                    // instances, so each can veto the back press through onFragmentKeyDown.
                    kd = mainNewsFragment;
                    break;

                case 1:
                    kd = rmWebFragment;
                    break;
                case 2:
                    kd = jzWebFragment;
                    break;
                case 3:
                    kd = bmFragment;
                    break;
                case 4:
                    kd = blFragment;
                    break;
            }

            // kd is null only when showPosition is outside 0 to 4, since changeFragment creates
            // the fragment of any tab it shows.
            if (kd != null) {
                if (kd.onFragmentKeyDown(keyCode, event)) {
                    return true;
                } else {
                    keyBack();
                }
            } else {
                keyBack();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void keyBack() {
        // Double-press exit with a 2000 ms window: after a toast at 10,000 ms, a press at 11,500
        // (1,500 later) finishes the activity, while one at 12,500 (2,500 later) shows the toast
        // again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtils.showToast("再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
