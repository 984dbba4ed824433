/*
 * Shows a list of image paths full screen in a ViewPager, one page per path, with a position
 * counter. The paths and the starting page come from the Intent that actionStar builds. initView
 * reads those extras and sets ImgPagerAdapter over the shared paths list. It keeps tvNum in step
 * through the page-change listener and one explicit first call. Tapping any page's image finishes
 * the activity.
 */
package com.briravio.kjzApp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briravio.common.base.BaseActivity;
import com.briravio.common.utils.ActivityUtils;
import com.briravio.kjzApp.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 全屏查看大图，左右滑动切换，点击图片关闭
 */
public class ShowBigImgActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView tvNum;

    private ArrayList<String> paths;

    /**
     * Packs the extras under the keys initView reads back, paths and position.
     */
    public static void actionStar(Context context, ArrayList<String> paths, int position, boolean isShowDelete) {
        Intent intent = new Intent(context, ShowBigImgActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("position", position);
        intent.putExtra("isShowDelete", isShowDelete);
        ActivityUtils.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_big_img;
    }

    @Override
    protected void initView() {
        super.initView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewPager = findViewById(R.id.view_pager);
        tvNum = findViewById(R.id.tv_num);
        paths = getIntent().getStringArrayListExtra("paths");
        // A missing paths extra becomes an empty list so getCount and showNum still work with size
        // 0; the counter then reads 1/0.
        if (paths == null) {
            paths = new ArrayList<>();
        }
        viewPager.setAdapter(new ImgPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNum(position);
            }
        });
        // ViewPager clamps the requested position into 0..count-1, and false jumps there without
        // animation.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        // Needed because the listener does not fire when the page does not change, for example
        // when the start position is 0.
        showNum(viewPager.getCurrentItem());
    }

    private void showNum(int position) {
        // The counter is 1-based: position 2 of 5 paths reads 3/5.
        tvNum.setText((position + 1) + "/" + paths.size());
    }

    /**
     * Each page is a bare ImageView, so the view itself is the key returned from instantiateItem
     * and compared by identity in isViewFromObject.
     */
    private class ImgPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView ivImg = new ImageView(mContext);
            ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide loads the path asynchronously into this view, so the page appears before its
            // image does.
            Glide.with(mContext).load(paths.get(position)).into(ivImg);
            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The view must be added to the container before it is returned; destroyItem removes
            // this same object when the pager drops the page.
            container.addView(ivImg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return ivImg;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
